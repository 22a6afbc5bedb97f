/*
 * Maps a lazy-list index to the key that key computes from items[index].
 */
package com.dortefen.app.ui.screens

internal class DetailsScreenItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
