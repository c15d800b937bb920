/*
 * Decodes an office reference from JSON; any missing key leaves its field null.
 */
package com.obsalor.office.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OrderOfficeRef(
    val id: Int? = null,
    @SerialName("office_name") val officeName: String? = null,
    val logo: String? = null
)
