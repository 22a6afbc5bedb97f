package com.dortefen.app.ui

import com.dortefen.app.data.NewsItem

/** Последние 8 новостей категории 219, по дате. */
internal suspend fun AppVM.loadCategoryNews(): List<NewsItem> =
    fetch("category" to "219", "limit" to "8", "sort" to "date")
