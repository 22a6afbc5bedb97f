package com.dortefen.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortefen.app.data.CacheUtil
import com.dortefen.app.ui.AppCard
import com.dortefen.app.ui.AppVM
import com.dortefen.app.ui.theme.dim
import com.dortefen.app.ui.theme.purple

/**
 * The three text scales are fixed steps of 1.0, 1.15 and 1.3. Any other value never reaches
 * setScale from here.
 */
private fun setScaleNormal(vm: AppVM) {
    vm.setScale(1.0f)
}

private fun setScaleMedium(vm: AppVM) {
    vm.setScale(1.15f)
}

private fun setScaleLarge(vm: AppVM) {
    vm.setScale(1.3f)
}

private fun setMotionEnabled(vm: AppVM, enabled: Boolean) {
    vm.setMotion(enabled)
}

private fun clearHistory(vm: AppVM) {
    vm.clearHistory()
}

@Composable
private fun LazyItemScope.cacheStatusItem(
    cacheSize: MutableLongState,
    showConfirm: MutableState<Boolean>,
) {
    AppCard(Modifier.fillMaxWidth()) {
        // The content lambda's receiver is the card's BoxScope, passed on so the content can be
        // placed in it.
        cacheStatusContent(cacheSize, showConfirm, scope = this)
    }
}

@Composable
private fun cacheStatusContent(
    cacheSize: MutableLongState,
    showConfirm: MutableState<Boolean>,
    scope: BoxScope,
) {
    // Runs the column with the card's BoxScope as receiver, so it is laid out inside the AppCard's
    // box.
    scope.apply {
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("Кэш приложения", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            // While the size is negative, the label reads "считаем…" instead of a formatted size.
            val current = readCacheSize(cacheSize)
            // A negative size means the cache is still being measured
            Text(
                "Занято: ${if (current < 0) "считаем…" else CacheUtil.format(current)}",
                color = purple,
                fontWeight = FontWeight.Medium,
            )
            Text(
                "Кэш хранит списки, карточки и постеры, чтобы приложение работало быстрее и меньше нагружало сайт.",
                color = dim,
                fontSize = 12.sp,
            )
            // The click lambda is remembered without keys, so it keeps the showConfirm captured on
            // first composition. Recompositions pass the same lambda instance.
            OutlinedButton(
                onClick = remember { { setFlag(showConfirm, true) } },
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
            ) { Text("Удалить кэш") }
        }
    }
}

@Composable
private fun LazyItemScope.clearCacheItem(
    input: MutableState<String>,
    showConfirm: MutableState<Boolean>,
    vm: AppVM,
    context: android.content.Context,
    tmdbConnected: State<Boolean>,
) {
    AppCard(Modifier.fillMaxWidth()) {
        clearCacheContent(input, showConfirm, vm, context, tmdbConnected, scope = this)
    }
}
