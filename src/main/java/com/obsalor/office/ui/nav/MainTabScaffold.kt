package com.obsalor.office.ui.nav

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.obsalor.office.ui.notifications.NotificationBubbleOverlay

/**
 * Hosts the four tab back stacks and the notification overlay. Only the selected tab's NavHost is
 * composed, so other tabs' screens leave composition while hidden.
 */
@Composable
fun MainTabScaffold() {
    val state = remember { mutableStateOf(Tab.Home) }
    // Controllers are remembered outside the `when` so a tab switch reuses the same controller
    // instead of creating a new one.
    val homeNav = rememberNavController()
    val servicesNav = rememberNavController()
    val ordersNav = rememberNavController()
    val profileNav = rememberNavController()
    Box {
        Scaffold(bottomBar = {
            NavigationBar(containerColor = Color.White) {
                // Receives the state holder itself, so the bar both reads and changes the selected
                // tab.
                mainTabBarItems(activeTab = state)
            }
        }) { padding ->
            Box(modifier = Modifier.padding(padding)) {
                // Each branch pairs a NavHost with its own controller. Routes navigated on a
                // controller must be declared in that controller's host.
                when (state.value) {
                    // Every int argument falls back to 0 when the bundle lacks it, so screens
                    // should treat id 0 as absent.
                    Tab.Home -> NavHost(navController = homeNav, startDestination = "home") {
                        composable("home") {
                            // Notifications live in the Profile stack, so this handler selects
                            // that tab and navigates profileNav, not homeNav.
                            HomeScreen(
                                navController = homeNav,
                                onOpenNotifications = {
                                    state.value = Tab.Profile
                                    profileNav.navigate("notifications")
                                }
                            )
                        }
                        // The same route is also registered in the Services host. Each copy pops
                        // back within its own tab, but both send a placed order to the Orders
                        // stack.
                        composable(
                            "service/{id}",
                            arguments = listOf(navArgument("id") { type = NavType.IntType })
                        ) { entry ->
                            ServiceDetailScreen(
                                serviceId = entry.arguments?.getInt("id") ?: 0,
                                navController = homeNav,
                                onOrderPlaced = { orderId ->
                                    state.value = Tab.Orders
                                    ordersNav.navigate("order/$orderId")
                                }
                            )
                        }
                    }
                    Tab.Services -> NavHost(navController = servicesNav, startDestination = "services") {
                        composable("services") {
                            ServicesScreen(navController = servicesNav)
                        }
                        composable(
                            "service/{id}",
                            arguments = listOf(navArgument("id") { type = NavType.IntType })
                        ) { entry ->
                            ServiceDetailScreen(
                                serviceId = entry.arguments?.getInt("id") ?: 0,
                                navController = servicesNav,
                                onOrderPlaced = { orderId ->
                                    state.value = Tab.Orders
                                    ordersNav.navigate("order/$orderId")
                                }
                            )
                        }
                    }
                    Tab.Orders -> NavHost(navController = ordersNav, startDestination = "orders") {
                        composable("orders") {
                            OrdersScreen(navController = ordersNav)
                        }
                        composable(
                            "order/{id}",
                            arguments = listOf(navArgument("id") { type = NavType.IntType })
                        ) { entry ->
                            OrderDetailScreen(
                                orderId = entry.arguments?.getInt("id") ?: 0,
                                navController = ordersNav
                            )
                        }
                        // Office is an optional query argument. Marking it nullable lets "chat/5"
                        // match without it, and the screen then gets null.
                        composable(
                            "chat/{id}?office={office}",
                            arguments = listOf(
                                navArgument("id") { type = NavType.IntType },
                                navArgument("office") {
                                    type = NavType.StringType
                                    nullable = true
                                }
                            )
                        ) { entry ->
                            ChatScreen(
                                orderId = entry.arguments?.getInt("id") ?: 0,
                                officeName = entry.arguments?.getString("office"),
                                navController = ordersNav
                            )
                        }
                        // The URL travels as a query value, so a caller must encode it. Otherwise
                        // its own "?" and "&" would be parsed as part of this route. A missing
                        // value reaches the screen as an empty string.
                        composable(
                            "pay?url={url}",
                            arguments = listOf(navArgument("url") { type = NavType.StringType })
                        ) { entry ->
                            PaymentScreen(
                                url = entry.arguments?.getString("url").orEmpty(),
                                navController = ordersNav
                            )
                        }
                    }
                    // Holds the profile, wallet, notifications and office-management screens.
                    // Several routes share the "office/{id}" prefix and differ only in the
                    // trailing segment.
                    Tab.Profile -> NavHost(navController = profileNav, startDestination = "profile") {
                        composable("profile") {
                            ProfileScreen(navController = profileNav)
                        }
                        composable("wallet") {
                            WalletScreen(navController = profileNav)
                        }
                        composable("notifications") {
                            NotificationsScreen(navController = profileNav)
                        }
                        composable("my-offices") {
                            MyOfficesScreen(navController = profileNav)
                        }
                        composable("register-office") {
                            RegisterOfficeScreen(navController = profileNav)
                        }
                        composable(
                            "office/{id}",
                            arguments = listOf(navArgument("id") { type = NavType.IntType })
                        ) { entry ->
                            OfficeDetailScreen(
                                officeId = entry.arguments?.getInt("id") ?: 0,
                                navController = profileNav
                            )
                        }
                        composable(
                            "office/{id}/services",
                            arguments = listOf(navArgument("id") { type = NavType.IntType })
                        ) { entry ->
                            OfficeServicesScreen(
                                officeId = entry.arguments?.getInt("id") ?: 0,
                                navController = profileNav
                            )
                        }
                        composable(
                            "office/{id}/services/new",
                            arguments = listOf(navArgument("id") { type = NavType.IntType })
                        ) { entry ->
                            NewOfficeServiceScreen(
                                officeId = entry.arguments?.getInt("id") ?: 0,
                                navController = profileNav
                            )
                        }
                        composable(
                            "office/{id}/orders",
                            arguments = listOf(navArgument("id") { type = NavType.IntType })
                        ) { entry ->
                            OfficeOrdersScreen(
                                officeId = entry.arguments?.getInt("id") ?: 0,
                                navController = profileNav
                            )
                        }
                        composable(
                            "office/{id}/packages",
                            arguments = listOf(navArgument("id") { type = NavType.IntType })
                        ) { entry ->
                            OfficePackagesScreen(
                                officeId = entry.arguments?.getInt("id") ?: 0,
                                navController = profileNav
                            )
                        }
                        composable(
                            "office/{id}/withdrawals",
                            arguments = listOf(navArgument("id") { type = NavType.IntType })
                        ) { entry ->
                            OfficeWithdrawalsScreen(
                                officeId = entry.arguments?.getInt("id") ?: 0,
                                navController = profileNav
                            )
                        }
                        // A second registration of the payment route, so Profile screens can pay
                        // without leaving their tab. The same encoding rule for the url applies.
                        composable(
                            "pay?url={url}",
                            arguments = listOf(navArgument("url") { type = NavType.StringType })
                        ) { entry ->
                            PaymentScreen(
                                url = entry.arguments?.getString("url").orEmpty(),
                                navController = profileNav
                            )
                        }
                        composable("owner-dashboard") {
                            OwnerDashboardScreen(navController = profileNav)
                        }
                        // Both ids are path segments and required. Customer is an optional
                        // nullable query value, so omitting it passes null.
                        composable(
                            "office-chat/{officeId}/{orderId}?customer={customer}",
                            arguments = listOf(
                                navArgument("officeId") { type = NavType.IntType },
                                navArgument("orderId") { type = NavType.IntType },
                                navArgument("customer") {
                                    type = NavType.StringType
                                    nullable = true
                                }
                            )
                        ) { entry ->
                            OfficeChatScreen(
                                officeId = entry.arguments?.getInt("officeId") ?: 0,
                                orderId = entry.arguments?.getInt("orderId") ?: 0,
                                customerName = entry.arguments?.getString("customer"),
                                navController = profileNav
                            )
                        }
                    }
                }
            }
        }
        // Drawn after the Scaffold inside the Box, so the bubble sits above the content and bottom
        // bar. A tap switches to Profile, then pushes the notifications route onto profileNav,
        // which must match a route registered in the Profile host.
        NotificationBubbleOverlay(onBubbleClick = {
            state.value = Tab.Profile
            profileNav.navigate("notifications")
        })
    }
}
