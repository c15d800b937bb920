/*
 * Polls the notifications API for the signed-in user and, while anything is unread, floats a
 * clickable count pill near the lower right corner. The poll loop lives in a launched effect keyed
 * on the token, so a token change cancels the old loop and starts a fresh count. The drawing code
 * reads the same unread state the loop writes, and the tap is handed to the caller through
 * onBubbleClick.
 */
package com.obsalor.office.ui.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obsalor.office.data.api.ApiClient
import com.obsalor.office.data.auth.AuthRepository
import com.obsalor.office.ui.theme.Brand
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * A floating bubble with the signed-in user's unread count, above the bottom bar. Polls every
 * 30 s while shown; draws nothing without a token or with nothing unread.
 */
@Composable
fun NotificationBubbleOverlay(onBubbleClick: () -> Unit, auth: AuthRepository = viewModel()) {
    // Starts at zero, so nothing is drawn before the first poll answers.
    var unread by remember { mutableIntStateOf(0) }
    val token = auth.token
    LaunchedEffect(token) {
        // Reset first, so a previous token's count never lingers after the token changes.
        unread = 0
        // Without a token the effect ends right after the reset, so no polling happens while
        // signed out.
        val t = token ?: return@LaunchedEffect
        // The loop ends once the effect is cancelled, either by leaving composition or by a new
        // token.
        while (isActive) {
            // A failed poll keeps the last count.
            try { unread = ApiClient.api.notifications(ApiClient.bearer(t)).data.items.count { !it.isRead } } catch (e: Exception) { }
            // The wait comes after each poll, so the first fetch happens at once and later ones
            // follow every 30 000 ms.
            delay(30_000)
        }
    }
    // Returning early draws nothing while the effect above keeps polling, so the bubble appears as
    // soon as a poll finds unread items.
    if (token == null || unread == 0) return
    // Above the bottom bar and a chat's send bar, so it covers neither.
    Box(Modifier.fillMaxSize().navigationBarsPadding().padding(end = 16.dp, bottom = 170.dp), contentAlignment = Alignment.BottomEnd) {
        Row(
            Modifier.shadow(6.dp, RoundedCornerShape(24.dp)).background(Brand, RoundedCornerShape(24.dp))
                .clickable(onClick = onBubbleClick).padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.Notifications, null, Modifier.size(18.dp), tint = Color.White)
            // The leading space separates the count from the icon; for example, 3 unread shows as
            // " 3".
            Text(" $unread", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}
