/*
 * Shows one customer order with its details, its payments, a chat button and, while the order is
 * still payable, a pay button. The order is fetched in an effect keyed on id, token and a reload
 * counter. Paying posts an empty JSON body to payOrder, then either hands the returned payment URL
 * to onPay or increments the counter so the effect fetches the order again. Errors from either
 * call go to a single error line at the bottom. The loading text shows only while there is neither
 * an order nor an error.
 */
package com.obsalor.office.ui.orders

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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
import com.obsalor.office.data.model.Order
import com.obsalor.office.ui.common.ErrorMessage
import com.obsalor.office.ui.common.InfoRow
import com.obsalor.office.ui.common.ListScreenScaffold
import com.obsalor.office.ui.common.formatSar
import com.obsalor.office.ui.theme.Brand
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/** One order of the customer: its details, payments, chat and payment. */
@Composable
fun OrderDetailScreen(
    orderId: Int,
    onBack: () -> Unit,
    onChat: (Int, String?) -> Unit,
    onPay: (String) -> Unit,
    auth: AuthRepository = viewModel(),
) {
    // Null until the first successful load; a later failed reload keeps the previous order on
    // screen.
    var order by remember { mutableStateOf<Order?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // True while the payment request runs, which disables the pay button.
    var paying by remember { mutableStateOf(false) }
    // Bumped to load the order again after a payment that needs no payment page.
    var reload by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val token = auth.token

    // For example, reload going from 0 to 1 restarts this effect and fetches the order again with
    // the same id and token.
    LaunchedEffect(orderId, token, reload) {
        val t = token ?: return@LaunchedEffect
        // Clearing error on success also removes a payment error once the order reloads.
        try { order = ApiClient.api.customerOrder(ApiClient.bearer(t), orderId).data; error = null }
        catch (e: Exception) { error = e.message }
    }

    // Until the order arrives, or if it has no number, the title falls back to a form such as
    // "#42".
    ListScreenScaffold(order?.number ?: "#$orderId", onBack, titleWeight = null) {
        val o = order
        // With an error and no order, only the error line is shown, not the loading text.
        if (o == null && error == null) item {
            Text(stringResource(R.string.loading), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f), fontSize = 13.sp)
        }
        if (o != null) {
            item {
                val none = stringResource(R.string.not_specified)
                Column(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp)).padding(14.dp)) {
                    // The id-based fallback mirrors the title's format.
                    InfoRow("رقم الطلب", o.number ?: "#${o.id}")
                    // The human-readable label is preferred, then the raw status, then the
                    // not-specified text.
                    InfoRow("الحالة", o.statusLabel ?: o.status ?: none)
                    InfoRow(stringResource(R.string.service_name), o.serviceName ?: o.service?.name ?: none)
                    InfoRow(stringResource(R.string.office_name), o.office?.officeName ?: none)
                    InfoRow(stringResource(R.string.amount), o.effectiveTotal?.let { formatSar(it, 0) } ?: none)
                    InfoRow(stringResource(R.string.created_at), o.createdAt ?: none)
                    InfoRow(stringResource(R.string.expected_completion), o.expectedCompletionDate ?: none)
                    InfoRow(stringResource(R.string.paid_at), o.paidAt ?: none)
                    // Blank notes count as missing and show the not-specified text.
                    InfoRow(stringResource(R.string.notes), o.notes?.takeIf { it.isNotBlank() } ?: none)
                }
            }
            // The whole payments section, heading included, is skipped when the list is null or
            // empty.
            if (!o.payments.isNullOrEmpty()) {
                item { Text(stringResource(R.string.payments), fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 4.dp)) }
                // Payment ids must be unique within the list, since they are the LazyColumn keys.
                items(o.payments, key = { it.id }) { p ->
                    Column(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp)).padding(12.dp)) {
                        // A payment without an amount shows a dash instead of the not-specified
                        // text used above.
                        InfoRow(stringResource(R.string.amount), p.amount?.let { formatSar(it, 0) } ?: "—")
                        p.status?.let { InfoRow("الحالة", it) }
                        p.paidAt?.let { InfoRow(stringResource(R.string.paid_at), it) }
                    }
                }
            }
            item {
                // The office name may be null; it is passed through as is.
                OutlinedButton(onClick = { onChat(o.id, o.office?.officeName) }, modifier = Modifier.fillMaxWidth().height(46.dp)) {
                    Text(stringResource(R.string.chat_with_office), color = Brand, fontWeight = FontWeight.Bold)
                }
            }
            // Payable while unpaid and new or awaiting payment.
            if (o.paidAt == null && o.status?.lowercase() in setOf("new", "pending_payment", "awaiting_payment", "unpaid")) item {
                Button(
                    onClick = {
                        val t = auth.token ?: return@Button
                        paying = true
                        scope.launch {
                            try {
                                // The request body is an empty JSON object.
                                val session = ApiClient.api.payOrder(ApiClient.bearer(t), o.id, JsonObject(emptyMap())).data
                                // Without a payment page (e.g. paid from the wallet) the order is loaded again.
                                val url = session.paymentUrl
                                // Incrementing reload re-runs the LaunchedEffect above, which
                                // picks up the new state.
                                if (url != null) onPay(url) else reload++
                            } catch (e: Exception) {
                                error = e.message
                            }
                            // Reset after both outcomes, so the button becomes enabled again even
                            // after an error.
                            paying = false
                        }
                    },
                    enabled = !paying,
                    modifier = Modifier.fillMaxWidth().height(46.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Brand, contentColor = Color.White),
                ) { Text(stringResource(R.string.pay_now), fontWeight = FontWeight.Bold) }
            }
        }
        // Shared by load and payment failures; the most recent one wins.
        error?.let { item { ErrorMessage(it) } }
    }
}
