/*
 * Fixed set of bottom-navigation destinations, each pairing a string resource id for its label
 * with a filled Material icon.
 */
package com.obsalor.office.ui.nav

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.Person
import androidx.compose.ui.graphics.vector.ImageVector
import com.obsalor.office.R

/** Bottom-navigation tabs, each with its label resource and icon. */
enum class Tab(val labelRes: Int, val icon: ImageVector) {
    /**
     * Declaration order sets each tab's ordinal and its place in values(), so reordering these
     * lines reorders anything built from them.
     */
    Home(R.string.tab_home, Icons.Filled.Home),
    Services(R.string.tab_services, Icons.Filled.GridView),
    Orders(R.string.tab_orders, Icons.Filled.Inbox),
    Profile(R.string.tab_more, Icons.Filled.Person)
}
