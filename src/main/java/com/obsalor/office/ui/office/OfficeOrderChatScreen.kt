package com.obsalor.office.ui.office

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obsalor.office.R
import com.obsalor.office.data.auth.AuthRepository
import com.obsalor.office.data.api.ApiClient
import com.obsalor.office.ui.common.OrderChat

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
    OrderChat(
        title = stringResource(R.string.chat_with_customer_office),
        subtitle = customerName,
        emptyText = stringResource(R.string.no_messages_yet_office),
        onBack = onBack,
        token = auth.token,
        key = officeId to orderId,
        // Any message not from the customer is drawn as the office's own.
        mine = { !it.isFromCustomer },
        load = { ApiClient.api.officeOrderMessages(it, officeId, orderId).data.items },
        send = { bearer, body -> ApiClient.api.sendOfficeOrderMessage(bearer, officeId, orderId, body) },
    )
}
