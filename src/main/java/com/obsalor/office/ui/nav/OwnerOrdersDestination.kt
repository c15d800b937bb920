/*
 * Shows the owner's order dashboard. When a chat is requested, it pushes the office-chat route
 * that OfficeOrderChatDestination parses, with the customer name as a query parameter.
 */
package com.obsalor.office.ui.nav

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obsalor.office.ui.office.OwnerOrdersDashboardScreen
import java.net.URLEncoder

class OwnerOrdersDestination(
    private val profileNav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        OwnerOrdersDashboardScreen(
            onBack = { profileNav.popBackStack() },
            onOpenChat = { orderId, officeId, customerName ->
                // Navigation decodes the route once and the destination URL-decodes again, so both layers are encoded.
                val name = Uri.encode(URLEncoder.encode(customerName, "UTF-8"))
                profileNav.navigate("office-chat/$officeId/$orderId?customer=$name")
            },
        )
    }
}
