package com.dortefen.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dortefen.app.data.ServerManager
import com.dortefen.app.data.UpdateInfo
import com.dortefen.app.ui.AppCard
import com.dortefen.app.ui.AppVM
import com.dortefen.app.ui.isNewer
import com.dortefen.app.ui.openUrl
import com.dortefen.app.ui.theme.dim
import com.dortefen.app.ui.theme.purple
import com.dortefen.app.ui.theme.yellow

// Login form handlers, site login, sync and logout actions, and the updates card
// of the profile screen.

private fun onLoginChange(state: MutableState<String>, value: String) {
    setProfileLoginName(state, value)
}

private fun onPasswordChange(state: MutableState<String>, value: String) {
    setProfilePassword(state, value)
}

private fun loginClicked(vm: AppVM, loginState: MutableState<String>, passwordState: MutableState<String>) {
    // Sends the field values as they are when the button is tapped.
    vm.siteLogin(profileLoginName(loginState), profilePassword(passwordState))
}

@Composable
private fun loginLabel(vm: AppVM) {
    // Login and sync labels both follow vm.syncing, so either action changes both.
    Text(
        if (vm.syncing) "Входим…" else "Войти",
        fontWeight = FontWeight.Bold
    )
}

private fun openRegistration(context: Context) {
    // The origin is read at tap time, so the link follows whatever ServerManager returns then.
    openUrl(context, ServerManager.origin() + "/index.php?do=register")
}

private fun syncClicked(vm: AppVM) {
    vm.syncNow(true)
}

@Composable
private fun syncLabel(vm: AppVM) {
    Text(
        if (vm.syncing) "Синхронизация…" else "Синхронизировать закладки",
        fontWeight = FontWeight.Bold
    )
}

private fun logoutClicked(vm: AppVM) {
    vm.siteLogout()
}

private fun LazyListScope.updatesItem(
    vm: AppVM,
    context: Context
) {
    item {
        // Read once into a local so the null check below and every later use see the same value.
        val update = vm.update
        AppCard(Modifier.fillMaxWidth()) {
            Column(
                Modifier.padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Text(
                    "Обновления",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge
                )
                // This text is only displayed; the newer-version test goes through isNewer.
                Text("Текущая версия: 1.1 (2)", color = dim)
                // The new-version block appears only when an update is known and isNewer accepts
                // it; otherwise the card shows just the current version and the check button.
                if (update != null && isNewer(update)) {
                    Text(
                        "Новая версия: ${update.versionName}",
                        color = purple,
                        fontWeight = FontWeight.Bold
                    )
                    // A null changelog yields no bullet lines rather than failing.
                    update.changelog.orEmpty().forEach { Text("• $it") }
                    // Keyed on context and update, so a newer update replaces the lambda instead
                    // of leaving one that opens the old one.
                    val onDownloadUpdate = remember(context, update) {
                        { openUpdateDownload(context, update) }
                    }
                    Button(
                        onDownloadUpdate,
                        Modifier.fillMaxWidth().heightIn(min = 52.dp)
                    ) { 
                        Icon(Icons.Filled.Download, null)
                        Spacer(Modifier.width(8.dp))
                        Text("Скачать и установить", maxLines = 1)
                    }
                }
                vm.updateMessage?.let { Text(it, color = yellow) }
                val updateChecking = vm.updateChecking
                val onCheckUpdates = remember(vm) {
                    { checkUpdatesClicked(vm) }
                }
                // Disabled while updateChecking is true, so this button cannot start another check
                // while one runs.
                OutlinedButton(
                    onCheckUpdates,
                    Modifier.fillMaxWidth().heightIn(min = 48.dp),
                    enabled = !updateChecking
                ) { 
                    checkUpdatesLabel(vm, this)
                }
            }
        }
    }
}
