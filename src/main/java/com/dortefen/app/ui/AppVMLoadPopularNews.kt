package com.dortefen.app.ui

import com.dortefen.app.data.NewsItem

/** Популярные — отсортировано по просмотрам. */
internal suspend fun AppVM.loadPopularNews(): List<NewsItem> =
    fetch("sort" to "views", "limit" to "18")
