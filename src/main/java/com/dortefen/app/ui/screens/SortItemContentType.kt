package com.dortefen.app.ui.screens

// Maps an item index to the content type of that item
internal fun <T> SortItemContentType(contentType: (T) -> Any?, items: List<T>): (Int) -> Any? =
    { contentType(items[it]) }
