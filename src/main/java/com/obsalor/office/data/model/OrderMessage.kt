/*
 * Decodes one order message from snake_case JSON; missing timestamps stay null.
 */
package com.obsalor.office.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrderMessage(
    val id: Int,
    @SerialName("sender_type") val senderType: String,
    val body: String,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("read_at") val readAt: String? = null
) {
    /**
     * Case-insensitive, so "CUSTOMER" also counts as a customer sender.
     */
    val isFromCustomer: Boolean get() = senderType.lowercase() == "customer"
}
