/*
 * Gson model of an update check response, where missing fields default to zero, null or false.
 */
package com.dortefen.app.data

import com.google.gson.annotations.SerializedName

data class UpdateInfo(
    @SerializedName("version_code") val versionCode: Int = 0,
    @SerializedName("version_name") val versionName: String? = null,
    val update: Boolean = false,
    val force: Boolean = false,
    val url: String? = null,
    val changelog: List<String>? = null
)
