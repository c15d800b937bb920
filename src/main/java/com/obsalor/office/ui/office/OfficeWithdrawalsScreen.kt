/*
 * Shows one office's withdrawals as a list of cards, fetched once a token exists and fetched again
 * whenever the office id or the token changes. The fetch runs in a LaunchedEffect that writes
 * either the rows or an error message into remembered state. The scaffold then renders an
 * empty-state card only after a successful empty answer, one card per withdrawal, and any error
 * below the list.
 */
package com.obsalor.office.ui.office

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.items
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obsalor.office.R
import com.obsalor.office.data.api.ApiClient
import com.obsalor.office.data.auth.AuthRepository
import com.obsalor.office.data.model.WithdrawalsPayload
import com.obsalor.office.ui.common.EmptyStateCard
import com.obsalor.office.ui.common.ErrorMessage
import com.obsalor.office.ui.common.ListScreenScaffold
import com.obsalor.office.ui.common.formatSar
import com.obsalor.office.ui.theme.Brand

/** سحوبات مكتب. */
@Composable
fun OfficeWithdrawalsScreen(officeId: Int, onBack: () -> Unit, auth: AuthRepository = viewModel()) {
    // Null until the first load answers, so the empty card does not flash while fetching.
    var rows by remember { mutableStateOf<List<WithdrawalsPayload.Withdrawal>?>(null) }
    // Holds the last failure message; a successful load clears it, while a failed one leaves
    // earlier rows in place so both can show together.
    var error by remember { mutableStateOf<String?>(null) }
    val token = auth.token
    // Keyed on officeId and token, so a change to either cancels the running request and starts a
    // new one; with a null token nothing is fetched and the list stays blank.
    LaunchedEffect(officeId, token) {
        val t = token ?: return@LaunchedEffect
        try { rows = ApiClient.api.officeWithdrawals(ApiClient.bearer(t), officeId).data.items; error = null }
        catch (e: Exception) { error = e.message }
    }
    ListScreenScaffold(stringResource(R.string.withdrawals_title), onBack) {
        // isEmpty() == true is false for null, so while loading neither the empty card nor any
        // rows appear.
        if (rows?.isEmpty() == true) item { EmptyStateCard(stringResource(R.string.no_withdrawals_yet)) }
        // Keys must be unique within the list for LazyColumn; keying by id keeps each card's
        // composition attached to its withdrawal when the list changes.
        items(rows.orEmpty(), key = { it.id }) { w ->
            OfficeSurfaceCard {
                val muted = MaterialTheme.colorScheme.onSurface.copy(0.6f)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A missing amount is shown as formatSar(0.0, 0) rather than hidden;
                    // commission and net amount below use the same zero fallback.
                    Text("${stringResource(R.string.amount)}: ${formatSar(w.amount ?: 0.0, 0)}", Modifier.weight(1f),
                        fontWeight = FontWeight.Bold, fontSize = 14.sp)
                    // The status label is drawn only when the server sent one, so the amount text
                    // takes the full width otherwise.
                    w.status?.let { Text(it, fontSize = 11.sp, color = Brand) }
                }
                Text("${stringResource(R.string.commission)}: ${formatSar(w.commission ?: 0.0, 0)}", fontSize = 12.sp, color = muted)
                Text("${stringResource(R.string.net_amount)}: ${formatSar(w.netAmount ?: 0.0, 0)}", fontSize = 12.sp, color = Brand)
                w.createdAt?.let { Text("${stringResource(R.string.created_at)}: $it", fontSize = 11.sp, color = muted) }
            }
        }
        // Appended after the rows, so a stale list and a new error can be visible at once.
        error?.let { item { ErrorMessage(it) } }
    }
}
