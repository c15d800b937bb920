/*
 * Collects a new service's fields for one office and posts them to the API. Categories load once
 * to fill a dropdown. The text fields hold raw strings that are trimmed and parsed only when the
 * add button builds the JSON body, and optional or unparsable values are left out. On success
 * onDone hands control back to the caller; a failure shows below the form and re-enables the
 * button.
 */
package com.obsalor.office.ui.office

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obsalor.office.R
import com.obsalor.office.data.api.ApiClient
import com.obsalor.office.data.auth.AuthRepository
import com.obsalor.office.data.model.Category
import com.obsalor.office.ui.common.ErrorMessage
import com.obsalor.office.ui.common.ListScreenScaffold
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** إضافة خدمة جديدة لمكتب. */
@Composable
fun OfficeServiceCreateScreen(officeId: Int, onBack: () -> Unit, onDone: () -> Unit, auth: AuthRepository = viewModel()) {
    var name by remember { mutableStateOf("") }
    var categories by remember { mutableStateOf<List<Category>>(emptyList()) }
    // Null until the user picks a category; while null, category_id is left out of the body.
    var category by remember { mutableStateOf<Category?>(null) }
    var categoryOpen by remember { mutableStateOf(false) }
    var price by remember { mutableStateOf("") }
    var days by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var requirements by remember { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    LaunchedEffect(Unit) {
        // A failure leaves the dropdown empty and shows the error, which the next save attempt
        // clears.
        try { categories = ApiClient.api.categories().data } catch (e: Exception) { error = e.message }
    }

    ListScreenScaffold(stringResource(R.string.new_service), onBack) {
        item { OfficeFormField(stringResource(R.string.service_name), name) { name = it } }
        item {
            ExposedDropdownMenuBox(expanded = categoryOpen, onExpandedChange = { categoryOpen = it }) {
                // Read-only with a no-op change handler, so only menu picks set the text, which
                // shows the chosen category's name.
                OutlinedTextField(category?.name.orEmpty(), {}, readOnly = true,
                    modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable),
                    label = { Text(stringResource(R.string.category)) },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = categoryOpen) })
                ExposedDropdownMenu(expanded = categoryOpen, onDismissRequest = { categoryOpen = false }) {
                    // A pick sets the category and closes the menu in one step.
                    categories.forEach { c -> DropdownMenuItem(text = { Text(c.name) }, onClick = { category = c; categoryOpen = false }) }
                }
            }
        }
        // The decimal keyboard only shapes input; the text is parsed at save time.
        item { OfficeFormField(stringResource(R.string.price), price, KeyboardType.Decimal) { price = it } }
        // Parsed as a whole number at save time.
        item { OfficeFormField(stringResource(R.string.duration_days), days, KeyboardType.Number) { days = it } }
        item { OfficeFormField(stringResource(R.string.description_optional), description) { description = it } }
        item { OfficeFormField(stringResource(R.string.requirements_optional), requirements) { requirements = it } }
        item {
            OfficeBrandButton(stringResource(R.string.add_service), enabled = !saving) {
                val t = auth.token ?: return@OfficeBrandButton
                scope.launch {
                    saving = true; error = null
                    try {
                        val body = buildJsonObject {
                            // The name is sent on every save, trimmed, even when it is empty.
                            put("name", name.trim())
                            category?.let { put("category_id", it.id) }
                            // An unparsable price is dropped silently: "12.5" sends 12.5, but
                            // "12,5" sends no price.
                            price.trim().toDoubleOrNull()?.let { put("price", it) }
                            // "7" sends 7, but "7.5" is not an Int and is left out.
                            days.trim().toIntOrNull()?.let { put("duration_days", it) }
                            // The optional text fields are sent only when non-blank after
                            // trimming.
                            description.trim().takeIf { it.isNotEmpty() }?.let { put("description", it) }
                            requirements.trim().takeIf { it.isNotEmpty() }?.let { put("requirements", it) }
                        }
                        ApiClient.api.createOfficeService(ApiClient.bearer(t), officeId, body)
                        // Called inside the coroutine once the create call has returned, before
                        // saving is reset.
                        onDone()
                    } catch (e: Exception) { error = e.message }
                    // Reached on both paths, so the button is usable again after a failure.
                    saving = false
                }
            }
        }
        // A single slot serves both the category load and the save, so it shows whichever failed
        // last.
        error?.let { item { ErrorMessage(it) } }
    }
}
