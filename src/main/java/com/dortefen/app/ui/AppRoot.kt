/*
 * Builds the app's root screen: two shared view models, a theme scaled by the user's text size, a
 * navigation host with five tab routes plus a details route and a player route, and an update
 * dialog drawn over everything. Tab taps go through go(), item taps through openDetails(), and the
 * player gets its URL and title through fields on vm instead of route arguments. The glass bottom
 * bar appears only while a tab route is current. The dialog reads vm.update and vm.showUpdate and
 * blocks all dismissal when the update is forced.
 */
package com.dortefen.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Bookmark
import androidx.compose.material.icons.rounded.GridView
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.dortefen.app.ui.screens.BookmarksScreen
import com.dortefen.app.ui.screens.CatalogScreen
import com.dortefen.app.ui.screens.DetailsScreen
import com.dortefen.app.ui.screens.HomeScreen
import com.dortefen.app.ui.screens.PlayerScreen
import com.dortefen.app.ui.screens.ProfileScreen
import com.dortefen.app.ui.screens.SearchScreen
import com.dortefen.app.ui.theme.LordTheme
import com.dortefen.app.ui.theme.card1
import com.dortefen.app.ui.theme.dim
import com.dortefen.app.ui.theme.purple
import com.dortefen.app.ui.theme.yellow

@Composable
fun AppRoot() {
    // Both view models are created here, outside the NavHost, so every destination gets the same
    // instances and not per-screen copies.
    val vm: AppVM = viewModel()
    val catalogVM: CatalogVM = viewModel()
    // textScale feeds LordTheme and reduceMotion turns off the background animation; both are
    // collected with lifecycle awareness, so collection pauses while the UI is stopped.
    val textScale by vm.textScale.collectAsStateWithLifecycle()
    val reduceMotion by vm.reduceMotion.collectAsStateWithLifecycle()
    val ctx = LocalContext.current
    LordTheme(textScale) {
        val nav = rememberNavController()
        val backEntry by nav.currentBackStackEntryAsState()
        val route = backEntry?.destination?.route
        // These route strings must match the composable routes below exactly, because the bottom
        // bar is shown only when the current route equals one of them.
        val tabs = listOf(
            Tab("home", "Главная", Icons.Rounded.Home),
            Tab("catalog", "Каталог", Icons.Rounded.GridView),
            Tab("search", "Поиск", Icons.Rounded.Search),
            Tab("bookmarks", "Закладки", Icons.Rounded.Bookmark),
            Tab("profile", "Профиль", Icons.Rounded.Person)
        )
        // go() pops back to the start destination and saves the popped entries' state, and
        // launchSingleTop avoids a duplicate entry when the current tab is tapped again.
        // restoreState brings back a tab's saved state when it is reselected, so switching tabs
        // never grows the back stack.
        fun go(target: String) {
            nav.navigate(target) {
                popUpTo(nav.graph.findStartDestination().id) { saveState = true }
                launchSingleTop = true; restoreState = true
            }
        }
        // Details screens are pushed plainly, so opening related items stacks details/3 on
        // details/5, and back pops one at a time.
        fun openDetails(id: Int) { nav.navigate("details/$id") }
        GlassBackground(animate = !reduceMotion) {
        Scaffold(
            bottomBar = {
                if (tabs.any { it.route == route }) {
                    GlassNav(tabs, route) { go(it) }
                }
            },
            containerColor = Color.Transparent,
            contentColor = Color.White
        ) { pad ->
            NavHost(nav, startDestination = "home", modifier = Modifier.fillMaxSize()) {
                composable("home") { HomeScreen(vm, pad,
                    onOpen = { openDetails(it) },
                    onAll = { type, category -> catalogVM.preset(type, category); go("catalog") },
                    onSearch = { go("search") }) }
                composable("catalog") { CatalogScreen(catalogVM, pad, onOpen = { openDetails(it) }) }
                composable("search") { SearchScreen(pad, onOpen = { openDetails(it) }) }
                composable("bookmarks") { BookmarksScreen(vm, pad, onOpen = { openDetails(it) }) }
                composable("profile") { ProfileScreen(vm, pad, onOpenBookmarks = { go("bookmarks") }) }
                // id is parsed as an Int; if the argument is absent, DetailsScreen receives 0.
                composable("details/{id}", arguments = listOf(navArgument("id") { type = NavType.IntType })) { e ->
                    DetailsScreen(e.arguments?.getInt("id") ?: 0, vm,
                        onBack = { nav.popBackStack() },
                        onOpenDetails = { openDetails(it) },
                        onPlay = { url, title -> vm.playerUrl = url; vm.playerTitle = title; nav.navigate("player") })
                }
                composable("player") { PlayerScreen(vm.playerUrl, vm.playerTitle, onBack = { nav.popBackStack() }) }
            }
        }

        // vm.update is copied into a local so that the null check below smart-casts it for the
        // dialog's body.
        val update = vm.update
        if (vm.showUpdate && update != null) {
            AlertDialog(
                onDismissRequest = { if (!update.force) vm.showUpdate = false },
                containerColor = card1,
                title = { Text("Доступно обновление ${update.versionName ?: ""}") },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        if (update.force) Text("Это обязательное обновление.", color = yellow)
                        // A null changelog shows no bullet lines.
                        update.changelog.orEmpty().forEach { Text("• $it") }
                    }
                },
                confirmButton = {
                    Button(onClick = { openUrl(ctx, update.url) }) { Text("Скачать", color = Color.White) }
                },
                dismissButton = if (update.force) null else ({ TextButton(onClick = { vm.showUpdate = false }) { Text("Позже") } }),
                properties = DialogProperties(
                    dismissOnBackPress = !update.force,
                    dismissOnClickOutside = !update.force
                )
            )
        }
        }
    }
}

/**
 * Draws the bottom tab bar: each tab is highlighted when route equals its route string, and a tap
 * passes that string to onSelect, which in AppRoot is go().
 */
@Composable
private fun GlassNav(tabs: List<Tab>, route: String?, onSelect: (String) -> Unit) {
    Box(
        Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(horizontal = 16.dp, vertical = 10.dp)
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .glass(RoundedCornerShape(34.dp), true)
                .padding(6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            tabs.forEach { tab ->
                val on = route == tab.route
                Column(
                    Modifier
                        .weight(1f)
                        .heightIn(min = 56.dp)
                        .clip(RoundedCornerShape(28.dp))
                        .background(if (on) purple.copy(alpha = 0.22f) else Color.Transparent)
                        .selectable(selected = on, role = Role.Tab) { onSelect(tab.route) }
                        .padding(vertical = 6.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The icon has no content description because the label text under it already
                    // names the tab.
                    Icon(tab.icon, null, tint = if (on) purple else dim)
                    Text(
                        tab.label,
                        color = if (on) purple else dim,
                        fontSize = 11.sp,
                        fontWeight = if (on) FontWeight.Bold else FontWeight.Normal,
                        maxLines = 1
                    )
                }
            }
        }
    }
}
