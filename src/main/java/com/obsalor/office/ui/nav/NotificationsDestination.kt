/*
 * Shows the notifications screen within the profile navigation graph. Its back callback pops
 * profileNav, returning to whatever entry lay beneath it on that stack.
 */
package com.obsalor.office.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obsalor.office.ui.notifications.NotificationsScreen

class NotificationsDestination(
    private val profileNav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        NotificationsScreen(onBack = { profileNav.popBackStack() })
    }
}
