package com.dortefen.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortefen.app.ui.AppCard
import com.dortefen.app.ui.theme.dim
import com.dortefen.app.ui.theme.purple

@Composable
private fun LinkCard(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) =
    AppCard(Modifier.fillMaxWidth(), onClick) {
        Row(
            Modifier
                .padding(16.dp)
                .heightIn(min = 40.dp),
            Arrangement.Start,
            Alignment.CenterVertically
        ) {
            Icon(icon, null, Modifier.size(32.dp), tint = purple)
            Spacer(Modifier.width(14.dp))
            // Weight 1f gives the text column all width left after both icons, so the arrow stays
            // at the trailing edge and long titles wrap instead of pushing it out.
            Column(Modifier.weight(1f), Arrangement.Top, Alignment.Start) {
                Text(text = title, fontWeight = FontWeight.Bold)
                Text(text = subtitle, color = dim, fontSize = 12.sp)
            }
            // AutoMirrored flips the arrow in right-to-left layouts; the null description keeps
            // screen readers on the title text.
            Icon(Icons.AutoMirrored.Rounded.ArrowForward, contentDescription = null)
        }
    }
