/*
 * Serializable wrapper around a list of app notifications; a missing items field decodes as empty.
 */
package com.obsalor.office.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NotificationsEnvelope(
    val items: List<AppNotification> = emptyList(),
)
