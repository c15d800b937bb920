/*
 * Serializable wrapper around a list of order messages; a missing items field decodes as empty.
 */
package com.obsalor.office.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MessagesEnvelope(
    val items: List<OrderMessage> = emptyList(),
)
