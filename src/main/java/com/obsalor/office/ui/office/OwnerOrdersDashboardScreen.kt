/*
 * Shows one list of the actionable orders from all of the owner's approved, activated offices. One
 * effect, keyed on the auth token, loads the offices, then fetches each office's orders in
 * parallel and stores them as rows tagged with the office id and name. The filter and sort states
 * are applied in memory by derived state, so chip taps never trigger a network call. The chips
 * step through their options with nextOrAll, and tapping an order calls onOpenChat with its id,
 * office id and a subject line.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Domain
import androidx.compose.material.icons.filled.Sort
import androidx.compose.material3.Icon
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obsalor.office.R
import com.obsalor.office.data.api.ApiClient
import com.obsalor.office.data.auth.AuthRepository
import com.obsalor.office.data.model.OwnedOffice
import com.obsalor.office.ui.common.BackNavigationIcon
import com.obsalor.office.ui.common.ErrorMessage
import com.obsalor.office.ui.common.formatSar
import com.obsalor.office.ui.theme.Brand
import com.obsalor.office.ui.theme.Danger
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/** Active (not done) order statuses. */
private val ACTIONABLE = setOf(
    "new", "awaiting_payment", "pending_payment", "unpaid", "paid", "in_progress", "processing",
)

/**
 * Aggregates the orders of every approved, activated office into one list, with
 * office / service-type filter chips plus a deadline sort toggle. Tapping a row
 * opens that order's chat.
 */
@Composable
fun OwnerOrdersDashboardScreen(
    onBack: () -> Unit,
    onOpenChat: (orderId: Int, officeId: Int, subject: String) -> Unit,
    auth: AuthRepository = viewModel(),
) {
    // Holds only offices that passed the approved-and-activated check; the office chip cycles
    // through these ids in this order.
    var offices by remember { mutableStateOf<List<OwnedOffice>>(emptyList()) }
    // Holds every loaded row before filtering; the category options and the visible list are both
    // derived from it.
    var rows by remember { mutableStateOf<List<OfficeOrderRow>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }
    // Starts true so the empty placeholder stays hidden until the first load attempt finishes.
    var loading by remember { mutableStateOf(true) }
    // Null means all offices; otherwise it holds the id of the selected office.
    var officeFilter by remember { mutableStateOf<Int?>(null) }
    // Null means all service types; otherwise it must equal a row's serviceName exactly to match.
    var categoryFilter by remember { mutableStateOf<String?>(null) }
    // True sorts by expected completion date ascending; false sorts by order id descending.
    var sortByDeadline by remember { mutableStateOf(true) }

    val token = auth.token
    // Keying on the token restarts the whole load whenever the token changes, replacing offices
    // and rows.
    LaunchedEffect(token) {
        // With no token the effect returns before loading is cleared, so loading stays true and
        // neither rows nor the placeholder appear.
        val t = auth.token ?: return@LaunchedEffect
        val bearer = ApiClient.bearer(t)
        try {
            // An office with a null isActivated is dropped along with unapproved ones, because the
            // check requires exactly true.
            val list = ApiClient.api.myOffices(bearer).data
                .filter { it.status == "approved" && it.isActivated == true }
            // Offices are assigned before orders load, so if an order request fails the chips
            // already show the new offices while rows keep their previous value.
            offices = list
            // Fan out one request per office in parallel, then flatten to rows.
            rows = coroutineScope {
                // Each async call gets a single office, so there is one request per office.
                // coroutineScope waits for all of them, and the first failure cancels the rest and
                // reaches the catch below. awaitAll keeps office order, so flatten groups rows by
                // office.
                list.map { o -> async { loadOrderRows(listOf(o), bearer) } }.awaitAll().flatten()
            }
            // The error is cleared only after every request succeeds.
            error = null
        } catch (e: Exception) { error = e.message }
        // Runs after both success and failure, which lets the placeholder or the error show.
        loading = false
    }

    // Service-type options, derived from the loaded orders.
    val categories by remember(rows) {
        // Null names are dropped, duplicates merged, and the result sorted as strings; for example
        // Visa, null, Audit, Visa gives Audit, Visa. This sorted order is the cycling order of the
        // category chip.
        derivedStateOf { rows.mapNotNull { it.order.serviceName }.distinct().sorted() }
    }
    // The remember keys rebuild the derived state whenever the rows or any filter changes.
    val visible by remember(rows, officeFilter, categoryFilter, sortByDeadline) {
        derivedStateOf {
            rows.filter { row ->
                (officeFilter == null || row.officeId == officeFilter) &&
                    (categoryFilter == null || row.order.serviceName == categoryFilter)
            }.let {
                // In sortedBy, a null key counts as smaller than any value, so orders with no
                // expected completion date come first.
                if (sortByDeadline) it.sortedBy { r -> r.order.expectedCompletionDate }
                else it.sortedByDescending { r -> r.order.id }
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { ScreenTitle() },
                navigationIcon = { BackNavigationIcon(onBack) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
            )
        },
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(padding),
        ) {
            // --- Filter chip row (office / service / deadline sort) ---
            LazyRow(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each tap picks the next office, and after the last one all offices again. Its label
                // shows the selected office's name, or the all-offices text when nothing matches.
                item {
                    // Example with office ids 4 and 9: null gives 4, 4 gives 9, and 9 gives null,
                    // meaning all offices. A selected id that is no longer in the list yields
                    // index -1, so the next tap starts again at the first office.
                    FilterChip(
                        text = "🏢 ${officeLabel(offices, officeFilter)}",
                        icon = Icons.Filled.Domain,
                        active = officeFilter != null,
                    ) { officeFilter = nextOrAll(offices.map { it.id }, officeFilter) }
                }
                // Each tap picks the next service type alphabetically, and after the last one all
                // types again. With no types, a tap changes nothing.
                item {
                    FilterChip(
                        text = "🧾 ${categoryFilter ?: stringResource(R.string.all_categories)}",
                        icon = Icons.Filled.Category,
                        active = categoryFilter != null,
                    ) { categoryFilter = nextOrAll(categories, categoryFilter) }
                }
                item {
                    // This chip is always drawn as active because both sort modes are real
                    // choices. Each tap only flips the mode.
                    FilterChip(
                        text = "📅 " +
                            if (sortByDeadline) stringResource(R.string.closest_deadline)
                            else stringResource(R.string.newest_first),
                        icon = Icons.Filled.Sort,
                        active = true,
                    ) { sortByDeadline = !sortByDeadline }
                }
            }
            LazyColumn(
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The placeholder is shown only once loading is false, so an empty list during the
                // first fetch renders nothing.
                if (visible.isEmpty() && !loading) {
                    item { EmptyOrdersPlaceholder() }
                }
                // The key combines the office id and the order id, so equal order ids from
                // different offices stay distinct. A lazy list needs its keys to be unique.
                items(visible, key = { "${it.officeId}-${it.order.id}" }) { row ->
                    OwnerOrderRow(row) {
                        // The chat subject is the order number when present, otherwise a hash sign
                        // followed by the id, matching the card's title.
                        onOpenChat(row.order.id, row.officeId, row.order.number ?: "#${row.order.id}")
                    }
                }
                // The error appears below the rows, so rows from an earlier successful load stay
                // visible above it.
                error?.let { item { ErrorMessage(it) } }
            }
        }
    }
}

/** A filter pill used in the dashboard header; tapping it invokes [onClick]. */
@Composable
private fun FilterChip(text: String, icon: ImageVector, active: Boolean, onClick: () -> Unit) {
    // The active state switches both the background and the content colours, so the icon and text
    // stay readable on Brand.
    val bg = if (active) Brand else MaterialTheme.colorScheme.surface
    Row(
        modifier = Modifier.background(bg, RoundedCornerShape(20.dp))
            .clickable(onClick = onClick).padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The content description is null because the chip's text already carries its meaning.
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(14.dp),
            tint = if (active) Color.White else Brand)
        Spacer(Modifier.width(6.dp))
        Text(text = text, color = if (active) Color.White else MaterialTheme.colorScheme.onSurface,
            fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

/** One order card: number and total, service, office and deadline (red when overdue). */
@Composable
private fun OwnerOrderRow(r: OfficeOrderRow, onClick: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
            .clickable { onClick() }
            .padding(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the number take the remaining width, which pushes the total to the
            // end of the row.
            Text(
                text = r.order.number ?: "#${r.order.id}",
                modifier = Modifier.weight(1f),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
            // The total is shown only when effectiveTotal is non-null, so the row keeps just the
            // number otherwise.
            r.order.effectiveTotal?.let {
                Text(text = formatSar(it, 0), color = Brand, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
        r.order.serviceName?.let {
            Text(text = it, modifier = Modifier.padding(top = 4.dp), fontSize = 12.sp)
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = "🏢 ${r.officeName}", color = Brand, fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold)
            // The weighted spacer pushes the deadline to the right edge, whatever the length of
            // the office name.
            Spacer(Modifier.weight(1f))
            r.order.expectedCompletionDate?.let {
                Text(
                    text = "📅 $it",
                    color = if (r.order.isOverdue == true) Danger
                    else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    fontSize = 10.sp,
                )
            }
        }
    }
}

/** The option after [current] in [options] (the first when [current] is null), or null after the last. */
private fun <T> nextOrAll(options: List<T>, current: T?): T? = options.getOrNull(options.indexOf(current) + 1)

/** Name of the selected office, or the all-offices label when none matches. */
@Composable
private fun officeLabel(offices: List<OwnedOffice>, selectedId: Int?): String =
    offices.firstOrNull { it.id == selectedId }?.officeName
        ?: stringResource(R.string.all_offices)

/** Fetches each office's orders and keeps the actionable ones, tagged with the office. */
private suspend fun loadOrderRows(offices: List<OwnedOffice>, bearer: String): List<OfficeOrderRow> =
    offices.flatMap { o ->
        ApiClient.api.officeOrders(bearer, o.id).data.items
            .filter { it.status in ACTIONABLE }
            .map { OfficeOrderRow(it, o.id, o.officeName ?: "") }
    }
