/*
 * Hosts the whole Compose user interface: on creation it switches on edge-to-edge drawing, then
 * sets its content to the app's navigation host wrapped in OfficeTheme.
 */
package com.obsalor.office

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.obsalor.office.ui.nav.AppNavHost
import com.obsalor.office.ui.theme.OfficeTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            OfficeTheme {
                AppNavHost()
            }
        }
    }
}
