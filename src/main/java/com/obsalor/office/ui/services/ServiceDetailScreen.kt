/*
 * Shows one catalogue service and lets the signed-in user order it with optional notes. The
 * service is loaded in an effect keyed only on serviceId and without a token, so it shows for
 * signed-out users too; the order button is disabled when there is no token. Tapping builds a JSON
 * body from service_id and the trimmed notes, calls createOrder and passes the new order's id to
 * onOrder. Failures become the error line, and busy returns to false either way, swapping the
 * spinner back for the label.
 */
package com.obsalor.office.ui.services

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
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
import com.obsalor.office.data.model.Service
import com.obsalor.office.ui.common.ErrorMessage
import com.obsalor.office.ui.common.InfoRow
import com.obsalor.office.ui.common.ListScreenScaffold
import com.obsalor.office.ui.common.formatSar
import com.obsalor.office.ui.theme.Brand
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/** One catalogue service, with a form to order it. */
@Composable
fun ServiceDetailScreen(
    serviceId: Int,
    onBack: () -> Unit,
    onOrder: (orderId: Int) -> Unit,
    auth: AuthRepository = viewModel(),
) {
    // Null until the first successful load.
    var service by remember { mutableStateOf<Service?>(null) }
    // Kept exactly as typed; trimming happens only when the request is built.
    var notes by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // Drives both the button's enabled state and its spinner.
    var busy by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Keyed only on serviceId, so signing in later does not fetch the service again.
    LaunchedEffect(serviceId) {
        // Success clears any earlier error, including one left by a failed order.
        try { service = ApiClient.api.service(serviceId).data; error = null }
        catch (e: Exception) { error = e.message }
    }

    ListScreenScaffold("تفاصيل الخدمة", onBack, titleWeight = null) {
        val s = service
        // The loading text shows only while there is neither a service nor an error.
        if (s == null && error == null) item {
            Text(stringResource(R.string.loading), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f), fontSize = 13.sp)
        }
        if (s != null) {
            item {
                val none = stringResource(R.string.not_specified)
                Column(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp)).padding(14.dp)) {
                    Text(s.name, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 6.dp))
                    InfoRow(stringResource(R.string.office_name), s.office?.officeName ?: none)
                    InfoRow(stringResource(R.string.city), s.city?.name ?: none)
                    InfoRow(stringResource(R.string.category), s.category?.name ?: none)
                    InfoRow(stringResource(R.string.price), s.price?.let { formatSar(it, 0) } ?: none)
                    // For example, durationDays = 5 shows "5 " followed by the day_s string.
                    InfoRow(stringResource(R.string.duration_days), s.durationDays?.let { "$it " + stringResource(R.string.day_s) } ?: none)
                    // A blank description is treated as absent.
                    s.description?.takeIf { it.isNotBlank() }?.let {
                        Text(stringResource(R.string.description), fontWeight = FontWeight.Bold, fontSize = 13.sp, modifier = Modifier.padding(top = 8.dp))
                        Text(it, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.75f))
                    }
                }
            }
            item {
                // minLines = 3 reserves three lines of height even when empty.
                OutlinedTextField(notes, { notes = it }, Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.order_notes_optional)) }, minLines = 3)
            }
            item {
                Button(
                    onClick = {
                        val t = auth.token ?: return@Button
                        busy = true
                        scope.launch {
                            try {
                                // Blank notes are left out of the request.
                                val body = buildJsonObject {
                                    // s was captured when it was non-null in this composition, so
                                    // the id is the service that was shown.
                                    put("service_id", JsonPrimitive(s.id))
                                    // For example, "  urgent " is sent as "urgent".
                                    if (notes.isNotBlank()) put("notes", JsonPrimitive(notes.trim()))
                                }
                                val order = ApiClient.api.createOrder(ApiClient.bearer(t), body).data
                                // Only the new order's id is passed on, not the order itself.
                                onOrder(order.id)
                            } catch (e: Exception) {
                                error = e.message
                            }
                            // Runs after onOrder on success as well as after an error.
                            busy = false
                        }
                    },
                    enabled = !busy && auth.token != null,
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Brand, contentColor = Color.White),
                ) {
                    // The spinner replaces the label for as long as the request runs.
                    if (busy) CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                    else Text(stringResource(R.string.request_this_service), fontWeight = FontWeight.Bold)
                }
            }
        }
        // Shared by load and order failures; shown below the form.
        error?.let { item { ErrorMessage(it) } }
    }
}
