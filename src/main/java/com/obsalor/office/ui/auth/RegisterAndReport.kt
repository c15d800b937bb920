/*
 * Sends a registration built from the form states and routes the outcome: on success it calls
 * onRegistered, and on failure it writes an error message and reloads the CAPTCHA into captcha and
 * captchaImage. isLoading stays true only while the register call is suspended.
 */
package com.obsalor.office.ui.auth

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import com.obsalor.office.data.auth.AuthRepository
import com.obsalor.office.data.model.Captcha
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun registerAndReport(
    auth: AuthRepository,
    cap: Captcha,
    isLoading: MutableState<Boolean>,
    name: MutableState<String>,
    email: MutableState<String>,
    phone: MutableState<String>,
    password: MutableState<String>,
    passwordConfirm: MutableState<String>,
    captchaAnswer: MutableState<String>,
    referralCode: MutableState<String>,
    onRegistered: () -> Unit,
    scope: CoroutineScope,
    errorMessage: MutableState<String>,
    captcha: MutableState<Captcha?>,
    captchaImage: MutableState<ImageBitmap?>,
) {
    isLoading.value = true
    // Text fields are trimmed before sending, but both password fields are sent as typed. A
    // referral code of only spaces, such as "  ", becomes null.
    val result =
        auth.register(
            name = name.value.trim(),
            email = email.value.trim(),
            phone = phone.value.trim(),
            password = password.value,
            passwordConfirmation = passwordConfirm.value,
            captchaId = cap.id,
            captchaAnswer = captchaAnswer.value.trim(),
            referralCode = referralCode.value.trim().ifBlank { null },
        )
    isLoading.value = false
    result.onSuccess { onRegistered() }
    // On failure show the error and fetch a fresh CAPTCHA
    result.onFailure {
        errorMessage.value = it.message ?: "Registration failed"
        // The reload is launched in the given scope, so this function returns without waiting for
        // the new CAPTCHA.
        scope.launch { loadCaptchaRetry(auth, captcha, captchaImage) }
    }
}
