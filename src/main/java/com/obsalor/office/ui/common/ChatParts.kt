/*
 * Builds an order's chat screen from caller-supplied load, send and ownership functions. OrderChat
 * keeps the messages, draft, sending flag and error as remembered state, fills the messages from a
 * polling loop and lays them out in ChatScaffold's column. ChatMessages shows the list or an empty
 * hint and scrolls to the newest item whenever the count changes. ChatSendBar hands a trimmed,
 * non-blank draft back to OrderChat, which posts it, clears the draft and reloads at once instead
 * of waiting for the next poll.
 */
package com.obsalor.office.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obsalor.office.R
import com.obsalor.office.data.api.ApiClient
import com.obsalor.office.data.model.OrderMessage
import com.obsalor.office.ui.office.SendIcon
import com.obsalor.office.ui.theme.Brand
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * An order's chat, for either side: polls [load] every ~8 seconds for the messages and posts
 * `{"body": text}` through [send], both with the bearer of [token]. Auto-scrolls to the latest
 * message. [key] names the chat, so another chat restarts polling.
 */
@Composable
fun OrderChat(
    title: String,
    subtitle: String?,
    emptyText: String,
    onBack: () -> Unit,
    token: String?,
    key: Any,
    mine: (OrderMessage) -> Boolean,
    load: suspend (bearer: String) -> List<OrderMessage>,
    send: suspend (bearer: String, body: JsonObject) -> Unit,
) {
    // Each successful load replaces the whole list rather than appending, so it always mirrors the
    // last response.
    var messages by remember { mutableStateOf<List<OrderMessage>>(emptyList()) }
    var draft by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    // Text of the last failure; null once a poll succeeds, or before anything has failed.
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // A new key or token cancels this loop and starts another; with a null token nothing loads, so
    // the empty hint stays.
    LaunchedEffect(key, token) {
        val tok = token ?: return@LaunchedEffect
        while (isActive) {
            try {
                messages = load(ApiClient.bearer(tok))
                error = null
            } catch (e: Exception) {
                // A failed poll shows its error only while nothing has loaded yet; once messages
                // exist, the old list stays on screen and the next poll retries.
                if (messages.isEmpty()) error = e.message
            }
            // The wait starts after load returns, so a load taking 1 second makes each cycle about
            // 9 seconds.
            delay(8_000)
        }
    }

    // The content lambda runs in a ColumnScope, which lets ChatMessages take weight(1f) and push
    // the error line and send bar to the bottom.
    ChatScaffold(title, subtitle, onBack) {
        ChatMessages(messages, error, emptyText, mine)

        // ChatMessages uses error only to decide whether to show the empty hint, so the text
        // itself appears only here.
        error?.let {
            Text(
                text = it,
                color = MaterialTheme.colorScheme.error,
                fontSize = 12.sp,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
            )
        }

        // Send bar.
        ChatSendBar(draft, { draft = it }, sending) { body ->
            val tok = token ?: return@ChatSendBar
            // Runs in the composition's scope, apart from the polling loop.
            scope.launch {
                // While true, ChatSendBar disables its button, so a second tap cannot post the
                // same draft again during this call.
                sending = true
                try {
                    send(ApiClient.bearer(tok), buildJsonObject { put("body", JsonPrimitive(body)) })
                    // The draft is cleared only after send returns; if send throws, the text stays
                    // in the field for another try.
                    draft = ""
                    // An exception from this reload also lands in the catch below and is shown as
                    // the error.
                    messages = load(ApiClient.bearer(tok))
                } catch (e: Exception) {
                    // Unlike a poll failure, a send failure is shown even when messages are
                    // already on screen.
                    error = e.message
                }
                // Reached after success or a caught failure, so the button enables again either
                // way.
                sending = false
            }
        }
    }
}

/** A chat screen's frame: a white top bar with [title], the muted [subtitle] when given and the back icon, over a column. */
@Composable
private fun ChatScaffold(title: String, subtitle: String?, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(title,
                            fontWeight = FontWeight.SemiBold)
                        // With a null subtitle the title stands alone in the bar.
                        subtitle?.let {
                            Text(it,
                                fontSize = 12.sp,
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
                        }
                    }
                },
                navigationIcon = { BackNavigationIcon(onBack) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                ),
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(padding),
        ) {
            // The column carries the Scaffold's inner padding, so the first row is not drawn under
            // the top bar.
            content()
        }
    }
}

/**
 * The messages of a chat, or [emptyText] while there are none and no error. Auto-scrolls to the
 * latest message; [mine] tells which messages are the viewer's own.
 */
@Composable
private fun ColumnScope.ChatMessages(list: List<OrderMessage>, error: String?, emptyText: String, mine: (OrderMessage) -> Boolean) {
    // listSize changes only when the count does: a poll returning 5 messages after 5 does not
    // scroll, one returning 6 scrolls to index 5.
    val messages by rememberUpdatedState(list)
    val listState = rememberLazyListState()
    val listSize by remember { derivedStateOf { messages.size } }
    LaunchedEffect(listSize) {
        // The guard avoids scrolling to index -1 on an empty list.
        if (listSize > 0) listState.animateScrollToItem(listSize - 1)
    }

    // With an error and no messages, an empty LazyColumn still takes the space, so the error line
    // under it is the only text.
    if (messages.isEmpty() && error == null) {
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
            Text(
                text = emptyText,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                fontSize = 13.sp,
            )
        }
    } else {
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keyed by id so bubbles keep their identity across polls; Compose's lazy lists reject
            // two items with the same key.
            items(messages, key = { it.id }) { m ->
                ChatMessageBubble(m, mine(m))
            }
        }
    }
}

/** One chat message; [mine] marks a message of the viewer's own side. */
@Composable
private fun ChatMessageBubble(m: OrderMessage, mine: Boolean) {
    // A message of the viewer's own side is drawn right-aligned in the brand color (in the office
    // chat, any message not from the customer).
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Capped at 300dp, so long messages wrap instead of spanning the row.
        Column(
            modifier = Modifier
                .widthIn(max = 300.dp)
                .background(
                    if (mine) Brand else Color(0xFFEFEFEF),
                    RoundedCornerShape(14.dp),
                )
                .padding(horizontal = 12.dp, vertical = 8.dp)
        ) {
            Text(
                text = m.body,
                color = if (mine) Color.White else Color.Black,
                fontSize = 13.sp,
            )
            // The timestamp is shown as the raw string received, without formatting.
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

/** The text field and send button under a chat; [onSend] gets the trimmed draft, never a blank one. */
@Composable
private fun ChatSendBar(draft: String, onDraftChange: (String) -> Unit, sending: Boolean, onSend: (body: String) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .padding(10.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        // Grows to four lines, then scrolls within the field.
        OutlinedTextField(
            value = draft,
            onValueChange = onDraftChange,
            modifier = Modifier.weight(1f),
            placeholder = { Text(stringResource(R.string.type_a_message)) },
            singleLine = false,
            maxLines = 4,
        )
        Spacer(Modifier.width(8.dp))
        // The background dims to 40% while the draft is blank; it does not change while sending.
        Box(
            modifier = Modifier
                .size(48.dp)
                .background(
                    if (draft.isNotBlank()) Brand else Brand.copy(alpha = 0.4f),
                    RoundedCornerShape(24.dp),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The draft is trimmed before sending, so "  hi \n" posts "hi"; a whitespace-only
            // draft is already blocked by enabled.
            IconButton(
                enabled = draft.isNotBlank() && !sending,
                onClick = {
                    val body = draft.trim()
                    if (body.isEmpty()) return@IconButton
                    onSend(body)
                },
            ) {
                SendIcon(sending)
            }
        }
    }
}
