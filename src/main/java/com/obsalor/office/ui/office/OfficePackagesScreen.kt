/*
 * Shows the packages one office can subscribe to and starts payment for the one the user picks.
 * The list is loaded from the API whenever the office id or the auth token changes, and each entry
 * is drawn by PackageCard. Pressing a card's button either subscribes right away or, when a paid
 * package would be swapped for a free one, first waits for confirmation in a dialog. A
 * subscription asks the server for a payment session and passes its URL to onPay. The state values
 * hold the list, the card being subscribed, the last error and the package waiting for
 * confirmation.
 */
package com.obsalor.office.ui.office

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.obsalor.office.R
import com.obsalor.office.data.api.ApiClient
import com.obsalor.office.data.auth.AuthRepository
import com.obsalor.office.data.model.OfficePackage
import com.obsalor.office.data.model.PaymentSession
import com.obsalor.office.ui.common.formatSar
import com.obsalor.office.ui.theme.Brand
import com.obsalor.office.ui.theme.BrandDark
import com.obsalor.office.ui.theme.BrandSoft

import kotlinx.coroutines.launch

/**
 * currentPackagePrice is only used for the downgrade check, and leaving it null skips that check
 * for every package.
 */
@Composable
fun OfficePackagesScreen(
    officeId: Int,
    currentPackagePrice: Double? = null,
    onBack: () -> Unit,
    onPay: (String) -> Unit,
    auth: AuthRepository = viewModel(),
) {
    val scope = rememberCoroutineScope()
    // Replaced as a whole on each successful load, and stays as it was when a load fails.
    var packages by remember { mutableStateOf<List<OfficePackage>>(emptyList()) }
    // While non-null, the confirmation dialog below is shown for this package.
    var pendingDowngrade by remember { mutableStateOf<OfficePackage?>(null) }
    // Id of the package whose subscribe request is in flight, so only that card shows a spinner
    // and has its button disabled.
    var subscribingId by remember { mutableStateOf<Int?>(null) }
    var errorMsg by remember { mutableStateOf<String?>(null) }

    // Re-runs whenever officeId or the token changes. With no token, nothing is requested and the
    // current list stays on screen.
    LaunchedEffect(officeId, auth.token) {
        val token = auth.token ?: return@LaunchedEffect
        try {
            packages = ApiClient.api.officePackages(ApiClient.bearer(token), officeId).data
            // Clears an error left by an earlier failed load once a load succeeds.
            errorMsg = null
        } catch (e: Exception) {
            // Throwable.message can be null, and then no error row is shown.
            errorMsg = e.message
        }
    }

    // Local helper shared by the card button and the dialog's confirm button. Without a token it
    // returns before launching anything.
    fun subscribe(pkg: OfficePackage) {
        val token = auth.token ?: return
        scope.launch {
            // Set before the request so the card turns busy at once, and any old error is cleared.
            subscribingId = pkg.id
            errorMsg = null
            try {
                val session: PaymentSession = ApiClient.api.subscribePackage(ApiClient.bearer(token), officeId, pkg.id).data
                // If the session has no payment URL, nothing is opened and only the busy state is
                // reset.
                session.paymentUrl?.let { onPay(it) }
            } catch (e: Exception) {
                errorMsg = e.message
            } finally {
                // Runs after both success and failure, so the card's button is always enabled
                // again.
                subscribingId = null
            }
        }
    }

    Scaffold(topBar = {
        TopAppBar(title = {}, navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
        }, colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface))
    }) { padding ->
        LazyColumn(
            contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp),
            modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(padding),
        ) {
            // Cards are keyed by package id, and LazyColumn needs these keys to be distinct within
            // the list.
            items(packages.size, key = { packages[it].id }) { index ->
                val pkg = packages[index]
                PackageCard(
                    pkg = pkg, isPopular = pkg.isMostPopular,
                    isBusy = subscribingId == pkg.id, onSubscribe = {
                        if (currentPackagePrice != null && pkg.isFree && currentPackagePrice > 0) pendingDowngrade = pkg else subscribe(pkg)
                    },
                )
            }
            // Any error appears as one extra row after all the cards.
            errorMsg?.let { err ->
                item { Text(err, color = MaterialTheme.colorScheme.error) }
            }
        }
    }
    // Shown on top of the Scaffold. Confirm clears the pending package before it subscribes, while
    // dismiss or cancel only clears it.
    pendingDowngrade?.let { pkg ->
        AlertDialog(onDismissRequest = { pendingDowngrade = null },
            confirmButton = { TextButton(onClick = { pendingDowngrade = null; subscribe(pkg) }) { Text(stringResource(R.string.confirm_downgrade)) } },
            dismissButton = { TextButton(onClick = { pendingDowngrade = null }) { Text(stringResource(R.string.cancel)) } },
            title = { Text(stringResource(R.string.downgrade_package_title)) },
            text = { Text(stringResource(R.string.downgrade_package_body)) })
    }
}

/**
 * Stateless: it draws one package and reports button presses through onSubscribe, while the busy
 * state comes from the caller.
 */
@Composable
private fun PackageCard(pkg: OfficePackage, isPopular: Boolean, isBusy: Boolean, onSubscribe: () -> Unit) {
    // Plain cards use a two-stop gradient of a single colour, so both branches give a Brush for
    // the same background call.
    val bg = if (isPopular) Brush.linearGradient(listOf(Brand, BrandDark)) else Brush.linearGradient(listOf(MaterialTheme.colorScheme.surface, MaterialTheme.colorScheme.surface))
    // Text colour that contrasts with whichever background was chosen.
    val on = if (isPopular) Color.White else MaterialTheme.colorScheme.onSurface
    Column(Modifier.fillMaxWidth().background(bg, RoundedCornerShape(18.dp)).padding(18.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // A dash stands in when the package has no name.
                Text(pkg.name ?: "—", color = on, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
                // Null or blank membership names produce no badge.
                pkg.membershipName?.takeIf { it.isNotBlank() }?.let { m ->
                    Text(m,
                        modifier = Modifier.padding(top = 4.dp).background(if (isPopular) Color.White.copy(0.18f) else BrandSoft, RoundedCornerShape(20.dp)).padding(horizontal = 8.dp, vertical = 3.dp),
                        color = if (isPopular) Color.White.copy(0.85f) else Brand, fontSize = 11.sp)
                }
            }
            // The "most popular" badge is drawn only on popular cards, at the end of the title
            // row.
            if (isPopular) Row(
                Modifier.background(Color.White.copy(0.22f), RoundedCornerShape(20.dp)).padding(horizontal = 8.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.Star, null, Modifier.width(12.dp).height(12.dp), tint = Color.White); Spacer(Modifier.width(4.dp))
                Text(stringResource(R.string.most_popular), color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.height(10.dp))
        // Free packages show a label instead of price and duration, whatever those fields hold.
        if (pkg.isFree) {
            Text(stringResource(R.string.free), color = if (isPopular) Color.White else Brand, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
        } else {
            Row(verticalAlignment = Alignment.Bottom) {
                // A missing price is shown as zero.
                Text(formatSar(pkg.price ?: 0.0, 0), color = on, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
                // The per-days suffix appears only when a duration is set.
                pkg.durationDays?.let { d ->
                    Text("  / $d " + stringResource(R.string.days_word), color = if (isPopular) Color.White.copy(0.85f) else MaterialTheme.colorScheme.onSurface.copy(0.6f), fontSize = 12.sp)
                }
            }
        }
        Spacer(Modifier.height(10.dp))
        // Each feature string becomes one check-marked row, and null features give no rows.
        pkg.features?.forEach { f ->
            Row(Modifier.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.CheckCircle, null, Modifier.width(16.dp).height(16.dp), tint = if (isPopular) Color.White else Brand)
                Spacer(Modifier.width(8.dp)); Text(f, color = on, fontSize = 12.sp)
            }
        }
        Spacer(Modifier.height(14.dp))
        // Disabled while this card's request is in flight, which stops repeat taps on the same
        // package.
        Button(onClick = onSubscribe, enabled = !isBusy, modifier = Modifier.fillMaxWidth().height(46.dp),
            colors = ButtonDefaults.buttonColors(containerColor = if (isPopular) Color.White else Brand, contentColor = if (isPopular) Brand else Color.White)) {
            // The spinner takes the label's place until subscribingId is cleared.
            if (isBusy) CircularProgressIndicator(Modifier.width(20.dp).height(20.dp), color = if (isPopular) Brand else Color.White, strokeWidth = 2.dp)
            else Text(stringResource(R.string.upgrade_to_this_package), fontWeight = FontWeight.Bold)
        }
    }
}
