package com.dortefen.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dortefen.app.ui.theme.dim

internal object ComposableSingletonsComponents {
  val lambda372125929: @Composable () -> Unit = {
    Text(
      text = "Любой"
    )
  }

  val lambda2016193360: @Composable RowScope.() -> Unit = {
    Text(
      text = "Повторить",
      fontWeight = FontWeight.Bold
    )
  }

  /**
   * fillMaxWidth plus 32dp padding centres the message across the grid row.
   */
  val lambda589859728: @Composable LazyGridItemScope.() -> Unit = {
    Text(
      text = "Ничего не найдено",
      color = dim,
      textAlign = TextAlign.Center,
      modifier = Modifier.fillMaxWidth().padding(32.dp)
    )
  }

  /**
   * Draws nothing.
   */
  val lambda798607374: @Composable () -> Unit = {

  }

  /**
   * Ratio 0.6666…f is width/height 2:3, so a 120dp-wide cell is 180dp tall. The Int index is
   * ignored, so every placeholder cell looks the same.
   */
  val lambda1146772736: @Composable LazyGridItemScope.(Int) -> Unit = {
    Box(
      modifier = Modifier.aspectRatio(0.6666666666666666f)
        .clip(RoundedCornerShape(20.dp))
        .shimmer()
    )
  }

  val lambda1679487227: @Composable () -> Unit = {
  }
}
