/*
 * Renders the news item at a lazy-list index as a 128dp-wide PosterCard, and clicking the card
 * calls onOpen with that item.
 */
package com.dortefen.app.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dortefen.app.data.NewsItem
import com.dortefen.app.ui.PosterCard

internal class DetailsScreenInnerItemsContent(
    private val items: List<NewsItem>,
    private val onOpen: (NewsItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val news = items[index]
        // Keyed on onOpen and news, remember reuses the click action across recompositions.
        PosterCard(news, Modifier.width(128.dp), onClick = remember(onOpen, news) { NewsItemOpenAction(onOpen, news) })
    }
}
