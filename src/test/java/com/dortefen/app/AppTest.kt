package com.dortefen.app

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Base of the tests that run the app itself: the stand-in up, stored state cleared. */
abstract class AppTestBase {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Before fun standIn() {
        StandIn.start()
        StandIn.reset(ApplicationProvider.getApplicationContext())
    }

    fun waitFor(text: String, timeout: Long = 15_000) =
        rule.waitUntil(timeout) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** Scrolls [list] until [text] is in it, while the list is still loading. */
    fun scrollTo(text: String, list: SemanticsNodeInteraction = rule.onAllNodes(hasScrollToNodeAction()).onFirst()) =
        rule.waitUntil(15_000) { runCatching { list.performScrollToNode(hasText(text)) }.isSuccess }

    /** Past the intro, on the home screen filled from the stand-in. */
    fun started() { waitFor("Главная"); waitFor("Новинки") }
}

@RunWith(AndroidJUnit4::class)
class AppTest : AppTestBase() {
    @Test fun introThenFiveTabsAndTabSwitch() {
        waitFor("Главная")
        listOf("Главная", "Каталог", "Поиск", "Закладки", "Профиль").forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("Поиск").performClick()
        waitFor("Введите минимум 2 символа")
    }
}
