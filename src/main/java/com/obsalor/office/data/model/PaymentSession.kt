/*
 * Describes a payment session decoded from snake_case JSON keys with kotlinx.serialization.
 */
package com.obsalor.office.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so JSON missing any of these keys still decodes.
 */
@Serializable
data class PaymentSession(
    @SerialName("payment_url") val paymentUrl: String? = null,
    @SerialName("payment_id") val paymentId: Int? = null,
    @SerialName("requires_payment") val requiresPayment: Boolean? = null,
    @SerialName("fully_paid_from_wallet") val fullyPaidFromWallet: Boolean? = null,
)
