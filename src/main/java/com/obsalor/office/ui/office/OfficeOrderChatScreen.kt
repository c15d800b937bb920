package com.obsalor.office.ui.office

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obsalor.office.R
import com.obsalor.office.data.auth.AuthRepository
import com.obsalor.office.data.model.MessagesEnvelope
import com.obsalor.office.data.model.OrderMessage
import com.obsalor.office.data.api.ApiClient
import com.obsalor.office.ui.common.BackNavigationIcon
import com.obsalor.office.ui.common.ChatMessageBubble
import com.obsalor.office.ui.common.ChatSendBar
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * Polls the backend every ~8 seconds for new messages. Sends via the
 * shared Bearer token. Auto-scrolls to the latest message.
 */
@Composable
fun OfficeOrderChatScreen(
    officeId: Int,
    orderId: Int,
    customerName: String?,
    onBack: () -> Unit,
    auth: AuthRepository = viewModel(),
) {
    var messages by remember { mutableStateOf<List<OrderMessage>>(emptyList()) }
    var draft by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    val token = auth.token

    // Keyed on the token, so a new or cleared token restarts polling; with no token the effect
    // returns and nothing is polled.
    LaunchedEffect(officeId, orderId, token) {
        val tok = auth.token ?: return@LaunchedEffect
        while (isActive) {
            try {
                val resp = ApiClient.api.officeOrderMessages(
                    ApiClient.bearer(tok), officeId, orderId
                )
                val env: MessagesEnvelope = resp.data
                messages = env.items
                // A successful poll also clears any error left by a failed send.
                error = null
            } catch (e: Exception) {
                // An error shows only while no messages have loaded; after that, failed polls keep
                // the last list on screen and add no error text.
                if (messages.isEmpty()) error = e.message
            }
            // The wait starts after each request ends, so polls are 8 s plus request time apart.
            // Leaving the screen or changing a key cancels the delay and ends the loop.
            delay(8_000)
        }
    }

    // Only the message count is read, so the scroll below runs again when the count changes, not
    // each time a poll replaces the list with the same items.
    val listSize by remember { derivedStateOf { messages.size } }
    LaunchedEffect(listSize) {
        // This scrolls to the last index, e.g. 5 messages scroll to index 4. A count of 0 would
        // give -1, so it is skipped.
        if (listSize > 0) listState.animateScrollToItem(listSize - 1)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(stringResource(R.string.chat_with_customer_office),
                            fontWeight = FontWeight.SemiBold)
                        customerName?.let {
                            Text(it,
                                fontSize = 12.sp,
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
                        }
                    }
                },
                navigationIcon = { BackNavigationIcon(onBack) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.White,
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
            // With an empty list and an error, the list area is left empty and the error text
            // shows below it instead of the placeholder.
            if (messages.isEmpty() && error == null) {
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                    Text(
                        text = stringResource(R.string.no_messages_yet_office),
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
                    // Keys keep each bubble tied to its message across polls. Ids must be unique
                    // in the list, because LazyColumn throws on duplicate keys.
                    items(messages, key = { it.id }) { m ->
                        // Any message not from the customer is drawn as the office's own.
                        ChatMessageBubble(m, mine = !m.isFromCustomer)
                    }
                }
            }

            error?.let {
                Text(
                    text = it,
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                )
            }

            // Send bar.
            ChatSendBar(draft, { draft = it }, sending) {
                val tok = auth.token ?: return@ChatSendBar
                val body = draft.trim()
                if (body.isEmpty()) return@ChatSendBar
                scope.launch {
                    sending = true
                    try {
                        ApiClient.api.sendOfficeOrderMessage(
                            ApiClient.bearer(tok), officeId, orderId,
                            buildJsonObject { put("body", JsonPrimitive(body)) },
                        )
                        // The draft is cleared only after the post succeeds, so a
                        // failed send keeps the text for a retry. Anything typed
                        // during the request is cleared too.
                        draft = ""
                        // Fetching again right away shows the sent message without
                        // waiting for the next poll.
                        val env: MessagesEnvelope = ApiClient.api.officeOrderMessages(
                            ApiClient.bearer(tok), officeId, orderId
                        ).data
                        messages = env.items
                    } catch (e: Exception) {
                        error = e.message
                    }
                    // This runs after both success and failure, so the button is
                    // enabled again.
                    sending = false
                }
            }
        }
    }
}
