/*
 * Checks Prefs' stored lists against the DataStore: bookmark toggling, history order and cap, and
 * parsing of the stored comma-separated text. StandIn.reset runs before each test, so each one
 * starts from cleared state.
 */
package com.dortefen.app

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dortefen.app.data.Prefs
import com.dortefen.app.data.store
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PrefsTest {
    private val ctx = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = Prefs(ctx)

    @Before fun clear() { StandIn.reset(ctx) }

    @Test fun bookmarkToggleAddsAtFrontAndRemoves() = runBlocking {
        // Toggling adds a new id at the front, so 3 then 7 gives 7, 3; toggling 3 again removes
        // it.
        prefs.toggleBookmark(3); prefs.toggleBookmark(7)
        assertEquals(listOf(7, 3), prefs.bookmarks.first())
        prefs.toggleBookmark(3)
        assertEquals(listOf(7), prefs.bookmarks.first())
    }

    @Test fun historyMovesRepeatsToFrontAndKeepsFifty() = runBlocking {
        listOf(9, 2, 5).forEach { prefs.addHistory(it) }
        prefs.addHistory(2)
        // Adding 2 again moves it to the front instead of adding a duplicate.
        assertEquals(listOf(2, 5, 9), prefs.history.first())
        (100 until 160).forEach { prefs.addHistory(it) }
        val h = prefs.history.first()
        assertEquals(50, h.size)
        // Sixty more ids push the total past 50. The oldest drop off, leaving 159 down to 110.
        assertEquals((159 downTo 110).toList(), h)
    }

    @Test fun storedListDropsBadPieces() = runBlocking {
        ctx.store.edit { it[stringPreferencesKey("bookmarks")] = "3,,x,7" }
        // Pieces that aren't numbers are skipped instead of failing the whole list, and empty
        // stored text reads as an empty list.
        assertEquals(listOf(3, 7), prefs.bookmarks.first())
        ctx.store.edit { it[stringPreferencesKey("bookmarks")] = "" }
        assertEquals(emptyList<Int>(), prefs.bookmarks.first())
    }
}
