/*
 * Small composables shared by the office screens: a top-bar add-service action, an icon
 * empty-state card, the send button's content, the dashboard title and the empty-orders card. None
 * keeps state or calls the API. Each renders from its parameters and string resources and leaves
 * every action to the callback it is given.
 */
package com.obsalor.office.ui.office

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obsalor.office.R
import com.obsalor.office.ui.common.EmptyStateCard
import com.obsalor.office.ui.theme.Brand

/** The "add service" action of the office services top bar. */
@Composable
internal fun CreateServiceAction(onCreateService: () -> Unit) {
    // Icon and label both take the brand tint; the icon has no description because the label names
    // the action.
    TextButton(onClick = onCreateService) {
        Icon(Icons.Filled.Add, contentDescription = null, tint = Brand)
        Text(stringResource(R.string.add_service), color = Brand, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

/** A centred card with an icon, a title and a body; [highlight] tints the icon in the brand colour. */
@Composable
internal fun EmptyHint(icon: ImageVector, title: String, body: String, highlight: Boolean) {
    // The 60% on-surface tone is used for the body text and for the icon when not highlighted.
    val muted = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
    Column(
        Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is decorative with no description; the title beneath carries the meaning.
        Icon(icon, contentDescription = null, Modifier.size(40.dp), tint = if (highlight) Brand else muted)
        Text(title, Modifier.padding(top = 10.dp), fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Text(body, Modifier.padding(top = 4.dp), fontSize = 12.sp, color = muted, textAlign = TextAlign.Center)
    }
}

/** The send button's content: a send icon, or a small progress circle while sending. */
@Composable
fun SendIcon(sending: Boolean) {
    // While sending, the icon is swapped for an 18 dp white spinner, so the caller only needs to
    // flip the flag.
    if (sending) CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
    else Icon(Icons.AutoMirrored.Filled.Send, contentDescription = null, tint = Color.White)
}

/** The dashboard title over its subtitle. */
@Composable
internal fun ScreenTitle() {
    // Uses the same two strings as the analytics card on the offices screen, so the card and this
    // title match.
    Column {
        Text(stringResource(R.string.actionable_orders), fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.actionable_orders_subtitle), fontSize = 11.sp,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
    }
}

@Composable
internal fun EmptyOrdersPlaceholder() {
    // Wraps the shared empty-state card with the no-actionable-orders text, so callers need no
    // string lookup of their own.
    EmptyStateCard(stringResource(R.string.no_actionable_orders))
}
