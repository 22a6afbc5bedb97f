package com.dortefen.app.data

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

/** Serve the last cached copy when the network is unavailable (offline-capable browsing). */
class StaleOnError : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return try {
            chain.proceed(chain.request())
        } catch (e: IOException) {
            try {
                // Cache-only retry that never uses the network and accepts a copy up to 7 days
                // stale.
                val staleReq = chain.request().newBuilder()
                    .cacheControl(CacheControl.Builder().onlyIfCached().maxStale(7, TimeUnit.DAYS).build())
                    .build()
                val resp = chain.proceed(staleReq)
                // proceed() doesn't throw on a cache miss — it returns a synthetic 504.
                // Treat that the same as a thrown error so callers fall back / surface the real error.
                if (resp.code == 504) { resp.close(); throw e }
                resp
            } catch (e2: IOException) {
                // Rethrows the original network error, not e2, so callers see the real failure.
                throw e // no cached copy to serve
            }
        }
    }
}
