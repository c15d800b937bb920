/*
 * Holds a service category's optional id and name for kotlinx.serialization; absent fields decode
 * as null.
 */
package com.obsalor.office.data.model

import kotlinx.serialization.Serializable

@Serializable data class ServiceCategoryLite(
    val id: Int? = null,
    val name: String? = null
)
