/*
 * Decodes a login reply and picks whichever token field the server sent.
 */
package com.obsalor.office.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val user: User? = null,
    @SerialName("bearer_token") val bearerToken: String? = null,
    val token: String? = null
) {
    /**
     * Prefers bearer_token, falls back to token, and is null if neither is set; being getter-only,
     * it is never serialized.
     */
    val effectiveToken: String?
        get() = bearerToken ?: token
}
