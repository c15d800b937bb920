/*
 * Shared pieces for the service screens: the "all" label and search placeholder, the search icon,
 * an empty-results message and a tappable service card. The two strings are composable getters
 * because stringResource needs a composition. The card reports only the service id to its caller.
 * Optional details on the card are left out when absent instead of being shown empty.
 */
package com.obsalor.office.ui.services

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obsalor.office.R
import com.obsalor.office.data.model.Service
import com.obsalor.office.ui.common.formatSar
import com.obsalor.office.ui.theme.Brand

/**
 * Evaluated on every read inside composition, so the text follows the current configuration.
 */
internal val servicesAllLabel: String
    @Composable get() = stringResource(R.string.all)

internal val servicesSearchPlaceholder: String
    @Composable get() = stringResource(R.string.search_service_office_or_city)

/**
 * A plain value, since the icon needs no resources or composition.
 */
internal val servicesSearchIcon: ImageVector = Icons.Filled.Search

@Composable
internal fun EmptyServicesLabel() {
    // Full-width, centred and half-transparent so it reads as a hint rather than content.
    Text(
        stringResource(R.string.no_services_match),
        Modifier.fillMaxWidth().padding(24.dp),
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
        fontSize = 13.sp,
        textAlign = TextAlign.Center,
    )
}

/** A service as a tappable card: name, office, city and price. */
@Composable
fun ServiceCard(service: Service, onOpen: (Int) -> Unit) {
    // clickable comes before padding, so the whole card including its padding is tappable; only
    // service.id reaches onOpen.
    Column(
        Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
            .clickable { onOpen(service.id) }
            .padding(14.dp)
    ) {
        Text(service.name, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        // Omitted when the service has no office or the office has no name.
        service.office?.officeName?.let {
            Text("🏢 $it", Modifier.padding(top = 4.dp), fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
        }
        Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            service.city?.name?.let {
                Text("📍 $it", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
            }
            // The weighted spacer pushes the price to the far end even when no city is shown.
            Spacer(Modifier.weight(1f))
            // A service without a price shows no price text.
            service.price?.let {
                Text(formatSar(it, 0), fontSize = 13.sp, fontWeight = FontWeight.Bold, color = Brand)
            }
        }
    }
}
