/*
 * Holds a title's descriptive details as Gson reads them from JSON; every field is nullable and
 * defaults to null, so a key the response omits stays null.
 */
package com.dortefen.app.data

import com.google.gson.annotations.SerializedName

/**
 * Fields typed Any? take whatever JSON type arrives (Gson gives a Double, String, Boolean, list or
 * map), so callers check the type before use.
 */
data class Info(
    val poster: String? = null,
    val year: Any? = null,
    val genres: List<String>? = null,
    val countries: List<String>? = null,
    val directors: List<String>? = null,
    val actors: List<String>? = null,
    val translations: List<String>? = null,
    val collections: List<String>? = null,
    @SerializedName("kp_rating") val kpRating: Any? = null,
    @SerializedName("imdb_rating") val imdbRating: Any? = null,
    val studio: String? = null,
    val quality: String? = null,
    val duration: Any? = null,
    val seasons: Any? = null,
    @SerializedName("season_title") val seasonTitle: String? = null,
    val series: Any? = null,
    @SerializedName("release_date") val releaseDate: String? = null,
    val facts: Any? = null,
    val blocked: Any? = null
)
