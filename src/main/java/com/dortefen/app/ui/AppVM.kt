/*
 * Holds the app's screen state in Compose state fields and updates it from coroutines on
 * viewModelScope. At construction it builds the server list first, then checks for an update,
 * syncs site bookmarks when a user is stored and logged in, and loads the home screen. Preference
 * flows become eagerly started StateFlows, so their current values can be read synchronously.
 * Bookmarks live in preferences and are mirrored to the site through SiteAuth, with login, manual
 * sync and logout sharing the syncing, lastSync and message fields.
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
import com.dortefen.app.data.NewsItem
import com.dortefen.app.data.Prefs
import com.dortefen.app.data.ServerManager
import com.dortefen.app.data.ServersConfig
import com.dortefen.app.data.SiteAuth
import com.dortefen.app.data.UpdateInfo
import com.dortefen.app.data.idInt
import com.dortefen.app.data.posterUrl
import com.dortefen.app.data.subCollections
import com.dortefen.app.data.userMessage
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class AppVM(app: Application) : AndroidViewModel(app) {
    val prefs = Prefs(app)
    private val eager = SharingStarted.Eagerly

    /**
     * Eager sharing keeps these flows collected for the whole ViewModel lifetime; the given
     * initial value is visible until preferences emit.
     */
    val bookmarks = prefs.bookmarks.stateIn(viewModelScope, eager, emptyList())
    val history   = prefs.history.stateIn(viewModelScope, eager, emptyList())
    val user      = prefs.user.stateIn(viewModelScope, eager, null)
    val textScale    = prefs.textScale.stateIn(viewModelScope, eager, 1f)
    val reduceMotion = prefs.reduceMotion.stateIn(viewModelScope, eager, false)

    // ── Home state ──
    var slider by mutableStateOf<List<NewsItem>>(emptyList())
    var rows by mutableStateOf<List<HomeRow>>(emptyList())
    var collections by mutableStateOf<List<CollRow>>(emptyList())
    var homeError by mutableStateOf<String?>(null)
    var homeLoading by mutableStateOf(false)
    var homeRefreshing by mutableStateOf(false)
    /**
     * Ids of collections whose fetch is in flight, so repeated loadCollection calls for one id
     * start only one request.
     */
    private val loadingColl = mutableSetOf<Int>()

    // ── Update / servers ──
    var update by mutableStateOf<UpdateInfo?>(null)
    var showUpdate by mutableStateOf(false)
    var updateChecking by mutableStateOf(false)
    var updateMessage by mutableStateOf<String?>(null)
    /**
     * Incremented after every initServers run, including the early return, so observers can react
     * to a new server list.
     */
    var serversVersion by mutableStateOf(0)
    var serversStatus by mutableStateOf<String?>(null)

    // ── Player ──
    var playerUrl by mutableStateOf("")
    var playerTitle by mutableStateOf("")

    // ── Site sync ──
    var syncing by mutableStateOf(false)
    var authError by mutableStateOf<String?>(null)
    var syncMessage by mutableStateOf<String?>(null)
    /**
     * Time in milliseconds of the last completed sync; zero means none yet, so the first
     * non-forced syncNow passes the throttle.
     */
    private var lastSync = 0L

    init {
        // initServers completes before anything else starts; the update check and bookmark sync
        // then run as child coroutines while the home load runs in this one.
        viewModelScope.launch {
            initServers()
            launch { doCheckUpdate(false) }
            launch { if (prefs.user.first() != null && SiteAuth.isLoggedIn()) syncBookmarks(false) }
            loadHomeInternal()
        }
    }

    suspend fun initServers() {
        // Splits on commas, trims and drops empties, so "a, b," yields [a, b].
        val local = "https://api.example/api/".split(",").map { it.trim() }.filter { it.isNotEmpty() }
        val saved = prefs.servers.first()
        // Saved servers go ahead of the local ones and are applied at once, so a server list
        // exists even if the remote fetch fails.
        ServerManager.set(saved + local)
        if ("https://updates.example/app/servers.json".isBlank()) { serversVersion++; return }
        val text = Net.fetchJson("https://updates.example/app/servers.json")
        // A missing response or a parse failure leaves cfg null, and the list set above stays in
        // effect.
        val cfg = text?.let { runCatching { Net.gson.fromJson(it, ServersConfig::class.java) }.getOrNull() }
        val urls = cfg?.apiUrls
        if (!urls.isNullOrEmpty()) {
            // A non-empty remote list replaces the saved one and is persisted for the next start;
            // local entries stay appended as fallback.
            ServerManager.set(urls + local)
            prefs.saveServers(urls)
        }
        serversVersion++
    }

    fun refreshServers() {
        viewModelScope.launch {
            serversStatus = "Обновляем…"
            initServers()
            serversStatus = "Список серверов обновлён"
        }
    }

    fun checkUpdate(manual: Boolean) {
        viewModelScope.launch { doCheckUpdate(manual) }
    }

    /**
     * update is assigned even when null, clearing an earlier result; messages are set only for
     * manual checks, so the startup check stays silent unless a newer version is found.
     */
    internal suspend fun doCheckUpdate(manual: Boolean) {
        updateChecking = true
        updateMessage = null
        val text = if ("https://updates.example/app/update.json".isBlank()) null else Net.fetchJson("https://updates.example/app/update.json")
        val info = text?.let { runCatching { Net.gson.fromJson(it, UpdateInfo::class.java) }.getOrNull() }
        update = info
        if (info == null) {
            if (manual) updateMessage = "Не удалось проверить обновления"
        } else if (info.isNewer()) {
            showUpdate = true
        } else if (manual) {
            updateMessage = "У вас установлена последняя версия"
        }
        updateChecking = false
    }

    // ── Data loading ──
    internal suspend fun fetch(vararg params: Pair<String, String>): List<NewsItem> = try {
        val map = mapOf(*params, "compact" to "1")
        Net.api.news(map).data ?: emptyList()
    } catch (_: Throwable) { emptyList() }

    fun loadHome() { viewModelScope.launch { loadHomeInternal() } }

    fun refreshHome() {
        viewModelScope.launch {
            homeRefreshing = true
            // Records which collections were expanded, since loadHomeInternal rebuilds the
            // collection rows; they are refilled after the reload. Net.bypass is reset in finally
            // even if loading throws.
            val open = collections.filter { it.items != null }.mapNotNull { it.cat.idInt() }
            Net.bypass = true
            try { loadHomeInternal(); open.forEach { fillCollection(it) } }
            finally { Net.bypass = false; homeRefreshing = false }
        }
    }

    private suspend fun loadHomeInternal() {
        homeLoading = true; homeError = null
        coroutineScope {
            val dSlider = async { loadCategoryNews() }
            val dNew    = async { loadLatestNews() }
            val dPop    = async { loadPopularNews() }
            val dCats   = async { loadCategories() }

            val s = dSlider.await()
            // Keeps only items with a poster; if none have one, the whole list is used instead of
            // an empty slider.
            slider = s.filter { it.posterUrl() != null }.ifEmpty { s }

            // A row whose fetch came back empty is left out.
            rows = listOf(
                HomeRow("Новинки", dNew.await(), "date"),
                HomeRow("Популярные", dPop.await(), "views")
            ).filter { it.items.isNotEmpty() }

            // At most eight sub-collections are shown.
            collections = dCats.await().subCollections().take(8).map { CollRow(it) }
        }
        // Collections alone do not count as success: the error appears whenever both rows and
        // slider are empty.
        if (rows.isEmpty() && slider.isEmpty()) homeError = "Не удалось загрузить каталог. Проверьте интернет."
        homeLoading = false
    }

    private suspend fun fillCollection(id: Int) {
        val items = fetch("category" to id.toString(), "limit" to "14")
        // Only rows with a matching id change; if the row is gone, the fetched items are
        // discarded.
        collections = collections.map { if (it.cat.idInt() == id) it.copy(items = items) else it }
    }

    fun loadCollection(cat: Category) {
        val id = cat.idInt() ?: return
        val row = collections.find { it.cat.idInt() == id }
        // Returns when the row already has items, or when add returns false because a fetch for
        // this id is running.
        if (row?.items != null || !loadingColl.add(id)) return
        viewModelScope.launch { fillCollection(id); loadingColl.remove(id) }
    }

    // ── Bookmarks / history ──
    fun toggleBookmark(id: Int) {
        viewModelScope.launch {
            // Read before toggling, so it tells whether the id is being added or removed on the
            // site.
            val willMark = id !in bookmarks.value
            prefs.toggleBookmark(id)
            if (user.value != null && SiteAuth.isLoggedIn()) SiteAuth.setFavorite(id, willMark)
        }
    }
    fun addHistory(id: Int) { viewModelScope.launch { prefs.addHistory(id) } }
    fun clearHistory() { viewModelScope.launch { prefs.clearHistory() } }

    // ── Site sync ──
    fun siteLogin(login: String, pass: String) {
        viewModelScope.launch {
            syncing = true; authError = null; syncMessage = null
            val r = SiteAuth.login(login.trim(), pass)
            // An IllegalStateException's own message is shown; other errors go through
            // userMessage.
            if (r.isFailure) { authError = r.exceptionOrNull()?.let { if (it is IllegalStateException) it.message else it.userMessage() }; syncing = false; return@launch }
            prefs.login(login.trim(), "", r.getOrNull())
            // The first sync after login merges, so local bookmarks are not lost.
            syncBookmarks(true)
            syncing = false
        }
    }

    fun syncNow(force: Boolean = true) {
        if (syncing) return
        // Non-forced syncs run at most once every 300000 ms (five minutes).
        if (!force && System.currentTimeMillis() - lastSync < 5 * 60 * 1000) return
        viewModelScope.launch { syncBookmarks(false) }
    }

    internal suspend fun syncBookmarks(merge: Boolean) {
        syncing = true; syncMessage = null
        val fav = SiteAuth.fetchFavorites()
        if (fav.isFailure) {
            syncMessage = fav.exceptionOrNull()?.let { if (it is IllegalStateException) it.message else it.userMessage() }
            // When the message contains "истекла" the stored user is logged out locally.
            if ((fav.exceptionOrNull() as? IllegalStateException)?.message?.contains("истекла") == true) prefs.logout()
            syncing = false; return
        }
        val remote = fav.getOrThrow()
        val local = prefs.bookmarks.first()

        if (merge) {
            // Remote ids come first; remote [1, 2] with local [2, 3] gives [1, 2, 3], and 3 is
            // pushed to the site, with at most 30 ids pushed.
            prefs.setBookmarks((remote + local).distinct())
            (local - remote.toSet()).take(30).forEach { SiteAuth.setFavorite(it, true) }
        } else if (remote.isEmpty() && local.isNotEmpty()) {
            syncMessage = "На сайте закладок не найдено. Локальные сохранены."
            lastSync = System.currentTimeMillis()
            syncing = false
            return
        } else {
            // Otherwise the site list replaces the local one.
            prefs.setBookmarks(remote)
        }
        syncMessage = "С сайта получено: ${remote.size}"
        lastSync = System.currentTimeMillis()
        syncing = false
    }
    /**
     * Clears syncing as well, so a sync cut short by logout does not leave it stuck.
     */
    fun siteLogout() { viewModelScope.launch { SiteAuth.logout(); prefs.logout(); syncing = false } }

    // ── Settings ──
    fun setScale(v: Float) { viewModelScope.launch { prefs.setTextScale(v) } }
    fun setReduceMotion(v: Boolean) { viewModelScope.launch { prefs.setReduceMotion(v) } }
}
