/*
 * Sends a password-reset request for the typed email and reports the outcome on the same screen.
 * Each tap launches the repository call on a scope tied to the screen. Three remembered states
 * drive the view: busy disables the button, sent shows a confirmation line and error shows the
 * failure message.
 */
package com.obsalor.office.ui.auth

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obsalor.office.R
import com.obsalor.office.data.auth.AuthRepository
import com.obsalor.office.ui.common.ErrorMessage
import com.obsalor.office.ui.theme.Brand
import kotlinx.coroutines.launch

@Composable
fun ForgotPasswordScreen(onBackToLogin: () -> Unit, auth: AuthRepository) {
    val email = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val sent = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    AuthColumn(R.string.forgot_password_title, R.string.forgot_password_subtitle, titleTop = 48.dp) {
        AuthField(email, R.string.email, KeyboardType.Email)
        AuthButton(R.string.send_reset_link, busy.value) {
            // All three flags are reset before the request, so a repeated tap hides the last
            // confirmation or error while the new request runs.
            busy.value = true
            sent.value = false
            error.value = null
            scope.launch {
                val result = auth.forgotPassword(email.value.trim())
                // busy is cleared before the result is read, so the button comes back after either
                // outcome; a failure whose message is null leaves no error line.
                busy.value = false
                result.onSuccess { sent.value = true }.onFailure { error.value = it.message }
            }
        }
        if (sent.value) Text("تم إرسال رابط إعادة تعيين كلمة المرور إلى بريدك", color = Brand, fontSize = 13.sp)
        TextButton(onClick = onBackToLogin) { Text(stringResource(R.string.back_to_login), color = Brand, fontWeight = FontWeight.Bold) }
        error.value?.let { ErrorMessage(it) }
    }
}
