/*
 * Gson model holding the list of API base URLs.
 */
package com.dortefen.app.data

import com.google.gson.annotations.SerializedName

data class ServersConfig(
    @SerializedName("api_urls") val apiUrls: List<String>? = null
)
