/*
 * A compact office record for kotlinx.serialization; every field defaults to null, so any may be
 * absent.
 */
package com.obsalor.office.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ServiceOfficeLite(
    val id: Int? = null,
    @SerialName("office_name") val officeName: String? = null,
    val logo: String? = null,
)
