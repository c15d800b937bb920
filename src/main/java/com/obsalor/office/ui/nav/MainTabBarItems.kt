/*
 * Builds the bottom navigation bar's items from the Tab enum. It shares one mutable state with the
 * caller, so a tap here switches the tab the caller renders.
 */
package com.obsalor.office.ui.nav

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

/** One bottom-bar item per [Tab]; a tap makes that tab the active one. */
@Composable
fun RowScope.mainTabBarItems(activeTab: MutableState<Tab>) {
    // Items follow the enum's declaration order. Icons carry no content description because the
    // label text beside each one names the tab.
    Tab.entries.forEach { tab ->
        NavigationBarItem(
            selected = activeTab.value == tab,
            onClick = { activeTab.value = tab },
            icon = { Icon(tab.icon, contentDescription = null) },
            label = { Text(stringResource(tab.labelRes)) },
        )
    }
}
