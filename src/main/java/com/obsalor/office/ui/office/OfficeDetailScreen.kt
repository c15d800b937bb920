/*
 * Manages one owned office: a summary card, links to its services, orders, packages and
 * withdrawals screens, and a form that edits its profile. The office is found by id in the user's
 * full office list, which a launched effect keyed on the token and a reload counter loads. Saving
 * sends the edited fields and bumps the counter, which reruns the load. The form fields and the
 * save body share a state map keyed by API field name.
 */
package com.obsalor.office.ui.office

import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.Row
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.composables.icons.lucide.ChevronLeft
import com.composables.icons.lucide.Lucide
import com.obsalor.office.R
import com.obsalor.office.data.api.ApiClient
import com.obsalor.office.data.auth.AuthRepository
import com.obsalor.office.data.model.OwnedOffice
import com.obsalor.office.ui.common.ErrorMessage
import com.obsalor.office.ui.common.ListScreenScaffold
import com.obsalor.office.ui.theme.Brand
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// Management entries: label and the route segment after "office/{id}/".
private val officeSections = listOf(R.string.services_title to "services", R.string.orders_title to "orders",
    R.string.packages_upgrade to "packages", R.string.withdrawals_title to "withdrawals")
// Profile fields the owner can edit: API key to label.
private val profileFields = listOf("office_name" to R.string.office_name, "description" to R.string.description_optional,
    "short_address" to R.string.short_address_optional, "maps_url" to R.string.maps_url_optional)

/** إدارة مكتب: أقسامه وتعديل ملفه. */
@Composable
fun OfficeDetailScreen(officeId: Int, navController: NavHostController, auth: AuthRepository = viewModel()) {
    var office by remember { mutableStateOf<OwnedOffice?>(null) }
    // This counter exists only to restart the load effect; its value carries no other meaning.
    var reload by remember { mutableIntStateOf(0) }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Keys the user has not touched stay absent, so only office_name is prefilled and the other
    // fields start blank.
    val edits = remember { mutableStateMapOf<String, String>() }
    val scope = rememberCoroutineScope()
    val token = auth.token
    // Reloads after each save so the new name shows; the name field is prefilled only once.
    LaunchedEffect(token, reload) {
        val t = token ?: return@LaunchedEffect
        try {
            // If no office matches the id, office stays null: the title is empty and there is no
            // summary card, but the sections and the form still show.
            office = ApiClient.api.myOffices(ApiClient.bearer(t)).data.firstOrNull { it.id == officeId }
            if ("office_name" !in edits) office?.officeName?.let { edits["office_name"] = it }
            error = null
        } catch (e: Exception) { error = e.message }
    }

    // The title follows the loaded name, so it changes after a save triggers a reload.
    ListScreenScaffold(office?.officeName.orEmpty(), { navController.popBackStack() }) {
        office?.let { item { OwnedOfficeCard(it) } }
        // For example, for office 3 the orders entry navigates to "office/3/orders".
        items(officeSections) { (label, segment) ->
            OfficeSurfaceCard({ navController.navigate("office/$officeId/$segment") }) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(label), Modifier.weight(1f), fontWeight = FontWeight.SemiBold, fontSize = 14.sp)
                    Icon(Lucide.ChevronLeft, contentDescription = null, tint = Brand)
                }
            }
        }
        item { Text(stringResource(R.string.edit_office_profile), fontWeight = FontWeight.Bold, fontSize = 14.sp) }
        // A missing key displays as empty text; typing writes the key, so that field joins the
        // next save.
        items(profileFields) { (k, label) -> OfficeFormField(stringResource(label), edits[k].orEmpty()) { edits[k] = it } }
        item {
            OfficeBrandButton(stringResource(R.string.save_changes), enabled = !saving) {
                // The token is read fresh at tap time rather than from the value captured at
                // composition.
                val t = auth.token ?: return@OfficeBrandButton
                scope.launch {
                    saving = true; error = null
                    try {
                        val body = buildJsonObject {
                            // Values are trimmed, and blank ones are left out of the body; for
                            // example, "  Main St " is sent as "Main St", while "   " is not sent
                            // at all.
                            profileFields.forEach { (k, _) -> edits[k]?.trim()?.takeIf { it.isNotEmpty() }?.let { put(k, it) } }
                        }
                        ApiClient.api.updateOfficeProfile(ApiClient.bearer(t), officeId, body)
                        // The counter is bumped only after the call returns, so the reload sees
                        // the saved data; a failure skips the reload.
                        reload++
                    } catch (e: Exception) { error = e.message }
                    // Runs after both success and failure, re-enabling the button.
                    saving = false
                }
            }
        }
        error?.let { item { ErrorMessage(it) } }
    }
}
