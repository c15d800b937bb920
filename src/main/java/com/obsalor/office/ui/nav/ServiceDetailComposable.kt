/*
 * Shows a service's details on the tab stack. Ordering leaves the service view, switches the
 * active tab to Orders and requests the new order's route on the orders stack.
 */
package com.obsalor.office.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obsalor.office.ui.services.ServiceDetailScreen

internal class ServiceDetailComposable(
    private val tabNav: NavHostController,
    private val ordersNav: NavHostController,
    private val activeTab: MutableState<Tab>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val id = entry.arguments?.getInt("id") ?: return
        // onOrder first pops the service screen off the tab stack and sets the active tab. Only
        // then does it pass the order route to navigateWhenShown on the orders stack.
        ServiceDetailScreen(
            serviceId = id,
            onBack = { tabNav.popBackStack() },
            onOrder = { orderId ->
                tabNav.popBackStack()
                activeTab.value = Tab.Orders
                ordersNav.navigateWhenShown("order/$orderId")
            },
        )
    }
}
