/*
 * Converts loosely typed JSON values into display text and numbers, moves image links onto the
 * current server origin through ServerManager, and derives poster, rating, year, genre and
 * category fields from the data models.
 */
package com.dortefen.app.data

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

const val COLLECTIONS_CAT = 38   // дочерние категории = подборки
const val SLIDER_CAT      = 219  // категория слайдера

fun Any?.asText(): String = when (this) {
    null -> ""
    is Double -> if (this % 1.0 == 0.0) toInt().toString() else toString()
    is List<*> -> joinToString(", ") { it.asText() }
    else -> toString()
}

fun Any?.asDouble(): Double? = when (this) {
    is Number -> toDouble()
    is String -> replace(',', '.').toDoubleOrNull()
    else -> null
}

fun fixUrl(u: String?): String? {
    var x = u?.trim().orEmpty()
    if (x.isEmpty()) return null
    if (x.contains("<img", true)) {
        // An HTML img tag yields its src value, and a tag without src gives no URL.
        val m = Regex("""src=["']([^"']+)""").find(x) ?: return null
        x = m.groupValues[1]
    }
    x = x.substringBefore("|").trim()
    if (x.isEmpty()) return null
    val origin = ServerManager.origin()
    // Relative paths are joined to the origin, so "img/a.jpg" becomes origin + "/img/a.jpg", and
    // plain http is upgraded to https.
    x = when {
        x.startsWith("https://") -> x
        x.startsWith("http://")  -> "https://" + x.removePrefix("http://")
        x.startsWith("//")       -> "https:$x"
        x.startsWith("/")        -> "$origin$x"
        else                     -> "$origin/$x"
    }
    // ссылки на известные хосты переводим на текущий origin
    val httpUrl = x.toHttpUrlOrNull()
    if (httpUrl != null && ServerManager.knownHosts().contains(httpUrl.host)) {
        // Path and query are kept as already encoded, so this branch skips the space escaping
        // below.
        return origin + httpUrl.encodedPath + (httpUrl.encodedQuery?.let { "?$it" } ?: "")
    }
    return x.replace(" ", "%20")
}

fun NewsItem.posterUrl(): String? = fixUrl(info?.poster ?: poster ?: images?.firstOrNull())
/**
 * Zero or negative ratings count as missing.
 */
fun NewsItem.kpValue(): Double? = (info?.kpRating ?: kpRating).asDouble()?.takeIf { it > 0 }
fun NewsItem.yearText(): String = (info?.year ?: year).asText()
fun NewsItem.genreText(): String = info?.genres?.take(2)?.joinToString(", ").orEmpty()

fun NewsFull.posterUrl(): String? = fixUrl(info?.poster ?: images?.firstOrNull())

fun Category.idInt(): Int? = id.asDouble()?.toInt()
fun Category.parentInt(): Int? = parentId.asDouble()?.toInt()
/**
 * Empty string when altName is blank and id isn't numeric.
 */
fun Category.key(): String = altName?.takeIf { it.isNotBlank() } ?: idInt()?.toString().orEmpty()

/** Дочерние категории = подборки. Если их нет — сама категория с id==38. */
fun List<Category>.subCollections(): List<Category> {
    val byParent = filter { it.parentInt() == COLLECTIONS_CAT }
    return byParent.ifEmpty { filter { it.idInt() == COLLECTIONS_CAT } }
}
