package com.obsalor.office.ui.office

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obsalor.office.R
import com.obsalor.office.data.auth.AuthRepository
import com.obsalor.office.data.model.MessagesEnvelope
import com.obsalor.office.data.model.OrderMessage
import com.obsalor.office.data.api.ApiClient
import com.obsalor.office.ui.common.ChatMessages
import com.obsalor.office.ui.common.ChatScaffold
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

    ChatScaffold(stringResource(R.string.chat_with_customer_office), customerName, onBack) {
        // Any message not from the customer is drawn as the office's own.
        ChatMessages(messages, error, stringResource(R.string.no_messages_yet_office)) { !it.isFromCustomer }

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
            val tok = auth.token ?: return@ChatSendBar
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
