package com.dortefen.app.ui.screens

// Maps an index to the content type of the item at that position.
class HomeScreenCollectionsContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * The index must be below items.size, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? {
        return contentType.invoke(this.items[index])
    }
}
