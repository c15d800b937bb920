package com.obsalor.office.ui.auth

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import com.obsalor.office.data.auth.AuthRepository
import com.obsalor.office.data.model.Captcha

/** Loads a CAPTCHA into the given states. */
internal suspend fun loadCaptchaInitial(
    auth: AuthRepository,
    captcha: MutableState<Captcha?>,
    captchaImage: MutableState<ImageBitmap?>,
) = loadCaptcha(auth, captcha, captchaImage)
