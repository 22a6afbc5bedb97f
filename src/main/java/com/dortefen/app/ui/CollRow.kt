package com.dortefen.app.ui

import com.dortefen.app.data.Category
import com.dortefen.app.data.NewsItem

/** Строка «Коллекции»: категория и её элементы. */
data class CollRow(val cat: Category, val items: List<NewsItem>? = null)
