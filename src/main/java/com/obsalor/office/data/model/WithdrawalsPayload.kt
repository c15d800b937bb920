package com.obsalor.office.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** An office's withdrawals; a missing `items` key decodes as an empty list. */
@Serializable
data class WithdrawalsPayload(
    val items: List<Withdrawal> = emptyList(),
) {
    /** One withdrawal; only id is required. */
    @Serializable
    data class Withdrawal(
        val id: Int,
        val amount: Double? = null,
        val commission: Double? = null,
        @SerialName("net_amount") val netAmount: Double? = null,
        val status: String? = null,
        @SerialName("created_at") val createdAt: String? = null,
    )
}
