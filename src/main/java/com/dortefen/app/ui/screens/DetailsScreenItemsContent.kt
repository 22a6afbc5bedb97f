/*
 * Renders the comment at a lazy-list index inside a full-width AppCard, padded 16dp horizontally
 * and 5dp vertically, with CommentCardBody drawing its contents.
 */
package com.dortefen.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dortefen.app.data.Comment
import com.dortefen.app.ui.AppCard

internal class DetailsScreenItemsContent(
    private val items: List<Comment>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException from this list lookup.
        val comment = items[index]
        AppCard(modifier = Modifier.padding(horizontal = 16.dp, vertical = 5.dp).fillMaxWidth()) {
            CommentCardBody(comment)
        }
    }
}
