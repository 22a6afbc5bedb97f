/*
 * Drives the profile screen through Compose test actions on Robolectric and checks what it shows
 * and what Prefs has stored, read with runBlocking and first(). Each test opens the profile from
 * the Профиль tab, brings a control into view with scrollTo and clicks it with tap, which waits
 * for the label first.
 */
package com.dortefen.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dortefen.app.data.Prefs
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class ProfileTest : AppTestBase() {
    /**
     * A getter, so each read builds a new Prefs over the current activity instead of one fixed
     * when the test object is made.
     */
    private val prefs get() = Prefs(rule.activity)

    private fun openProfile() { started(); rule.onNodeWithText("Профиль").performClick(); waitFor("ГОСТЬ") }
    /** Scrolls the list until [text] shows, then a bit further so it is clear of the bottom bar. */
    private fun scrollTo(text: String) = rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        .performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 250f) }
    /**
     * onNodeWithText fails at once when no node has the text, so the label is awaited first.
     */
    private fun tap(text: String) { waitFor(text); rule.onNodeWithText(text).performClick() }

    @Test fun textSizeAndReduceMotionAreStoredAndApplied() {
        openProfile()
        scrollTo("130%"); tap("130%")
        // The whole app's text follows the stored scale.
        rule.waitUntil(5_000) { rule.onNodeWithText("Размер текста").fetchSemanticsNode().layoutInfo.density.fontScale == 1.3f }
        assertEquals(1.3f, runBlocking { prefs.textScale.first() })
        scrollTo("Уменьшить анимацию")
        // onNode fails unless exactly one toggleable node exists, so the switch reached by the
        // scroll must be the only one.
        rule.onNode(isToggleable()).performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(isToggleable() and isOn()).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(runBlocking { prefs.reduceMotion.first() })
    }

    @Test fun cacheIsClearedOnlyAfterConfirmingAndHistoryIsCleared() {
        // 5000 bytes in cacheDir give the cache a nonzero size and a file whose removal can be
        // checked.
        val junk = File(rule.activity.cacheDir, "junk.bin").apply { writeBytes(ByteArray(5000)) }
        runBlocking { prefs.addHistory(5) }
        openProfile()
        waitFor("Просмотрено: 1")
        scrollTo("Удалить кэш")
        // Waits until the size is worked out: a Занято text exists and none says считаем or 0 Б,
        // so junk.bin has been counted.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Занято: ", substring = true)).fetchSemanticsNodes().isNotEmpty() &&
            rule.onAllNodes(hasText("считаем", substring = true) or hasText("Занято: 0 Б")).fetchSemanticsNodes().isEmpty() }

        tap("Удалить кэш"); tap("Закрыть")
        rule.waitForIdle()
        assertTrue(junk.exists())

        tap("Удалить кэш"); waitFor("Очистить кэш?"); tap("ОК")
        waitFor("Занято: 0 Б")
        assertFalse(junk.exists())
        assertEquals("Кэш очищен", ShadowToast.getTextOfLatestToast())

        scrollTo("Очистить историю"); tap("Очистить историю")
        // Просмотрено sits above the buttons scrolled to, so the list goes back to index 0 before
        // waiting for it.
        rule.onNode(hasScrollToNodeAction()).performScrollToIndex(0)
        waitFor("Просмотрено: 0")
        assertEquals(emptyList<Int>(), runBlocking { prefs.history.first() })
    }

    @Test fun sectionPillsSwitchToUpdatesAndServers() {
        openProfile()
        scrollTo("Обновления"); tap("Обновления")
        waitFor("Проверить обновления")
        rule.onNodeWithText("Кэш приложения").assertDoesNotExist()
        tap("Серверы")
        waitFor("Обновить серверы"); scrollTo("Обновить серверы")
        rule.onNodeWithText("Проверить обновления").assertDoesNotExist()
        tap("Обновить серверы")
        waitFor("Список серверов обновлён")
    }
}
