/*
 * Holds one order decoded from JSON with kotlinx.serialization, mapping snake_case keys to Kotlin
 * properties and giving every field except id a null default so partial payloads still decode.
 */
package com.obsalor.office.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if id is missing, while any other absent key becomes null. The office, service
 * and payments fields nest other types, which need their own serializers for this class to decode.
 */
@Serializable
data class Order(
    val id: Int,
    @SerialName("order_number")  val number: String? = null,
    @SerialName("service_name")  val serviceName: String? = null,
    val status: String? = null,
    @SerialName("status_label")  val statusLabel: String? = null,
    val price: Double? = null,
    val amount: Double? = null,
    val total: Double? = null,
    val currency: String? = null,
    val notes: String? = null,
    val office: OrderOfficeRef? = null,
    val service: ServiceLite? = null,
    val payments: List<OrderPayment>? = null,
    @SerialName("created_at")    val createdAt: String? = null,
    @SerialName("paid_at")       val paidAt: String? = null,
    @SerialName("expected_completion_date") val expectedCompletionDate: String? = null,
    @SerialName("is_overdue")    val isOverdue: Boolean? = null,
) {
    /** Best available total: total, then amount, then price. */
    val effectiveTotal: Double? get() = total ?: amount ?: price
}
