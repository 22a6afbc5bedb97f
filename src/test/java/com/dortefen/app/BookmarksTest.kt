/*
 * Runs the app against StandIn to check the bookmarks tab, its history list, and signing in from
 * the profile screen. Each test seeds Prefs or SiteAuth directly, drives the UI by its visible
 * texts, then reads Prefs and SiteAuth back to check what was stored. The sign-in tests log out in
 * finally, so a site session or favourite change doesn't carry into the next test.
 */
package com.dortefen.app

import android.app.Application
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dortefen.app.data.Prefs
import com.dortefen.app.data.SiteAuth
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class BookmarksTest : AppTestBase() {
    private val ctx get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Built anew on each access, so writes and reads here go through separate Prefs instances over
     * the same application context.
     */
    private val prefs get() = Prefs(ctx)

    /** The titles' places on screen, read in row order, are the given order. */
    private fun assertShownInOrder(vararg titles: String) {
        titles.forEach { waitFor(it) }
        val pos = titles.map { rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot }
        // Sorting the titles by the top, then the left, of their bounds gives reading order. The
        // assert holds only if that order equals the argument order; titles on the same row are
        // told apart by left.
        assertEquals(titles.toList(), titles.sortedWith(compareBy({ pos[titles.indexOf(it)].top }, { pos[titles.indexOf(it)].left })))
    }

    /** Scrolled to the end, so the sign-in card sits clear of the bottom bar. */
    private fun openProfileForm() {
        rule.onNodeWithText("Профиль").performClick()
        // The version text sits below the sign-in form, so scrolling the first scrollable list to
        // it brings the whole form into view.
        rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("версия", substring = true))
    }

    @Test fun bookmarksAndHistoryInStoredOrderThenEmpty() {
        // History gets 20 and then 1, so with the newest first the list shows two entries headed
        // by 1.
        runBlocking { prefs.setBookmarks(listOf(2, 9, 5)); listOf(20, 1).forEach { prefs.addHistory(it) } }
        started()
        rule.onNodeWithText("Закладки").performClick()
        assertShownInOrder("Звёздный причал", "Белые ночи Петрограда", "Город теней")
        rule.onNodeWithText("История (2)").performClick()
        assertShownInOrder("Тихая гавань", "Парижский блокнот")
        // Clearing history through Prefs while the tab is open must update the screen without any
        // navigation.
        runBlocking { prefs.clearHistory() }
        waitFor("История просмотра пуста")
    }

    @Test fun signInRejectsWrongPasswordThenMergesBookmarksWithSite() {
        runBlocking { prefs.setBookmarks(listOf(1, 5)) }
        try {
            started()
            openProfileForm()
            rule.onNodeWithText("Логин на сайте").performTextInput("demo")
            rule.onNodeWithText("Пароль").performTextInput("wrong")
            rule.onNodeWithText("Войти").performClick()
            waitFor("Неверный логин или пароль")
            rule.onNodeWithText("Пароль").performTextClearance()
            rule.onNodeWithText("Пароль").performTextInput("demo123")
            rule.onNodeWithText("Войти").performClick()
            waitFor("С сайта получено: 2")
            // The site sent two favourites. The local list becomes 3, 1, 5 and the site's becomes
            // 5, 3, 1, so the merge goes in both directions.
            assertEquals(listOf(3, 1, 5), runBlocking { prefs.bookmarks.first() })
            assertEquals(listOf(5, 3, 1), runBlocking { SiteAuth.fetchFavorites().getOrThrow() })
        } finally {
            // Removes 5 from the site favourites, where the merge put it, and ends the session, so
            // later tests see the site as before.
            runBlocking { SiteAuth.setFavorite(5, false); SiteAuth.logout() }
        }
    }

    @Test fun expiredSiteSessionSignsOutLocally() {
        try {
            // Signs in on the site and stores a local user, so both sides start out logged in.
            runBlocking { SiteAuth.login("demo", "demo123").getOrThrow(); prefs.login("demo", "", "101") }
            // The site forgets its sessions when it restarts.
            StandIn.stop(); StandIn.start()
            // The start-up sync finds the session gone.
            started()
            rule.onNodeWithText("Закладки").performClick()
            // The bookmarks tab shows a message containing this word once the start-up sync finds
            // the session gone.
            waitFor("истекла")
            // Both the stored user and the SiteAuth session must be cleared, and the profile must
            // fall back to the guest view.
            assertNull(runBlocking { prefs.user.first() })
            assertFalse(SiteAuth.isLoggedIn())
            rule.onNodeWithText("Профиль").performClick()
            waitFor("ГОСТЬ")
        } finally {
            runBlocking { SiteAuth.logout() }
        }
    }
}
