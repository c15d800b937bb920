/*
 * Models one office package decoded with kotlinx.serialization, mapping snake_case JSON keys and
 * leaving every field but id optional.
 */
package com.obsalor.office.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OfficePackage(
    val id: Int,
    val name: String? = null,
    val price: Double? = null,
    @SerialName("duration_days") val durationDays: Int? = null,
    @SerialName("commission_percent") val commissionPercent: Double? = null,
    val features: List<String>? = null,
    @SerialName("card_theme") val cardTheme: String? = null,
    @SerialName("membership_name") val membershipName: String? = null,
    @SerialName("services_limit") val servicesLimit: Int? = null,
    @SerialName("is_most_popular") val isMostPopular: Boolean = false,
) {
    /**
     * A null price counts as zero, so null, 0.0 or negative prices are free; 49.0 is not.
     */
    val isFree: Boolean get() = (price ?: 0.0) <= 0.0
}
