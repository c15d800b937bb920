/*
 * One transaction record for kotlinx.serialization, mapping snake_case JSON keys onto Kotlin
 * properties.
 */
package com.obsalor.office.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id lacks a default, so decoding input without it fails, while any other absent field
 * becomes null.
 */
@Serializable
data class Transaction(
    val id: Int,
    val amount: Double? = null,
    val type: String? = null,
    val status: String? = null,
    val note: String? = null,
    @SerialName("balance_after") val balanceAfter: Double? = null,
    @SerialName("created_at") val createdAt: String? = null,
)
