/*
 * Sends debug messages, with an optional throwable, to the logger that LogTag returns for
 * "SnsMRTD".
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.mrtd

import com.ixrevan.sns.internal.log.LogTag

object MrtdLogger {

    @JvmStatic
    fun logDebug(tag: String, message: String, exception: Throwable? = null) {
        LogTag.getLogger("SnsMRTD").d(tag, message, exception)
    }
}
