/*
 * Loads the signed-in user's wallet and transfer list and renders them as one scrolling screen
 * with a balance card, a header, a row per transaction and an optional error line. The load runs
 * in a LaunchedEffect keyed on the auth token, so a token change cancels the running load and
 * starts a new one. Results live in local Compose state that the list reads directly. A cancelled
 * load is rethrown rather than shown as an error.
 */
package com.obsalor.office.ui.wallet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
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
import com.obsalor.office.data.model.Transaction
import com.obsalor.office.data.model.Wallet
import com.obsalor.office.ui.common.formatSar
import com.obsalor.office.ui.theme.Brand
import com.obsalor.office.ui.theme.BrandDark
import com.obsalor.office.ui.theme.Danger
import kotlinx.coroutines.CancellationException
import kotlin.math.abs

/**
 * شاشة المحفظة — الرصيد الحالي + كشف الحركات. يُعاد التحميل عند تغيّر رمز الدخول.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WalletScreen(onBack: () -> Unit, auth: AuthRepository = viewModel()) {
    // These states live only while the screen stays in composition, so leaving and returning
    // starts again from null and an empty list.
    var wallet by remember { mutableStateOf<Wallet?>(null) }
    var transactions by remember { mutableStateOf<List<Transaction>>(emptyList()) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    val token = auth.token

    LaunchedEffect(token) {
        // The token is read again when the effect runs. A null token skips loading and leaves any
        // earlier wallet, list and error as they were.
        val t = auth.token ?: return@LaunchedEffect
        try {
            val bearer = ApiClient.bearer(t)
            // The two requests run one after the other. If the transfers call fails, the new
            // wallet is kept, the old list stays and the error is shown.
            wallet = ApiClient.api.wallet(bearer).data
            transactions = ApiClient.api.walletTransfers(bearer).data.items
            // The error is cleared only after both requests succeed.
            errorMessage = null
        } catch (ex: Exception) {
            // A cancelled load (the token changed) is no error; the next run takes over.
            if (ex is CancellationException) throw ex
            // An exception with a null message sets errorMessage to null, so no error line
            // appears.
            errorMessage = ex.message
        }
    }

    Scaffold(topBar = {
        TopAppBar(title = { Text(stringResource(R.string.wallet_title)) }, navigationIcon = {
            TextButton(onClick = onBack) { Text("←", fontSize = 22.sp) }
        }, colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface))
    }) { inner ->
        LazyColumn(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(inner),
            contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item { BalanceCard(wallet) }
            item { Text(stringResource(R.string.recent_transactions), fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 4.dp)) }
            // The empty text also shows before the first load finishes and after a failed first
            // load, because the list starts empty.
            if (transactions.isEmpty()) item { Text(stringResource(R.string.no_transactions), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f), fontSize = 13.sp) }
            // LazyColumn keys must be unique, so two transactions with the same id cannot both be
            // listed.
            items(transactions, key = { it.id }) { TransactionRow(it) }
            errorMessage?.let { msg -> item { Text(msg, color = MaterialTheme.colorScheme.error, fontSize = 12.sp) } }
        }
    }
}

@Composable
private fun BalanceCard(wallet: Wallet?) {
    Column(modifier = Modifier.fillMaxWidth().background(Brush.linearGradient(listOf(Brand, BrandDark)), RoundedCornerShape(20.dp)).padding(20.dp)) {
        Text(stringResource(R.string.wallet_balance), color = Color.White.copy(alpha = 0.85f), fontSize = 13.sp)
        Spacer(Modifier.height(6.dp))
        // While the wallet is still null, the card shows formatSar(0.0) rather than an empty
        // value.
        Text(formatSar(wallet?.balance ?: 0.0), color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold)
    }
}

@Composable
private fun TransactionRow(t: Transaction) {
    // A null or zero amount counts as outgoing and gets the Danger colour and the up arrow.
    val isIncoming = (t.amount ?: 0.0) > 0.0
    Row(modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp)).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(modifier = Modifier.size(36.dp).background((if (isIncoming) Brand else Danger).copy(alpha = 0.15f), RoundedCornerShape(10.dp)), contentAlignment = Alignment.Center) {
            Icon(if (isIncoming) Icons.Default.ArrowDownward else Icons.Default.ArrowUpward, null, modifier = Modifier.size(18.dp), tint = if (isIncoming) Brand else Danger)
        }
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            // The title falls back from the note to the type to the fixed label. For example, with
            // a null note and a blank type, the label is shown.
            Text(t.note ?: t.type?.ifBlank { "معاملة" } ?: "معاملة", fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            t.createdAt?.let { Text(it, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f), fontSize = 11.sp) }
        }
        // A null amount shows no amount text. Otherwise the sign comes from amt > 0, so 0.0 gets
        // the minus prefix. For example, -12.5 becomes "− " followed by formatSar(12.5, 2) in
        // Danger.
        t.amount?.let { amt ->
            Text((if (amt > 0) "+ " else "− ") + formatSar(abs(amt), 2), color = if (amt > 0) Brand else Danger, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}
