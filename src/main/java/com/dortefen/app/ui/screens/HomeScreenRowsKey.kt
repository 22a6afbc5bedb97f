package com.dortefen.app.ui.screens

// Maps an index to the key of the item at that position.
class HomeScreenRowsKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * The index must be below items.size, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? {
        return key.invoke(this.items[index])
    }
}
