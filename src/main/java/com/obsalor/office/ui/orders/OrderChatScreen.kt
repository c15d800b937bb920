package com.obsalor.office.ui.orders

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
import com.obsalor.office.data.api.ApiClient
import com.obsalor.office.data.auth.AuthRepository
import com.obsalor.office.data.model.OrderMessage
import com.obsalor.office.ui.common.BackNavigationIcon
import com.obsalor.office.ui.common.ChatMessageBubble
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
    val listState = rememberLazyListState()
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

    val listSize by remember { derivedStateOf { messages.size } }
    LaunchedEffect(listSize) {
        if (listSize > 0) listState.animateScrollToItem(listSize - 1)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(stringResource(R.string.chat_with_office), fontWeight = FontWeight.SemiBold)
                        officeName?.let {
                            Text(it, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
                        }
                    }
                },
                navigationIcon = { BackNavigationIcon(onBack) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White),
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(padding),
        ) {
            if (messages.isEmpty() && error == null) {
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                    Text(
                        text = stringResource(R.string.no_messages_yet_customer),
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
                    items(messages, key = { it.id }) { m -> ChatMessageBubble(m, mine = m.isFromCustomer) }
                }
            }

            error?.let { ErrorMessage(it) }

            ChatSendBar(draft, { draft = it }, sending) {
                val tok = auth.token ?: return@ChatSendBar
                val body = draft.trim()
                if (body.isEmpty()) return@ChatSendBar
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
}
