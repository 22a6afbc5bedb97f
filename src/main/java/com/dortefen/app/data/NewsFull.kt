package com.dortefen.app.data

/** A title with its description, player link and related titles. */
data class NewsFull(
    val id: Int = 0,
    val title: String? = null,
    val images: List<String>? = null,
    val info: Info? = null,
    val description: String? = null,
    val player: String? = null,
    val related: List<NewsItem>? = null
)
