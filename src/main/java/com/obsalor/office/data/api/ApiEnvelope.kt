package com.obsalor.office.data.api

import kotlinx.serialization.Serializable

/** `{ "success": true, "data": …, "message": … }` */
@Serializable
data class ApiEnvelope<T>(
    val success: Boolean,
    val data: T,
    val message: String? = null,
)
