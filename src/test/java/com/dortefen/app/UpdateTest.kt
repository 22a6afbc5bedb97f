/*
 * Checks the update prompt against update.json in the served data folder: serve rewrites it with a
 * version code and force flag before the app asks, and restore copies stubs/data/update.json back
 * after each test. The tests expect code 3 to offer the download and code 2 to report that the
 * installed version is latest.
 */
package com.dortefen.app

import android.app.Application
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class UpdateTest : AppTestBase() {
    private val file = File(StandIn.data, "update.json")
    private val url = "https://updates.example/app/app.apk"

    /**
     * The name stays 1.2 whatever the code, so the dialog title is always Доступно обновление 1.2.
     */
    private fun serve(code: Int, force: Boolean) = file.writeText(
        """{"version_code":$code,"version_name":"1.2","update":true,"force":$force,"url":"$url","changelog":["x"]}""")

    @After fun restore() { File(System.getProperty("project.dir", "."), "stubs/data/update.json").copyTo(file, overwrite = true) }

    private fun tap(text: String) { waitFor(text); rule.onNodeWithText(text).performClick() }

    /** Profile → "Обновления" → "Проверить обновления" (scrolled clear of the bottom bar). */
    private fun checkFromProfile() {
        tap("Профиль"); tap("Обновления")
        waitFor("Проверить обновления")
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Проверить обновления"))
            .performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 250f) }
        tap("Проверить обновления")
    }

    @Test fun newerUpdateOffersDownloadAndForcedOneCannotBeDismissed() {
        serve(3, force = false)
        started()
        waitFor("Доступно обновление 1.2")
        rule.onNodeWithText("Скачать").performClick()
        // Robolectric records the activity that Скачать started; it must view the apk url.
        val intent = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(url, intent.dataString)
        rule.onNodeWithText("Позже").performClick()
        rule.onNodeWithText("Доступно обновление 1.2").assertDoesNotExist()

        // The file is read on each request, so this rewrite shows on the next check, made by hand
        // from the profile.
        serve(3, force = true)
        checkFromProfile()
        waitFor("Это обязательное обновление.")
        rule.onNodeWithText("Позже").assertDoesNotExist()
        // Back goes through without failing even if it would leave the app; a forced dialog must
        // still be there.
        Espresso.pressBackUnconditionally()
        rule.onNodeWithText("Доступно обновление 1.2").assertExists()
    }

    @Test fun sameVersionShowsNoDialogAndTheCheckSaysItIsLatest() {
        serve(2, force = false)
        started()
        checkFromProfile()
        waitFor("У вас установлена последняя версия")
        rule.onNodeWithText("Доступно обновление", substring = true).assertDoesNotExist()
    }
}
