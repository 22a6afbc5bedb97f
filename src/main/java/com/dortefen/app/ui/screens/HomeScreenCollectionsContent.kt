/*
 * Renders one row of the home screen's collections list. It starts loading that collection's
 * titles and shows a shimmer block until they arrive. It then shows a header with an "all" action
 * and a horizontal list of posters. A collection that loads empty renders nothing. Each call takes
 * a row index into the given rows, with the view model and the two navigation callbacks.
 */
package com.dortefen.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.dortefen.app.data.idInt
import com.dortefen.app.ui.AppVM
import com.dortefen.app.ui.CollRow
import com.dortefen.app.ui.SectionHeader
import com.dortefen.app.ui.shimmer

internal class HomeScreenCollectionsContent(
    private val items: List<CollRow>,
    private val vm: AppVM,
    private val onAll: (String, String?) -> Unit,
    private val onOpen: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val r = items[index]
        val h = r.cat.idInt()
        // Keyed on the category id, so the load starts when the row is first composed and again if
        // the id changes or the row leaves composition and comes back.
        LaunchedEffect(h) { loadCollectionRow(vm, r) }
        val rl = r.items
        // A null list means not loaded yet; an empty list means loaded with nothing, and that row
        // is skipped.
        if (rl == null) {
            // Placeholder while the row's items are still loading
            Box(
                modifier =
                    Modifier.fillMaxWidth()
                        .padding(16.dp)
                        .height(180.dp)
                        .clip(RoundedCornerShape(20.dp))
                        .shimmer(),
            )
        } else if (rl.isNotEmpty()) {
            Column {
                // Remembered per callback and row, so SectionHeader gets the same action object
                // across recompositions.
                val ac = remember(onAll, r) { DateSortAction(onAll, r) }
                SectionHeader(r.cat.name ?: "", "Все", ac)
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    content = remember(rl, onOpen) { NewsListItems(rl, onOpen) },
                )
                Spacer(Modifier.height(8.dp))
            }
        }
    }
}
