package com.dortefen.app.ui

import com.dortefen.app.data.Category
import com.dortefen.app.data.Net

/** Разделы сайта; при любой ошибке — пустой список. */
internal suspend fun loadCategories(): List<Category> =
    runCatching { Net.api.categories().data ?: emptyList() }.getOrElse { emptyList() }
