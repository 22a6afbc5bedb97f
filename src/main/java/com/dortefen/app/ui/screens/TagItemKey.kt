/*
 * Looks up the item at an index and returns the lambda's key for it; an index outside items
 * throws.
 */
package com.dortefen.app.ui.screens

internal fun <T> TagItemKey(key: (T) -> Any, items: List<T>): (Int) -> Any = { key(items[it]) }
