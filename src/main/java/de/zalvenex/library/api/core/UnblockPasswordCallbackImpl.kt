/*
 * Answers every PUK request at once with the PUK given to the constructor. The card's not-blocked
 * and wrong-PUK events are turned into plain callbacks. On a wrong PUK, the try count and the
 * retry consumer are not used.
 */
package de.zalvenex.library.api.core

import de.zalvenex.eid.core.api.callbacks.PasswordCallback
import de.zalvenex.eid.core.api.callbacks.UnblockCallback
import de.zalvenex.eid.core.api.passwords.PinUnblockingKey
import de.zalvenex.eid.core.support.Consumer

class UnblockPasswordCallbackImpl(
    private val puk: PinUnblockingKey,
    private val wrongPukCallback: () -> Unit,
    private val cardNotBlockedCallback: () -> Unit
) : PasswordCallback<PinUnblockingKey>, UnblockCallback {

    override fun onNotBlocked() {
        cardNotBlockedCallback()
    }

    override fun onPasswordRequired(passwordCallback: Consumer<PinUnblockingKey>) {
        passwordCallback.accept(puk)
    }

    override fun onWrongPassword(triesLeft: PasswordCallback.TriesLeft, passwordCallback: Consumer<PinUnblockingKey>) {
        wrongPukCallback()
    }
}
