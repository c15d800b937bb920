package com.obsalor.office.data.model

import kotlinx.serialization.Serializable

/** The customer's wallet; a missing balance decodes as null. */
@Serializable
data class Wallet(
    val balance: Double? = null,
)
