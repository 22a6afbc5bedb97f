package com.dortefen.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.net.toUri
import com.dortefen.app.data.User
import com.dortefen.app.ui.AppField
import com.dortefen.app.ui.AppVM
import com.dortefen.app.ui.theme.dim
import com.dortefen.app.ui.theme.purple
import com.dortefen.app.ui.theme.yellow

// Card content of the profile screen: the sign-in fields and buttons when no user is set,
// or the signed-in account view otherwise.
@Composable
private fun BoxScope.ProfileCardContent(
    login: MutableState<String>,
    password: MutableState<String>,
    vm: AppVM,
    context: Context,
    user: State<User?>,
) {
    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The user is read once, so the branch and the name shown both come from the same value,
        // and u is smart-cast to non-null below.
        val u = user.value
        if (u == null) {
            Text("Вход через сайт", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            Text(
                "Войдите с логином с сайта, и ваши закладки появятся в приложении. Без входа они хранятся только на телефоне.",
                color = dim,
                fontSize = 13.sp,
            )

            AppField(login.value, { login.value = it }, "Логин на сайте")
            AppField(password.value, { password.value = it }, "Пароль", secret = true)

            vm.authError?.let {
                Text(it, color = yellow)
            }

            // Both fields must be non-blank, and no sync may be running, so a second tap cannot
            // start another sign-in while one is in progress.
            val canStart = login.value.isNotBlank() && password.value.isNotBlank() && !vm.syncing
            // The old error is cleared and the sync flag is set before loginSite runs. Only the
            // login is trimmed; the password is sent exactly as typed.
            Button(
                onClick = {
                    vm.setAuthError(null)
                    vm.startSync()
                    vm.loginSite(login.value.trim(), password.value)
                },
                modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
                enabled = canStart,
            ) {
                // While syncing, the button is disabled and its label becomes a spinner with
                // status text.
                if (vm.syncing) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp,
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("Ищу аккаунт...", fontWeight = FontWeight.Bold)
                } else {
                    Text("Войти", fontWeight = FontWeight.Bold)
                }
            }

            TextButton(onClick = {
                runCatching {
                    // startActivity throws when no app can open the link, and runCatching swallows
                    // that, so the tap does nothing instead of crashing.
                    context.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, "https://cinema.example/login".toUri()))
                }
            }) {
                Text("Нет аккаунта — зарегистрироваться на сайте")
            }
        } else {
            Text("Аккаунт на сайте", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            Text("Вы вошли как ${u.name}", color = dim)
            vm.syncMessage?.let {
                Text(it, color = purple)
            }
            // The syncing flag is set before logoutSite so this button disables and shows progress
            // at once. Any earlier sync message is cleared first.
            Button(
                onClick = {
                    vm.setSyncing(true)
                    vm.setSyncMessage(null)
                    vm.logoutSite()
                },
                modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
                enabled = !vm.syncing,
            ) {
                if (vm.syncing) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp,
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("На сервер...", fontWeight = FontWeight.Bold)
                } else {
                    Text("Выйти и отправить закладки", fontWeight = FontWeight.Bold)
                }
            }

            // This button only posts a sync message; it performs no copy.
            OutlinedButton(
                onClick = { vm.setSyncMessage("Полноценного Firebase нет в Android-сборке. Сохранение идет через сайт.") },
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
            ) {
                Text("Ручное копирование отключено")
            }
        }
    }
}
