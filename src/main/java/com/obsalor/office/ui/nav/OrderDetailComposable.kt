/*
 * Shows one order's details and turns its chat and payment callbacks into routes on the orders
 * navigation stack. Query values are encoded twice to match the single URLDecoder pass done by the
 * chat and payment destinations.
 */
package com.obsalor.office.ui.nav

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obsalor.office.ui.orders.OrderDetailScreen
import java.net.URLEncoder

internal class OrderDetailComposable(
    private val ordersNav: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Nothing is drawn without an arguments bundle.
        val id = entry.arguments?.getInt("id") ?: return
        // The payment URL gets the same two-layer encoding as the office name, so characters such
        // as ? and & stay inside the url argument.
        OrderDetailScreen(
            orderId = id,
            onBack = { ordersNav.popBackStack() },
            onChat = { orderId, officeName ->
                // Navigation decodes the route once and the destination URL-decodes again, so both layers are encoded.
                val encoded = officeName?.let { Uri.encode(URLEncoder.encode(it, "UTF-8")) } ?: ""
                ordersNav.navigate("chat/$orderId?office=$encoded")
            },
            onPay = { url ->
                val safe = Uri.encode(URLEncoder.encode(url, "UTF-8"))
                ordersNav.navigate("pay?url=$safe")
            },
        )
    }
}
