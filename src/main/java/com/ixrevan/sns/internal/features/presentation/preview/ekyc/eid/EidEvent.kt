/*
 * Commands accepted by EidAuthController.handleEvent. Each data class carries one operation's
 * inputs plus its success and error callbacks, and each object asks the controller to stop one
 * running operation.
 */
package com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid

import de.zalvenex.library.api.Can
import de.zalvenex.library.api.authentication.Pin
import de.zalvenex.library.api.authentication.StartCallback
import de.zalvenex.library.api.pinChanger.TPin
import de.zalvenex.library.api.unblock.Puk
import de.zalvenex.library.api.unblock.UnblockerCallback
import java.net.URL

internal sealed class EidEvent {

    data class Start(
        val mobileToken: String,
        val url: URL,
        val hash: String,
        val callback: StartCallback,
        val errorCallback: (Throwable) -> Unit
    ) : EidEvent()

    object StopAuthentication : EidEvent()

    data class PinAuthentication(
        val pin: Pin,
        val can: Can?,
        val callback: PinAuthCallback,
        val errorCallback: (Throwable) -> Unit
    ) : EidEvent()

    object StopPinChange : EidEvent()

    /**
     * lastPinDigit, when set, is handed to the PinChanger as the sixth digit of the old PIN.
     */
    data class PinChange(
        val oldPin: TPin,
        val newPin: Pin,
        val can: Can?,
        val lastPinDigit: Int?,
        val callback: PinChangeCallback,
        val errorCallback: (Throwable) -> Unit
    ) : EidEvent()

    object StopUnblocker : EidEvent()

    data class PinUnblock(
        val puk: Puk,
        val callback: UnblockerCallback,
        val errorCallback: (Throwable) -> Unit
    ) : EidEvent()

}
