/*
 * Non-fatal error for PIN authentication requested before start.
 */
package com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid

internal data class SNSEidStartReadingException(
    val cardPin: String,
    val cardCan: String?
) : EidException(false, "Authentication is not started")
