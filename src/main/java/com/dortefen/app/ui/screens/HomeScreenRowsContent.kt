/*
 * Draws one home-screen row for a given list index: a section header whose action receives the
 * callback and the row, a horizontally scrolling list built from that row, and a gap below. The
 * class holds the rows and both callbacks, and Content runs inside a lazy list item scope.
 */
package com.dortefen.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dortefen.app.ui.HomeRow
import com.dortefen.app.ui.SectionHeader

class HomeScreenRowsContent(
    private val items: List<HomeRow>,
    private val onAll: Function2<String, String?, Unit>,
    private val onOpen: Function1<Int, Unit>
) {
    @Composable
    fun LazyItemScope.Content(
        index: Int
    ) {
        // The index must lie within items, or this lookup throws.
        val row = items[index]
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Keying remember on onAll and row rebuilds the header action only when one of them
            // changes, and the same holds for the row content below with row and onOpen.
            SectionHeader(row.title, "Все", remember(onAll, row) { RowSortAllAction(onAll, row) })
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16f.dp),
                horizontalArrangement = Arrangement.spacedBy(12f.dp),
                content = remember(row, onOpen) { HomeRowItems(row, onOpen) }
            )
            Spacer(Modifier.height(8f.dp))
        }
    }
}
