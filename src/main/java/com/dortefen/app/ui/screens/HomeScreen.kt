/*
 * Builds the home feed as one lazy list inside GlassRefresh, which is given the view model's
 * homeRefreshing flag and refreshHome. The list shows a header, then either an error or a
 * placeholder when nothing has loaded, or else the hero carousel, the sort pills, the titled rows
 * and the collection rows. All content comes from AppVM's slider, rows, collections and homeError
 * fields, and the screen only reports choices back through its callbacks. Hero auto-advances its
 * pager every five seconds unless reduced motion is on.
 */
package com.dortefen.app.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dortefen.app.R
import com.dortefen.app.data.NewsItem
import com.dortefen.app.data.genreText
import com.dortefen.app.data.idInt
import com.dortefen.app.data.posterUrl
import com.dortefen.app.data.yearText
import com.dortefen.app.ui.AppVM
import com.dortefen.app.ui.ErrorBox
import com.dortefen.app.ui.GlassRefresh
import com.dortefen.app.ui.Pill
import com.dortefen.app.ui.Poster
import com.dortefen.app.ui.shimmer
import com.dortefen.app.ui.theme.purple
import kotlinx.coroutines.delay

/**
 * onOpen receives an item id, and onAll receives a sort key plus an optional second string, which
 * the pills pass as null.
 */
@Composable
fun HomeScreen(vm: AppVM, pad: PaddingValues, onOpen: (Int) -> Unit, onAll: (String, String?) -> Unit, onSearch: () -> Unit) {
    // Collecting reduceMotion as state means toggling it recomposes the screen, so Hero adds or
    // drops its auto-advance effect.
    val reduce by vm.reduceMotion.collectAsState()
    val err = vm.homeError
    // Collections are not checked here, so when only collections have loaded the screen still
    // shows the error or the placeholder.
    val empty = vm.slider.isEmpty() && vm.rows.isEmpty()

    GlassRefresh(vm.homeRefreshing, vm::refreshHome, Modifier.fillMaxSize()) {
    LazyColumn(Modifier.fillMaxSize(),
        contentPadding = PaddingValues(top = pad.calculateTopPadding(), bottom = pad.calculateBottomPadding() + 16.dp)) {

        item {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                Image(painterResource(R.drawable.ic_play_logo), null, Modifier.size(32.dp))
                Spacer(Modifier.width(8.dp))
                Text("LORD ", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
                Text("KIM", color = purple, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
                // The weighted spacer takes all the leftover width and pushes the search button to
                // the end of the row.
                Spacer(Modifier.weight(1f))
                IconButton(onClick = onSearch, modifier = Modifier.size(48.dp)) { Icon(Icons.Default.Search, "Поиск") }
            }
        }

        // With nothing loaded, a single item shows either the error, whose retry calls loadHome,
        // or a shimmer block with the hero card's 420dp height and 28dp corners.
        if (empty) item {
            if (err != null) ErrorBox(err, { vm.loadHome() })
            else Box(Modifier.fillMaxWidth().padding(16.dp).height(420.dp).clip(RoundedCornerShape(28.dp)).shimmer())
        }
        else {
            // Rows can still appear without a hero when the slider list is empty.
            if (vm.slider.isNotEmpty()) item { Hero(vm.slider, reduce, onOpen) }

            item {
                LazyRow(contentPadding = PaddingValues(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each pill opens the catalogue with its sort and no collection.
                    item { Pill("Новинки", false) { onAll("date", null) } }
                    item { Pill("Популярные", false) { onAll("views", null) } }
                    item { Pill("Лучший рейтинг", false) { onAll("rating", null) } }
                    item { Pill("Обсуждаемые", false) { onAll("comments", null) } }
                }
            }

            val rows = HomeScreenRowsContent(vm.rows, onAll, onOpen)
            // The "r" prefix keeps row keys apart from the "c" collection keys in the same list,
            // and keying by title ties each item's identity to its title rather than its position.
            items(vm.rows.size, key = { "r${vm.rows[it].title}" }, contentType = HomeScreenRowsContentType(HomeScreenRowsNoContentType, vm.rows)) { i ->
                with(rows) { Content(i) }
            }

            // Id and name together form the key, so collections sharing one of them still get
            // distinct keys. Each row loads its titles when it scrolls in.
            val colls = HomeScreenCollectionsContent(vm.collections, vm, onAll, onOpen)
            // For example, a collection with id 5 and name "Drama" gets the key "c5_Drama".
            items(vm.collections.size, key = { vm.collections[it].let { c -> "c${c.cat.idInt()}_${c.cat.name}" } },
                contentType = HomeScreenCollectionsContentType(HomeScreenCollectionsNoContentType, vm.collections)) { i -> colls(this, i) }
        }
    }
    }
}

/**
 * Hero draws a swipeable pager of poster cards with a dot indicator below it, and each card opens
 * its item through onOpen.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun Hero(list: List<NewsItem>, reduce: Boolean, onOpen: (Int) -> Unit) {
    // The page count is read through a lambda, so the pager follows the current size of list.
    val p = rememberPagerState { list.size }
    // The loop runs only when motion is not reduced and there is more than one page, and keying on
    // list restarts it whenever a new list arrives.
    if (!reduce && list.size > 1) LaunchedEffect(list) {
        // The modulo wraps back to the start: with 3 pages, moving from page 2 gives (2+1)%3 = 0,
        // and a manual swipe changes currentPage so the next advance starts from there.
        while (true) { delay(5000); p.animateScrollToPage((p.currentPage + 1) % list.size) }
    }
    Column {
        HorizontalPager(state = p, contentPadding = PaddingValues(horizontal = 16.dp), pageSpacing = 12.dp) { i ->
            val it = list[i]
            Box(Modifier.fillMaxWidth().height(420.dp).clip(RoundedCornerShape(28.dp))
                .clickable(onClickLabel = "Открыть ${it.title ?: ""}") { onOpen(it.id) }) {
                Poster(it.posterUrl(), Modifier.fillMaxSize(), widthPx = 800)
                // startY is in pixels, so the overlay stays transparent for the top 400px and then
                // darkens toward the bottom behind the text.
                Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xE60B0B0D)), startY = 400f)))
                Column(Modifier.align(Alignment.BottomStart).padding(20.dp)) {
                    Text(it.title ?: "", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    // Blank parts are dropped before joining, so a year of "2021" with an empty
                    // genre shows "2021" with no trailing separator.
                    Text(listOf(it.yearText(), it.genreText()).filter { s -> s.isNotBlank() }.joinToString(" · "), color = Color(0xFFD0D0DA))
                    Spacer(Modifier.height(12.dp))
                    // The 48dp minimum height keeps the button at least that tall even when its
                    // text is short.
                    Button(onClick = { onOpen(it.id) }, modifier = Modifier.heightIn(min = 48.dp)) { Text("Смотреть") }
                }
            }
        }
        // Индикатор страниц: активная точка вытянута и окрашена.
        Row(Modifier.fillMaxWidth().padding(top = 10.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
            // currentPage is read during composition, so the highlighted dot moves whenever the
            // pager settles on a new page, whether it was swiped or auto-advanced.
            repeat(list.size) { i ->
                Box(Modifier.padding(3.dp).size(if (i == p.currentPage) 18.dp else 6.dp, 6.dp).clip(CircleShape)
                    .background(if (i == p.currentPage) purple else Color(0x44FFFFFF)))
            }
        }
    }
}
