/*
 * Drives the catalogue screen against StandIn. It covers the sort choices, the filter sheet with
 * genre, year and minimum rating, the removable chips that follow, and paging when the grid
 * reaches its end. Assertions go by visible titles, so they depend on the titles and data StandIn
 * serves.
 */
package com.dortefen.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CatalogTest : AppTestBase() {
    /** A clickable node whose only text is [t]: a chip, pill or menu item, not a poster card. */
    private fun only(t: String) = rule.onNode(hasClickAction() and SemanticsMatcher("only text $t") {
        // Matches only when the node's own Text list is exactly [t]. Cards whose merged text holds
        // several strings, and nodes that merely contain t, are left out.
        it.config.getOrNull(SemanticsProperties.Text)?.map { s -> s.text } == listOf(t)
    })

    /**
     * assertDoesNotExist checks only the current tree, so a negative check means something only
     * after a waitFor has shown that the list changed.
     */
    private fun shows(title: String, yes: Boolean) =
        if (yes) rule.onNodeWithText(title).assertExists() else rule.onNodeWithText(title).assertDoesNotExist()

    @Test fun sortAppliesAtOnceAndFiltersNarrowThenChipsWidenOneByOne() {
        started()
        rule.onNodeWithText("Каталог").performClick()
        waitFor("Дом у озера Сумрак")                      // newest first
        shows("Чужая игра", true); shows("Белые ночи Петрограда", false)
        // The sort options sit in a horizontal scroller, found by its "Популярные" child.
        // Scrolling it brings the title option on screen before the click.
        rule.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText("Популярные")))
            .performScrollToNode(hasText("По названию"))
        only("По названию").performClick()
        waitFor("Белые ночи Петрограда")                   // alphabetically first
        shows("Чужая игра", false)

        rule.onNodeWithText("Фильтры").performClick()
        waitFor("детектив")
        only("детектив").performScrollTo().performClick()
        rule.onNodeWithText("Год").performScrollTo().performClick()
        waitFor("Любой")
        only("2016").performScrollTo().performClick()
        // The rating slider is the node with a SetProgress action. Setting 7 directly avoids a
        // drag, and the label wait below confirms the value took.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(7f) }
        waitFor("Рейтинг: от 7")
        rule.onNodeWithText("Применить").performScrollTo().performClick()

        // детектив + 2016 + ≥ 7: only «Тайна старой библиотеки» (8.2); «Последний рейс» is 2016 but 6.9 and no detective
        waitFor("Фильтры (3)"); waitFor("Тайна старой библиотеки")
        shows("Последний рейс", false); shows("Белые ночи Петрограда", false)
        // Each chip click removes that one filter, so the count on the button falls by one and the
        // list widens while the title sort stays.
        only("2016").performClick()                        // детектив ≥ 7 in any year
        waitFor("Фильтры (2)"); waitFor("Белые ночи Петрограда")
        shows("Чужая игра", false)
        only("Рейтинг ≥ 7").performClick()                 // every detective
        waitFor("Фильтры (1)"); waitFor("Чужая игра")
        shows("Весёлые соседи", false)
        only("детектив").performClick()                    // everything, still by title
        waitFor("Весёлые соседи")
        // With no filters left, the button reads plain, with no count in brackets.
        rule.onNodeWithText("Фильтры").assertExists()
        rule.onNodeWithText("Фильтры (", substring = true).assertDoesNotExist()
    }

    @Test fun scrollingToTheEndLoadsTheNextPage() {
        started()
        rule.onNodeWithText("Каталог").performClick()
        waitFor("Дом у озера Сумрак")                      // page 1: the 30 newest of 36
        // A vertical scroll range alongside scroll-to-index tells the grid apart from the
        // horizontal scrollers.
        val grid = rule.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        // Index 29 is the last of page 1's 30 items; reaching it is what should start loading the
        // next page.
        grid.performScrollToIndex(29)
        // scrollTo keeps retrying until page 2 has arrived and contains the title.
        scrollTo("Речной вокзал", grid)                  // the oldest, on page 2
        rule.onNodeWithText("Речной вокзал").assertExists()
    }
}
