package com.obsalor.office.data.model

import kotlinx.serialization.Serializable

/** A service category of the catalogue. */
@Serializable
data class Category(
    val id: Int,
    val name: String,
)
