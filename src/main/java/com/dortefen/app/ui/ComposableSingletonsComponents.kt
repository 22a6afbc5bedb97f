/*
 * Keeps reusable composable lambdas as object properties: button and option labels, an
 * empty-result grid item, a shimmering placeholder grid cell and two slots that draw nothing.
 * Because they live in an object, each lambda is created once and the same instance is shared by
 * every caller.
 */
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
  val anyOptionText: @Composable () -> Unit = {
    Text(
      text = "Любой"
    )
  }

  val retryButtonContent: @Composable RowScope.() -> Unit = {
    Text(
      text = "Повторить",
      fontWeight = FontWeight.Bold
    )
  }

  /**
   * Fills the row width with 32dp padding and the dim theme colour, so the centred message stands
   * apart from the grid edges.
   */
  val nothingFoundItem: @Composable LazyGridItemScope.() -> Unit = {
    Text(
      text = "Ничего не найдено",
      color = dim,
      textAlign = TextAlign.Center,
      modifier = Modifier.fillMaxWidth().padding(32.dp)
    )
  }

  /**
   * Draws nothing, for places where a composable slot must be filled but should show no content.
   */
  val emptyContent: @Composable () -> Unit = {

  }

  /**
   * Ratio 2f / 3f is width/height, so a 120dp-wide cell is 180dp tall. The Int index is
   * ignored, so every placeholder cell looks the same.
   */
  val placeholderCell: @Composable LazyGridItemScope.(Int) -> Unit = {
    Box(
      modifier = Modifier.aspectRatio(2f / 3f)
        .clip(RoundedCornerShape(20.dp))
        .shimmer()
    )
  }

  val emptySlot: @Composable () -> Unit = {
  }
}
