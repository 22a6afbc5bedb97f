package com.dortefen.app.data

/**
 * Paging counts; each may be null when the response omits it.
 */
data class Meta(
    val page: Int? = null,
    val limit: Int? = null,
    val total: Int? = null,
    val pages: Int? = null
)
