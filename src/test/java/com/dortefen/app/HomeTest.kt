/*
 * Exercises the home screen against StandIn. It covers the fixed rows and lazily loaded
 * collections in AppVM, the shortcuts that open the catalogue with a preset, and the error and
 * retry path when nothing loads.
 */
package com.dortefen.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dortefen.app.data.Net
import com.dortefen.app.ui.AppVM
import com.dortefen.app.ui.CatalogVM
import com.dortefen.app.ui.Filters
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class HomeTest : AppTestBase() {
    /**
     * The activity's AppVM, the same instance the screen reads, so its rows and collections can be
     * checked directly.
     */
    private val vm get() = ViewModelProvider(rule.activity)[AppVM::class.java]

    @Test fun homeFilledFromTheStandIn() {
        started()
        // Slider: category 219, newest first.
        rule.onAllNodes(hasText("Пустые комнаты")).onFirst().assertExists()
        assertEquals(listOf("Новинки", "Популярные"), vm.rows.map { it.title })
        assertEquals("Дом у озера Сумрак", vm.rows[0].items.first().title)      // newest
        assertEquals("Песни северного ветра", vm.rows[1].items.first().title)   // most viewed
        // A collection row loads its titles once it scrolls in; its header shows only then.
        scrollTo("Для всей семьи")
        assertEquals(6, vm.collections.first { it.cat.name == "Для всей семьи" }.items?.size)
    }

    @Test fun pillAndCollectionOpenTheCataloguePreset() {
        started()
        rule.onNodeWithText("Лучший рейтинг").performClick()
        waitFor("Фильтры")
        // Taken from the activity after navigation, so it is the instance the catalogue screen
        // uses.
        val catalog = ViewModelProvider(rule.activity)[CatalogVM::class.java]
        assertEquals("rating", catalog.applied.sort)
        waitFor("Песни северного ветра")   // the highest rated title heads the grid
        assertEquals("Песни северного ветра", catalog.list.items.first().title)

        rule.onNodeWithText("Главная").performClick()
        scrollTo("Про космос")
        // The "Все" of the collection's header: the one on the header's line.
        val header = rule.onNodeWithText("Про космос").fetchSemanticsNode().boundsInRoot.center.y
        // Several "Все" links are on screen; the header's own is the one whose centre lies within
        // 40 of the header's centre line.
        val all = rule.onAllNodes(hasText("Все")).fetchSemanticsNodes().indexOfFirst { abs(it.boundsInRoot.center.y - header) < 40 }
        rule.onAllNodes(hasText("Все"))[all].performClick()
        waitFor("Фильтры (1)")
        // The collection preset sets only the category and keeps the date sort.
        assertEquals(Filters(sort = "date", category = "pro-kosmos"), catalog.applied)
        rule.onNodeWithText("Про космос").assertExists()   // its chip
    }

    @Test fun errorWhenNothingLoadsThenRetry() {
        StandIn.stop()
        // Clearing Net's cache makes the home load fail instead of being answered from earlier
        // responses.
        Net.clearCache()
        waitFor("Не удалось загрузить каталог")
        StandIn.start()
        // Retry must reload successfully now that StandIn is back.
        rule.onNodeWithText("Повторить").performClick()
        waitFor("Новинки")
    }
}
