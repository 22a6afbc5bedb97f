/*
 * Types into the search field and checks the hint, the results and the empty-result message, then
 * reads the server log to confirm a one-letter query was never sent.
 */
package com.dortefen.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SearchTest : AppTestBase() {
    @Test fun oneLetterAsksNothingThenFindsAfterPauseOrSaysNothingFound() {
        started()
        rule.onNodeWithText("Поиск").performClick()
        val field = rule.onNode(hasSetTextAction())
        field.performTextReplacement("w")
        // Moves the test clock 2 s so a delayed search for w would have run; the hint must remain.
        rule.mainClock.advanceTimeBy(2_000)
        rule.onNodeWithText("Введите минимум 2 символа").assertExists()
        field.performTextReplacement("библиот")
        waitFor("Тайна старой библиотеки")
        rule.onNodeWithText("Тихая гавань").assertDoesNotExist()
        rule.onNodeWithText("Введите минимум 2 символа").assertDoesNotExist()
        field.performTextReplacement("Абракадабра")
        waitFor("Ничего не найдено")
        // Two round trips later, a request for "w" would have reached the stand-in's log.
        val log = File(StandIn.data.parentFile, "standin.log").readText()
        // Needs q=w followed by & or a space, so a logged "?q=w -> 200" matches but q=wx does not.
        assertFalse(Regex("""[?&]q=w(&|\s)""").containsMatchIn(log))
    }
}
