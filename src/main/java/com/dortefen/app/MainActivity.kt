/*
 * Entry activity: it sets up the shared network layer and site sign-in before any UI is composed,
 * then shows the splash screen until its callback fires, and the app root after that.
 */
package com.dortefen.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.dortefen.app.data.Net
import com.dortefen.app.data.SiteAuth
import com.dortefen.app.ui.AppRoot
import com.dortefen.app.ui.SplashScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Net.init(this)
        SiteAuth.init(this)
        setContent {
            // Kept across recreation, so a rotation does not replay the splash.
            var intro by rememberSaveable { mutableStateOf(true) }
            if (intro) SplashScreen { intro = false } else AppRoot()
        }
    }
}
