package com.dortefen.app.ui.screens

import androidx.compose.runtime.Composable
import com.dortefen.app.ui.Pill

// Selected chip with a remove mark; items hold (label, remove action)
internal fun TagItem(
    items: List<Pair<String, () -> Unit>>
): @Composable androidx.compose.foundation.lazy.LazyItemScope.(Int) -> Unit = { idx ->
        val chip = items[idx]
        Pill("${chip.first}  ✕", true) { chip.second() }
    }
