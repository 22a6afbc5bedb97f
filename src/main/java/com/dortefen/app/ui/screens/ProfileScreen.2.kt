package com.dortefen.app.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.Feedback
import androidx.compose.material.icons.rounded.Language
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.dortefen.app.data.ServerManager
import com.dortefen.app.ui.AppVM
import com.dortefen.app.ui.AppCard
import com.dortefen.app.ui.Pill
import com.dortefen.app.ui.openUrl

@Composable
fun ProfileScreen(
    vm: AppVM
) {
    // The context is captured here because the click lambdas run outside composition, where
    // LocalContext cannot be read.
    val context = LocalContext.current

    // Index of the selected section tab
    var selectedTab by remember { mutableIntStateOf(0) }

    LazyColumn {
        item {
            LinkCard(
                Icons.Rounded.Language,
                "Открыть сайт",
                ServerManager.origin()
            ) { openUrl(context, ServerManager.origin()) }
        }

        item {
            LinkCard(
                Icons.AutoMirrored.Rounded.Send,
                "Мы в Telegram",
                "t.me/example_channel"
            ) { openUrl(context, "https://t.me/example_channel") }
        }

        // The feedback link is built from the current origin, so it follows whatever
        // ServerManager.origin() returns at tap time.
        item {
            LinkCard(
                Icons.Rounded.Feedback,
                "Обратная связь",
                "Написать администрации сайта"
            ) { openUrl(context, "${ServerManager.origin()}/?do=feedback") }
        }

        item {
            // horizontalScroll lets the pill row exceed the screen width instead of squeezing the
            // titles.
            Row(
                modifier = Modifier
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {

                // Tabs are identified only by their position in this list, so reordering titles
                // changes which one starts selected (index 0) and which one a stored index points
                // to.
                listOf("Общее","Обновления","Серверы" ).forEachIndexed { index, title ->
                    Pill(title, selectedTab == index) { selectedTab = index }
                }
            }
        }

        item {
            AppCard(modifier = Modifier.fillMaxWidth()) {
            }
        }
    }

}
