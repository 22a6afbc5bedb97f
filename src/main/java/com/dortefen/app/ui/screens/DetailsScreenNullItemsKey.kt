package com.dortefen.app.ui.screens

/**
 * Gives every item a null key, so the lazy list keys items by position.
 */
internal object DetailsScreenNullItemsKey : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
