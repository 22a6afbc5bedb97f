package com.dortefen.app.ui

/** `(Int) -> Any?` adapter for the `contentType` parameter of `items` in the static grid. */
class StaticGridContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val keys: List<Any?>
) : (Int) -> Any? {
    /**
     * keys must follow grid order; an index past its end throws.
     */
    override fun invoke(index: Int): Any? = contentType(keys[index])
}
