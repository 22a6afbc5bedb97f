package com.dortefen.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Fixed labels held once, so each composition reuses the same lambda instance.
 */
internal object ComposableSingletonsAppRoot {
  val lambda544956411: @Composable RowScope.() -> Unit = {
    Text(text = "Обновить")
  }

  val lambda968212539: @Composable RowScope.() -> Unit = {
    Text(text = "Позже")
  }
}
