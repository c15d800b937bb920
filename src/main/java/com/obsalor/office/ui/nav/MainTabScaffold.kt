/*
 * Builds the main screen: a Scaffold with a bottom navigation bar and a body that shows one of
 * four tabs, each with its own NavHost and controller. The selected tab is one state value, and
 * changing it swaps which NavHost is composed; only the active one exists at a time. The
 * controllers live above the tabs, so callbacks on one tab and the notification overlay drawn over
 * the whole Scaffold can switch to Profile. They then queue a route on Profile's controller with
 * navigateWhenShown, which waits until that host has a destination before navigating.
 */
package com.obsalor.office.ui.nav

import android.os.Bundle
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.obsalor.office.ui.home.HomeScreen
import com.obsalor.office.ui.notifications.NotificationBubbleOverlay
import com.obsalor.office.ui.office.OfficeDetailScreen
import com.obsalor.office.ui.office.OfficeServicesListScreen
import com.obsalor.office.ui.office.RegisterOfficeScreen
import com.obsalor.office.ui.services.ServicesScreen

@Composable
fun MainTabScaffold() {
    // The app starts on Home. Writing this value recomposes the when below, which tears down the
    // current tab's NavHost and composes the chosen one.
    val activeTab = remember { mutableStateOf(Tab.Home) }
    // All four controllers are created here rather than inside their tabs, so handlers outside a
    // tab (Home's notification callback, the overlay) can still reach profileNav while another tab
    // is showing.
    val homeNav = rememberNavController()
    val servicesNav = rememberNavController()
    val ordersNav = rememberNavController()
    val profileNav = rememberNavController()
    Box {
        Scaffold(bottomBar = {
            NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
                // The bar is handed the same state object that the when below reads.
                mainTabBarItems(activeTab = activeTab)
            }
        }) { padding ->
            Box(modifier = Modifier.padding(padding)) {
                // Tabs not selected have no NavHost in composition, so their controllers have no
                // graph until first shown. That is why cross-tab jumps go through
                // navigateWhenShown instead of navigate.
                when (activeTab.value) {
                    Tab.Home -> NavHost(navController = homeNav, startDestination = "home") {
                        composable("home") {
                            // Notifications open on the Profile tab. The tab is switched first,
                            // then the route is deferred until the Profile host has set its graph
                            // and reached its start destination.
                            HomeScreen(
                                navController = homeNav,
                                onOpenNotifications = {
                                    activeTab.value = Tab.Profile
                                    profileNav.navigateWhenShown("notifications")
                                }
                            )
                        }
                        // This uses the same route pattern as the Services graph, but it is
                        // registered on homeNav, so a detail opened here stays on Home's back
                        // stack. The factory also gets the orders controller and the tab state.
                        composable(
                            "service/{id}",
                            arguments = listOf(navArgument("id") { type = NavType.IntType })
                        ) { entry ->
                            ServiceDetailComposable(homeNav, ordersNav, activeTab)(this, entry)
                        }
                    }
                    Tab.Services -> NavHost(navController = servicesNav, startDestination = "services") {
                        composable("services") {
                            // A service id of 12 becomes "service/12", which matches the
                            // service/{id} route in this same graph. The detail is therefore
                            // pushed on the Services stack.
                            ServicesScreen(onOpenService = { servicesNav.navigate("service/$it") })
                        }
                        composable(
                            "service/{id}",
                            arguments = listOf(navArgument("id") { type = NavType.IntType })
                        ) { entry ->
                            ServiceDetailComposable(servicesNav, ordersNav, activeTab)(this, entry)
                        }
                    }
                    Tab.Orders -> NavHost(navController = ordersNav, startDestination = "orders") {
                        // Each factory call here builds a content function from a controller, then
                        // invokes it with this destination's scope and back stack entry.
                        composable("orders") { OrdersComposable(ordersNav)(this, it) }
                        composable(
                            "order/{id}",
                            arguments = listOf(navArgument("id") { type = NavType.IntType })
                        ) { entry ->
                            OrderDetailComposable(ordersNav)(this, entry)
                        }
                        // Routes look like "chat/5" or "chat/5?office=…". Because office is
                        // declared nullable, it arrives as null when the query part is left off.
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
                            OrderChatComposable(ordersNav)(this, entry)
                        }
                        // The URL travels as a query value, so a caller must encode it. Otherwise
                        // its own "?" and "&" would be parsed as part of this route. Without a
                        // value nothing is drawn.
                        composable(
                            "pay?url={url}",
                            arguments = listOf(navArgument("url") { type = NavType.StringType })
                        ) { entry ->
                            PaymentWebViewComposable(ordersNav)(this, entry)
                        }
                    }
                    // Profile holds its own "pay?url={url}" destination, separate from the Orders
                    // one. Each controller resolves routes only against its own graph.
                    Tab.Profile -> NavHost(navController = profileNav, startDestination = "profile") {
                        composable("profile") { ProfileDestination(profileNav)(this, it) }
                        composable("wallet") { WalletDestination(profileNav)(this, it) }
                        composable("notifications") { NotificationsDestination(profileNav)(this, it) }
                        composable("my-offices") { MyOfficesDestination(profileNav)(this, it) }
                        composable("register-office") {
                            RegisterOfficeScreen(navController = profileNav)
                        }
                        // If the bundle is missing, the id falls back to 0 rather than failing.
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
                            val id = entry.arguments?.getInt("id") ?: 0
                            // The id is captured, so create targets the same office: with id 7, it
                            // navigates to "office/7/services/new". Back pops one entry off
                            // Profile's stack.
                            OfficeServicesListScreen(
                                officeId = id,
                                onBack = { profileNav.popBackStack() },
                                onCreateService = { profileNav.navigate("office/$id/services/new") }
                            )
                        }
                        composable(
                            "office/{id}/services/new",
                            arguments = listOf(navArgument("id") { type = NavType.IntType })
                        ) { entry ->
                            OfficeServiceCreateDestination(profileNav)(this, entry)
                        }
                        composable(
                            "office/{id}/orders",
                            arguments = listOf(navArgument("id") { type = NavType.IntType })
                        ) { entry ->
                            OfficeOrdersDestination(profileNav)(this, entry)
                        }
                        composable(
                            "office/{id}/packages",
                            arguments = listOf(navArgument("id") { type = NavType.IntType })
                        ) { entry ->
                            OfficePackagesDestination(profileNav)(this, entry)
                        }
                        composable(
                            "office/{id}/withdrawals",
                            arguments = listOf(navArgument("id") { type = NavType.IntType })
                        ) { entry ->
                            OfficeWithdrawalsDestination(profileNav)(this, entry)
                        }
                        composable(
                            "pay?url={url}",
                            arguments = listOf(navArgument("url") { type = NavType.StringType })
                        ) { entry ->
                            PaymentWebViewDestination(profileNav)(this, entry)
                        }
                        composable("owner-dashboard") { OwnerOrdersDestination(profileNav)(this, it) }
                        // Both ids are required path integers. The customer query value is
                        // optional and null when absent.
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
                            OfficeOrderChatDestination(profileNav)(this, entry)
                        }
                    }
                }
            }
        }
        // The overlay is placed after the Scaffold in the same Box, so it draws on top of the body
        // and the bottom bar. A click has the same effect as Home's notifications callback.
        NotificationBubbleOverlay(onBubbleClick = {
            activeTab.value = Tab.Profile
            profileNav.navigateWhenShown("notifications")
        })
    }
}

/**
 * A tab's host sets its graph only when the tab is first shown, so the route is opened once it is set
 * (at once when it already is).
 */
internal fun NavHostController.navigateWhenShown(route: String) =
    addOnDestinationChangedListener(object : NavController.OnDestinationChangedListener {
        override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
            // The listener removes itself before navigating, so the destination change caused by
            // navigate(route) does not call it again. It therefore fires exactly once.
            controller.removeOnDestinationChangedListener(this)
            // For example, from Home: the tab is set to Profile, the Profile host composes and
            // sets its graph at "profile", the listener fires, and the stack becomes profile →
            // notifications.
            controller.navigate(route)
        }
    })
