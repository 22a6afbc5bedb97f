package com.dortefen.app.ui.screens

/**
 * Gives every item a null content type, so all items share one reuse pool.
 */
internal object DetailsScreenNullContentType : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
