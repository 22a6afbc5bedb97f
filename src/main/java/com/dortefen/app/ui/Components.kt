/*
 * Shared Compose building blocks for the screens: the app background and glass styling, the
 * loading shimmer, the error and empty states, poster cards and two poster grids. PosterGrid
 * drives a PagedList. It shows the list's items filtered by matches, asks for the next page when
 * the last visible cell is within six of the end, and adds at most one trailing state (error,
 * first-load placeholders or the empty message). StaticGrid shows a ready list with no paging. The
 * remaining pieces are small styled controls that take their colors from the theme.
 */
package com.dortefen.app.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.net.toUri
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.dortefen.app.data.NewsItem
import com.dortefen.app.data.kpValue
import com.dortefen.app.data.posterUrl
import com.dortefen.app.data.yearText
import com.dortefen.app.ui.theme.Bg
import com.dortefen.app.ui.theme.card1
import com.dortefen.app.ui.theme.dim
import com.dortefen.app.ui.theme.onPurple
import com.dortefen.app.ui.theme.purple
import com.dortefen.app.ui.theme.stroke

/** Нижняя вкладка: маршрут, подпись, иконка. */
data class Tab(val route: String, val label: String, val icon: ImageVector)

/** Фон приложения; при animate по нему медленно плывёт тёплое пятно. */
@Composable
fun GlassBackground(animate: Boolean, content: @Composable () -> Unit) {
    /**
     * The transition exists only while animate is true; otherwise shift stays null and the spot is
     * drawn fixed at the middle value 0.5.
     */
    val shift = if (animate) rememberInfiniteTransition(label = "bg").animateFloat(
        0f, 1f, infiniteRepeatable(tween(12000, easing = LinearEasing), RepeatMode.Reverse), label = "bg"
    ) else null
    Box(Modifier.fillMaxSize().background(Bg).drawBehind {
        // The spot's centre moves between 20% and 80% of the width: shift 0 gives 0.2×width, shift
        // 1 gives 0.8×width, and a null shift gives 0.5×width. Because shift.value is read inside
        // drawBehind, each animation frame only redraws and does not recompose.
        val x = size.width * (0.2f + 0.6f * (shift?.value ?: 0.5f))
        // The gradient is centred at a quarter of the height and fades to transparent over 70% of
        // the longer side; on a 1080×2400 px screen that is a 1680 px radius.
        drawRect(Brush.radialGradient(listOf(purple.copy(alpha = 0.10f), Color.Transparent), Offset(x, size.height * 0.25f), size.maxDimension * 0.7f))
    }) { content() }
}

/** Полупрозрачная «стеклянная» подложка; strong — плотнее. */
fun Modifier.glass(shape: Shape, strong: Boolean = false): Modifier =
    clip(shape).background(Color.White.copy(alpha = if (strong) 0.12f else 0.06f)).border(1.dp, stroke, shape)

/** Переливающаяся заглушка на время загрузки. */
@Composable
fun Modifier.shimmer(): Modifier {
    // The band's start sweeps from -400 to 1200 px every 1.3 s and then jumps back. Starting at
    // -400 keeps the 400 px band fully off the left edge at the beginning of each pass.
    val x = rememberInfiniteTransition(label = "shimmer").animateFloat(
        -400f, 1200f, infiniteRepeatable(tween(1300, easing = LinearEasing)), label = "shimmer"
    )
    // The card color is painted first, and the light band is drawn over it along the diagonal from
    // (x, 0) to (x+400, 400).
    return background(card1).drawBehind {
        drawRect(Brush.linearGradient(listOf(Color.Transparent, Color.White.copy(alpha = 0.08f), Color.Transparent),
            Offset(x.value, 0f), Offset(x.value + 400f, 400f)))
    }
}

/** Открывает ссылку в браузере; пустая ссылка или отсутствие браузера — ничего не делает. */
fun openUrl(ctx: Context, url: String?) {
    if (url.isNullOrBlank()) return
    // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such as the
    // application context.
    try { ctx.startActivity(Intent(Intent.ACTION_VIEW, url.toUri()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    catch (_: ActivityNotFoundException) { }
}

/**
 * Shows a centred message and a button that calls onRetry on each press. PosterGrid spans it over
 * a whole grid row, and DetailsScreen shows it in place of the content.
 */
@Composable
fun ErrorBox(message: String, onRetry: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(message, color = dim, textAlign = TextAlign.Center)
        Button(onClick = onRetry, content = ComposableSingletonsComponents.retryButtonContent)
    }
}

/** Pull-to-refresh вокруг содержимого. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GlassRefresh(refreshing: Boolean, onRefresh: () -> Unit, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // modifier is extended with fillMaxWidth, so the refresh area is full width whatever the
    // caller passes.
    PullToRefreshBox(refreshing, onRefresh, modifier.fillMaxWidth()) { content() }
}

@Composable
fun Pill(label: String, selected: Boolean, onClick: () -> Unit) {
    // Fill, border, text color and weight all switch on selected; heightIn keeps the chip at least
    // 40 dp tall.
    Box(
        Modifier.heightIn(min = 40.dp).clip(RoundedCornerShape(20.dp))
            .background(if (selected) purple else Color.White.copy(alpha = 0.07f))
            .border(1.dp, if (selected) purple else stroke, RoundedCornerShape(20.dp))
            .clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        // Limited to one line, so a long label cannot make the chip taller.
        Text(label, color = if (selected) onPurple else Color.White, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium, maxLines = 1)
    }
}

/** Картинка по ссылке; widthPx — ширина, до которой декодируется постер. */
@Composable
fun Poster(url: String?, modifier: Modifier = Modifier, widthPx: Int = 360) {
    val ctx = LocalContext.current
    Box(modifier.background(card1)) {
        // A null url requests nothing, and the box shows only the card1 background as a blank
        // poster. Decoding is capped at widthPx by 1.5×widthPx, the 2:3 poster shape: the default
        // 360 gives 360×540 and DetailsHeader's 420 gives 420×630. Crop then fills the box.
        if (url != null) AsyncImage(
            ImageRequest.Builder(ctx).data(url).size(widthPx, widthPx * 3 / 2).build(),
            contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop
        )
    }
}

@Composable
fun PosterCard(item: NewsItem, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Clipping before clickable keeps the press ripple inside the rounded corners.
    Column(modifier.clip(RoundedCornerShape(20.dp)).clickable(onClick = onClick)) {
        Box {
            Poster(item.posterUrl(), Modifier.fillMaxWidth().aspectRatio(2f / 3f).clip(RoundedCornerShape(20.dp)))
            // The rating badge appears only when kpValue returns a number. It is printed with one
            // decimal in the US locale, so 7.84 shows as "7.8" with a dot on any device.
            item.kpValue()?.let {
                Text(String.format(java.util.Locale.US, "%.1f", it), color = onPurple, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(8.dp).clip(RoundedCornerShape(8.dp)).background(purple).padding(horizontal = 6.dp, vertical = 2.dp))
            }
        }
        // A missing title shows as empty text, and long titles are cut to two lines with an
        // ellipsis.
        Text(item.title ?: "", fontWeight = FontWeight.SemiBold, fontSize = 13.sp, maxLines = 2,
            overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 6.dp))
        Text(item.yearText(), color = dim, fontSize = 12.sp)
    }
}

/** Постраничная сетка: заглушки, ошибка, пусто, догрузка у конца, pull-to-refresh. */
@Composable
fun PosterGrid(list: PagedList, onOpen: (Int) -> Unit, modifier: Modifier = Modifier, matches: (NewsItem) -> Boolean = { true }) {
    // The filter runs on every recomposition and only hides items; paging and the end check below
    // still use the unfiltered list.items.
    val shown = list.items.filter(matches)
    val state = rememberLazyGridState()
    // derivedStateOf is recalculated on scroll but notifies only when the boolean flips. With 40
    // cells, nearEnd turns true once the last visible index reaches 34. With no visible cells the
    // index counts as 0, so a grid of six or fewer cells is always near its end.
    val nearEnd by remember { derivedStateOf {
        val info = state.layoutInfo
        (info.visibleItemsInfo.lastOrNull()?.index ?: 0) >= info.totalItemsCount - 6
    } }
    // Keyed on item count and loading as well as nearEnd. So after a page arrives while the grid
    // still sits near its end, the effect runs again and asks for the next page. While the list is
    // empty nothing is requested from here.
    LaunchedEffect(nearEnd, list.items.size, list.loading) { if (nearEnd && list.items.isNotEmpty()) list.loadMore() }
    // Pulling calls refresh with pull = true, and the indicator follows list.refreshing.
    GlassRefresh(list.refreshing, { list.refresh(pull = true) }, modifier) {
        LazyVerticalGrid(GridCells.Adaptive(110.dp), Modifier.fillMaxSize(), state, PaddingValues(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            val keyOf = PosterGridKeyLambda({ (it as NewsItem).id }, shown)
            // Cells are keyed by keyOf, which is built from the id selector and the shown list,
            // and fall back to the index when it yields null. Lazy grids require unique keys, so
            // ids in the shown list must be distinct.
            items(shown.size, key = { keyOf(it) ?: it }, contentType = PosterGridContentTypeLambda(PosterGridNoContentType, shown)) {
                PosterGridItemContent(shown, onOpen)(this, it)
            }
            // Read once into a local so the null check can smart-cast it inside the item lambda.
            val err = list.error
            // At most one trailing state is added, checked in this order. An error wins, and it
            // appears below any items already loaded. Nine placeholder cells show only during the
            // first load. The empty message shows only once loading has stopped, the end is
            // reached and nothing passes the filter.
            when {
                err != null -> item(span = { GridItemSpan(maxLineSpan) }) { ErrorBox(err, list::retry) }
                list.loading && list.items.isEmpty() -> items(9, itemContent = ComposableSingletonsComponents.placeholderCell)
                !list.loading && list.endReached && shown.isEmpty() ->
                    item(span = { GridItemSpan(maxLineSpan) }, content = ComposableSingletonsComponents.nothingFoundItem)
            }
        }
    }
}

/** Готовый список постеров с pull-to-refresh. */
@Composable
fun StaticGrid(items: List<NewsItem>, onOpen: (Int) -> Unit, modifier: Modifier = Modifier, refreshing: Boolean, onRefresh: () -> Unit) {
    // Same layout as PosterGrid but with no paging and no trailing states, so refreshing and the
    // refreshing flag are entirely up to the caller.
    GlassRefresh(refreshing, onRefresh, modifier) {
        LazyVerticalGrid(GridCells.Adaptive(110.dp), Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // Keys come from item ids with the same index fallback as PosterGrid, so ids here must
            // be distinct too.
            val keyOf = StaticGridKeyLambda({ (it as NewsItem).id }, items)
            items(items.size, key = { keyOf(it) ?: it }, contentType = StaticGridContentTypeLambda(StaticGridNoContentType, items)) {
                StaticGridItemContent(items, onOpen)(this, it)
            }
        }
    }
}

/** Поле выбора: «Любой» (null) или одно из значений. */
@Composable
fun PickerField(label: String, value: String?, options: List<String>, onPick: (String?) -> Unit) {
    // open is local to each field, so every picker has its own menu. Choosing any entry closes the
    // menu before the pick is reported, and the first entry reports null.
    var open by remember { mutableStateOf(false) }
    Box {
        Row(Modifier.fillMaxWidth().heightIn(min = 52.dp).glass(RoundedCornerShape(16.dp)).clickable { open = true }
            .padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(label, color = dim, modifier = Modifier.weight(1f))
            Text(value ?: "Любой", fontWeight = FontWeight.SemiBold)
        }
        DropdownMenu(open, { open = false }) {
            DropdownMenuItem(text = ComposableSingletonsComponents.anyOptionText, onClick = { open = false; onPick(null) })
            options.forEach { o -> DropdownMenuItem(text = { Text(o) }, onClick = { open = false; onPick(o) }) }
        }
    }
}

@Composable
fun SectionHeader(title: String, action: String, onAction: () -> Unit) {
    // The title takes all the width the action button leaves, so the button stays at the end of
    // the row.
    Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp, top = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.weight(1f))
        TextButton(onClick = onAction) { Text(action, color = purple, fontWeight = FontWeight.Bold) }
    }
}

/** Карточка-подложка; с onClick — нажимается целиком. */
@Composable
fun AppCard(modifier: Modifier = Modifier, onClick: (() -> Unit)? = null, content: @Composable BoxScope.() -> Unit) {
    val shape = RoundedCornerShape(26.dp)
    // clickable is added after glass, so the ripple is clipped to the 26 dp shape. Without onClick
    // nothing is added and the card takes no touches.
    Box(modifier.glass(shape).then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier), content = content)
}

/** Текстовое поле формы; secret прячет ввод. */
@Composable
fun AppField(value: String, onValueChange: (String) -> Unit, label: String, secret: Boolean = false) {
    // Always a single line; secret both masks the text and asks for a password keyboard.
    OutlinedTextField(
        value, onValueChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (secret) KeyboardType.Password else KeyboardType.Text),
        shape = RoundedCornerShape(16.dp),
        colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = purple, unfocusedBorderColor = stroke, cursorColor = purple)
    )
}
