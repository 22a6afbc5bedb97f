/*
 * Fills a lazy list with one 128 dp poster card per news item and passes the tapped item's id to
 * the callback.
 */
package com.dortefen.app.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dortefen.app.data.NewsItem
import com.dortefen.app.ui.PosterCard

/**
 * Lazy-row content for a list of [NewsItem]s, keyed by item id.
 */
internal class NewsListItems(
    private val list: List<NewsItem>,
    private val onOpen: (Int) -> Unit
) : (LazyListScope) -> Unit {
    /**
     * Each id keys its card so the card's state follows the item. Ids must be unique within the
     * list, or the lazy list throws.
     */
    override fun invoke(it: LazyListScope) = it.items(
        list, key = { item -> item.id },
        itemContent = { item -> PosterCard(item, Modifier.width(128.dp)) { onOpen(item.id) } }
    )
}
