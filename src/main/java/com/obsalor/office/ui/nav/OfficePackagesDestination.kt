package com.obsalor.office.ui.nav

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obsalor.office.ui.office.OfficePackagesScreen
import java.net.URLEncoder

/**
 * Office packages destination — resolves the office id and forwards
 * a URL-encoded payment URL to the `pay` route on `onPay`.
 */
internal class OfficePackagesDestination(
    private val profileNav: NavHostController,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Skips drawing when arguments are absent; a missing "id" reads as 0.
        val id = entry.arguments?.getInt("id") ?: return
        OfficePackagesScreen(
            officeId = id,
            onBack = { profileNav.popBackStack() },
            onPay = { url ->
                // Navigation decodes the route once and the destination URL-decodes again, so both layers are encoded.
                val safeUrl = Uri.encode(URLEncoder.encode(url, "UTF-8"))
                profileNav.navigate("pay?url=$safeUrl")
            },
        )
    }
}
