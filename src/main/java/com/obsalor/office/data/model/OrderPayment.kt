package com.obsalor.office.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One payment of an order; only id is required. */
@Serializable
data class OrderPayment(
    val id: Int,
    val amount: Double? = null,
    val status: String? = null,
    @SerialName("paid_at") val paidAt: String? = null,
)
