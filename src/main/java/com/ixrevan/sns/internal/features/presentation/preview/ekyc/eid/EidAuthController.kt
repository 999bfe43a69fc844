/*
 * Runs eID card operations through an external authentication library in response to events.
 * handleEvent sends each EidEvent to start, authenticatePin, changePin, unblock or one of the stop
 * methods. Three nullable fields hold the current Authentication, PinChanger and Unblocker, and
 * each stop method stops and clears only its own field. start must run before authenticatePin,
 * because PIN authentication reuses the Authentication created there. Exceptions thrown by the
 * library calls, or by a missing Activity, go to the caller's errorCallback instead of being
 * thrown.
 */
package com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid

import android.app.Activity
import de.zalvenex.library.api.ZalvenexAuthenticationLibrary
import de.zalvenex.library.api.ZalvenexAuthenticationLibraryConfig
import de.zalvenex.library.api.Can
import de.zalvenex.library.api.authentication.Authentication
import de.zalvenex.library.api.authentication.Pin
import de.zalvenex.library.api.authentication.StartCallback
import de.zalvenex.library.api.pinChanger.PinChanger
import de.zalvenex.library.api.pinChanger.TPin
import de.zalvenex.library.api.unblock.Puk
import de.zalvenex.library.api.unblock.Unblocker
import de.zalvenex.library.api.unblock.UnblockerCallback
import java.lang.ref.WeakReference
import java.net.URL

internal class EidAuthController(activity: Activity) {

    /**
     * Held weakly so the controller does not keep the Activity alive. Each operation reads it at
     * call time and throws IllegalStateException("Activity is null") if it is gone, which then
     * reaches errorCallback.
     */
    private val activity = WeakReference(activity)

    /**
     * Set only by start and cleared only by stopAuthentication. authenticatePin uses its nullness
     * to tell whether a session exists.
     */
    private var authentication: Authentication? = null

    private var pinChanger: PinChanger? = null

    private var unblocker: Unblocker? = null


    /**
     * Only the Start event clears all three operations; each Stop event tears down just the one it
     * names.
     */
    fun handleEvent(event: EidEvent) {
        when (event) {
            is EidEvent.Start -> {
                start(
                    event.mobileToken,
                    event.url,
                    event.hash,
                    event.callback,
                    event.errorCallback
                )
            }
            is EidEvent.PinAuthentication -> {
                authenticatePin(event.pin, event.can, event.callback, event.errorCallback)
            }
            is EidEvent.PinChange -> {
                changePin(event.oldPin, event.newPin, event.can, event.lastPinDigit, event.callback, event.errorCallback)
            }
            is EidEvent.PinUnblock -> {
                unblock(event.puk, event.callback, event.errorCallback)
            }
            is EidEvent.StopPinChange -> {
                stopPinChange()
            }
            is EidEvent.StopUnblocker -> {
                stopUnblocker()
            }
            is EidEvent.StopAuthentication -> {
                stopAuthentication()
            }

        }
    }

    private fun stopAuthentication() {
        // The safe call makes a repeated stop a no-op, because the field is already null after the
        // first call.
        authentication?.stop()
        authentication = null
    }

    private fun stopPinChange() {
        pinChanger?.stop()
        pinChanger = null
    }

    private fun stopUnblocker() {
        unblocker?.stop()
        unblocker = null
    }

    private fun stopAll() {
        stopAuthentication()
        stopPinChange()
        stopUnblocker()
    }

    fun start(
        mobileToken: String,
        url: URL,
        hash: String,
        callback: StartCallback,
        errorCallback: (Throwable) -> Unit
    ) {
        // Stops any leftover authentication, PIN change or unblock before a new Authentication
        // replaces the field.
        stopAll()
        // If authenticate succeeds but start then throws, the field keeps the new Authentication,
        // and a later authenticatePin will use it.
        kotlin.runCatching {
            authentication = ZalvenexAuthenticationLibrary.authenticate(
                ZalvenexAuthenticationLibraryConfig.newInstance(
                    url,
                    hash, activity.get() ?: error("Activity is null")
                )
            )
            authentication?.start(mobileToken, callback)
        }.getOrElse { errorCallback(it) }
    }

    fun authenticatePin(
        pin: Pin,
        can: Can?,
        callback: PinAuthCallback,
        errorCallback: (Throwable) -> Unit
    ) {
        // A missing session is reported as a non-fatal SNSEidStartReadingException that carries
        // the entered PIN and CAN as joined digit strings, for example digits 1,2,3 become "123".
        if (authentication == null) {
            errorCallback(
                SNSEidStartReadingException(
                    pin.pin.joinToString(""),
                    can?.can?.joinToString("")
                )
            )
            return
        }
        val listener = PinAuthListener(callback, pin)
        kotlin.runCatching {
            // The CAN is set only when one is given, and before pinAuthentication, so the card
            // access uses it.
            can?.let { authentication?.setCan(it) }
            authentication?.pinAuthentication(pin, listener)
        }.getOrElse { errorCallback(it) }
    }

    fun changePin(
        oldPin: TPin,
        newPin: Pin,
        can: Can?,
        lastPinDigit: Int?,
        callback: PinChangeCallback,
        errorCallback: (Throwable) -> Unit
    ) {
        val listener = PinChangeListener(callback, oldPin, newPin, lastPinDigit)
        kotlin.runCatching {
            // The Activity is read first, so a collected Activity fails before a new PinChanger is
            // created or stored.
            val currentActivity = activity.get() ?: error("Activity is null")
            pinChanger = ZalvenexAuthenticationLibrary.pinChanger()
            can?.let { pinChanger?.setCan(it) }
            // Passed only when non-null, together with the five-digit old PIN.
            lastPinDigit?.let { pinChanger?._useForTestingOnlySetSixthDigitOfOldPin(it) }
            pinChanger?.changeFiveDigitPin(
                oldPin, newPin,
                currentActivity,
                listener
            )
        }.getOrElse { errorCallback(it) }
    }


    fun unblock(
        puk: Puk,
        callback: UnblockerCallback,
        errorCallback: (Throwable) -> Unit
    ) {
        kotlin.runCatching {
            val currentActivity = activity.get() ?: error("Activity is null")
            // Stored in the field so that a StopUnblocker event can stop this unblock later.
            unblocker = ZalvenexAuthenticationLibrary.unblocker()
            unblocker?.unblock(puk,
                currentActivity,
                callback
            )
        }.getOrElse { errorCallback(it) }
    }

}
