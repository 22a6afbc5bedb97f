package com.dortefen.app.data

import java.io.IOException
import okhttp3.CacheControl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Moves a request built on Retrofit's placeholder base to the active server. When that server
 * can't be reached the next base is tried, and the one that answers becomes current.
 * While [Net.bypass] is on, requests skip the disk cache.
 */
class FailoverInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var req = chain.request()
        val cacheOnly = req.cacheControl.onlyIfCached
        if (Net.bypass && !cacheOnly) req = req.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build()
        val rel = req.url.toString().substringAfter("/api/")
        val bases = ServerManager.bases.ifEmpty { listOf(ServerManager.origin() + "/api/") }
        val start = ServerManager.current
        var last: IOException? = null
        for (k in bases.indices) {
            val i = (start + k) % bases.size
            val url = (bases[i] + rel).toHttpUrlOrNull() ?: continue
            try {
                val resp = chain.proceed(req.newBuilder().url(url).build())
                if (i != start) ServerManager.current = i
                return resp
            } catch (e: IOException) {
                last = e
                // A cache-only retry never reaches a server, so other bases can't help it.
                if (cacheOnly) break
            }
        }
        throw last ?: IOException("Нет доступных серверов")
    }
}
