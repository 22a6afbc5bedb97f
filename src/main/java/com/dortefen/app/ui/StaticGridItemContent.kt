/*
 * Draws one static-grid cell: the NewsItem at the index becomes a PosterCard whose click sends
 * that item's id to onOpen.
 */
package com.dortefen.app.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dortefen.app.data.NewsItem

/** `@Composable` cell content for the static grid. */
class StaticGridItemContent(
    private val items: List<NewsItem>,
    private val onOpen: (Int) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        val item = items[index]
        // Keyed on onOpen and item, so the click lambda is reused across recompositions until
        // either changes.
        PosterCard(
            item,
            onClick = remember(onOpen, item) { { onOpen(item.id) } }
        )
    }
}
