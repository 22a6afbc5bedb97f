package com.dortefen.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The host's part of starting the app here: the stand-in up, MainActivity launched under
 * Robolectric, the screen's texts printed after the intro and the screen written to a PNG.
 * Run by README's start command only (native graphics: x86 machines).
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        StandIn.start()
        rule.waitUntil(20_000) { rule.onAllNodes(isRoot()).fetchSemanticsNodes().any { n -> texts(n).contains("Новинки") } }
        // Posters arrive from the stand-in on Coil's threads.
        repeat(6) { Thread.sleep(500); rule.mainClock.advanceTimeBy(500) }
        rule.waitForIdle()
        val root = rule.onRoot().fetchSemanticsNode()
        println("=== screen texts ===\n" + texts(root).joinToString("\n"))
        val png = File(System.getProperty("launcher.png", "target/screen.png")).absoluteFile
        rule.runOnIdle {
            val view = (root.root as ViewRootForTest).view.rootView
            val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bmp))
            png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("=== screen written to $png ===")
    }

    private fun texts(n: androidx.compose.ui.semantics.SemanticsNode): List<String> =
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap { texts(it) }
}
