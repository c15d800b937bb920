/*
 * Renders the offices list inside the profile navigation graph. Each of its four callbacks maps to
 * one move on profileNav: popping back, or pushing the office, owner-dashboard or register-office
 * route.
 */
package com.obsalor.office.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obsalor.office.ui.office.MyOfficesScreen

class MyOfficesDestination(
    private val profileNav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        MyOfficesScreen(
            onBack = { profileNav.popBackStack() },
            onOffice = { id -> profileNav.navigate("office/$id") },
            onAnalytics = { profileNav.navigate("owner-dashboard") },
            onRegisterOffice = { profileNav.navigate("register-office") },
        )
    }
}
