/*
 * Holds the CAN and password for the card process. When the card asks for a secret that is already
 * stored, the consumer gets it at once. Otherwise the consumer is parked and the shared callback
 * is told which input is needed. setPasswordAndProceedIfPossible stores the password, hands it to
 * a parked password consumer and then replays a parked CAN request through onCanRequired. Events
 * reporting a wrong secret park the retry consumer and report the reason.
 */
package de.zalvenex.library.api.core

import de.zalvenex.eid.core.api.callbacks.ExtendedPasswordCallback
import de.zalvenex.eid.core.api.callbacks.PasswordCallback
import de.zalvenex.eid.core.api.passwords.CardAccessNumber
import de.zalvenex.eid.core.api.passwords.Password
import de.zalvenex.eid.core.support.Consumer
import de.zalvenex.library.LogUtil
import de.zalvenex.library.api.CheckFailedReason
import de.zalvenex.library.api.SecretWrong
import de.zalvenex.library.api.SharedPasswordHandlingCallback
import org.slf4j.Logger

/**
 * An [ExtendedPasswordCallback] that holds the CAN and the password.
 * If they are already known when requested, they are provided immediately,
 * otherwise the requesting consumers are kept until they are set.
 */
class ExtendedPasswordCallbackImpl<P : Password> : ExtendedPasswordCallback<P> {

    private val logger: Logger = LogUtil.getLogger(ExtendedPasswordCallbackImpl::class.java)

    /**
     * Read on each CAN request; nothing in this class clears it.
     */
    var can: CardAccessNumber? = null
    /**
     * Holds at most one parked consumer; a later request replaces the earlier one.
     */
    private var consumerWaitingForPassword: Consumer<P>? = null
    var passwordHandlingCallback: SharedPasswordHandlingCallback? = null
    var onsiteCanWrongCallback: (() -> Unit)? = null
    /**
     * Set only through setPasswordAndProceedIfPossible and kept afterwards, so later password
     * requests are answered at once.
     */
    var password: P? = null
        private set

    /**
     * Answered only when setPasswordAndProceedIfPossible runs and replays it through
     * onCanRequired.
     */
    internal var consumerWaitingForCorrectCanForIdent: Consumer<CardAccessNumber>? =
        null

    override fun onCanRequired(canCallback: Consumer<CardAccessNumber>) {
        // Copied into a local val so the null check smart-casts the mutable property.
        val can = this.can
        if (can != null) {
            logger.info("CAN was requested and is known, will proceed")
            canCallback.accept(can)
        } else {
            // Parked so that a CAN set later can be delivered; the failure report asks for CAN and
            // PIN because one PIN try is left.
            consumerWaitingForCorrectCanForIdent = canCallback
            logger.info("CAN is required by card, but was not set before.")
            passwordHandlingCallback?.onEidCardCheckFailed(
                CheckFailedReason.ONE_PIN_TRY_LEFT_CAN_PIN_REQUIRED
            )
        }
    }

    override fun onCanWrong(canCallback: Consumer<CardAccessNumber>) {
        logger.warn("Incorrect CAN determined, will request correct CAN")
        // The current CAN is not used here; the consumer waits for the next replay.
        consumerWaitingForCorrectCanForIdent = canCallback
        passwordHandlingCallback?.onSecretWrong(SecretWrong.CAN_WRONG_CAN_PIN_REQUIRED)
    }

    override fun onPasswordRequired(passwordCallback: Consumer<P>) {
        val password = this.password
        if (password != null) {
            logger.info("Password is required and is known, will proceed")
            passwordCallback.accept(password)
        } else {
            consumerWaitingForPassword = passwordCallback
            logger.info("Password is required but not yet known, will not proceed")
        }
    }

    override fun onWrongPassword(triesLeft: PasswordCallback.TriesLeft, passwordCallback: Consumer<P>) {
        // Parked before the reason is reported, so a password set in response reaches this retry
        // consumer.
        consumerWaitingForPassword = passwordCallback

        when (triesLeft) {
            PasswordCallback.TriesLeft.ONE -> {
                logger.warn("$triesLeft try left.")
                passwordHandlingCallback?.onSecretWrong(SecretWrong.PIN_WRONG_ONE_PIN_TRY_LEFT_CAN_PIN_REQUIRED)
            }

            PasswordCallback.TriesLeft.TWO -> {
                logger.warn("$triesLeft try left. Pin process to be called again.")
                passwordHandlingCallback?.onSecretWrong(SecretWrong.PIN_WRONG_TWO_PIN_TRIES_LEFT_PIN_REQUIRED)
            }

            // Reported through onsiteCanWrongCallback rather than passwordHandlingCallback.
            PasswordCallback.TriesLeft.UNLIMITED -> {
                logger.warn("Unlimited tries left for CAN as password")
                onsiteCanWrongCallback?.invoke()
            }
            else -> { /* nothing to do */
            }
        }
    }

    /**
     * Set a password and notifies the waiting password consumer if one was set.
     * If no consumer was set it will just save the password.
     * A consumer waiting for the CAN is requested again afterwards.
     *
     * @param password password to set
     */
    fun setPasswordAndProceedIfPossible(password: P) {
        // Stored even when no consumer is waiting, so the next onPasswordRequired answers at once.
        this.password = password
        consumerWaitingForPassword?.let { passwordCallback ->
            passwordCallback.accept(password)
            // Cleared after delivery so the same consumer is not answered twice.
            consumerWaitingForPassword = null
        }

        consumerWaitingForCorrectCanForIdent?.let { canCallback ->
            consumerWaitingForCorrectCanForIdent = null
            onCanRequired(canCallback)
        }
    }
}
