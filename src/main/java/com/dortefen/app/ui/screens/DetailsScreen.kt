/*
 * Shows one title. It loads the title by id, records it in history and then loads its comments. It
 * renders a top bar with back and bookmark buttons, a header with poster, facts and play button,
 * then the description, related titles and comments. Per-title state resets when id changes, and a
 * reload counter lets the error box retry the same id. Bookmark state comes from the view model's
 * flow, so toggling it updates the icon without reloading the title.
 */
package com.dortefen.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Bookmark
import androidx.compose.material.icons.rounded.BookmarkBorder
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortefen.app.data.Comment
import com.dortefen.app.data.Net
import com.dortefen.app.data.NewsFull
import com.dortefen.app.data.asText
import com.dortefen.app.data.posterUrl
import com.dortefen.app.data.userMessage
import com.dortefen.app.ui.AppVM
import com.dortefen.app.ui.ErrorBox
import com.dortefen.app.ui.Poster
import com.dortefen.app.ui.SectionHeader
import com.dortefen.app.ui.theme.dim
import com.dortefen.app.ui.theme.purple
import kotlinx.coroutines.CancellationException

@Composable
fun DetailsScreen(id: Int, vm: AppVM, onBack: () -> Unit, onOpenDetails: (Int) -> Unit, onPlay: (String, String) -> Unit) {
    // Keyed on id, so opening another title starts from a blank screen instead of showing the
    // previous one while the new one loads.
    var news by remember(id) { mutableStateOf<NewsFull?>(null) }
    var comments by remember(id) { mutableStateOf(emptyList<Comment>()) }
    var err by remember(id) { mutableStateOf<String?>(null) }
    // Not keyed on id; it only has to change to restart the load effect for the same id.
    var reload by remember { mutableIntStateOf(0) }
    val bookmarks by vm.bookmarks.collectAsState()

    // Restarts on a new id or a retry and cancels the load in progress. After a failed load news
    // is still null, so clearing err first swaps the error box for the spinner.
    LaunchedEffect(id, reload) {
        err = null
        try {
            val res = Net.api.newsById(id)
            // A response without data counts as a failure and carries the server's message, or «Не
            // найдено» when there is none.
            news = res.data ?: throw IllegalStateException(res.error?.message ?: "Не найдено")
            // History is written only after the title has actually loaded.
            vm.addHistory(id)
            // Comments are extra: the title still shows when they fail.
            comments = runCatching { Net.api.comments(id).data.orEmpty() }.getOrDefault(emptyList())
        } catch (e: CancellationException) {
            // Rethrown so that leaving the screen or changing id ends the coroutine instead of
            // showing an error.
            throw e
        } catch (e: Exception) { err = e.userMessage() }
    }

    // Copied into locals because delegated state cannot be smart-cast; the null checks below rely
    // on these copies.
    val n = news
    val e = err
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Назад") }
            Spacer(Modifier.weight(1f))
            // The bookmark button appears only once the title has loaded.
            if (n != null) {
                // Membership of this id in the view model's bookmarks chooses both the icon and
                // its description.
                val marked = id in bookmarks
                IconButton(onClick = { vm.toggleBookmark(id) }) {
                    Icon(if (marked) Icons.Rounded.Bookmark else Icons.Rounded.BookmarkBorder,
                        if (marked) "Убрать из закладок" else "В закладки", tint = purple)
                }
            }
        }
        when {
            // An error takes precedence over any loaded title; the spinner shows only while no
            // title and no error exist.
            e != null -> ErrorBox(e) { reload++ }
            n == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = purple) }
            else -> LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
                item { DetailsHeader(n, onPlay) }
                // A blank description gets no list item at all.
                n.description?.takeIf { it.isNotBlank() }?.let { d ->
                    item { Text(d, modifier = Modifier.padding(16.dp), lineHeight = 22.sp) }
                }
                val related = n.related.orEmpty()
                // Related titles form one list item that holds a horizontal row, so they scroll
                // sideways as a unit.
                if (related.isNotEmpty()) item {
                    Text("Похожие", fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(16.dp))
                    LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Tapping a related card opens that title's details by its id.
                        val content = DetailsScreenInnerItemsContent(related) { onOpenDetails(it.id) }
                        items(related.size, contentType = DetailsScreenInnerItemsContentType(DetailsScreenNullContentType, related)) { content(this, it) }
                    }
                }
                if (comments.isNotEmpty()) {
                    // The comment count is shown as the header's action text, and its action does
                    // nothing.
                    item { SectionHeader("Комментарии", "${comments.size}") {} }
                    val content = DetailsScreenItemsContent(comments)
                    items(comments.size, contentType = DetailsScreenItemsContentType(DetailsScreenNullContentType, comments)) { content(this, it) }
                }
            }
        }
    }
}

@Composable
private fun DetailsHeader(n: NewsFull, onPlay: (String, String) -> Unit) {
    val info = n.info
    Row(Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        // The poster is decoded at 420 px wide, so 630 tall, for the 140 dp header image.
        Poster(n.posterUrl(), Modifier.width(140.dp).aspectRatio(2f / 3f).clip(RoundedCornerShape(20.dp)), widthPx = 420)
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(n.title ?: "", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
            // Only the facts the title has are listed.
            listOf(
                "Год" to info?.year, "Жанр" to info?.genres, "Страна" to info?.countries,
                "Рейтинг КП" to info?.kpRating, "IMDb" to info?.imdbRating, "Режиссёр" to info?.directors,
                "В ролях" to info?.actors, "Студия" to info?.studio, "Качество" to info?.quality,
                "Длительность" to info?.duration, "Перевод" to info?.translations
            ).forEach { (label, v) ->
                val t = v.asText()
                // Each value goes through asText. Empty text and the literal "0" are dropped, so a
                // kpRating of 0 gets no line.
                if (t.isNotBlank() && t != "0") Text("$label: $t", color = dim, fontSize = 13.sp)
            }
        }
    }
    // The play button appears only for a non-blank player link. It passes the link with the title,
    // or with an empty title when the title is missing.
    n.player?.takeIf { it.isNotBlank() }?.let { p ->
        Button(onClick = { onPlay(p, n.title ?: "") }, modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).heightIn(min = 52.dp)) {
            Icon(Icons.Rounded.PlayArrow, null)
            Text("Смотреть", fontWeight = FontWeight.Bold)
        }
    }
}

/** Body of a comment card: author, date and text. */
@Composable
internal fun CommentCardBody(comment: Comment) {
    // A missing author falls back to «Гость», and a missing date or text falls back to empty
    // strings. The author takes the free width, so the date stays at the end of the row.
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row {
            Text(comment.author ?: "Гость", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            Text(comment.date ?: "", color = dim, fontSize = 12.sp)
        }
        Text(comment.text ?: "")
    }
}
