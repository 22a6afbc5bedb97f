package com.dortefen.app.data

import com.google.gson.annotations.SerializedName

/** A title as the lists send it; compact lists leave most of [info] out. */
data class NewsItem(
    val id: Int = 0,
    val title: String? = null,
    val poster: String? = null,
    val images: List<String>? = null,
    val year: Any? = null,
    @SerializedName("kp_rating") val kpRating: Any? = null,
    val info: Info? = null
)
