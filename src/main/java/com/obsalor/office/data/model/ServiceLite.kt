/*
 * Holds a service's optional id and name for kotlinx.serialization; both default to null when
 * absent.
 */
package com.obsalor.office.data.model

import kotlinx.serialization.Serializable

@Serializable data class ServiceLite(
    val id: Int? = null,
    val name: String? = null
)
