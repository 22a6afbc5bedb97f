/*
 * Checks the title details screen and the web player against StandIn. It covers the facts and
 * comments shown, history and bookmark writes in Prefs, an unknown id, and how PlayerHost loads
 * each form of player link. Robolectric's WebView shadow records what was asked to load, so no
 * page has to render.
 */
package com.dortefen.app

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dortefen.app.data.Prefs
import com.dortefen.app.ui.AppVM
import com.dortefen.app.ui.screens.DetailsScreen
import com.dortefen.app.ui.screens.PlayerHost
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class DetailsTest : AppTestBase() {
    private val ctx get() = ApplicationProvider.getApplicationContext<Application>()
    private val prefs get() = Prefs(ctx)

    /**
     * Searches the view tree depth-first from the window's decor view and returns the first
     * WebView found, or null.
     */
    private fun webView(v: View = rule.activity.window.decorView): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    /**
     * Like waitFor, but on content descriptions, which the bookmark button and the player carry
     * instead of text.
     */
    private fun waitForDescription(d: String) = rule.waitUntil(15_000) {
        rule.onAllNodes(hasContentDescription(d)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun titleFromHomeShowsFactsAndCommentsLandsInHistoryTogglesBookmarkAndPlays() {
        started()
        // Newest title: first in "Новинки".
        rule.onAllNodesWithText("Дом у озера Сумрак").onFirst().performClick()
        waitFor("Год: 2018")
        rule.onNodeWithText("Жанр: ужасы, триллер").assertExists()
        scrollTo("Комментарии")
        scrollTo("Музыка в фильме — отдельное удовольствие.")
        // Opening the title should have put its id, 8, at the head of the history.
        assertEquals(8, runBlocking { prefs.history.first() }.first())

        // The bookmark button's description flips with its state, so waiting on the new
        // description confirms the toggle before Prefs is read.
        rule.onNodeWithContentDescription("В закладки").performClick()
        waitForDescription("Убрать из закладок")
        assertEquals(listOf(8), runBlocking { prefs.bookmarks.first() })
        rule.onNodeWithContentDescription("Убрать из закладок").performClick()
        waitForDescription("В закладки")
        assertEquals(emptyList<Int>(), runBlocking { prefs.bookmarks.first() })

        // The watch button lies below the comments, so the first scrollable list is scrolled to it
        // first.
        rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Смотреть"))
        rule.onNodeWithText("Смотреть").performClick()
        // PlayerScreen sets the title as the player's content description, so this waits until the
        // player is shown.
        waitForDescription("Дом у озера Сумрак")
        // lastLoadedUrl is the last URL the shadow saw passed to loadUrl.
        assertEquals("https://cinema.example/player/8", shadowOf(webView()).lastLoadedUrl)
    }

    @Test fun unknownTitleShowsErrorAndStaysOutOfHistory() {
        // Reuses the activity's AppVM and sets the details screen directly as content, for an id
        // that isn't served.
        val vm = ViewModelProvider(rule.activity)[AppVM::class.java]
        rule.runOnUiThread { rule.activity.setContent { DetailsScreen(999, vm, {}, {}) { _, _ -> } } }
        waitFor("Не найдено")
        rule.onNodeWithText("Повторить").assertExists()
        rule.onNodeWithContentDescription("В закладки").assertDoesNotExist()
        // A failed load must not be recorded in history.
        assertFalse(999 in runBlocking { prefs.history.first() })
    }

    @Test fun playerLoadsEachLinkForm() {
        // Each call makes a fresh PlayerHost, loads the raw link, and returns the shadow of its
        // WebView so the test can read what was loaded.
        fun load(raw: String) = PlayerHost(ctx).also { it.load(raw) }.web.let { shadowOf(it) }
        // Ready HTML (title 4) goes in as it is, on the site's base URL.
        val html = load("<iframe src=\"//cinema.example/embed/4?host=cinema.example\"></iframe>").lastLoadDataWithBaseURL
        assertEquals("https://cinema.example", html.baseUrl)
        // The HTML must appear unchanged inside the loaded document.
        assertTrue(html.data.contains("<iframe src=\"//cinema.example/embed/4?host=cinema.example\"></iframe>"))
        // An embed link (title 12) is wrapped in an iframe, made https.
        val embed = load("//cinema.example/embed/12?host=cinema.example").lastLoadDataWithBaseURL
        assertTrue(embed.data.contains("<iframe src=\"https://cinema.example/embed/12?host=cinema.example\""))
        // Any other protocol-relative link is opened directly over https.
        assertEquals("https://other.example/p/1", load("//other.example/p/1").lastLoadedUrl)
    }
}
