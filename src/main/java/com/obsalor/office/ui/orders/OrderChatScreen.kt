/*
 * Connects the shared OrderChat component to one order from the customer's side. Messages load and
 * send through the order-message endpoints, and a message counts as the user's own when the server
 * marks it as from the customer.
 */
package com.obsalor.office.ui.orders

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obsalor.office.R
import com.obsalor.office.data.api.ApiClient
import com.obsalor.office.data.auth.AuthRepository
import com.obsalor.office.ui.common.OrderChat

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
    // Both lambdas close over orderId; load passes its single argument as the first API parameter,
    // the same position where send passes the bearer.
    OrderChat(
        title = stringResource(R.string.chat_with_office),
        subtitle = officeName,
        emptyText = stringResource(R.string.no_messages_yet_customer),
        onBack = onBack,
        token = auth.token,
        key = orderId,
        mine = { it.isFromCustomer },
        load = { ApiClient.api.orderMessages(it, orderId).data.items },
        send = { bearer, body -> ApiClient.api.sendOrderMessage(bearer, orderId, body) },
    )
}
