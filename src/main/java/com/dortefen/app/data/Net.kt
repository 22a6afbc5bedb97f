package com.dortefen.app.data

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.io.File
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Сетевой слой: Retrofit-клиент с дисковым кэшем OkHttp (50 МБ)
 * и отдельный простой клиент для сырых GET-запросов.
 */
object Net {

    val gson = Gson()

    /**
     * This client has no disk cache and no interceptors, so raw GETs never use failover or stale
     * cache, and they use shorter timeouts.
     */
    private val plain: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(6, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    lateinit var api: LordApi

    /** Флаг обхода; включается не чаще раза в 60 с. */
    private var _bypass = false
    var bypass: Boolean
        get() = _bypass
        set(v) {
            if (v) {
                val now = System.currentTimeMillis()
                // Enabling within 60 s of the last enable is ignored. Disabling always applies.
                if (now - lastBypass >= 60_000) {
                    _bypass = true
                    lastBypass = now
                }
            } else {
                _bypass = false
            }
        }
    private var lastBypass = 0L

    private var cacheRef: Cache? = null

    fun init(ctx: Context) {
        // Repeat calls keep the first client and cache, and later contexts are ignored.
        if (::api.isInitialized) return
        val cache = Cache(File(ctx.cacheDir, "http"), 50L * 1024 * 1024)
        cacheRef = cache
        val client = OkHttpClient.Builder()
            .cache(cache)
            .addInterceptor(StaleOnError())        // при ошибке → старый кэш
            .addInterceptor(FailoverInterceptor()) // переключение на резервный хост
            .addNetworkInterceptor(CacheRewrite()) // заголовки кэширования
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
        api = Retrofit.Builder()
            .baseUrl("https://placeholder.local/api/") // заглушка
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(LordApi::class.java)
    }

    fun clearCache() {
        // This does nothing before init, and eviction errors are swallowed.
        runCatching { cacheRef?.evictAll() }
    }

    /** Bytes of the answers stored in the HTTP cache; 0 before init. */
    fun cacheSize(): Long = runCatching { cacheRef?.size() }.getOrNull() ?: 0L

    /** Сырой GET строки мимо Retrofit. null при ошибке. */
    suspend fun fetchJson(url: String): String? = withContext(Dispatchers.IO) {
        // Network errors, non-2xx codes and a missing body all give null.
        runCatching {
            plain.newCall(
                Request.Builder().url(url).header("Cache-Control", "no-cache").build()
            ).execute().use { if (it.isSuccessful) it.body?.string() else null }
        }.getOrNull()
    }
}

/**
 * Текстовое значение из любой формы: строка-примитив или объект
 * ({value|name|title}, иначе первое примитивное поле).
 */
fun JsonElement.toLabel(): String? = when {
    this.isJsonPrimitive -> asString
    this.isJsonObject -> {
        val o = asJsonObject
        // Keys are tried in this order. Failing them, the first primitive field in entry order is
        // used. Arrays and JSON null give null.
        listOf("value", "name", "title")
            .firstNotNullOfOrNull { k -> o.get(k)?.takeIf { it.isJsonPrimitive }?.asString }
            ?: o.entrySet().firstOrNull { it.value.isJsonPrimitive }?.value?.asString
    }
    else -> null
}

/** Понятное пользователю сообщение об ошибке вместо HTTP/Java-текста. */
fun Throwable.userMessage(): String = when (this) {
    is UnknownHostException, is ConnectException, is SocketTimeoutException ->
        "Нет соединения с сервером. Проверьте интернет."
    is HttpException -> when (code()) {
        // Other HTTP codes show the numeric code.
        401 -> "Неверный API-ключ"
        404 -> "Не найдено"
        else -> "Ошибка сервера (${code()})"
    }
    is IOException -> "Сетевая ошибка. Попробуйте позже."
    else -> message ?: "Неизвестная ошибка"
}
