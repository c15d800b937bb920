package com.obsalor.office.data.model

import kotlinx.serialization.Serializable

/** A city of the catalogue. */
@Serializable
data class City(
    val id: Int,
    val name: String,
)
