/*
 * Parcelable holder of a phone-or-email value, an optional code length and resend TTL, an error
 * text and an optional timestamp; the Otp fields are mutable vars.
 */
package com.ixrevan.sns.internal.core.presentation.screen

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class OtpInputParams(
    val phoneOrEmail: String?,
    val otp: Otp?,
    val error: String?,
    val lastTimeStamp: Long? = null
) : Parcelable {

    @Parcelize
    data class Otp(
        var codeLength: Int? = null,
        var resendTtl: Int? = null
    ) : Parcelable

}
