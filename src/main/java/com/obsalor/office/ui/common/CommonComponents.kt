package com.obsalor.office.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

/** A riyal amount, e.g. formatSar(1250.0, 0) == "1,250 ر.س". */
fun formatSar(amount: Double, decimals: Int = 2): String =
    String.format(Locale.US, "%,.${decimals}f", amount) + " ر.س"

/** A rounded card with a centred, muted message, shown for an empty list. */
@Composable
fun EmptyStateCard(text: String) {
    Text(
        text,
        Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
            .padding(24.dp),
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
        fontSize = 13.sp,
        textAlign = TextAlign.Center,
    )
}

/** The red error line shown under a list or form. */
@Composable
fun ErrorMessage(text: String) {
    Text(text, Modifier.padding(8.dp), color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
}

/** The back arrow of a TopAppBar. */
@Composable
fun BackNavigationIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "رجوع")
    }
}
