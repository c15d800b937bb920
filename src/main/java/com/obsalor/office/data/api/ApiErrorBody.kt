package com.obsalor.office.data.api

import kotlinx.serialization.Serializable

/** Error contract: `{ "message": "…", "errors": { field: [msg] } }` */
@Serializable
data class ApiErrorBody(
    val message: String,
    val errors: Map<String, List<String>>? = null,
)
