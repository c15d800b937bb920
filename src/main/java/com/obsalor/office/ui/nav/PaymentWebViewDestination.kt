/*
 * Opens a payment page in a web view from a URL carried URL-encoded in the route, and pops
 * profileNav when the screen invokes its callback.
 */
package com.obsalor.office.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obsalor.office.ui.common.PaymentWebViewScreen
import java.net.URLDecoder

class PaymentWebViewDestination(
    private val profileNav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Without a url argument nothing is rendered.
        val encoded = backStackEntry.arguments?.getString("url") ?: return
        // A malformed percent escape makes URLDecoder.decode throw IllegalArgumentException.
        val url = URLDecoder.decode(encoded, "UTF-8")
        PaymentWebViewScreen(url) { profileNav.popBackStack() }
    }
}
