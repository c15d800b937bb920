/*
 * Signs the user in with an email and password, and holds the layout pieces shared by the auth
 * screens. LoginScreen keeps its fields and flags in remembered states and launches the repository
 * login on a scope tied to the screen. It calls onLoginSuccess only when the result succeeds.
 * AuthButton and AuthColumn give every auth screen the same submit button and scrolling frame, and
 * AuthField supplies the inputs.
 */
package com.obsalor.office.ui.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obsalor.office.R
import com.obsalor.office.data.auth.AuthRepository
import com.obsalor.office.ui.common.ErrorMessage
import com.obsalor.office.ui.theme.Brand
import kotlinx.coroutines.launch

@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    onGoRegister: () -> Unit,
    onForgotPassword: () -> Unit,
    auth: AuthRepository,
) {
    // The typed values and flags are kept across recompositions and are dropped when the screen
    // leaves composition.
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    AuthColumn(R.string.login_title, R.string.login_subtitle, logo = true) {
        AuthField(email, R.string.email, KeyboardType.Email)
        AuthField(password, R.string.password, KeyboardType.Password)
        // The email is trimmed, the password sent as typed; the server decides what is valid.
        AuthButton(R.string.login, busy.value) {
            // busy turns on before the launch, so the button is disabled at once and a second tap
            // cannot start a second login.
            busy.value = true
            error.value = null
            scope.launch {
                val result = auth.login(email.value.trim(), password.value)
                // Clearing busy first means a failed login enables the button again; on success
                // the navigation callback runs from inside this coroutine.
                busy.value = false
                result.onSuccess { onLoginSuccess() }.onFailure { error.value = it.message }
            }
        }
        TextButton(onClick = onForgotPassword) { Text(stringResource(R.string.forgot_password), color = Brand) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.no_account), fontSize = 13.sp)
            TextButton(onClick = onGoRegister) { Text(stringResource(R.string.create_account), color = Brand, fontWeight = FontWeight.Bold) }
        }
        // The error renders below the links, and the next tap clears it before the request starts.
        error.value?.let { ErrorMessage(it) }
    }
}

/** Full-width submit button that shows a spinner, and ignores taps, while [busy]. */
@Composable
internal fun AuthButton(labelRes: Int, busy: Boolean, onClick: () -> Unit) {
    Button(onClick = onClick, enabled = !busy, modifier = Modifier.fillMaxWidth().height(50.dp)) {
        // The 20 dp spinner takes the place of the label, so the 50 dp button keeps its height
        // while busy.
        if (busy) CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
        else Text(stringResource(labelRes), fontWeight = FontWeight.Bold)
    }
}

/** The scrolling, centred column of the auth screens, headed by a title and a muted subtitle. */
@Composable
internal fun AuthColumn(titleRes: Int, subtitleRes: Int, titleTop: Dp = 0.dp, logo: Boolean = false, content: @Composable ColumnScope.() -> Unit) {
    // background comes before verticalScroll so it fills the whole screen, and padding comes after
    // it so the 24 dp margin scrolls with the content.
    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState()).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Of the screens here, only the login screen passes logo = true; the others push the title
        // down with titleTop instead.
        if (logo) Image(painterResource(R.drawable.logo), null, Modifier.padding(top = 32.dp).size(96.dp))
        Text(stringResource(titleRes), Modifier.padding(top = titleTop), fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(stringResource(subtitleRes), fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
        // content is laid out inside this column, so its children get the same 12 dp spacing and
        // centring.
        content()
    }
}
