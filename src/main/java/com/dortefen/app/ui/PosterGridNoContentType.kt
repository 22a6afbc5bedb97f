package com.dortefen.app.ui

/**
 * Stateless `(Any?) -> Nothing?` that yields `null` for every poster-grid
 * item; used as the default content type.
 */
object PosterGridNoContentType : (Any?) -> Nothing? {
    /**
     * A null type puts every cell in one shared reuse pool.
     */
    override fun invoke(v: Any?): Nothing? = null
}
