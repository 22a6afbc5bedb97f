/*
 * Hosts a web player full screen. One PlayerHost, remembered across recompositions, supplies the
 * view and loads the url once, when the view is created. The host is destroyed when this
 * composable leaves composition.
 */
package com.dortefen.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.viewinterop.AndroidView

/** Full-screen web player; back leaves an embedded full-screen video first. */
@Composable
fun PlayerScreen(url: String, title: String, onBack: () -> Unit) {
    val ctx = LocalContext.current
    val host = remember { PlayerHost(ctx) }
    // exitCustom returning false means there was nothing to leave, so only then does back reach
    // onBack.
    BackHandler { if (!host.exitCustom()) onBack() }
    DisposableEffect(host) { onDispose { host.destroy() } }
    AndroidView(
        factory = { host.container.also { host.load(url) } },
        modifier = Modifier.fillMaxSize().semantics { contentDescription = title }
    )
}
