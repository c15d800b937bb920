package com.obsalor.office.ui.orders

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obsalor.office.R
import com.obsalor.office.data.api.ApiClient
import com.obsalor.office.data.auth.AuthRepository
import com.obsalor.office.data.model.OrderMessage
import com.obsalor.office.ui.common.ChatMessages
import com.obsalor.office.ui.common.ChatScaffold
import com.obsalor.office.ui.common.ChatSendBar
import com.obsalor.office.ui.common.ErrorMessage
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * The customer's chat with the office of an order; polls every ~8 seconds like the office side.
 */
@Composable
fun OrderChatScreen(
    orderId: Int,
    officeName: String?,
    onBack: () -> Unit,
    auth: AuthRepository = viewModel(),
) {
    var messages by remember { mutableStateOf<List<OrderMessage>>(emptyList()) }
    var draft by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val token = auth.token

    LaunchedEffect(orderId, token) {
        val tok = token ?: return@LaunchedEffect
        while (isActive) {
            try {
                messages = ApiClient.api.orderMessages(ApiClient.bearer(tok), orderId).data.items
                error = null
            } catch (e: Exception) {
                // As in the office chat, a failed poll shows an error only while nothing has loaded.
                if (messages.isEmpty()) error = e.message
            }
            delay(8_000)
        }
    }

    ChatScaffold(stringResource(R.string.chat_with_office), officeName, onBack) {
        ChatMessages(messages, error, stringResource(R.string.no_messages_yet_customer)) { it.isFromCustomer }

        error?.let { ErrorMessage(it) }

        ChatSendBar(draft, { draft = it }, sending) { body ->
            val tok = auth.token ?: return@ChatSendBar
            scope.launch {
                sending = true
                try {
                    ApiClient.api.sendOrderMessage(ApiClient.bearer(tok), orderId,
                        buildJsonObject { put("body", JsonPrimitive(body)) })
                    // Cleared only after a successful post; the list is fetched again at once.
                    draft = ""
                    messages = ApiClient.api.orderMessages(ApiClient.bearer(tok), orderId).data.items
                } catch (e: Exception) {
                    error = e.message
                }
                sending = false
            }
        }
    }
}
