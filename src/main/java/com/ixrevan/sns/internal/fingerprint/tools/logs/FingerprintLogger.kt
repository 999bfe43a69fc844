/*
 * Writes fingerprint messages to the shared log under the "Fingerprint" tag, and attaches the
 * throwable only when one is given.
 */
package com.ixrevan.sns.internal.fingerprint.tools.logs

import com.ixrevan.sns.internal.log.LogTag
import com.ixrevan.sns.internal.log.logMessage

object FingerprintLogger {

    fun log(msg: String, throwable: Throwable?) {
        if (throwable == null) {
            LogTag.logMessage("Fingerprint", msg)
        } else {
            LogTag.logMessage("Fingerprint", msg, throwable)
        }
    }
}
