/*
 * Persists bookmarks, history, a local session, custom servers and accessibility settings in one
 * preferences store. Each value is exposed as a Flow that is recomputed on every store update.
 * Bookmarks and history are stored as comma-joined int lists. Each write is a suspend edit that
 * reads the stored text, changes it and writes it back in one transaction.
 */
package com.dortefen.app.data

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.util.UUID

// ---------- Favoritos e histórico (DataStore) ----------
class Prefs(private val c: Context) {
    private val kBook = stringPreferencesKey("bookmarks")
    private val kHist = stringPreferencesKey("history")
    private val kName = stringPreferencesKey("user_name")
    private val kEmail = stringPreferencesKey("user_email")
    private val kUid = stringPreferencesKey("user_id")
    /**
     * A missing key yields an empty list.
     */
    val bookmarks: Flow<List<Int>> = c.store.data.map { it[kBook].orEmpty().csv() }
    val history: Flow<List<Int>> = c.store.data.map { it[kHist].orEmpty().csv() }

    /**
     * The user is null unless a name is stored; a missing id or email becomes an empty string.
     */
    val user: Flow<User?> = c.store.data.map { p ->
        p[kName]?.let { User(p[kUid].orEmpty(), it, p[kEmail].orEmpty()) }
    }

    /**
     * Pieces that are not numbers are dropped, so "" gives an empty list and "3,x,5" gives [3, 5].
     */
    private fun String.csv() = split(",").mapNotNull { it.toIntOrNull() }

    suspend fun toggleBookmark(id: Int) = c.store.edit { p ->
        val l = p[kBook].orEmpty().csv().toMutableList()
        // remove returns false when the id is absent, so toggling 9 on [4,7] gives [9,4,7] and
        // toggling 4 gives [7].
        if (!l.remove(id)) l.add(0, id)
        p[kBook] = l.joinToString(",")
    }

    suspend fun addHistory(id: Int) = c.store.edit { p ->
        val l = p[kHist].orEmpty().csv().toMutableList()
        // Removing first keeps ids unique, so re-adding 7 to [3,7] gives [7,3].
        l.remove(id); l.add(0, id)
        p[kHist] = l.take(50).joinToString(",")   // guarda só os últimos 50
    }

    suspend fun clearHistory() = c.store.edit { it[kHist] = "" }

    // Sessão local: usa o id recebido ou, se ainda não houver nenhum, gera um.
    suspend fun login(name: String, email: String, uid: String? = null) = c.store.edit { p ->
        p[kName] = name
        p[kEmail] = email
        // Without a uid, any stored id is kept, so the id stays the same across logout and a later
        // login.
        if (uid != null) p[kUid] = uid
        else if (p[kUid] == null) p[kUid] = UUID.randomUUID().toString().take(8).uppercase()   // id simulado
    }
    /**
     * Only name and email are removed; the id stays.
     */
    suspend fun logout() = c.store.edit { p -> p.remove(kName); p.remove(kEmail) }

    // Servidores customizados — gravados como string separada por "|".
    private val kServers = stringPreferencesKey("servers")
    /**
     * Blank entries, including the one from splitting an empty string, are filtered out.
     */
    val servers: Flow<List<String>> = c.store.data.map { it[kServers].orEmpty().split("|").filter { s -> s.isNotBlank() } }
    suspend fun saveServers(l: List<String>) = c.store.edit { it[kServers] = l.joinToString("|") }

    // Acessibilidade
    private val kScale = floatPreferencesKey("text_scale")
    private val kMotion = booleanPreferencesKey("reduce_motion")
    /**
     * These defaults apply while the keys are unset.
     */
    val textScale: Flow<Float> = c.store.data.map { it[kScale] ?: 1f }
    val reduceMotion: Flow<Boolean> = c.store.data.map { it[kMotion] ?: false }
    suspend fun setTextScale(v: Float) = c.store.edit { it[kScale] = v }
    suspend fun setReduceMotion(v: Boolean) = c.store.edit { it[kMotion] = v }

    /** Substitui a lista de favoritos inteira de uma vez. */
    suspend fun setBookmarks(l: List<Int>) = c.store.edit { it[kBook] = l.joinToString(",") }
}
