/*
 * Shows the wallet screen in the profile navigation graph, wiring its back action to pop
 * profileNav.
 */
package com.obsalor.office.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obsalor.office.ui.wallet.WalletScreen

class WalletDestination(
    private val profileNav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        WalletScreen(onBack = { profileNav.popBackStack() })
    }
}
