/*
 * Loads a payment page in PaymentWebViewScreen from the url route argument. Back pops the orders
 * stack.
 */
package com.obsalor.office.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obsalor.office.ui.common.PaymentWebViewScreen
import java.net.URLDecoder

internal class PaymentWebViewComposable(
    private val ordersNav: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // When the url argument is missing, nothing is drawn. URLDecoder then removes the encoding
        // layer left after navigation's own decoding.
        val encoded = entry.arguments?.getString("url") ?: return
        val url = URLDecoder.decode(encoded, "UTF-8")
        PaymentWebViewScreen(url = url, onBack = { ordersNav.popBackStack() })
    }
}
