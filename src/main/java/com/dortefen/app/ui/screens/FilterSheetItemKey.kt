/*
 * Maps an index to its item's key through the given lambda, so the index must lie within items.
 */
package com.dortefen.app.ui.screens

internal fun <T> FilterSheetItemKey(key: (T) -> Any, items: List<T>): (Int) -> Any = { key(items[it]) }
