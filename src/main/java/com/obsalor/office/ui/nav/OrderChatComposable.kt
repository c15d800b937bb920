/*
 * Draws the order chat destination. It reads an integer order id and an optional office name from
 * the back-stack entry and passes them to OrderChatScreen. Back pops the orders navigation stack.
 */
package com.obsalor.office.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obsalor.office.ui.orders.OrderChatScreen
import java.net.URLDecoder

internal class OrderChatComposable(
    private val ordersNav: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Nothing is drawn when the entry carries no arguments bundle.
        val id = entry.arguments?.getInt("id") ?: return

        // Navigation removed one of the two encoding layers added by OrderDetailComposable, so one
        // URLDecoder pass remains. A blank result, such as the empty string sent without a name,
        // becomes null.
        val officeName = entry.arguments
            ?.getString("office")
            ?.let { URLDecoder.decode(it, "UTF-8") }
            ?.ifBlank { null }

        OrderChatScreen(
            orderId = id,
            officeName = officeName,
            onBack = { ordersNav.popBackStack() },
        )
    }
}
