/*
 * Defines a dark palette, maps it onto a Material 3 dark colour scheme, and provides LordTheme,
 * which wraps content in that scheme beneath a LocalDensity whose font scale is multiplied.
 */
package com.dortefen.app.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density

val Purple = Color(0xFFFFBB00)
val OnPurple = Color(0xFF1A1200)

val Bg = Color(0xFF0A0908)     // main background
val Card1 = Color(0xFF1F1B12)
val Card2 = Color(0xFF14110C)
val Stroke = Color(0x26FFFFFF) // rgba(255,255,255,0.15)
val Dim = Color(0xFFB4AFA3)    // secondary text
val Yellow = Color(0xFFFFD45C)

/**
 * Built once and shared by every LordTheme call; roles not listed keep darkColorScheme's defaults.
 */
private val scheme: ColorScheme = darkColorScheme(
  primary = Purple,
  onPrimary = OnPurple,
  secondary = Yellow,
  background = Bg,
  onBackground = Color.White,
  surface = Card2,
  onSurface = Color.White,
  surfaceVariant = Card1,
  onSurfaceVariant = Dim,
  outline = Stroke
)

// Applies the dark scheme and multiplies the current font scale by [fontScale].
@Composable
fun LordTheme(fontScale: Float = 1.0f, content: @Composable () -> Unit) {
  // Read from the enclosing composition so the multiplier compounds: an outer fontScale of 1.3
  // with fontScale 1.2 gives 1.56, while density stays unchanged so dp sizes keep their size.
  val originalDensity = LocalDensity.current
  CompositionLocalProvider(
    LocalDensity provides Density(
      density = originalDensity.density,
      fontScale = originalDensity.fontScale * fontScale
    )
  ) {
    MaterialTheme(
      colorScheme = scheme,
      content = content
    )
  }
}
