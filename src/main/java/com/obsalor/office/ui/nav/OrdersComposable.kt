/*
 * Shows the order list. Picking an order pushes its "order/{id}" route onto the orders navigation
 * stack, which OrderDetailComposable serves.
 */
package com.obsalor.office.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obsalor.office.ui.orders.OrdersScreen

internal class OrdersComposable(
    private val ordersNav: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        OrdersScreen(onOpenOrder = { id -> ordersNav.navigate("order/$id") })
    }
}
