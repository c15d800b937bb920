/*
 * Collects a new account's details, with a CAPTCHA and an optional referral code.
 * loadCaptchaInitial is called once when the screen opens. After that, the submit button calls
 * loadCaptchaRetry when no CAPTCHA is held. Otherwise it hands the held CAPTCHA, all the form
 * states and the scope to registerAndReport.
 */
package com.obsalor.office.ui.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obsalor.office.R
import com.obsalor.office.data.auth.AuthRepository
import com.obsalor.office.data.model.Captcha
import com.obsalor.office.ui.common.ErrorMessage
import com.obsalor.office.ui.theme.Brand
import kotlinx.coroutines.launch

@Composable
fun RegisterScreen(
    onRegisterSuccess: () -> Unit,
    onBackToLogin: () -> Unit,
    auth: AuthRepository,
) {
    // AuthField writes each of these states directly, and the states themselves, not their values,
    // are handed on at submit.
    val name = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val passwordConfirm = remember { mutableStateOf("") }
    val captchaAnswer = remember { mutableStateOf("") }
    val referralCode = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }
    val captcha = remember { mutableStateOf<Captcha?>(null) }
    val captchaImage = remember { mutableStateOf<ImageBitmap?>(null) }
    val scope = rememberCoroutineScope()

    // Keyed on Unit, this effect runs once when the screen enters composition and is not repeated
    // on recomposition.
    LaunchedEffect(Unit) { loadCaptchaInitial(auth, captcha, captchaImage) }

    AuthColumn(R.string.register_title, R.string.register_subtitle, titleTop = 24.dp) {
        AuthField(name, R.string.full_name)
        AuthField(email, R.string.email, KeyboardType.Email)
        AuthField(phone, R.string.phone, KeyboardType.Phone)
        AuthField(password, R.string.password, KeyboardType.Password)
        AuthField(passwordConfirm, R.string.password_confirm, KeyboardType.Password)
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Until an image is decoded, no image is drawn, and the answer field takes the whole
            // row through its weight; otherwise it takes the width left beside the 120 dp image.
            captchaImage.value?.let {
                Image(it, "CAPTCHA", Modifier.width(120.dp).height(48.dp).background(Color.White, RoundedCornerShape(8.dp)))
            }
            AuthField(captchaAnswer, R.string.captcha_answer, modifier = Modifier.weight(1f).padding(start = 8.dp))
        }
        AuthField(referralCode, R.string.referral_code_optional)
        AuthButton(R.string.register, isLoading.value) {
            // The old error is cleared on every tap, before either branch runs.
            errorMessage.value = ""
            // Without a CAPTCHA (its first load failed) a tap fetches one instead of submitting.
            val cap = captcha.value
            if (cap == null) scope.launch { loadCaptchaRetry(auth, captcha, captchaImage) }
            else scope.launch {
                // cap is read once before the launch, so the request uses the CAPTCHA held at tap
                // time; the captcha states are passed along with it.
                registerAndReport(auth, cap, isLoading, name, email, phone, password, passwordConfirm,
                    captchaAnswer, referralCode, onRegisterSuccess, scope, errorMessage, captcha, captchaImage)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.have_account), fontSize = 13.sp)
            TextButton(onClick = onBackToLogin) { Text(stringResource(R.string.back_to_login), color = Brand, fontWeight = FontWeight.Bold) }
        }
        // Tested with isNotEmpty because this screen marks no error with an empty string rather
        // than null.
        if (errorMessage.value.isNotEmpty()) ErrorMessage(errorMessage.value)
    }
}
