/*
 * Adds a fatal flag to the general exception and passes message and reason up unchanged.
 */
package com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid

import com.ixrevan.sns.core.data.model.SNSGeneralException

internal open class EidException(
    val fatal: Boolean,
    message: String? = null,
    reason: String? = null
) : SNSGeneralException(message, reason)
