package com.dortefen.app.ui.screens

import com.dortefen.app.data.key
import com.dortefen.app.ui.CollRow

/**
 * Action that opens the full list sorted by date within the collection's category.
 */
internal class DateSortAction(
    private val onAll: (String, String?) -> Unit,
    private val row: CollRow
) : () -> Unit {
    /**
     * The sort is fixed to "date", and the category key is the filter.
     */
    override fun invoke() = onAll("date", row.cat.key())
}
