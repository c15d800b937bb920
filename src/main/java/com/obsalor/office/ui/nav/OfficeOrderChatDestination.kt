/*
 * Reads the office id, the order id and an optional customer name from the navigation arguments,
 * then opens the chat for that order and pops profileNav on back.
 */
package com.obsalor.office.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obsalor.office.ui.office.OfficeOrderChatScreen
import java.net.URLDecoder

class OfficeOrderChatDestination(
    private val profileNav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Draws nothing only when the entry has no arguments bundle, since Bundle.getInt gives 0
        // for an absent key.
        val officeId = backStackEntry.arguments?.getInt("officeId") ?: return
        val orderId = backStackEntry.arguments?.getInt("orderId") ?: return
        // The value arrives already decoded once by navigation and is URL-decoded here, so
        // "Ana+Li" becomes "Ana Li". A blank result, such as from a lone "+", becomes null.
        val customerName =
            backStackEntry.arguments
                ?.getString("customer")
                ?.let { URLDecoder.decode(it, "UTF-8") }
                ?.takeIf { it.isNotBlank() }
        OfficeOrderChatScreen(
            officeId = officeId,
            orderId = orderId,
            customerName = customerName,
            onBack = { profileNav.popBackStack() },
        )
    }
}
