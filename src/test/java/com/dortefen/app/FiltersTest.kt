/*
 * Plain unit tests of Filters, with no Android runner. They check the query map toMap builds for a
 * page, when needsFull is set, and how matches judges an item's genres and rating locally.
 */
package com.dortefen.app

import com.dortefen.app.data.Info
import com.dortefen.app.data.NewsItem
import com.dortefen.app.ui.Filters
import com.dortefen.app.ui.matches
import com.dortefen.app.ui.needsFull
import com.dortefen.app.ui.toMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FiltersTest {
    /**
     * Builds a minimal item with only genres and kpRating set. kp takes Any, so both numbers and
     * strings can be fed.
     */
    private fun item(genres: List<String>? = null, kp: Any? = null) = NewsItem(1, "t", info = Info(genres = genres, kpRating = kp))

    @Test fun oneFieldFilterGoesCompactToTheServer() {
        val f = Filters(genres = listOf("драма"), year = "2019")
        assertFalse(f.needsFull)
        assertEquals(mapOf("page" to "2", "limit" to "30", "sort" to "date", "order" to "desc", "compact" to "1",
            "genre" to "драма", "year" to "2019"), f.toMap(2))
        // Title sort turns a requested desc into asc.
        assertEquals("asc", Filters(sort = "title", order = "desc").toMap(1)["order"])
    }

    @Test fun twoGenresSendTheFirstAndNeedAllLocally() {
        val f = Filters(genres = listOf("Драма", "комедия "))
        assertTrue(f.needsFull)
        val q = f.toMap(1)
        // Only the first genre goes to the server; a page of 50 without compact lets the remaining
        // genre be checked locally.
        assertEquals("Драма", q["genre"]); assertEquals("50", q["limit"]); assertFalse("compact" in q)
        assertTrue(f.matches(item(listOf("комедия", "драма"))))
        assertFalse(f.matches(item(listOf("драма", "мелодрама"))))
        assertTrue(f.matches(item(genres = null)))         // no genre info: kept
    }

    @Test fun minRatingNeedsFullAndDropsLowAndUnrated() {
        val f = Filters(minRating = 7f)
        assertTrue(f.needsFull); assertEquals("50", f.toMap(1)["limit"]); assertFalse("compact" in f.toMap(1))
        // A string with a comma decimal counts as a number.
        assertTrue(f.matches(item(kp = 7.0))); assertTrue(f.matches(item(kp = "8,1")))
        assertFalse(f.matches(item(kp = 6.9)))
        // Zero is treated like a missing rating, and both fail a minimum; with no minimum set, an
        // unrated item is kept.
        assertFalse(f.matches(item(kp = null))); assertFalse(f.matches(item(kp = 0)))
        assertTrue(Filters().matches(item(kp = null)))
    }
}
