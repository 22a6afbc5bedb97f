/*
 * A single comment on a title, as the API sends it.
 */
package com.dortefen.app.data

data class Comment(
    val id: Int = 0,
    val author: String? = null,
    val date: String? = null,
    val text: String? = null
)
