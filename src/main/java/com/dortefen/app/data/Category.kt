package com.dortefen.app.data

import com.google.gson.annotations.SerializedName

/** Site category; id and parent come as a number or a string. */
data class Category(
    val id: Any? = null,
    @SerializedName("parent_id") val parentId: Any? = null,
    val name: String? = null,
    @SerializedName("alt_name") val altName: String? = null
)
