/*
 * Holds the profile screen's fixed UI fragments as top-level composable lambdas: button contents,
 * a promo list item and the clear-cache dialog's title and text. Each lambda is created once when
 * the file is initialized, and every read returns that same instance. Callers pass them into slots
 * whose receiver type matches. RowScope values fill row slots such as a Material3 Button's
 * content, the LazyItemScope value is a lazy list item, and the receiverless pair fills dialog
 * slots.
 */
package com.dortefen.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.DeleteSweep
import androidx.compose.material.icons.rounded.Dns
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dortefen.app.ui.theme.Bg
import com.dortefen.app.ui.theme.dim
import com.dortefen.app.ui.theme.purple

/**
 * The icon's contentDescription is null, so it counts as decorative and the text beside it labels
 * the button. Spacer(6.dp) keeps the text and icon apart because a RowScope slot has no spacing of
 * its own.
 */
internal val copyIdButtonContent: @Composable RowScope.() -> Unit = {
    Text("Скопировать ID")
    Spacer(Modifier.width(6.dp))
    Icon(Icons.Rounded.ContentCopy,null,Modifier.size(16.dp))
}

/**
 * This has the same text, gap and icon layout as the copy button. The auto-mirrored arrow flips in
 * right-to-left layouts, so it still points in the direction of reading.
 */
internal val openButtonContent: @Composable RowScope.() -> Unit = {
    Text("\u041e\u0442\u043a\u0440\u044b\u0442\u044c",fontWeight=FontWeight.Bold)
    Spacer(Modifier.width(6.dp))
    Icon(Icons.AutoMirrored.Rounded.ArrowForward,null)
}

/**
 * In the icon-first variants the leading glyph precedes the label.
 */
internal val clearHistoryButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Rounded.Delete,null)
    Spacer(Modifier.width(6.dp))
    Text("Очистить историю")
}

internal val clearCacheButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Rounded.DeleteSweep,null)
    Spacer(Modifier.width(6.dp))
    Text("Очистить кэш")
}

/**
 * Only text is shown here. Its explicit purple colour overrides the content colour the enclosing
 * button would otherwise supply.
 */
internal val registerButtonContent: @Composable RowScope.() -> Unit = {
    Text("Нет аккаунта? Регистрация на сайте",color=purple)
}

internal val logoutButtonContent: @Composable RowScope.() -> Unit = {
    Text("Выйти")
}

internal val downloadUpdateButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Rounded.SystemUpdate,null)
    Spacer(Modifier.width(6.dp))
    Text("Скачать обновление")
}

internal val refreshServersButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Rounded.Dns,null)
    Spacer(Modifier.width(6.dp))
    Text("Обновить список серверов",fontWeight=FontWeight.Bold)
}

// Gradient promo banner shown as a list item
internal val promoBannerItem: @Composable LazyItemScope.() -> Unit = {
    Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(30.dp)).background(Brush.linearGradient(listOf(Color(0xFF5A3F00),Color(0xFF2A1D00),Bg))).padding(22.dp)){
        Column(verticalArrangement=Arrangement.spacedBy(8.dp)){
            Text("LORD KINO",color=purple,fontSize=22.sp,fontWeight=FontWeight.Black)
            Text("Тысячи фильмов и сериалов",fontWeight=FontWeight.Bold,style=MaterialTheme.typography.titleMedium)
            Text("Добавляйте в закладки, возвращайтесь к просмотру в любой момент.",color=dim)
        }
    }
}

/**
 * This is the confirm label meant to pair with cancelButtonContent.
 */
internal val confirmClearButtonContent: @Composable RowScope.() -> Unit = {
    Text("Очистить",fontWeight=FontWeight.Bold)
}

internal val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text("Отмена")
}

/**
 * It takes no receiver, matching dialog title and text slots, and is used together with
 * clearCacheDialogText.
 */
internal val clearCacheDialogTitle: @Composable ()->Unit = {
    Text("Очистить кэш?")
}

internal val clearCacheDialogText: @Composable ()->Unit = {
    Text("После очистки приложение заново загрузит списки, карточки и постеры. Это может замедлить работу приложения, пока кэш не накопится снова.")
}
