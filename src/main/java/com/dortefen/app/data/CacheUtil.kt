package com.dortefen.app.data

import android.content.Context
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Size and clearing of the app's cache: the HTTP cache and the rest of the cache folder. */
object CacheUtil {
    suspend fun size(ctx: Context): Long = withContext(Dispatchers.IO) {
        // The HTTP cache counts its stored answers, not its journal, so a cleared cache reads 0.
        Net.cacheSize() + rest(ctx).sumOf { f -> f.walkTopDown().filter { it.isFile }.sumOf { it.length() } }
    }

    suspend fun clear(ctx: Context) = withContext(Dispatchers.IO) {
        Net.clearCache()
        rest(ctx).forEach(File::deleteRecursively)
    }

    /** The cache folder's entries besides the HTTP cache, which [Net] sizes and clears. */
    private fun rest(ctx: Context) = ctx.cacheDir.listFiles().orEmpty().filter { it.name != "http" }

    fun format(bytes: Long): String {
        if (bytes < 1024) return "$bytes Б"
        val units = listOf("КБ", "МБ", "ГБ")
        var v = bytes / 1024.0
        var i = 0
        while (v >= 1024 && i < units.lastIndex) { v /= 1024; i++ }
        return String.format(Locale("ru"), "%.1f %s", v, units[i])
    }
}
