package com.obsalor.office.data.model

import kotlinx.serialization.Serializable

/** One page of a list; a missing `items` key decodes as an empty page. */
@Serializable
data class Paged<T>(
    val items: List<T> = emptyList(),
)
