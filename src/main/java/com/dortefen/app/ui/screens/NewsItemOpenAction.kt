package com.dortefen.app.ui.screens

import com.dortefen.app.data.NewsItem

/** Click action of a related title: opens that title. */
internal class NewsItemOpenAction(
    private val onOpen: (NewsItem) -> Unit,
    private val news: NewsItem
) : () -> Unit {
    override fun invoke() = onOpen(news)
}
