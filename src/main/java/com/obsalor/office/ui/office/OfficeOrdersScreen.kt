/*
 * Shows the orders of one office as a scrollable list of cards, fetched with the signed-in user's
 * bearer token. The screen keeps three pieces of remembered state: orders, loading and error. A
 * launched effect fills that state and reruns whenever the office id or token changes. Tapping a
 * card passes the order id and a title to onOpenChat.
 */
package com.obsalor.office.ui.office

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
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.composables.icons.lucide.ChevronRight
import com.composables.icons.lucide.Lucide
import com.obsalor.office.data.api.ApiClient
import com.obsalor.office.data.auth.AuthRepository
import com.obsalor.office.data.model.Order
import com.obsalor.office.ui.common.formatSar
import com.obsalor.office.ui.theme.Brand
import kotlinx.coroutines.CancellationException

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OfficeOrdersScreen(
    officeId: Int,
    onBack: () -> Unit,
    onOpenChat: (Int, String) -> Unit,
    auth: AuthRepository = viewModel(),
) {
    // Starts empty with loading true, so the empty-state hint stays hidden until a first fetch has
    // finished.
    var orders by remember { mutableStateOf<List<Order>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on officeId and auth.token, so a change to either cancels the running fetch and starts
    // a new one. With no token it returns without fetching and leaves all three states unchanged.
    LaunchedEffect(officeId, auth.token) {
        val token = auth.token ?: return@LaunchedEffect
        try {
            val resp = ApiClient.api.officeOrders(ApiClient.bearer(token), officeId)
            // Replaces the whole list with the response items, and a successful load clears any
            // earlier error message.
            orders = resp.data.items
            error = null
        } catch (e: Exception) {
            // A cancelled load (the office or token changed) is no error; the next run takes over.
            if (e is CancellationException) throw e
            // Earlier orders are kept, so the list stays visible with the error below it. A null
            // message leaves error null, and then no error row is shown.
            error = e.message
        }
        // Reached after both success and failure. A cancelled run rethrows above this line, so it
        // never clears loading.
        loading = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("طلباتي للدفعة", fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Lucide.ChevronRight, contentDescription = "رجوع") }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
            )
        },
    ) { inner ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(inner),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Only after a finished load that produced no items, so the hint never flashes during
            // the first fetch.
            if (orders.isEmpty() && !loading) {
                item {
                    Text(
                        "لا توجد طلباتك لهذه الدفعة — طلبت جماعياً وانضمت حصتها؟",
                        fontSize = 14.sp,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    )
                }
            }
            // Keying by order id keeps each row's identity across reloads, and ids must be unique
            // within the list, as lazy list keys must be. The chat title uses the order number, or
            // falls back to "#" plus the id, so id 42 with no number gives "#42".
            items(orders, key = { it.id }) { o ->
                OfficeOrderCard(o) { onOpenChat(o.id, "طلب ${o.number ?: "#${o.id}"}") }
            }
            // Added after the items, so a failure message appears at the bottom of the list.
            error?.let {
                item { Text(it, color = Color(0xFFDC2626), fontSize = 12.sp) }
            }
        }
    }
}

/**
 * Renders one order as a rounded card and calls onClick when it is tapped; every line except the
 * title is optional.
 */
@Composable
private fun OfficeOrderCard(o: Order, onClick: () -> Unit) {
    // clickable comes before padding, so the padded edge of the card also responds to taps.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight pushes the total to the right edge of the row.
            Text(
                o.number ?: "#${o.id}",
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            // The total is only drawn when effectiveTotal is non-null.
            o.effectiveTotal?.let {
                Text(formatSar(it, 0), fontSize = 13.sp, fontWeight = FontWeight.Bold, color = Brand)
            }
        }
        o.serviceName?.let {
            Text(it, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp))
        }
        Row(modifier = Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // Falls back from statusLabel to the raw status, then to a dash when both are null.
            Text(o.statusLabel ?: (o.status ?: "—"), fontSize = 10.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f))
            Spacer(Modifier.weight(1f))
            // createdAt is shown exactly as received, with no parsing or formatting.
            o.createdAt?.let { Text(it, fontSize = 10.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)) }
        }
    }
}
