/*
 * Lists MRTDError reasons, each carrying the string value it stands for; UserCanceled carries
 * "userCancelled", so match the value, not the name.
 */
package com.ixrevan.sns.internal.features.data.model.common

enum class MRTDError(val value: String) {
    Unknown("unknown"),
    ModuleNotFound("moduleNotFound"),
    ModuleMisconfigured("moduleMisconfigured"),
    HardwareUnavailable("hardwareUnavailable"),
    OsVersionUnsupported("osVersionUnsupported"),
    UserSkipped("userSkipped"),
    UserCanceled("userCancelled"),
    AccessDataMissing("accessDataMissing"),
    AccessDataRejected("accessDataRejected")
}
