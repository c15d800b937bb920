/*
 * Collects a new office application (six required text fields, a city, three optional text fields
 * and three document files) and submits it as one multipart request. Typed text goes into a state
 * map keyed by API field name, and picked files go into a second map keyed by form-data part name.
 * One shared picker launcher writes into whichever key `picking` holds. Cities are fetched once on
 * entry for the dropdown. On submit the code checks that every document is attached, builds the
 * text parts, reads the files on the IO dispatcher through filePart, calls applyForOffice and pops
 * back on success; any exception becomes the error line.
 */
package com.obsalor.office.ui.office

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.obsalor.office.R
import com.obsalor.office.data.api.ApiClient
import com.obsalor.office.data.auth.AuthRepository
import com.obsalor.office.data.model.City
import com.obsalor.office.ui.common.ErrorMessage
import com.obsalor.office.ui.common.ListScreenScaffold
import com.obsalor.office.ui.theme.Brand
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

// Text parts (API key to label): the required ones are always sent, the optional ones only when filled.
private val requiredFields = listOf("office_name" to R.string.office_name, "owner_name" to R.string.owner_name,
    "owner_id_number" to R.string.owner_id_number, "cr_number" to R.string.cr_number,
    "unified_number" to R.string.unified_number, "iban" to R.string.iban_field)
/**
 * Each pair is API key to label resource; these keys are dropped from the request when their
 * trimmed value is empty.
 */
private val optionalFields = listOf("short_address" to R.string.short_address_optional,
    "maps_url" to R.string.maps_url_optional, "description" to R.string.description_optional)
// File parts in the order applyForOffice takes them.
private val documents = listOf("commercial_register" to R.string.commercial_register,
    "owner_id" to R.string.owner_id_file, "iban_file" to R.string.iban_file)

/** طلب تسجيل مكتب جديد مع مستنداته. */
@Composable
fun RegisterOfficeScreen(navController: NavHostController, auth: AuthRepository = viewModel()) {
    // Text values keyed by API field name; a key never typed into reads as an empty string through
    // orEmpty().
    val values = remember { mutableStateMapOf<String, String>() }
    // Picked files keyed by document part name; a key being present is what counts as that
    // document being attached.
    val files = remember { mutableStateMapOf<String, Uri>() }
    val selectedCity = remember { mutableStateOf<City?>(null) }
    val cityDropdownExpanded = remember { mutableStateOf(false) }
    val cities = remember { mutableStateOf<List<City>>(emptyList()) }
    // Saveable, so the name of the document being picked survives the activity being recreated
    // while the picker is open, and the result callback still knows which key to fill.
    var picking by rememberSaveable { mutableStateOf("") }
    var submitting by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // One launcher serves the three pickers; [picking] names the document being attached.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) files[picking] = uri
    }
    // Keyed on Unit, so it runs once per entry into composition; a failure leaves the city list
    // empty, shows the message and is not retried.
    LaunchedEffect(Unit) {
        try { cities.value = ApiClient.api.cities().data } catch (e: Exception) { error = e.message }
    }

    ListScreenScaffold(stringResource(R.string.register_new_office), { navController.popBackStack() }) {
        // Each field both reads and writes values[k], so the map is the only store of the typed
        // text.
        items(requiredFields) { (k, label) -> OfficeFormField(stringResource(label), values[k].orEmpty()) { values[k] = it } }
        item {
            ExposedDropdownMenuBox(expanded = cityDropdownExpanded.value, onExpandedChange = { cityDropdownExpanded.value = it }) {
                // The three MutableState objects are passed themselves, not their values, so
                // selectedCity.value read at submit time is whatever this content left there.
                CityDropdownBoxContent(selectedCity, cityDropdownExpanded, cities)
            }
        }
        items(optionalFields) { (k, label) -> OfficeFormField(stringResource(label), values[k].orEmpty()) { values[k] = it } }
        item { Text(stringResource(R.string.attach_documents), fontWeight = FontWeight.Bold, fontSize = 14.sp) }
        // Documents are listed in the same order as the file parameters of applyForOffice, and
        // that order matters when submitting.
        items(documents) { (k, label) ->
            OfficeSurfaceCard({ picking = k; picker.launch("*/*") }) {
                Text(stringResource(label), fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                // An attached card shows the Uri's last path segment in the brand colour; an empty
                // card shows the tap prompt in a muted colour.
                Text(files[k]?.lastPathSegment ?: stringResource(R.string.tap_to_attach), fontSize = 12.sp,
                    color = if (k in files) Brand else MaterialTheme.colorScheme.onSurface.copy(0.6f))
            }
        }
        item {
            OfficeBrandButton(stringResource(R.string.submit_application), enabled = !submitting) {
                // Without a token the tap does nothing and no error is shown.
                val t = auth.token ?: return@OfficeBrandButton
                // applyForOffice cannot be called without all three file parts.
                if (documents.any { it.first !in files }) { error = "يرجى إرفاق جميع المستندات"; return@OfficeBrandButton }
                scope.launch {
                    submitting = true; error = null
                    try {
                        // Wraps a string as a text/plain request body for the form map.
                        val text = { s: String -> s.toRequestBody("text/plain".toMediaType()) }
                        val parts = HashMap<String, RequestBody>()
                        // Required keys are always sent, trimmed, so a field never typed into goes
                        // out as an empty string.
                        requiredFields.forEach { (k, _) -> parts[k] = text(values[k].orEmpty().trim()) }
                        // For example, a description of "  " trims to "" and is left out of the
                        // request entirely.
                        optionalFields.forEach { (k, _) -> values[k]?.trim()?.takeIf { it.isNotEmpty() }?.let { parts[k] = text(it) } }
                        // city_id is added only when a city was chosen; nothing here requires one.
                        selectedCity.value?.let { parts["city_id"] = text(it.id.toString()) }
                        // The destructuring relies on documents keeping the order
                        // commercial_register, owner_id, iban_file; getValue throws for a missing
                        // key, and the check above has confirmed each key was present at tap time.
                        val (cr, ownerId, iban) = withContext(Dispatchers.IO) {
                            documents.map { (k, _) -> filePart(context, k, files.getValue(k)) }
                        }
                        // Only a successful call reaches popBackStack; an exception skips it and
                        // keeps the form as filled.
                        ApiClient.api.applyForOffice(ApiClient.bearer(t), parts, cr, ownerId, iban)
                        navController.popBackStack()
                    } catch (e: Exception) { error = e.message }
                    submitting = false
                }
            }
        }
        error?.let { item { ErrorMessage(it) } }
    }
}

/** Reads the picked file into a form-data part named [name]. */
private fun filePart(context: Context, name: String, uri: Uri): MultipartBody.Part {
    // The whole file is read into memory before the request is built, so its size is bounded by
    // available heap.
    val resolver = context.contentResolver
    // When openInputStream returns null, error() throws IllegalStateException, which the submit
    // handler turns into the error line.
    val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: error("تعذّر قراءة الملف")
    // When the resolver cannot tell the type, the part is sent as generic binary.
    val mime = resolver.getType(uri) ?: "application/octet-stream"
    // The filename sent is the Uri's last path segment, or the part name when there is none.
    return MultipartBody.Part.createFormData(name, uri.lastPathSegment ?: name, bytes.toRequestBody(mime.toMediaType()))
}
