package com.obsalor.office.data.model

import kotlinx.serialization.Serializable

/** The signed-in user; only id is required. */
@Serializable
data class User(
    val id: Int,
    val name: String? = null,
    val email: String? = null,
    val phone: String? = null,
)
