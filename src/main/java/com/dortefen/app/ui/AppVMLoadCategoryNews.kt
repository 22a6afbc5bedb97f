package com.dortefen.app.ui

import com.dortefen.app.data.NewsItem
import com.dortefen.app.data.SLIDER_CAT

/** Последние 8 новостей категории 219, по дате. */
internal suspend fun AppVM.loadCategoryNews(): List<NewsItem> =
    fetch("category" to SLIDER_CAT.toString(), "limit" to "8", "sort" to "date")
