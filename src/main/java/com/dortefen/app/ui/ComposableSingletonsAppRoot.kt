/*
 * Holds two shared composable lambdas, each drawing one Text, for use as content of buttons laid
 * out in a RowScope.
 */
package com.dortefen.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsAppRoot {
  val updateButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "Обновить")
  }

  val laterButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "Позже")
  }
}
