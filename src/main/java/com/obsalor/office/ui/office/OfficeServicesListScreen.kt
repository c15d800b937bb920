/*
 * Fetches one office's services with the signed-in user's token and shows them as cards in a
 * scrolling list, under a top bar with back navigation and a create-service action. The screen
 * keeps three remembered values: the list, the last error message and a loading flag. A keyed
 * effect fills them, and the list reads them on each recomposition. A private row composable draws
 * each service and hides any optional field that is absent.
 */
package com.obsalor.office.ui.office

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.obsalor.office.data.api.ApiClient
import com.obsalor.office.data.auth.AuthRepository
import com.obsalor.office.data.model.Service
import com.obsalor.office.ui.common.BackNavigationIcon
import com.obsalor.office.ui.common.ErrorMessage
import com.obsalor.office.ui.common.formatSar
import com.obsalor.office.ui.theme.Brand

/** قائمة خدمات مكتب. */
@Composable
fun OfficeServicesListScreen(
    officeId: Int,
    onBack: () -> Unit,
    onCreateService: () -> Unit,
    auth: AuthRepository = viewModel(),
) {
    var services by remember { mutableStateOf<List<Service>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }
    // Loading starts true so the empty hint does not flash before the first request finishes.
    var loading by remember { mutableStateOf(true) }
    val token = auth.token
    // The effect restarts whenever officeId or the token read at composition changes. Inside, it
    // re-reads auth.token and exits without touching state when that is null, which leaves loading
    // true.
    LaunchedEffect(officeId, token) {
        val t = auth.token ?: return@LaunchedEffect
        // A successful call replaces the list and clears any earlier error. A thrown exception
        // keeps the previous list and stores only its message, so a null message shows no error
        // row.
        try { services = ApiClient.api.officeServices(ApiClient.bearer(t), officeId).data.items; error = null }
        catch (e: Exception) { error = e.message }
        // This runs after both outcomes, so the first load is marked done whether it succeeded or
        // failed.
        loading = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("خدمات المكتب") },
                navigationIcon = { BackNavigationIcon(onBack) },
                actions = { CreateServiceAction(onCreateService) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                ),
            )
        },
    ) { pad ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
                .padding(pad),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The hint needs both an empty list and a finished load. After a failed first request
            // it appears together with the error row.
            if (services.isEmpty() && !loading) {
                item { EmptyHint(Icons.Filled.Layers, "لا توجد خدمات بعد", "أضف خدمة أولى باستخدام زر «إضافة خدمة» أعلى الشاشة.", true) }
            }
            // Service ids are the item keys, so they must be unique within the list or LazyColumn
            // rejects them.
            items(services, key = { it.id }) { s -> OfficeServiceRow(s) }
            error?.let { item { ErrorMessage(it) } }
        }
    }
}

@Composable
private fun OfficeServiceRow(s: Service) {
    Column(
        Modifier.fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
            .padding(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 gives the name all leftover width, which pushes the price to the row's end.
            Text(s.name, modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold, fontSize = 14.sp)
            s.price?.let { Text(formatSar(it, 0), color = Brand, fontWeight = FontWeight.Bold, fontSize = 13.sp) }
        }
        // Null or blank descriptions are skipped, and longer ones are cut to two lines.
        s.description?.takeIf { it.isNotBlank() }?.let {
            Text(it, fontSize = 12.sp, maxLines = 2, modifier = Modifier.padding(top = 4.dp),
                color = MaterialTheme.colorScheme.onSurface.copy(0.6f))
        }
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 8.dp)) {
            s.category?.name?.let { Text("📁 $it", fontSize = 11.sp, color = Brand) }
            // The spacer is placed even when the category is missing, so the duration then starts
            // 8 dp in.
            Spacer(Modifier.width(8.dp))
            s.durationDays?.let { Text("⏱️ $it يوم", fontSize = 11.sp, color = Brand) }
        }
    }
}
