package com.dortefen.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortefen.app.data.UpdateInfo
import com.dortefen.app.ui.AppCard
import com.dortefen.app.ui.AppVM
import com.dortefen.app.ui.openUrl
import com.dortefen.app.ui.theme.dim
import com.dortefen.app.ui.theme.purple
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun openUpdate(context: Context, info: UpdateInfo) {
    context.openUrl(info.url)
}

private fun checkUpdateNow(vm: AppVM) {
    vm.checkUpdate(true)
}

@Composable
private fun RowScope.UpdateCheckLabel(vm: AppVM) {
    // The label swaps to the progress text whenever vm.updateChecking is true.
    Text(if (vm.updateChecking) "Проверяем…" else "Проверить обновления")
}

@Composable
private fun LazyItemScope.ServersCard(vm: AppVM) {
    AppCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("Серверы", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            Text("Если приложение не загружает данные, обновите список серверов. Подключение к рабочему серверу выбирается автоматически.", color = dim, fontSize = 13.sp)
            // The status line is shown only while serversStatus is non-null; null leaves no empty
            // gap in the column.
            vm.serversStatus?.let { Text(it, color = purple) }
            Button(onClick = { vm.refreshServers() }, modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp)) { Text("Обновить серверы") }
        }
    }
}

/**
 * Sets the flag to false, the same as the Закрыть button does.
 */
private fun dismissFlag(state: MutableState<Boolean>) {
    state.value = false
}

@Composable
private fun ServersButton(scope: CoroutineScope, context: Context, state: MutableState<Boolean>, state1: MutableIntState) {
    // The flag is cleared before launching, so the dialog closes at once instead of waiting for
    // checkServers. The check then runs in the supplied scope, apart from the click handler.
    Button(onClick = {
        state.value = false
        scope.launch { checkServers(context, state1) }
    }) { Text("ОК") }
}

@Composable
private fun DismissButton(state: MutableState<Boolean>) {
    TextButton(onClick = { state.value = false }) { Text("Закрыть") }
}
