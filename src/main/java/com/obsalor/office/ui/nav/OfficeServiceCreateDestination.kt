package com.obsalor.office.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obsalor.office.ui.office.OfficeServiceCreateScreen

/**
 * Office service creation destination — resolves the office id and
 * hands it plus pop-back callbacks to the screen.
 */
internal class OfficeServiceCreateDestination(
    private val profileNav: NavHostController,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Elvis only fires when the entry carries no arguments; then nothing is drawn. A present
        // bundle without "id" yields 0 from getInt.
        val id = entry.arguments?.getInt("id") ?: return
        OfficeServiceCreateScreen(
            officeId = id,
            onBack = { profileNav.popBackStack() },
            onDone = { profileNav.popBackStack() },
        )
    }
}
