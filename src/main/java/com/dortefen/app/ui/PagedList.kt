/*
 * Holds a paged news list as Compose state and fills it by launching a coroutine in the given
 * scope for each loadMore call. refresh restarts from page 1, retry clears the error and loads
 * again, and clear resets everything. A generation counter makes stale loads drop their results,
 * and pull refreshes turn on Net.bypass.
 */
package com.dortefen.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.dortefen.app.data.ApiResponse
import com.dortefen.app.data.Net
import com.dortefen.app.data.NewsItem
import com.dortefen.app.data.userMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Постраничная лента новостей с пул-to-refresh, retry и авто-пагинацией. */
class PagedList(
    private val scope: CoroutineScope,
    private val load: suspend (page: Int) -> ApiResponse<List<NewsItem>>,
) {
    var items by mutableStateOf<List<NewsItem>>(emptyList()); private set
    var loading by mutableStateOf(false); private set
    var refreshing by mutableStateOf(false); private set
    var error by mutableStateOf<String?>(null); private set
    var endReached by mutableStateOf(false); private set

    private var page = 1
    private var job: Job? = null
    /**
     * Bumped by refresh and clear; each load captures it and ignores its result once it no longer
     * matches.
     */
    private var gen = 0
    private var fresh = false  // следующий запрос идёт с включённым Net.bypass

    /** Перезагрузка с первой страницы; при pull список сохраняется, а refreshing = true. */
    fun refresh(pull: Boolean = false) {
        job?.cancel(); gen++; page = 1; endReached = false; error = null; loading = false
        if (!pull) items = emptyList()
        fresh = pull; refreshing = pull; loadMore()
    }

    fun loadMore() {
        // Blocks overlapping loads, loading past the end, and loading while an error is shown.
        if (loading || endReached || error != null) return
        loading = true
        val myGen = gen
        // Page 1 replaces the list, so a pull refresh keeps old items visible until new ones
        // arrive.
        val replacing = page == 1
        job = scope.launch {
            try {
                if (fresh) Net.bypass = true
                val res = load(page)
                if (myGen != gen) return@launch
                if (!res.success) throw Exception(res.error?.message ?: "Ошибка сервера")
                val data = res.data.orEmpty()
                items = if (replacing) {
                    data.distinctBy { it.id }
                } else {
                    val knownIds = items.map { it.id }.toSet()
                    items + data.filter { it.id !in knownIds }
                }
                // Without meta the current page counts as the last one, e.g. page 3 gives
                // endReached = true; an empty page also ends paging.
                val totalPages = res.meta?.pages ?: page
                endReached = page >= totalPages || data.isEmpty()
                page++
            } catch (e: CancellationException) {
                // Rethrown so a cancel from refresh or clear is not shown as an error.
                throw e
            } catch (e: Exception) {
                if (myGen != gen) return@launch
                error = e.userMessage()
            } finally {
                // Skipped for stale loads so they don't reset flags belonging to the newer load.
                if (myGen == gen) { loading = false; refreshing = false; fresh = false; Net.bypass = false }
            }
        }
    }

    fun clear() { job?.cancel(); gen++; page = 1; items = emptyList(); endReached = false; error = null; loading = false; refreshing = false; if (fresh) Net.bypass = false; fresh = false }

    fun retry() { error = null; loadMore() }
}
