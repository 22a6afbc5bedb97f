/*
 * Clears the app cache, then on the main thread bumps a Compose int state and shows a short Toast
 * confirming the clear.
 */
package com.dortefen.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import com.dortefen.app.data.CacheUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Очищает кэш приложения и показывает Toast.
 */
suspend fun clearCacheAndNotify(ctx: Context, cacheTick: MutableIntState) {
    CacheUtil.clear(ctx)
    // The Toast and state update run on Main because this suspend function may be called from a
    // background dispatcher.
    withContext(Dispatchers.Main) {
        // The increment gives composables that read this counter a new value, so they recompose.
        cacheTick.intValue++
        Toast.makeText(ctx, "Кэш очищен", Toast.LENGTH_SHORT).show()
    }
}
