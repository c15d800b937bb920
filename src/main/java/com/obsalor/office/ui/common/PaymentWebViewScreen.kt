/*
 * Shows a payment URL in an embedded WebView under a top bar whose back button calls onBack.
 */
package com.obsalor.office.ui.common

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import com.obsalor.office.R

/** The payment gateway page in a WebView, under a top bar with a back button. */
@Composable
fun PaymentWebViewScreen(url: String, onBack: () -> Unit) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.payment_title)) },
                navigationIcon = { BackNavigationIcon(onBack) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
            )
        },
    ) { pad ->
        AndroidView(
            factory = {
                WebView(it).apply {
                    // JavaScript is enabled so the gateway page's scripts run inside the view.
                    settings.javaScriptEnabled = true
                    // A plain WebViewClient keeps link and redirect navigation inside this WebView
                    // instead of handing it to an external browser.
                    webViewClient = WebViewClient()
                    // loadUrl runs in factory, which builds the view once, so a different url
                    // passed on a later recomposition is not loaded.
                    loadUrl(url)
                }
            },
            modifier = Modifier.fillMaxSize().padding(pad),
        )
    }
}
