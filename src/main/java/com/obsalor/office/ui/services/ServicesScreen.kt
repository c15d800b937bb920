/*
 * Shows a browsable list of services with a row of category chips and a text search box. Picking a
 * chip stores the category id, and that change makes the screen fetch the services again from the
 * API. The search text never reaches the API; it only filters the services already loaded. Tapping
 * a service card passes its id to onOpenService.
 */
package com.obsalor.office.ui.services

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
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
import com.obsalor.office.data.api.ApiClient
import com.obsalor.office.data.model.Category
import com.obsalor.office.data.model.Service
import com.obsalor.office.ui.common.ErrorMessage
import com.obsalor.office.ui.theme.Brand

@Composable
fun ServicesScreen(onOpenService: (Int) -> Unit = {}) {
    var categories by remember { mutableStateOf<List<Category>>(emptyList()) }
    var services by remember { mutableStateOf<List<Service>>(emptyList()) }
    var selectedCategoryId by remember { mutableStateOf<Int?>(null) }
    var searchQuery by remember { mutableStateOf("") }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        // Category loading failures are ignored; the chip row just stays empty.
        try {
            categories = ApiClient.api.categories().data
        } catch (e: Exception) {
        }
    }

    // Keyed on selectedCategoryId, so the fetch runs again on every chip change, and Compose
    // cancels any fetch still running; a null id (the all chip) is passed to services as it is.
    LaunchedEffect(selectedCategoryId) {
        try {
            services = ApiClient.api.services(selectedCategoryId).data.items
            // The error is cleared only after a successful fetch; on failure the previous services
            // list stays on screen under the error.
            errorMessage = null
        } catch (e: Exception) {
            // If the exception has no message this stays null, so no error item is shown.
            errorMessage = e.message
        }
    }

    // This is recomputed only when services or searchQuery change. For example, "  Lab " becomes
    // "lab" and keeps any service whose name, description, category, city or office name contains
    // "lab" in any case.
    val filteredServices = remember(services, searchQuery) {
        val query = searchQuery.trim().lowercase()
        // listOfNotNull drops the missing optional fields, so a service without a city or office
        // is matched on its other fields.
        if (query.isEmpty()) services else services.filter { service ->
            listOfNotNull(
                service.name,
                service.description,
                service.category?.name,
                service.city?.name,
                service.office?.officeName
            ).any { it.lowercase().contains(query) }
        }
    }

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        LazyRow(
            Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The leading chip counts as selected exactly when no category id is chosen.
            item {
                CategoryChipButton(
                    text = servicesAllLabel,
                    selected = selectedCategoryId == null,
                    onClick = { selectedCategoryId = null }
                )
            }
            // The category id is used as the item key, and Compose requires keys in one lazy list
            // to be unique, so a repeated category id would fail here.
            items(categories, key = { it.id }) { category ->
                CategoryChipButton(
                    text = category.name,
                    selected = selectedCategoryId == category.id,
                    onClick = { selectedCategoryId = category.id }
                )
            }
        }

        OutlinedTextField(
            value = searchQuery,
            onValueChange = { searchQuery = it },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
            placeholder = { Text(servicesSearchPlaceholder) },
            leadingIcon = { Icon(imageVector = servicesSearchIcon, contentDescription = null) },
            keyboardOptions = KeyboardOptions.Default,
            singleLine = true
        )

        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // This one label covers both cases, no services loaded and no service matching the
            // search.
            if (filteredServices.isEmpty()) {
                item { EmptyServicesLabel() }
            } else {
                items(filteredServices, key = { it.id }) { service ->
                    ServiceCard(service = service, onOpen = onOpenService)
                }
            }
            // The error item is added after the list or empty label, so it appears at the bottom.
            errorMessage?.let { item { ErrorMessage(it) } }
        }
    }
}

@Composable
private fun CategoryChipButton(text: String, selected: Boolean, onClick: () -> Unit) {
    val background = if (selected) Brand else MaterialTheme.colorScheme.surface
    Row(
        modifier = Modifier
            .background(background, RoundedCornerShape(20.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val contentColor = if (selected) Color.White else MaterialTheme.colorScheme.onSurface
        Text(
            text = text,
            color = contentColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
