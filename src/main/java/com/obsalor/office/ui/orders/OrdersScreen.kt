/*
 * Loads the signed-in customer's orders from the API and shows them as a scrollable list of
 * tappable cards. OrdersScreen keeps three remembered values (orders, error, loading), which an
 * effect keyed on the token fills from one customerOrders call. The layout then shows loading
 * text, an empty card or the list. OrderRow draws each card and passes the status chip to
 * StatusBadge, and a tap hands the order id out through onOpenOrder.
 */
package com.obsalor.office.ui.orders

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.obsalor.office.data.model.Order
import com.obsalor.office.ui.common.EmptyStateCard
import com.obsalor.office.ui.common.formatSar
import com.obsalor.office.ui.theme.Brand
import com.obsalor.office.ui.theme.Danger
import com.obsalor.office.ui.theme.InfoBlue
import com.obsalor.office.ui.theme.Warning

/**
 * The customer's own orders, with an Arabic status badge.
 */
@Composable
fun OrdersScreen(
    onOpenOrder: (Int) -> Unit = {},
    auth: AuthRepository = viewModel(),
) {
    // The token is read straight from AuthRepository, and as the LaunchedEffect key a new value
    // cancels and restarts the load.
    val token = auth.token
    var orders by remember { mutableStateOf<List<Order>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }
    // Starts true, so the first frame shows the loading text rather than the empty card before the
    // request finishes.
    var loading by remember { mutableStateOf(true) }

    // Keyed on the token so the list reloads whenever it changes. With no token, the list is
    // cleared, loading ends and the empty state shows.
    LaunchedEffect(token) {
        if (token == null) {
            orders = emptyList()
            loading = false
            return@LaunchedEffect
        }
        try {
            // The bearer header is built from the token, and only the envelope's data.items list
            // is kept.
            val envelope = ApiClient.api.customerOrders(ApiClient.bearer(token))
            orders = envelope.data.items
            error = null
        } catch (e: Exception) {
            // On failure the previously loaded orders stay in place, and if the exception has no
            // message, error becomes null and no text is shown.
            error = e.message
        }
        // Reached after both success and failure, so the screen leaves the loading state either
        // way.
        loading = false
    }

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Text(
            stringResource(R.string.my_orders),
            Modifier.padding(20.dp),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
        // Branch order matters: loading wins over everything, and the error text appears only
        // under a non-empty list, so a failed first load shows the empty card.
        when {
            loading -> Text(
                stringResource(R.string.loading),
                Modifier.padding(20.dp),
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                fontSize = 13.sp,
            )

            orders.isEmpty() -> EmptyStateCard(
                stringResource(R.string.no_orders_yet)
            )
            else -> LazyColumn(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Keying by id keeps each row's identity across reloads; LazyColumn throws if two
                // orders share an id.
                items(orders, key = { it.id }) { order ->
                    OrderRow(order, onClick = { onOpenOrder(order.id) })
                }
                error?.let {
                    item { Text(text = it) }
                }
            }
        }
    }
}

@Composable
private fun OrderRow(order: Order, onClick: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
            .clickable { onClick() }
            .padding(14.dp)
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // A null number falls back to the id, so id 42 reads "#42". The weight lets the title
            // take the spare width and pushes the badge to the end.
            Text(
                text = order.number ?: "#${order.id}",
                modifier = Modifier.weight(1f),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
            StatusBadge(order.status)
        }
        order.serviceName?.let {
            Text(it, Modifier.padding(top = 6.dp), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
        // Both a missing office and a blank office name are skipped, so no line with just the icon
        // appears.
        order.office?.officeName?.takeIf { it.isNotBlank() }?.let {
            Text(
                "🏢 $it",
                Modifier.padding(top = 2.dp),
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
            )
        }
        Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The creation time is shown as the raw string from the model, with no date formatting
            // here.
            order.createdAt?.let {
                Text(it, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
            }
            // The weighted spacer keeps the total at the trailing edge even when the date is
            // missing.
            Spacer(Modifier.weight(1f))
            // The total is drawn only when effectiveTotal is non-null, in the brand color.
            order.effectiveTotal?.let {
                Text(
                    formatSar(it, 0),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    color = Brand,
                )
            }
        }
    }
}

/** Arabic status label + color for a raw order status. */
@Composable
private fun StatusBadge(status: String?) {
    // The status is lowercased before matching, so "PAID" and "paid" get the same badge, and
    // spelling variants share one label. An unknown status keeps its original casing, and null
    // shows a dash, both in gray.
    val (label, color) = when (status?.lowercase()) {
        "in_progress", "processing" -> "قيد التنفيذ" to InfoBlue
        "done", "completed" -> "مكتمل" to Brand
        "paid" -> "مدفوع" to Brand
        "new" -> "جديد" to Warning
        "pending_payment", "awaiting_payment", "unpaid" -> "بانتظار السداد" to Warning
        "cancelled", "canceled" -> "ملغى" to Danger
        "refunded" -> "مسترد" to Danger
        else -> (status ?: "—") to Color.Gray
    }
    // The chip background is the same color at 14% alpha in a pill shape, with the label drawn in
    // the full color.
    Text(
        text = label,
        modifier = Modifier
            .background(color.copy(alpha = 0.14f), RoundedCornerShape(20.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = color,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
    )
}
