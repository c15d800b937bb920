/*
 * Holds a service city's optional id and name for kotlinx.serialization; fields missing from input
 * become null.
 */
package com.obsalor.office.data.model

import kotlinx.serialization.Serializable

@Serializable data class ServiceCityLite(
    val id: Int? = null,
    val name: String? = null
)
