package com.obsalor.office.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obsalor.office.R
import com.obsalor.office.data.model.OrderMessage
import com.obsalor.office.ui.office.sendIcon
import com.obsalor.office.ui.theme.Brand as brand

/** One chat message; [mine] marks a message of the viewer's own side. */
@Composable
fun ChatMessageBubble(m: OrderMessage, mine: Boolean) {
    // A message of the viewer's own side is drawn right-aligned in the brand color (in the office
    // chat, any message not from the customer).
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            modifier = Modifier
                .widthIn(max = 300.dp)
                .background(
                    if (mine) brand else Color(0xFFEFEFEF),
                    RoundedCornerShape(14.dp),
                )
                .padding(horizontal = 12.dp, vertical = 8.dp)
        ) {
            Text(
                text = m.body,
                color = if (mine) Color.White else Color.Black,
                fontSize = 13.sp,
            )
            // The timestamp is shown as the raw string and left out when null.
            m.createdAt?.let {
                Text(
                    text = it,
                    color = if (mine) Color.White.copy(alpha = 0.75f) else Color.Gray,
                    fontSize = 10.sp,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
        }
    }
}

/** The text field and send button under a chat. */
@Composable
fun ChatSendBar(draft: String, onDraftChange: (String) -> Unit, sending: Boolean, onSend: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(10.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        OutlinedTextField(
            value = draft,
            onValueChange = onDraftChange,
            modifier = Modifier.weight(1f),
            placeholder = { Text(stringResource(R.string.type_a_message)) },
            singleLine = false,
            maxLines = 4,
        )
        Spacer(Modifier.width(8.dp))
        Box(
            modifier = Modifier
                .size(48.dp)
                .background(
                    if (draft.isNotBlank()) brand else brand.copy(alpha = 0.4f),
                    RoundedCornerShape(24.dp),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // Disabled while a send is in flight, so a second tap cannot post the same
            // draft twice.
            IconButton(
                enabled = draft.isNotBlank() && !sending,
                onClick = onSend,
            ) {
                sendIcon(sending)
            }
        }
    }
}
