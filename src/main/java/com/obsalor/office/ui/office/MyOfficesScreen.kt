/*
 * Lists the offices the signed-in user owns and holds the small building blocks other office
 * screens reuse: a surface card, a full-width brand button, a labelled text field and an
 * owned-office summary card. MyOfficesScreen loads the offices once per token into a nullable
 * list. It then shows a card that opens the analytics dashboard, a register button, the offices
 * and any error. Each office's manage button passes that office's id to onOffice.
 */
package com.obsalor.office.ui.office

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obsalor.office.R
import com.obsalor.office.data.api.ApiClient
import com.obsalor.office.data.auth.AuthRepository
import com.obsalor.office.data.model.OwnedOffice
import com.obsalor.office.ui.common.EmptyStateCard
import com.obsalor.office.ui.common.ErrorMessage
import com.obsalor.office.ui.common.ListScreenScaffold
import com.obsalor.office.ui.theme.Brand
import com.obsalor.office.ui.theme.Danger

/** مكاتبي: مكاتب المستخدم مع الوصول إلى لوحة المالك وتسجيل مكتب جديد. */
@Composable
fun MyOfficesScreen(
    onBack: () -> Unit,
    onOffice: (Int) -> Unit,
    onAnalytics: () -> Unit,
    onRegisterOffice: () -> Unit,
    auth: AuthRepository = viewModel(),
) {
    // Null until the first load answers, so the empty card does not flash while fetching.
    var offices by remember { mutableStateOf<List<OwnedOffice>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    val token = auth.token
    // Keyed on the token. With no token the list stays null, so only the analytics card and
    // register button show.
    LaunchedEffect(token) {
        val t = token ?: return@LaunchedEffect
        // The error is cleared only when a load succeeds; a failure keeps the previous list.
        try { offices = ApiClient.api.myOffices(ApiClient.bearer(t)).data; error = null }
        catch (e: Exception) { error = e.message }
    }
    ListScreenScaffold(stringResource(R.string.my_offices), onBack) {
        item {
            // The whole card is the tap target for onAnalytics.
            OfficeSurfaceCard(onAnalytics) {
                Text(stringResource(R.string.actionable_orders), fontWeight = FontWeight.Bold, fontSize = 14.sp)
                Text(stringResource(R.string.actionable_orders_subtitle), fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurface.copy(0.6f))
            }
        }
        item { OfficeBrandButton(stringResource(R.string.register_new_office), onClick = onRegisterOffice) }
        // The comparison with true is needed because the list is nullable. Null (not yet loaded,
        // or failed) shows no empty card; only an empty answer does.
        if (offices?.isEmpty() == true) item { EmptyStateCard(stringResource(R.string.no_offices_yet)) }
        // orEmpty turns the not-yet-loaded state into zero items. Offices are keyed by id, so ids
        // must be unique.
        items(offices.orEmpty(), key = { it.id }) { o -> OwnedOfficeCard(o) { onOffice(o.id) } }
        error?.let { item { ErrorMessage(it) } }
    }
}

/** An owned office: name, status, city, package, commission and, when rejected, the reason. */
@Composable
internal fun OwnedOfficeCard(o: OwnedOffice, onManage: (() -> Unit)? = null) = OfficeSurfaceCard {
    // Shared muted colour for every secondary line of the card.
    val muted = MaterialTheme.colorScheme.onSurface.copy(0.6f)
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Weight 1 pushes the status label to the row's end, and a missing name shows as empty
        // text.
        Text(o.officeName.orEmpty(), Modifier.weight(1f), fontWeight = FontWeight.Bold, fontSize = 14.sp)
        (o.statusLabel ?: o.status)?.let { Text(it, fontSize = 11.sp, color = Brand) }
    }
    // Shown as the city label, a colon and the city, and only when the API sent a city.
    o.city?.let { Text("${stringResource(R.string.city)}: $it", fontSize = 12.sp, color = muted) }
    o.packageName?.let {
        // With an expiry date the term reads as the until label followed by that date; with none
        // it shows the lifetime label.
        val term = o.packageExpiresAt?.let { d -> "${stringResource(R.string.until)} $d" } ?: stringResource(R.string.lifetime)
        Text("$it · $term", fontSize = 12.sp, color = muted)
    }
    o.effectiveCommissionPercent?.let {
        // removeSuffix drops a trailing ".0", so 10.0 prints as "10%" while 12.5 stays "12.5%".
        Text("${stringResource(R.string.commission)}: ${it.toString().removeSuffix(".0")}%", fontSize = 12.sp, color = muted)
    }
    // The reason appears, in the danger colour, only when the raw status (not the label) equals
    // "rejected".
    if (o.status == "rejected") o.rejectionReason?.let { Text(it, fontSize = 12.sp, color = Danger) }
    // With no onManage, as on the office detail screen, the card shows no manage button.
    onManage?.let { TextButton(onClick = it) { Text(stringResource(R.string.manage), color = Brand) } }
}

/** A rounded surface card; clickable when [onClick] is given. */
@Composable
internal fun OfficeSurfaceCard(onClick: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) {
    // then adds clickable only when onClick is non-null. It comes before the padding, so the tap
    // area includes the padded edge.
    Column(
        Modifier.fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(12.dp),
        content = content,
    )
}

@Composable
internal fun OfficeBrandButton(text: String, enabled: Boolean = true, onClick: () -> Unit) {
    // Fills the width with the brand container colour; callers pass enabled to block repeat taps
    // while a save runs.
    Button(onClick, Modifier.fillMaxWidth(), enabled = enabled,
        colors = ButtonDefaults.buttonColors(containerColor = Brand)) { Text(text) }
}

@Composable
internal fun OfficeFormField(label: String, value: String, keyboard: KeyboardType = KeyboardType.Text, onChange: (String) -> Unit) {
    // keyboard only picks the soft keyboard layout; it does not filter what is typed.
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = keyboard))
}
