package com.obsalor.office.ui.office

import com.obsalor.office.data.model.Order

/**
 * An order paired with the id and name of the office it belongs to.
 */
data class OfficeOrderRow(
    val order: Order,
    val officeId: Int,
    val officeName: String
)
