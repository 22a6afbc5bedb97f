package com.dortefen.app.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dortefen.app.data.NewsItem

/**
 * `@Composable` cell content for the poster grid. Renders the [PosterCard]
 * for the item at the given index; clicking it calls [onOpen] with the item id.
 */
class PosterGridItemContent(
    private val items: List<NewsItem>,
    private val onOpen: (Int) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        val item = items[index]
        // Remembering on onOpen and item keeps one click lambda across recompositions, rebuilt
        // only when either of them changes.
        PosterCard(
            item,
            onClick = remember(onOpen, item) { { onOpen(item.id) } }
        )
    }
}
