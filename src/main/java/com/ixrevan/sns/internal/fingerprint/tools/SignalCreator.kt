/*
 * Builds a fingerprint signal by calling the given factory and returning its result unchanged.
 */
package com.ixrevan.sns.internal.fingerprint.tools

import com.ixrevan.sns.internal.fingerprint.fingerprintingsignals.FingerprintSignal

object SignalCreator {
    fun <T : FingerprintSignal<*>> create(signalFactory: (() -> T)): T {
        return signalFactory()
    }
}
