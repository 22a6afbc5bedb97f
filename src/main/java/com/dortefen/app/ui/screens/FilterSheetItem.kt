package com.dortefen.app.ui.screens

import androidx.compose.runtime.Composable
import com.dortefen.app.ui.CatalogVM
import com.dortefen.app.ui.Filters
import com.dortefen.app.ui.Pill

// Sort option pill in the filter sheet; picking one updates the draft filters
internal fun FilterSheetItem(
    items: List<Pair<String, String>>,
    filters: Filters,
    vm: CatalogVM
): @Composable androidx.compose.foundation.lazy.LazyItemScope.(Int) -> Unit = { idx ->
                    val (sortVal, lbl) = items[idx]
                    val active = filters.sort == sortVal
                    Pill(lbl, active) { vm.draft = filters.copy(sort = sortVal) }
                }
