/*
 * Renders the catalog screen from a CatalogVM. On first composition it asks the view model to load
 * its data and categories. It then shows a header with a filters button, a sort row, a row of
 * active-filter chips and a poster grid. The grid is filtered on the client by vm.applied. Filters
 * are edited in a modal bottom sheet that writes vm.draft and finishes with vm.reset() or
 * vm.apply(). The only local state is showFilters: the header button sets it after calling
 * vm.ensureOptions(), and a dismiss or either sheet button clears it.
 */
package com.dortefen.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Button
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dortefen.app.data.key
import com.dortefen.app.data.subCollections
import com.dortefen.app.ui.CatalogVM
import com.dortefen.app.ui.Filters
import com.dortefen.app.ui.PickerField
import com.dortefen.app.ui.Pill
import com.dortefen.app.ui.PosterGrid
import com.dortefen.app.ui.SORTS
import com.dortefen.app.ui.matches
import com.dortefen.app.ui.theme.Dim
import com.dortefen.app.ui.theme.Purple

// Полноэкранный каталог: шапка-титул (h1), сорт-строка, активные чипы,
// сетка. Все фильтры — в модальном bottom sheet (откладываются
// до «Применить»).
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CatalogScreen(vm: CatalogVM, pad: PaddingValues, onOpen: (Int) -> Unit) {
    // remember keeps this flag across recompositions, but it is not saveable, so leaving
    // composition or a configuration change closes the sheet.
    var showFilters by remember { mutableStateOf(false) }

    // The Unit key means these loads start once, when the screen enters composition, not on every
    // recomposition. They run in order, with ensureCategories after ensureLoaded returns.
    LaunchedEffect(Unit) {
        vm.ensureLoaded()
        vm.ensureCategories()
    }

    // Read on each composition. The sort row, the chips and the grid predicate all use this
    // applied set, never the draft that the sheet edits.
    val filters = vm.applied
    // Each chip is destructured below as (label, onClick). Its count feeds the button label; for
    // example, three chips give «Фильтры (3)».
    val chips = vm.activeChips()

    // Only the top and bottom insets from pad are applied here; each row sets its own horizontal
    // padding.
    Column(
        Modifier
            .fillMaxSize()
            .padding(top = pad.calculateTopPadding(), bottom = pad.calculateBottomPadding())
    ) {
        // ШАПКА-ТИТУЛ: «Каталог» + кнопка «Фильтры» (с бейджем числа активных)
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "Каталог",
                modifier = Modifier.semantics { heading() },
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.headlineMedium,
            )
            // Подпись — всегда «Фильтры», число активных — в скобках.
            Button(
                onClick = { vm.ensureOptions(); showFilters = true },
                modifier = Modifier.heightIn(min = 48.dp),
            ) {
                // The content description is null because the text beside the icon already gives
                // screen readers the button's meaning.
                Icon(Icons.Rounded.Tune, null)
                Spacer(Modifier.width(6.dp))
                Text(
                    if (chips.isEmpty()) "Фильтры" else "Фильтры (${chips.size})",
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        // СОРТ-СТРОКА — под управлением applied.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Items are addressed by index into SORTS. SortItem receives the list, the applied
            // filters and the view model, and supplies the content for each index.
            items(SORTS.size, itemContent = SortItem(SORTS, filters, vm))
        }

        // АКТИВНЫЕ ЧИПЫ
        if (chips.isNotEmpty()) {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Every chip is drawn selected, and a tap runs that chip's own onClick.
                items(chips) { (label, onClick) ->
                    Pill(label, true, onClick)
                }
            }
        }

        // СЕТКА (только applied-фильтры, сравнение на клиенте)
        PosterGrid(
            vm.list, onOpen, Modifier.weight(1f),
            matches = { filters.matches(it) },
        )
    }

    // МОДАЛЬНЫЙ ФИЛЬТР-ПАНЕЛЬ
    if (showFilters) {
        // skipPartiallyExpanded opens the sheet straight to full height. A swipe down or a tap
        // outside calls onDismissRequest, which clears the flag and removes the sheet from
        // composition.
        ModalBottomSheet(
            onDismissRequest = { showFilters = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Color(0xF2171309),
        ) {
            // The sheet closes itself through onClose after its reset or apply button.
            FilterSheet(vm, onClose = { showFilters = false })
        }
    }
}

/**
 * Edits vm.draft one field at a time: each picker replaces the draft with a copy of the snapshot
 * d, and genres go through vm.toggleGenre instead. Nothing here writes vm.applied directly; the
 * bottom buttons hand off to the view model and then close.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FilterSheet(vm: CatalogVM, onClose: () -> Unit) {
    // Every draft assignment below builds from this snapshot `d`. Two copies made in one callback would
    // each start from the same snapshot, so the second would drop the first change.
    val d = vm.draft
    // Recomputed on every recomposition. It feeds the category picker's value, options and
    // name-to-key lookup. Names map back to keys with firstOrNull, so if two categories share a
    // name the first one wins. Categories with a null name never appear as options.
    val subs = vm.categories.subCollections()
    // Колонка с прокруткой: кнопки «Сбросить/Применить» всегда доступны внизу.
    Column(
        Modifier.fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp)
            .navigationBarsPadding()
            .padding(bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            "Фильтры",
            modifier = Modifier.semantics { heading() },
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.headlineSmall,
        )

        // Подборка (категория) — select. onPick маппит имя → ключ категории.
        PickerField(
            label = "Подборка",
            value = subs.firstOrNull { a -> a.key() == d.category }?.name,
            options = subs.mapNotNull { it.name },
            onPick = { n -> vm.draft = d.copy(category = subs.firstOrNull { it.name == n }?.key()) },
        )

        // Жанры — мультивыбор чипов. FlowRow переносит чипы на следующую
        // строку. Тап по чипу добавляет/снимает жанр.
        Text(
            if (d.genres.isEmpty()) "Жанры: любые"
            else "Жанры: ${d.genres.joinToString(" + ")}",
            fontWeight = FontWeight.Medium,
        )
        Text(
            "Выберите один или несколько. Фильм должен содержать все выбранные жанры.",
            color = Dim, fontSize = 12.sp,
        )

        // An empty vm.genres is treated as still loading, so an empty list from the source would
        // keep showing this text.
        if (vm.genres.isEmpty()) {
            Text("Загрузка списка жанров…", color = Dim)
        } else {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Selection is read from the draft snapshot, but toggling goes through
                // vm.toggleGenre rather than d.copy.
                vm.genres.forEach { g ->
                    Pill(g, d.genres.contains(g)) { vm.toggleGenre(g) }
                }
            }
        }

        // Each picker writes the chosen value unchanged into a fresh copy of d. The option lists
        // come from the view model, which ensureOptions is asked to fill when the sheet opens.
        PickerField("Год", d.year, vm.years) { vm.draft = d.copy(year = it) }
        PickerField("Страна", d.country, vm.countries) { vm.draft = d.copy(country = it) }
        PickerField("Студия", d.stream, vm.streams) { vm.draft = d.copy(stream = it) }

        // Рейтинг — слайдер 0..9
        Text(
            if (d.minRating == 0f) "Рейтинг: любой"
            else "Рейтинг: от ${d.minRating.toInt()}",
            fontWeight = FontWeight.Medium,
        )
        // steps = 8 adds eight stops between the ends, so the thumb snaps to the ten whole values
        // 0 through 9. For example, 7f shows «от 7», and 0f means no minimum.
        Slider(
            value = d.minRating,
            onValueChange = { vm.draft = d.copy(minRating = it) },
            valueRange = 0f..9f,
            steps = 8,
            colors = SliderDefaults.colors(thumbColor = Purple, activeTrackColor = Purple),
        )

        // Сортировка — pill-чипы
        Text("Сортировка", fontWeight = FontWeight.Medium)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // This follows the same index pattern as the screen's sort row, but FilterSheetItem
            // receives the draft snapshot d instead of the applied filters.
            items(SORTS.size, itemContent = FilterSheetItem(SORTS, d, vm))
        }

        // Кнопки «Сбросить» и «Применить» с минимальной высотой 52dp
        // и отступом 12dp между ними.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Reset and apply each call the view model first and then onClose, so the sheet closes
            // in the same click as the view-model call.
            OutlinedButton(
                onClick = { vm.reset(); onClose() },
                modifier = Modifier.weight(1f).heightIn(min = 52.dp),
            ) { Text("Сбросить", fontWeight = FontWeight.Bold) }
            Button(
                onClick = { vm.apply(); onClose() },
                modifier = Modifier.weight(1f).heightIn(min = 52.dp),
            ) { Text("Применить", fontWeight = FontWeight.Bold) }
        }
    }
}
