package com.dortefen.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortefen.app.data.User
import com.dortefen.app.ui.theme.OnPurple

@Composable
private fun LazyItemScope.ProfileHeader(
    userState: State<User?>,
    context: Context
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Round avatar badge showing the first letter of the user's name
        Box(
            modifier = Modifier
                .size(68.dp)
                .clip(CircleShape)
                .background(Brush.linearGradient(listOf(Color(0xFFFFD45C), Color(0xFFFF8A00)))),
            contentAlignment = Alignment.Center
        ) {
            // Reading userState.value during composition makes the avatar recompose whenever the
            // state changes.
            val user = userState.value
            // A null user and a user with an empty name both fall back to 'G', because firstOrNull
            // returns null instead of throwing on an empty string.
            val initial = user?.name?.firstOrNull() ?: 'G'
            Text(initial.toString().uppercase(), color = OnPurple, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(14.dp))
        Column(verticalArrangement = Arrangement.Top) {
            Text(
                text = userState.value?.name?.uppercase() ?: "ГОСТЬ",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.semantics { profileNameSemantics(this) }
            )
            // The purchase button appears only when a user is present, and its click handler
            // receives that non-null user as read during this composition.
            userState.value?.let { user ->
                Spacer(Modifier.height(6.dp))
                // heightIn keeps the button at least 44dp tall even if its label needs less.
                OutlinedButton(
                    onClick = { onProfileButtonClick(context, user) },
                    modifier = Modifier.heightIn(min = 44.dp)
                ) { Text("Купить / продлить", fontWeight = FontWeight.SemiBold) }
            }
        }
    }
}
