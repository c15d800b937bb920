package com.obsalor.office.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obsalor.office.ui.profile.ProfileScreen

/**
 * Profile destination. Shows the profile screen and offers navigation
 * into the wallet, "my offices" and notifications pages.
 */
internal class ProfileDestination(
    private val profileNav: NavHostController,
) {

    /**
     * Route strings here must match the routes registered on profileNav exactly, since navigate
     * throws when no destination matches the given route.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ProfileScreen(
            onNavigateToWallet = { profileNav.navigate("wallet") },
            onNavigateToMyOffices = { profileNav.navigate("my-offices") },
            onNavigateToNotifications = { profileNav.navigate("notifications") },
        )
    }
}
