package com.dortefen.app.data

import okhttp3.Interceptor
import okhttp3.Response

/** Makes the API's successful GET answers cacheable on disk for five minutes. */
class CacheRewrite : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val resp = chain.proceed(chain.request())
        if (chain.request().method != "GET" || !resp.isSuccessful) return resp
        return resp.newBuilder()
            .removeHeader("Pragma")
            .header("Cache-Control", "public, max-age=300")
            .build()
    }
}
