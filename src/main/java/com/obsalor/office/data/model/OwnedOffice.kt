/*
 * Holds one office record as kotlinx.serialization reads and writes it, with snake_case serial
 * names mapped onto camelCase properties.
 */
package com.obsalor.office.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required; every other field is nullable and defaults to null, so input that omits a
 * key still decodes, and a missing key reads the same as an explicit null.
 */
@Serializable
data class OwnedOffice(
    val id: Int,
    @SerialName("office_name") val officeName: String? = null,
    val status: String? = null,
    @SerialName("status_label") val statusLabel: String? = null,
    @SerialName("is_activated") val isActivated: Boolean? = null,
    val city: String? = null,
    @SerialName("rejection_reason") val rejectionReason: String? = null,
    @SerialName("package_name") val packageName: String? = null,
    @SerialName("package_expires_at") val packageExpiresAt: String? = null,
    @SerialName("effective_commission_percent") val effectiveCommissionPercent: Double? = null,
)
