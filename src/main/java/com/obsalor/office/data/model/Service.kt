package com.obsalor.office.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and name are required; the other keys may be absent and decode as null.
 */
@Serializable
data class Service(
    val id: Int,
    val name: String,
    val description: String? = null,
    val price: Double? = null,
    @SerialName("duration_days") val durationDays: Int? = null,
    val category: ServiceCategoryLite? = null,
    val city: ServiceCityLite? = null,
    val office: ServiceOfficeLite? = null,
)
