package com.obsalor.office.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obsalor.office.ui.office.OfficeWithdrawalsScreen

/**
 * Office withdrawals destination — resolves the office id and hands it
 * plus a pop-back callback to the screen.
 */
internal class OfficeWithdrawalsDestination(
    private val profileNav: NavHostController,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Without arguments nothing is shown; a bundle lacking "id" still passes 0 as the office
        // id.
        val id = entry.arguments?.getInt("id") ?: return
        OfficeWithdrawalsScreen(
            officeId = id,
            onBack = { profileNav.popBackStack() },
        )
    }
}
