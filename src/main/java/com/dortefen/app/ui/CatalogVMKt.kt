@file:JvmName("CatalogVMKt")

package com.dortefen.app.ui

import com.dortefen.app.data.NewsItem
import com.dortefen.app.data.kpValue

/** Варианты сортировки сайта. */
val SORTS = listOf(
    "date" to "Новинки", "views" to "Популярные", "rating" to "По рейтингу",
    "comments" to "Обсуждаемые", "edited" to "Обновлённые", "title" to "По названию"
)

/** Фильтры, проверяемые локально (matches), требуют полной выгрузки. */
val Filters.needsFull: Boolean get() = minRating > 0f || genres.size > 1

/** Параметры запроса каталога (страница + фильтры). Если нужны локальные фильтры — берём
 *  полный чанк (limit=50), иначе компактный (compact=1&limit=30). */
fun Filters.toMap(page: Int): Map<String, String> = buildMap {
    put("page", page.toString()); put("limit", if (needsFull) "50" else "30")
    // Title sort always uses ascending order, whatever order is set.
    put("sort", sort); put("order", if (sort == "title") "asc" else order)
    if (!needsFull) put("compact", "1")
    // Only the first genre is sent; the rest are checked locally in matches.
    genres.firstOrNull()?.let { put("genre", it) }
    year?.let { put("year", it) }; country?.let { put("country", it) }
    stream?.let { put("stream", it) }; category?.let { put("category", it) }
}

/** Локальная фильтрация: минимальный рейтинг (kpValue) и пересечение жанров из item.info. */
fun Filters.matches(item: NewsItem): Boolean {
    // A missing kpValue counts as 0.0, so any positive minRating excludes the item.
    if (minRating > 0f && (item.kpValue() ?: 0.0) < minRating) return false
    if (genres.size > 1) {
        // Items without genre info are kept, not filtered out.
        val have = item.info?.genres?.map { it.trim().lowercase() } ?: return true
        if (!genres.all { it.trim().lowercase() in have }) return false
    }
    return true
}
