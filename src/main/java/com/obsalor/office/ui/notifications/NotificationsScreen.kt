/*
 * Lists the signed-in user's notifications and lets a tap on an unread one mark it read on the
 * server. A launched effect loads the list for each token into remembered state. Each row's tap
 * launches a coroutine in the screen's scope that calls the API and, only on success, rewrites
 * that item locally as read, so the row restyles without a reload. NotificationRow does the
 * styling and disables taps on rows already read.
 */
package com.obsalor.office.ui.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import com.obsalor.office.data.model.AppNotification
import com.obsalor.office.ui.common.EmptyStateCard
import com.obsalor.office.ui.common.ErrorMessage
import com.obsalor.office.ui.common.ListScreenScaffold
import com.obsalor.office.ui.theme.Brand
import com.obsalor.office.ui.theme.BrandSoft
import kotlinx.coroutines.launch

/** The user's notifications, in the API's order; tapping an unread one marks it read. */
@Composable
fun NotificationsScreen(onBack: () -> Unit, auth: AuthRepository = viewModel()) {
    var list by remember { mutableStateOf<List<AppNotification>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }
    // Starts true so the empty card waits for the first answer. With no token the effect returns
    // before clearing this, so the empty card does not show then.
    var loading by remember { mutableStateOf(true) }
    val scope = rememberCoroutineScope()
    val token = auth.token

    // Keyed on the token, so a new token triggers a fresh load.
    LaunchedEffect(token) {
        val t = token ?: return@LaunchedEffect
        try { list = ApiClient.api.notifications(ApiClient.bearer(t)).data.items; error = null }
        catch (e: Exception) { error = e.message }
        // Set after both success and failure, so a failed first load shows the empty card and the
        // error together.
        loading = false
    }

    ListScreenScaffold(stringResource(R.string.notifications_title), onBack, titleWeight = null) {
        // Shown only once loading is done and the list is empty.
        if (list.isEmpty() && !loading) item { EmptyStateCard(stringResource(R.string.no_notifications_yet)) }
        items(list, key = { it.id }) { n ->
            NotificationRow(n) {
                // Uses the token captured when the screen last composed; without one the tap does
                // nothing.
                val t = token ?: return@NotificationRow
                scope.launch {
                    try {
                        ApiClient.api.markNotificationRead(ApiClient.bearer(t), n.id)
                        // Replaces only the item with the matching id through copy. For example,
                        // marking id 7 in [5, 7, 9] leaves 5 and 9 as they were.
                        list = list.map { if (it.id == n.id) it.copy(isRead = true) else it }
                    } catch (e: Exception) { error = e.message }
                }
            }
        }
        // Load and mark-read failures share this one slot, so the latest failure's message is the
        // one shown.
        error?.let { item { ErrorMessage(it) } }
    }
}

@Composable
private fun NotificationRow(n: AppNotification, onMarkRead: () -> Unit) {
    // Unread rows get the soft brand background, and the clickable is disabled for read rows, so
    // only unread rows respond to taps.
    Row(
        Modifier.fillMaxWidth().background(if (n.isRead) MaterialTheme.colorScheme.surface else BrandSoft, RoundedCornerShape(12.dp))
            .clickable(enabled = !n.isRead, onClick = onMarkRead).padding(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Unread notifications carry a brand dot and a bold title.
        if (!n.isRead) Box(Modifier.padding(top = 6.dp).size(8.dp).background(Brand, CircleShape))
        // The spacer appears only alongside the dot, so the text of read rows starts at the row's
        // padding.
        if (!n.isRead) Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            // Title, body and date are each drawn only when non-null. createdAt is printed as the
            // raw string the API sent.
            n.title?.let { Text(it, fontSize = 14.sp, fontWeight = if (n.isRead) FontWeight.Normal else FontWeight.Bold) }
            n.body?.let { Text(it, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)) }
            n.createdAt?.let { Text(it, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)) }
        }
    }
}
