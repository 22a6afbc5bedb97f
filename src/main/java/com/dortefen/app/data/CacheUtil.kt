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
        Net.cacheSize() + (ctx.cacheDir.listFiles()?.filter { it.name != "http" }
            ?.sumOf { f -> f.walkTopDown().filter { it.isFile }.sumOf { it.length() } } ?: 0L)
    }

    suspend fun clear(ctx: Context) = withContext(Dispatchers.IO) {
        Net.clearCache()
        ctx.cacheDir.listFiles()?.filter { it.name != "http" }?.forEach(File::deleteRecursively)
    }

    fun format(bytes: Long): String {
        if (bytes < 1024) return "$bytes Б"
        val units = listOf("КБ", "МБ", "ГБ")
        var v = bytes / 1024.0
        var i = 0
        while (v >= 1024 && i < units.lastIndex) { v /= 1024; i++ }
        return String.format(Locale("ru"), "%.1f %s", v, units[i])
    }
}
