/*
 * Looks up the item at an index and returns the content type that the lambda gives for it.
 */
package com.dortefen.app.ui.screens

internal fun <T> TagItemContentType(contentType: (T) -> Any?, items: List<T>): (Int) -> Any? =
    { contentType(items[it]) }
