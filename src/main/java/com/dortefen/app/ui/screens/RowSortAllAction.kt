package com.dortefen.app.ui.screens

import com.dortefen.app.ui.HomeRow

/**
 * Action that opens the full list sorted by the row's sort, with no category filter.
 */
internal class RowSortAllAction(
    private val onAll: (String, String?) -> Unit,
    private val row: HomeRow
) : () -> Unit {
    /**
     * Passing null as the category means the full list is not filtered by category.
     */
    override fun invoke() = onAll(row.sort, null)
}
