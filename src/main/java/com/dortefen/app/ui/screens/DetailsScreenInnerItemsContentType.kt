/*
 * Maps a lazy-list index to the content type that contentType gives for items[index].
 */
package com.dortefen.app.ui.screens

internal class DetailsScreenInnerItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
