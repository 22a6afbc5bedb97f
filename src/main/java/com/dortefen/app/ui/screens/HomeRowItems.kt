/*
 * Fills a lazy list with one 128 dp poster card per Home row item and passes the tapped item's id
 * to the callback.
 */
package com.dortefen.app.ui.screens

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dortefen.app.ui.HomeRow
import com.dortefen.app.ui.PosterCard

/**
 * Lazy-row content for a Home row's items, keyed by item id.
 */
internal class HomeRowItems(
    private val row: HomeRow,
    private val onOpen: (Int) -> Unit
) : (LazyListScope) -> Unit {
    /**
     * Ids serve as lazy-list keys, so they must be unique within row.items, or the list throws.
     */
    override fun invoke(it: LazyListScope) = it.items(
        row.items, key = { item -> item.id },
        itemContent = { item -> PosterCard(item, Modifier.width(128.dp)) { onOpen(item.id) } }
    )
}
