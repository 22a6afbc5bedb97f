/*
 * A search screen in Compose that keeps the typed query through configuration changes and feeds it
 * to a remembered PagedList, which asks Net.api.news for pages. A LaunchedEffect keyed on the
 * query restarts on every edit, so a queued refresh is dropped whenever the user keeps typing.
 * Below the field, a hint or a PosterGrid bound to the list is shown, depending on the trimmed
 * query length.
 */
package com.dortefen.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dortefen.app.data.Net
import com.dortefen.app.ui.PagedList
import com.dortefen.app.ui.PosterGrid
import com.dortefen.app.ui.theme.dim
import com.dortefen.app.ui.theme.purple
import com.dortefen.app.ui.theme.stroke
import kotlinx.coroutines.delay

@Composable
fun SearchScreen(pad: PaddingValues, onOpen: (Int) -> Unit) {
    var query by rememberSaveable { mutableStateOf("") }
    // Coroutines started in this scope are cancelled when the screen leaves the composition, so
    // loads passed to PagedList stop with it.
    val scope = rememberCoroutineScope()
    // The list is remembered without keys and built once, but the lambda reads the query state
    // each time it runs, so every page request uses the query current at that moment, with page p
    // sent as text and a limit of 30.
    val list = remember { PagedList(scope) { p -> Net.api.news(mapOf("q" to query.trim(), "page" to p.toString(), "limit" to "30", "compact" to "1")) } }
    // Debounce typing: short queries clear the results, longer ones refresh after a pause
    LaunchedEffect(query) {
        // For example, " a " trims to "a" (length 1) and clears the list at once, while "ab" waits
        // out the delay.
        if (query.trim().length < 2) { list.clear(); return@LaunchedEffect }
        // A keystroke within 700 ms restarts the effect and cancels this delay, so only the last
        // pause reaches refresh.
        delay(700); list.refresh()
    }
    Column(Modifier.fillMaxSize().padding(top = pad.calculateTopPadding(), bottom = pad.calculateBottomPadding())) {
        // The clear button sets the query to empty, and the effect then clears the list.
        OutlinedTextField(
            value = query, onValueChange = { query = it },
            placeholder = { Text("Фильмы, сериалы, актёры") },
            leadingIcon = { Icon(Icons.Default.Search, null) },
            trailingIcon = {
                if (query.isNotEmpty()) IconButton(onClick = { query = "" }) { Icon(Icons.Default.Close, null) }
            },
            singleLine = true, shape = RoundedCornerShape(26.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = Color(0x14FFFFFF), unfocusedContainerColor = Color(0x0DFFFFFF),
                cursorColor = purple,
                focusedBorderColor = purple, unfocusedBorderColor = stroke,
            ),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            modifier = Modifier.fillMaxWidth().padding(16.dp),
        )
        // This uses the same trimmed threshold of 2 as the effect, so the grid appears only for
        // queries that get refreshed.
        if (query.trim().length < 2) {
            Text("Введите минимум 2 символа", color = dim, modifier = Modifier.fillMaxWidth().padding(32.dp), textAlign = TextAlign.Center)
        } else PosterGrid(list, onOpen, modifier = Modifier.weight(1f))
    }
}
