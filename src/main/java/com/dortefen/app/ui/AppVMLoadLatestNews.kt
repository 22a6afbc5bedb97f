package com.dortefen.app.ui

import com.dortefen.app.data.NewsItem

/** Свежие — отсортировано по дате, 18 штук. */
internal suspend fun AppVM.loadLatestNews(): List<NewsItem> =
    fetch("sort" to "date", "limit" to "18")
