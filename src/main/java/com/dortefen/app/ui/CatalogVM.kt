/*
 * Holds the catalog screen's state: two filter sets, a paged list that queries with the applied
 * set, and filter options fetched from the network. Edits go to draft; apply, reset, quickSort,
 * preset and chip removals write applied and then call reload. ensureLoaded only triggers the
 * first load. Chips are built from applied, and each carries a closure that clears one field and
 * reloads.
 */
package com.dortefen.app.ui

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dortefen.app.data.Category
import com.dortefen.app.data.Net
import com.dortefen.app.data.key
import com.dortefen.app.data.toLabel
import kotlinx.coroutines.launch

// Фильтры: черновик (`draft`) и применённые (`applied`) — то, что
// реально уходит в запрос. apply() переносит draft -> applied и перезагружает.
class CatalogVM(app: Application) : AndroidViewModel(app) {

    var draft by mutableStateOf(Filters())
    var applied by mutableStateOf(Filters())

    /**
     * The lambda reads applied when a page is requested, so writing applied before refresh makes
     * the reload use the new filters.
     */
    val list = PagedList(viewModelScope) { page -> Net.api.news(applied.toMap(page)) }

    private var started = false
    /**
     * Any filter change also sets started, so a later ensureLoaded does not load a second time.
     */
    private fun reload() { started = true; list.refresh() }
    /** Первая загрузка — при первом вызове. */
    fun ensureLoaded() { if (!started) reload() }

    // Опции фильтров с сайта.
    var genres by mutableStateOf(listOf<String>())
    var countries by mutableStateOf(listOf<String>())
    var years by mutableStateOf(listOf<String>())
    var streams by mutableStateOf(listOf<String>())
    var categories by mutableStateOf(listOf<Category>())

    private var optionsLoaded = false

    fun ensureCategories() {
        // A failed request or null data leaves categories empty, so the next call tries again.
        if (categories.isEmpty()) viewModelScope.launch {
            categories = runCatching { Net.api.categories().data ?: emptyList() }.getOrDefault(emptyList())
        }
    }

    // Значения одного поля фильтра; при ошибке — пустой список.
    private suspend fun vals(f: String): List<String> = runCatching {
        (Net.api.values(f).data ?: emptyList()).mapNotNull { it.toLabel() }.filter { it.isNotBlank() }.distinct()
    }.getOrDefault(emptyList())

    fun ensureOptions() {
        ensureCategories()
        if (optionsLoaded) return
        // The flag is set before the requests finish, so a failed field stays an empty list for
        // the rest of this ViewModel's life.
        optionsLoaded = true
        viewModelScope.launch { genres = vals("janre") }
        viewModelScope.launch { countries = vals("strana") }
        // Sorting compares strings, so "2024" comes before "2023".
        viewModelScope.launch { years = vals("year").sortedDescending() }
        viewModelScope.launch { streams = vals("stream") }
    }

    // Правка черновика.
    fun toggleGenre(g: String) { draft = draft.copy(genres = if (g in draft.genres) draft.genres - g else draft.genres + g) }

    /** Применяем черновик и перезагружаем. */
    fun apply() { applied = draft; reload() }

    /** Чистим фильтры (сохраняя сортировку). */
    fun reset() { draft = Filters(sort = applied.sort); applied = draft; reload() }

    /** Быстрая сортировка — сразу применяется. */
    fun quickSort(s: String) {
        // Only sort goes into applied; other unapplied draft edits stay pending.
        draft = draft.copy(sort = s); applied = applied.copy(sort = s); reload()
    }

    /** Пресет сортировки и подборки — применяется сразу. */
    fun preset(sort: String, category: String?) {
        // Builds fresh Filters, dropping genres, year, country, stream and rating.
        draft = Filters(sort = sort, category = category); applied = draft; reload(); ensureCategories()
    }

    /**
     * The draft is overwritten with applied, discarding unapplied edits.
     */
    private fun clear(f: (Filters) -> Filters) { applied = f(applied); draft = applied; reload() }

    /** Чипы активных фильтров: (текст, что сбросить). «Сортировка» не чип — хранится в applied.sort. */
    fun activeChips(): List<Pair<String, () -> Unit>> {
        val a = applied
        val out = mutableListOf<Pair<String, () -> Unit>>()
        // Falls back to "Подборка" if categories are not loaded or no key matches.
        a.category?.let { key -> out += (categories.firstOrNull { it.key() == key }?.name ?: "Подборка") to { clear { it.copy(category = null) } } }
        a.genres.forEach { g -> out += g to { clear { it.copy(genres = it.genres - g) } } }
        a.year?.let { out += it to { clear { it.copy(year = null) } } }
        a.country?.let { out += it to { clear { it.copy(country = null) } } }
        a.stream?.let { out += it to { clear { it.copy(stream = null) } } }
        // A minRating of 0 means no filter; toInt truncates, so 7.5 shows as 7.
        if (a.minRating > 0f) out += "Рейтинг ≥ ${a.minRating.toInt()}" to { clear { it.copy(minRating = 0f) } }
        return out
    }
}
