/*
 * Shows the home screen: a gradient header with a notifications button, a horizontal row of
 * category chips, and a vertical list of service cards that each open their service route. One
 * launched effect fetches categories and then services when the screen first composes. It writes
 * into three remembered states that the lazy list reads, so the list recomposes as each load
 * lands. SectionTitle gives the two section labels a shared heading style.
 */
package com.obsalor.office.ui.home

import androidx.compose.foundation.background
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.obsalor.office.R
import com.obsalor.office.data.api.ApiClient
import com.obsalor.office.data.model.Category
import com.obsalor.office.data.model.Service
import com.obsalor.office.ui.common.ErrorMessage
import com.obsalor.office.ui.services.ServiceCard
import com.obsalor.office.ui.theme.Brand
import com.obsalor.office.ui.theme.BrandDark

/** Home: a brand hero, the catalogue's categories and the latest services. */
@Composable
fun HomeScreen(navController: NavHostController, onOpenNotifications: () -> Unit) {
    // Starts empty, so the chip row has no items until the categories call returns.
    var categories by remember { mutableStateOf<List<Category>>(emptyList()) }
    var services by remember { mutableStateOf<List<Service>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so it runs once each time the screen enters composition. The two calls run
    // one after the other, and services are fetched only after the categories call has returned or
    // failed.
    LaunchedEffect(Unit) {
        // A failed category load only leaves the row empty; a failed service load shows its error.
        try { categories = ApiClient.api.categories().data } catch (e: Exception) { }
        // The error is cleared only on success. It holds the exception's message, and when that
        // message is null no error item is shown.
        try { services = ApiClient.api.services().data.items; error = null } catch (e: Exception) { error = e.message }
    }

    // The bottom content padding keeps the last card off the screen edge, and items are spaced 10
    // dp apart.
    LazyColumn(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            // Only the bottom corners of the gradient are rounded, so the hero sits flush with the
            // top of the screen.
            Row(
                Modifier.fillMaxWidth()
                    .background(Brush.linearGradient(listOf(Brand, BrandDark)), RoundedCornerShape(bottomStart = 24.dp, bottomEnd = 24.dp))
                    .padding(20.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Weight 1 lets the title column take all the width the icon button leaves.
                Column(Modifier.weight(1f)) {
                    Text(stringResource(R.string.home_hero_title), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
                    Text(stringResource(R.string.home_hero_subtitle), color = Color.White.copy(alpha = 0.85f), fontSize = 13.sp,
                        modifier = Modifier.padding(top = 6.dp))
                }
                // The screen does not open notifications itself; the caller decides where the tap
                // leads.
                IconButton(onClick = onOpenNotifications) {
                    Icon(Icons.Filled.Notifications, stringResource(R.string.notifications_title), tint = Color.White)
                }
            }
        }
        item { SectionTitle(stringResource(R.string.browse_by_category)) }
        item {
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Chips are keyed by category id, so each id must be unique or the lazy row fails
                // on a repeated key.
                items(categories, key = { it.id }) {
                    Text(it.name, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.background(MaterialTheme.colorScheme.surface, RoundedCornerShape(20.dp))
                            .padding(horizontal = 14.dp, vertical = 8.dp))
                }
            }
        }
        item { SectionTitle(stringResource(R.string.latest_services)) }
        // Each card opens the route "service/{id}"; for example, id 42 navigates to "service/42".
        // Services are keyed by id, like the chips.
        items(services, key = { it.id }) { s ->
            Column(Modifier.padding(horizontal = 16.dp)) { ServiceCard(service = s, onOpen = { id -> navController.navigate("service/$id") }) }
        }
        // The error item comes after the service items, so it shows below any cards already
        // loaded.
        error?.let { item { Column(Modifier.padding(horizontal = 16.dp)) { ErrorMessage(it) } } }
    }
}

/**
 * Bold 16 sp heading with the same 16 dp horizontal inset the cards use, so headings line up with
 * the content.
 */
@Composable
private fun SectionTitle(text: String) =
    Text(text, Modifier.padding(horizontal = 16.dp, vertical = 4.dp), fontWeight = FontWeight.Bold, fontSize = 16.sp)
