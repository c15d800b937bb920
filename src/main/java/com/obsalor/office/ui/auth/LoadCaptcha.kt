package com.obsalor.office.ui.auth

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.obsalor.office.data.auth.AuthRepository
import com.obsalor.office.data.model.Captcha

/** Fetches a CAPTCHA and decodes its image; on failure both states are left as they are. */
internal suspend fun loadCaptcha(
    auth: AuthRepository,
    captcha: MutableState<Captcha?>,
    captchaImage: MutableState<ImageBitmap?>,
) {
    auth.loadCaptcha().onSuccess { c ->
        captcha.value = c
        // A data-URI prefix ("data:image/png;base64,") is dropped; undecodable text gives no image.
        captchaImage.value = runCatching {
            val bytes = Base64.decode(c.image!!.substringAfter(','), Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
        }.getOrNull()
    }
}
