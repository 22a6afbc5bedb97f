/*
 * Shows a two-tab list of the user's bookmarked or viewed films. It reads id lists from the view
 * model's bookmarks and history flows, fetches the matching news items in batches, and renders
 * them in a grid with pull-to-refresh. The fetch effect writes the local state (items, loading,
 * err), and the body reads that state to pick an error box, an empty message, a spinner or the
 * grid. A refresh asks the view model to sync when a user is signed in, and it bumps a reload
 * counter that restarts the fetch.
 */
package com.dortefen.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.BookmarkBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dortefen.app.data.Net
import com.dortefen.app.data.NewsItem
import com.dortefen.app.data.userMessage
import com.dortefen.app.ui.AppVM
import com.dortefen.app.ui.ErrorBox
import com.dortefen.app.ui.GlassRefresh
import com.dortefen.app.ui.Pill
import com.dortefen.app.ui.StaticGrid
import com.dortefen.app.ui.theme.dim
import com.dortefen.app.ui.theme.purple

import kotlinx.coroutines.CancellationException

@Composable
fun BookmarksScreen(vm: AppVM, pad: PaddingValues, onOpen: (Int) -> Unit) {
    // Only 0 (bookmarks) and 1 (history) are ever set, and any non-zero value reads as history.
    var tab by remember { mutableIntStateOf(0) }
    val bookmarks by vm.bookmarks.collectAsState()
    val history by vm.history.collectAsState()
    val user by vm.user.collectAsState()
    // Holds film ids, since the fetch below uses them as keys into a map built from each item's
    // id.
    val list = if (tab == 0) bookmarks else history
    var items by remember { mutableStateOf(listOf<NewsItem>()) }
    var loading by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    // Used only as an effect key, so incrementing it reruns the fetch even when the id list is
    // unchanged.
    var reload by remember { mutableIntStateOf(0) }
    val syncing = vm.syncing
    val syncMsg = vm.syncMessage
    val refreshing = syncing || loading

    // Подтянуть закладки с сервера при входе в раздел
    LaunchedEffect(user) { if (user != null) vm.syncNow(false) }

    // Restarts, cancelling any run in progress, whenever the selected list or the reload counter
    // changes.
    LaunchedEffect(list, reload) {
        err = null
        // An empty list clears items without any network call.
        if (list.isEmpty()) { items = emptyList(); loading = false; return@LaunchedEffect }
        loading = true
        try {
            val map = HashMap<Int, NewsItem>()
            // Only the first 150 ids are fetched, in at most three requests. For example, 120 ids
            // give chunks of 50, 50 and 20. Ids past 150 never reach the grid, though the pill
            // counts show the full size.
            list.take(150).chunked(50).forEach { chunk ->
                val res = Net.api.news(mapOf("ids" to chunk.joinToString(","), "limit" to "50", "compact" to "1"))
                // A null data field adds nothing, and a repeated id keeps the last item seen.
                res.data?.forEach { map[it.id] = it }
            }
            // Rebuilds the result in the list's own order and drops ids the server did not return.
            items = list.mapNotNull { map[it] }
        } catch (e: CancellationException) {
            // Rethrown so that a restart of the effect is not shown as an error message.
            throw e
        } catch (e: Exception) { err = e.userMessage() }
        // Reached after success or a handled error, but not on cancellation, where the next run
        // sets the flag itself.
        loading = false
    }

    Column(Modifier.fillMaxSize().padding(top = pad.calculateTopPadding(), bottom = pad.calculateBottomPadding())) {
        Text("Мои фильмы", modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineMedium)
        Row(modifier = Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            Pill("Закладки (${bookmarks.size})", tab == 0) { tab = 0 }
            Pill("История (${history.size})", tab == 1) { tab = 1 }
        }
        // While syncing, a fixed progress label replaces the message text.
        if (syncMsg != null) {
            Text(
                if (syncing) "Синхронизация…" else syncMsg,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp),
                color = dim, fontSize = 12.sp
            )
        }
        // Shared by the empty-state and grid refresh containers.
        val onRefresh: () -> Unit = {
            if (user != null) vm.syncNow(true)
            reload++
        }
        val e = err
        // The error branch comes first, so an error hides even items already loaded.
        when {
            // Retry only bumps reload and does not trigger a sync.
            e != null -> ErrorBox(e, { reload++ })
            list.isEmpty() -> GlassRefresh(refreshing, onRefresh, Modifier.weight(1f)) {
                Column(
                    modifier = Modifier.fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Icon(Icons.Rounded.BookmarkBorder, null, modifier = Modifier.size(56.dp), tint = purple)
                    Spacer(Modifier.height(12.dp))
                    Text(
                        if (tab == 0)
                            "Закладок пока нет.\nНажмите на значок закладки в карточке фильма.\nПотяните вниз, чтобы синхронизировать с сайтом."
                        else "История просмотра пуста",
                        color = dim, textAlign = TextAlign.Center
                    )
                }
            }
            // The spinner appears only before anything has loaded. A reload with items already
            // present keeps the grid and shows the refresh indicator instead.
            loading && items.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = purple)
            }
            else -> StaticGrid(items = items, onOpen = onOpen, modifier = Modifier.weight(1f), refreshing = refreshing, onRefresh = onRefresh)
        }
    }
}
