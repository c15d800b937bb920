/*
 * Draws the profile page: a header card with the user's name, or a guest label, and the email,
 * followed by four tappable rows. Three of the rows call navigation callbacks and the last one
 * logs out. All rows go through ProfileRow, which colours the label only when the tint is Danger.
 * Logout is a suspend call launched in a scope tied to this composition. Leaving the screen before
 * it finishes cancels that coroutine.
 */
package com.obsalor.office.ui.profile

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obsalor.office.R
import com.obsalor.office.data.auth.AuthRepository
import com.obsalor.office.ui.theme.Brand
import com.obsalor.office.ui.theme.BrandSoft
import com.obsalor.office.ui.theme.Danger
import kotlinx.coroutines.launch

/**
 * The user's name and email with links to wallet, offices and notifications, and logout. The
 * default [auth] is the activity's instance, the one AppNavHost watches, so logout returns to login.
 */
@Composable
fun ProfileScreen(
    onNavigateToWallet: () -> Unit,
    onNavigateToMyOffices: () -> Unit,
    onNavigateToNotifications: () -> Unit,
    auth: AuthRepository = viewModel(viewModelStoreOwner = LocalContext.current as ComponentActivity),
) {
    // Cancelled when ProfileScreen leaves composition, along with any logout still running in it.
    val scope = rememberCoroutineScope()
    // Only the token survives a restart, so the user is unknown until the next login.
    val user = auth.currentUser
    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface, RoundedCornerShape(16.dp)).padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A fixed person icon in a soft-brand circle; no profile image is loaded.
            Box(Modifier.size(48.dp).background(BrandSoft, CircleShape), contentAlignment = Alignment.Center) {
                Icon(Icons.Filled.Person, null, tint = Brand)
            }
            Spacer(Modifier.width(12.dp))
            Column {
                // A null user shows the guest label in place of the name.
                Text(user?.name ?: stringResource(R.string.guest), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // The email line is left out entirely when there is none, rather than shown empty.
                user?.email?.let { Text(it, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)) }
            }
        }
        // Navigation rows use the Brand tint, which colours only their icon.
        ProfileRow(Icons.Filled.AccountBalanceWallet, stringResource(R.string.wallet_title), Brand, onNavigateToWallet)
        ProfileRow(Icons.Filled.Business, stringResource(R.string.my_offices), Brand, onNavigateToMyOffices)
        ProfileRow(Icons.Filled.Notifications, stringResource(R.string.notifications_title), Brand, onNavigateToNotifications)
        // The Danger tint makes both the icon and the label of this row red.
        ProfileRow(Icons.AutoMirrored.Filled.Logout, stringResource(R.string.logout), Danger) { scope.launch { auth.logout() } }
    }
}

/**
 * One full-width settings row with an icon and a label that runs onClick when tapped.
 */
@Composable
private fun ProfileRow(icon: ImageVector, text: String, tint: Color, onClick: () -> Unit) {
    // clickable comes before padding, so the padded area responds to taps as well as the content.
    Row(
        Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No content description, so accessibility services rely on the label text next to it.
        Icon(icon, null, tint = tint)
        Spacer(Modifier.width(12.dp))
        // The tint is compared by value; any tint other than Danger leaves the text at
        // Color.Unspecified, which falls back to the surrounding text style.
        Text(text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, color = if (tint == Danger) Danger else Color.Unspecified)
    }
}
