/*
 * Keeps a flat name-to-value cookie map for OkHttp and mirrors it into SharedPreferences so it
 * survives restarts. Responses add, replace or remove entries by name, and requests to
 * ServerManager's known hosts get back every stored cookie. All public methods are synchronized on
 * the instance.
 */
package com.dortefen.app.data

import android.content.Context
import android.content.SharedPreferences
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/** Stores site cookies by name in SharedPreferences. */
internal class SiteCookies(ctx: Context) : CookieJar {

    private val sp = ctx.getSharedPreferences("site_cookies", Context.MODE_PRIVATE)
    private val map = LinkedHashMap<String, String>()    // name -> value

    init {
        sp.getStringSet("c", emptySet())?.forEach {
            // Each entry is "name=value" split at the first '=', so values may contain '=' and
            // entries with an empty name are skipped.
            val i = it.indexOf('=')
            if (i > 0) map[it.substring(0, i)] = it.substring(i + 1)
        }
    }

    private fun persist() =
        sp.edit().putStringSet("c", map.map { "${it.key}=${it.value}" }.toSet()).apply()

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val now = System.currentTimeMillis()
        cookies.forEach { c ->
            if (c.expiresAt < now || c.value.isEmpty() || c.value == "deleted") map.remove(c.name)
            else map[c.name] = c.value
        }
        // The whole set is rewritten on each response, even one with no cookies.
        persist()
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        // Attach all stored cookies to requests for configured API hosts, scoped to the request host.
        if (url.host !in ServerManager.knownHosts()) return emptyList()
        return map.mapNotNull { (n, v) ->
            runCatching { Cookie.Builder().name(n).value(v).domain(url.host).path("/").build() }.getOrNull()
        }
    }

    /**
     * A blank stored value is reported as null.
     */
    @Synchronized fun value(name: String): String? = map[name]?.takeIf { it.isNotBlank() }

    @Synchronized fun clear() { map.clear(); persist() }
}
