/*
 * Hosts a black, screen-on WebView that plays video from either an HTML snippet or a player link.
 * The init block configures the WebView and adds it to the container. load then either wraps the
 * input in a full-size page or navigates to it directly. When the page requests fullscreen, the
 * chrome client puts the supplied view in the WebView's place inside the same container, and
 * onHideCustomView or exitCustom restores the WebView. One touch listener on both views reports
 * presses to onTouch, and destroy clears that callback before tearing the WebView down.
 */
package com.dortefen.app.ui.screens

import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

// ───────── ПЛЕЕР · полноэкранный WebView ─────────

internal class PlayerHost(ctx: Context) {
    val container: FrameLayout = FrameLayout(ctx).apply { setBackgroundColor(Color.BLACK); keepScreenOn = true }
    val web = WebView(ctx)
    /**
     * custom and cb are set together on show and cleared together on hide, and exitCustom only
     * checks whether custom is non-null.
     */
    private var custom: View? = null; private var cb: WebChromeClient.CustomViewCallback? = null
    var onTouch: (() -> Unit)? = null
    /**
     * Only ACTION_DOWN fires onTouch, and returning false lets the WebView or fullscreen view
     * still handle the touch.
     */
    private val touch = View.OnTouchListener { _, e -> if (e.action == MotionEvent.ACTION_DOWN) onTouch?.invoke(); false }

    private val chrome = object : WebChromeClient() {
        override fun onShowCustomView(v: View, callback: CustomViewCallback) {
            custom = v; cb = callback
            v.keepScreenOn = true
            v.setOnTouchListener(touch)   // touch-перехват прикладываем и к fullscreen-виду
            container.addView(v, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // With the WebView gone, only the fullscreen view shows over the black container.
            web.visibility = View.GONE
        }
        override fun onHideCustomView() {
            custom?.let { container.removeView(it) }; custom = null
            // The callback runs once the WebView is visible again and is then dropped, so a
            // repeated hide cannot call it twice.
            web.visibility = View.VISIBLE; cb?.onCustomViewHidden(); cb = null
        }
    }

    init {
        web.setBackgroundColor(Color.BLACK)
        web.keepScreenOn = true
        web.settings.apply {
            javaScriptEnabled = true; domStorageEnabled = true
            mediaPlaybackRequiresUserGesture = false   // автовоспроизведение без клика
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            useWideViewPort = true; loadWithOverviewMode = true
        }
        CookieManager.getInstance().setAcceptThirdPartyCookies(web, true)   // cross-origin-iframe плеерам нужны куки
        web.setOnTouchListener(touch)
        web.webViewClient = WebViewClient()
        web.webChromeClient = chrome
        container.addView(web, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * Every iframe in the wrapped markup is fixed to cover the whole viewport with no margin or
     * border.
     */
    private fun page(inner: String) =
        "<!DOCTYPE html><html><head><meta name='viewport' content='width=device-width,initial-scale=1,maximum-scale=1'>" +
            "<style>html,body{margin:0;padding:0;width:100%;height:100%;background:#000;overflow:hidden}" +
            "iframe{position:fixed;left:0;top:0;width:100%;height:100%;border:0}</style></head><body>" + inner + "</body></html>"

    /** raw — готовый HTML обёртки ИЛИ URL-ссылка на плеер; способ загрузки выбираем по типу. */
    fun load(raw: String) {
        val s = raw.trim()
        when {
            // Raw HTML is loaded with a fixed base URL, so relative links in it resolve against
            // that host.
            s.startsWith("<") -> web.loadDataWithBaseURL("https://cinema.example", page(s), "text/html", "utf-8", null)
            s.contains("host=cinema.example") -> {
                // Protocol-relative links get the https scheme, and double quotes become &quot; so
                // the link cannot end the src attribute early.
                val src = (if (s.startsWith("//")) "https:$s" else s).replace("\"", "&quot;")
                web.loadDataWithBaseURL("https://cinema.example", page("<iframe src=\"$src\" allowfullscreen allow=\"autoplay; fullscreen; encrypted-media; picture-in-picture\"></iframe>"), "text/html", "utf-8", null)
            }
            s.startsWith("//") -> web.loadUrl("https:$s")
            else -> web.loadUrl(s)
        }
    }

    /** true — если закрыли встроенное fullscreen-видео (вернулись в webview), false — иначе. */
    fun exitCustom(): Boolean { if (custom != null) { chrome.onHideCustomView(); return true }; return false }

    /**
     * onTouch is cleared first so late touches never reach the caller, and loading stops before
     * the WebView is destroyed.
     */
    fun destroy() { onTouch = null; container.removeAllViews(); web.stopLoading(); web.destroy() }
}
