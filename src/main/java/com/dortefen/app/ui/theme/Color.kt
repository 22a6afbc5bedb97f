package com.dortefen.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Color takes 0xAARRGGBB, so the leading FF makes each color opaque.
 */
val Purple80 = Color(0xFFD0BCFF)
val PurpleGrey80 = Color(0xFFCCC2DC)
val Pink80 = Color(0xFFEFB8C8)

val Purple40 = Color(0xFF6650a4)
val PurpleGrey40 = Color(0xFF625b71)
val Pink40 = Color(0xFF7D5260)

// Lower-case names under which the screens import Theme.kt's colours.
val purple = Purple
val onPurple = OnPurple
val card1 = Card1
val stroke = Stroke
val dim = Dim
val yellow = Yellow
