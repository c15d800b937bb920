package com.obsalor.office.ui.nav

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obsalor.office.ui.office.OfficeOrdersScreen
import java.net.URLEncoder

/**
 * Office orders destination — resolves the office id and navigates
 * to the chat of an order, passing the URL-encoded customer name.
 */
internal class OfficeOrdersDestination(
    private val profileNav: NavHostController,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Nothing is drawn without arguments; getInt gives 0, never null, for a missing "id".
        val id = entry.arguments?.getInt("id") ?: return
        OfficeOrdersScreen(
            officeId = id,
            onBack = { profileNav.popBackStack() },
            onOpenChat = { orderId, customerName ->
                // Navigation decodes the route once and the destination URL-decodes again, so both layers are encoded.
                val safeName = Uri.encode(URLEncoder.encode(customerName, "UTF-8"))
                profileNav.navigate("office-chat/$id/$orderId?customer=$safeName")
            },
        )
    }
}
