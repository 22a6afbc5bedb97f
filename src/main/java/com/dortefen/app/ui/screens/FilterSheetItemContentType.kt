/*
 * Maps an index to its item's content type through the given lambda, so the index must lie within
 * items.
 */
package com.dortefen.app.ui.screens

internal fun <T> FilterSheetItemContentType(contentType: (T) -> Any?, items: List<T>): (Int) -> Any? =
    { contentType(items[it]) }
