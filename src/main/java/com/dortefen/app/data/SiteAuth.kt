/*
 * Signs in on the site at whichever origin ServerManager reports, and reads or changes the
 * account's bookmarks. init must run before any other call, because every call uses the lateinit
 * client and cookie jar; later inits are ignored. Every request goes through call. It sends a GET
 * or posts a form, unwraps the ApiResponse envelope and returns its data as a JSON tree inside a
 * Result. A 401 wipes the cookies, so isLoggedIn turns false.
 */
package com.dortefen.app.data

import android.annotation.SuppressLint
import android.content.Context
import com.google.gson.JsonElement
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Sign-in on the site at the active origin and the account's bookmarks there. The session is
 * the site's "session" cookie, kept by [SiteCookies].
 */
@SuppressLint("StaticFieldLeak")
object SiteAuth {
    private lateinit var cookies: SiteCookies
    private lateinit var client: OkHttpClient

    fun init(ctx: Context) {
        if (::client.isInitialized) return
        cookies = SiteCookies(ctx.applicationContext)
        client = OkHttpClient.Builder().cookieJar(cookies)
            .connectTimeout(8, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build()
    }

    /**
     * True whenever the jar holds a session cookie; the server is not asked.
     */
    fun isLoggedIn(): Boolean = cookies.value("session") != null

    /** The site's user id, or an IllegalStateException with a message for a wrong login. */
    suspend fun login(login: String, password: String): Result<String> =
        call("login", FormBody.Builder().add("login", login).add("password", password).build())
            .map { it.asJsonObject.get("user_id").asString }

    suspend fun fetchFavorites(): Result<List<Int>> = call("favorites", null).map { ids(it) }

    suspend fun setFavorite(id: Int, on: Boolean): Result<List<Int>> =
        call("favorites", FormBody.Builder().add("id", id.toString()).add("on", if (on) "1" else "0").build()).map { ids(it) }

    /**
     * The server call's Result is ignored, so the local cookies are cleared even when the request
     * fails.
     */
    suspend fun logout() {
        call("logout", FormBody.Builder().build())
        cookies.clear()
    }

    private fun ids(e: JsonElement) = e.asJsonArray.map { it.asInt }

    private suspend fun call(path: String, form: FormBody?): Result<JsonElement> = withContext(Dispatchers.IO) {
        runCatching {
            val b = Request.Builder().url("${ServerManager.origin()}/site/$path")
            client.newCall(if (form != null) b.post(form).build() else b.build()).execute().use { r ->
                val body = Net.gson.fromJson(r.body?.string(), ApiResponse::class.java)
                when {
                    // The 401 check runs before the body is looked at, so an expired session wins
                    // over any message in the body.
                    r.code == 401 -> { cookies.clear(); throw IllegalStateException("Сессия на сайте истекла, войдите снова") }
                    body?.success == true -> Net.gson.toJsonTree(body.data)
                    else -> throw IllegalStateException(body?.error?.message ?: "Ошибка сайта (${r.code})")
                }
            }
        }
    }
}
