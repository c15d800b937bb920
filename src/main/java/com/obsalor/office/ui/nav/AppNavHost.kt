/*
 * Builds the app's navigation graph and starts at home or login depending on the auth repository's
 * signed-in flag. It sends the user back to login whenever that flag becomes false. The auth
 * screens share one repository and get callbacks that move between login, register,
 * forgot-password and home.
 */
package com.obsalor.office.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.obsalor.office.data.auth.AuthRepository
import com.obsalor.office.ui.auth.ForgotPasswordScreen
import com.obsalor.office.ui.auth.LoginScreen
import com.obsalor.office.ui.auth.RegisterScreen

@Composable
fun AppNavHost(
    auth: AuthRepository = viewModel(),
    nav: NavHostController = rememberNavController()
) {
    val start = if (auth.isAuthenticated) "home" else "login"
    // Keyed on the flag, so the effect reruns each time the flag changes; popUpTo(0) inclusive
    // clears the back stack before login opens.
    LaunchedEffect(auth.isAuthenticated) {
        if (!auth.isAuthenticated) {
            nav.navigate("login") { popUpTo(0) { inclusive = true } }
        }
    }

    NavHost(navController = nav, startDestination = start) {

        composable("login") {
            // On success, login is popped off the stack, so Back from home does not reopen it.
            LoginScreen(
                onLoginSuccess = { nav.navigate("home") { popUpTo("login") { inclusive = true } } },
                onGoRegister = { nav.navigate("register") },
                onForgotPassword = { nav.navigate("forgot-password") },
                auth = auth
            )
        }
        composable("register") {
            // Popping up to login inclusive removes both register and login beneath it.
            RegisterScreen(
                onRegisterSuccess = { nav.navigate("home") { popUpTo("login") { inclusive = true } } },
                onBackToLogin = { nav.popBackStack() },
                auth = auth
            )
        }
        composable("forgot-password") {
            ForgotPasswordScreen(
                onBackToLogin = { nav.popBackStack() },
                auth = auth
            )
        }
        // Home gets no auth callbacks, so going back to login relies on the effect above.
        composable("home") {
            MainTabScaffold()
        }
    }
}
