package com.dortefen.app.ui.screens

import com.dortefen.app.ui.AppVM
import com.dortefen.app.ui.CollRow

/** Loads the items of a collection row's category. */
internal suspend fun loadCollectionRow(vm: AppVM, c: CollRow) {
    // The call suspends the caller, and only the row's category is passed on.
    vm.loadCollection(c.cat)
}
