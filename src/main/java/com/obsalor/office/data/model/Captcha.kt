package com.obsalor.office.data.model

import kotlinx.serialization.Serializable

/** A CAPTCHA challenge: its id, and the image as a base64-encoded PNG. */
@Serializable
data class Captcha(
    val id: String,
    val image: String? = null,
)
