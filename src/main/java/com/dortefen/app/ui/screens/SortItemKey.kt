package com.dortefen.app.ui.screens

// Maps an item index to the key of that item
internal fun <T> SortItemKey(key: (T) -> Any, items: List<T>): (Int) -> Any = { key(items[it]) }
