/*
 * Maps a lazy-list index to the content type that contentType returns for that index's item.
 */
package com.dortefen.app.ui.screens

internal class DetailsScreenItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
