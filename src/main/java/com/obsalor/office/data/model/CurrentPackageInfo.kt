/*
 * Holds an optional OfficePackage decoded from JSON, null when absent.
 */
package com.obsalor.office.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CurrentPackageInfo(
    val package_: OfficePackage? = null
) {
    /**
     * Maps the JSON key "package" onto pkg.
     */
    @Serializable
    data class Wrapper(@SerialName("package") val pkg: OfficePackage? = null)
}
