package com.dortefen.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortefen.app.ui.theme.Bg
import com.dortefen.app.ui.theme.Purple
import kotlinx.coroutines.delay
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

private fun easeOutCubic(x: Float): Float = 1f - (1f - x).pow(3)

private fun easeInOutCubic(x: Float): Float =
    if (x < 0.5f) 4f * x * x * x else 1f - (-2f * x + 2f).pow(3) / 2f

// Progress within [from, to], clamped to 0..1.
private fun seg(p: Float, from: Float, to: Float) = ((p - from) / (to - from)).coerceIn(0f, 1f)

/**
 * The "whirl" intro: letters spin in a circle and gather into a line as "LORD.KIM"
 * (the last four in amber), with an underline growing beneath them. After a 250ms
 * hold the whole intro zooms in slightly and fades out, then [onDone] is called.
 */
@Composable
fun SplashScreen(onDone: () -> Unit) {
    val letters = "LORD.KIM"
    val n = letters.length
    val progress = remember { Animatable(0f) }  // 0 -> 1 over 3s
    val outAnim = remember { Animatable(0f) }   // intro exit, 0 -> 1

    val density = LocalDensity.current
    val radius0 = with(density) { 90.dp.toPx() }       // initial orbit radius
    val spacing = with(density) { 27.dp.toPx() }       // letter spacing in the final line

    // onDone runs only after all three steps finish, about 3.7s in total; if the screen leaves
    // composition first, the effect is cancelled and onDone is never called.
    LaunchedEffect(Unit) {
        progress.animateTo(1f, tween(3000, easing = LinearEasing))
        delay(250) // hold, then exit
        outAnim.animateTo(1f, tween(450, easing = LinearEasing)) // exit fade
        onDone()
    }

    val t = progress.value
    val outE = easeInOutCubic(outAnim.value)

    // Spin slows down to zero over the first 70%.
    val spin = (1f - easeOutCubic(seg(t, 0f, 0.7f))) * 2f * PI.toFloat() * 1.5f
    // Blend from circle to straight line.
    val form = easeInOutCubic(seg(t, 0.5f, 0.88f))
    // Orbit shrinks by up to 18%.
    val radius = radius0 * (1f - easeInOutCubic(seg(t, 0.2f, 0.6f)) * 0.18f)
    // Underline growth.
    val line = easeInOutCubic(seg(t, 0.82f, 1f))

    // Backdrop, fading away on exit.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Bg)
            .alpha(1f - outE),
        contentAlignment = Alignment.Center,
    ) {
        // Whole intro zooms in slightly while exiting.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    // Scale grows from 1.0 to 1.1 as the exit runs.
                    val s = outE * 0.1f + 1f
                    scaleX = s
                    scaleY = s
                },
            contentAlignment = Alignment.Center,
        ) {
            letters.forEachIndexed { i, c ->
                val angle = i.toFloat() / n * 2f * PI.toFloat() + spin - (PI / 2).toFloat()
                val circleX = cos(angle) * radius
                val circleY = sin(angle) * radius
                // Each letter's x moves from its circle position to a slot centred on the middle
                // index; with 8 letters that is (i - 3.5) * 27dp, so -94.5dp for the first and
                // +94.5dp for the last.
                val x = circleX + ((i - (n - 1) / 2f) * spacing - circleX) * form
                // Vertical offset reaches zero once the blend to the line is complete.
                val y = circleY * (1f - form)
                // Letters fade in one after another: letter i starts at 3.5% * i of the run, so
                // the last starts at 24.5% and is fully shown by 42.5%.
                val start = 0.035f * i
                val appear = seg(t, start, start + 0.18f)
                // Indices 4 to 7 are the last four letters, drawn in amber.
                val accent = i >= 4
                Text(
                    text = c.toString(),
                    modifier = Modifier
                        .offset { IntOffset(x.toInt(), y.toInt()) }
                        .graphicsLayer {
                            alpha = appear
                            // Letters grow from 60% to full size as they appear.
                            val s = appear * 0.4f + 0.6f
                            scaleX = s
                            scaleY = s
                            // Letters face outward on the circle, upright once in line.
                            rotationZ = (angle * 180f / PI.toFloat() + 90f) * (1f - form)
                        },
                    color = if (accent) Purple else Color.White,
                    fontSize = 30.sp,
                    fontWeight = FontWeight.ExtraBold,
                )
            }

            // Full width is n * 27dp (216dp), the same spacing the letters use, so the underline
            // spans the finished word.
            Box(
                modifier = Modifier
                    .offset(y = 40.dp)
                    .width((n * 27).dp * line)
                    .height(2.dp)
                    .clip(RoundedCornerShape(1.dp))
                    .background(
                        Brush.horizontalGradient(
                            listOf(Color.Transparent, Purple, Color.Transparent)
                        )
                    ),
            )
        }
    }
}
