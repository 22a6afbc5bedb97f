package com.dortefen.app.ui

/** `(Int) -> Any?` adapter for the `key` parameter of `items` in the static grid. */
class StaticGridKeyLambda(
    private val key: (Any?) -> Any?,
    private val keys: List<Any?>
) : (Int) -> Any? {
    /**
     * keys must follow grid order; an index past its end throws.
     */
    override fun invoke(index: Int): Any? = key(keys[index])
}
