package com.dortefen.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortefen.app.ui.AppVM
import com.dortefen.app.ui.Pill
import com.dortefen.app.ui.theme.dim
import com.dortefen.app.ui.theme.onPurple
import com.dortefen.app.ui.theme.purple

// Content of the system settings card: text-size pills, the reduce-motion switch and a button.
@Composable
private fun BoxScope.ProfileSystemSettingsContent(vm: AppVM, scale: State<Float>, autoScroll: State<Boolean>) {
    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Системные настройки", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text("Размер текста", color = dim)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each pill is selected only when the scale exactly equals its float literal, so a
            // stored value such as 1.2f leaves no pill highlighted.
            Pill("100%", scaleOf(scale) == 1.0f) { setAnimationScale100(vm) }
            Pill("115%", scaleOf(scale) == 1.15f) { setAnimationScale115(vm) }
            Pill("130%", scaleOf(scale) == 1.3f) { setAnimationScale130(vm) }
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives the text column all width left over, which pushes the switch to the
            // end of the row and lets the long description wrap.
            Column(Modifier.weight(1f)) {
                Text("Уменьшить анимацию")
                Text("Отключает автопрокрутку баннера и движение фона", color = dim, fontSize = 12.sp)
            }
            Switch(
                checked = autoScrollOf(autoScroll),
                onCheckedChange = { setAutoScrollEnabled(vm, it) },
                colors = SwitchDefaults.colors(checkedThumbColor = onPurple, checkedTrackColor = purple),
            )
        }

        // The 48dp minimum height keeps the button at least the usual accessible touch-target
        // size.
        OutlinedButton(
            onClick = { onOutlinedButtonClick(vm) },
            modifier = Modifier.heightIn(min = 48.dp),
        ) {
            // No content description, because the text beside the icon already labels the button
            // for screen readers.
            Icon(Icons.Filled.Info, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Text("О приложении")
        }
    }
}
