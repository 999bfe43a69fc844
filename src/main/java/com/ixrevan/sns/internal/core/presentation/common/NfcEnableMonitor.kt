/*
 * Tracks whether NFC is on for one fragment and reports the state to onNfcEnabledChange. The
 * monitor is used as a property delegate: reading the property binds the fragment. That must
 * happen before registerLifecycleObserver or any other method, because they all read the fragment.
 * Once registered, the observer reports the current state on each resume and keeps a broadcast
 * receiver registered from start to stop, so changes while visible are reported too. Any report of
 * NFC being on also dismisses the dialog opened by showDialog.
 */
package com.ixrevan.sns.internal.core.presentation.common

import android.content.Intent
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.ixrevan.sns.core.presentation.base.BaseFragment
import com.ixrevan.sns.core.widget.SNSAlertDialogBuilder
import com.ixrevan.sns.internal.core.common.FieldMapper
import com.ixrevan.sns.internal.core.common.NfcState
import com.ixrevan.sns.internal.log.Logger
import com.ixrevan.sns.internal.nfc.NfcStateReceiver
import kotlin.reflect.KProperty

internal class NfcEnableMonitor(
    private val logTag: String,
    private val onNfcEnabledChange: (Boolean) -> Unit
) {

    /**
     * Set only by getValue. Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var fragment: BaseFragment<*, *>

    private val lifecycleObserver = NfcLifecycleObserver()

    private var alertDialog: AlertDialog? = null

    private val nfcStateReceiver = NfcStateReceiver(
        object : NfcStateReceiver.Listener {
            override fun onNfcDisabled() {
                enabledChangeCallback(false)
            }

            override fun onNfcEnabled() {
                enabledChangeCallback(true)
            }
        }
    )

    /**
     * Both the receiver and onResume call this, and repeated values are not filtered out. The same
     * state can therefore be reported twice, for example on resume after an enable broadcast.
     */
    private val enabledChangeCallback = { isEnabled: Boolean ->
        if (isEnabled) {
            alertDialog?.dismiss()
        }

        onNfcEnabledChange(isEnabled)
    }

    inner class NfcLifecycleObserver : DefaultLifecycleObserver {

        /**
         * Lazy, so the fragment is read only when the lifecycle callbacks run. Register and
         * unregister then use the same application context.
         */
        private val applicationContext by lazy { fragment.requireContext().applicationContext }

        override fun onResume(owner: LifecycleOwner) {
            enabledChangeCallback(isNfcEnabled())
        }

        override fun onDestroy(owner: LifecycleOwner) {
            owner.lifecycle.removeObserver(this)
        }

        override fun onStart(owner: LifecycleOwner) {
            @Suppress("TooGenericExceptionCaught")
            try {
                ContextCompat.registerReceiver(
                    applicationContext,
                    nfcStateReceiver,
                    NfcStateReceiver.intentFilter(),
                    ContextCompat.RECEIVER_EXPORTED
                )
            } catch (e: Throwable) {
                Logger.withTag(logTag).e("SDK", "Receiver registering error", e)
            }
        }

        override fun onStop(owner: LifecycleOwner) {
            @Suppress("TooGenericExceptionCaught")
            try {
                // This throws if the receiver is not registered, for example when registering in
                // onStart failed. The error is only logged.
                applicationContext.unregisterReceiver(nfcStateReceiver)
            } catch (e: Throwable) {
                Logger.withTag(logTag).e("SDK", "Receiver unregistering error", e)
            }
        }
    }

    // Property delegate: binds the monitor to the fragment that holds it
    operator fun getValue(thisRef: BaseFragment<*, *>, property: KProperty<*>): NfcEnableMonitor = this.apply { fragment = thisRef }

    fun registerLifecycleObserver() {
        fragment.lifecycle.addObserver(lifecycleObserver)
    }

    fun isNfcEnabled(): Boolean {
        // Any status other than ENABLED counts as off.
        return FieldMapper.nfcState(fragment.requireContext()) == NfcState.NfcStatus.ENABLED
    }

    fun openNfcSettings() {
        val intent = Intent(Settings.ACTION_NFC_SETTINGS)
        // Required because the activity is started from the application context rather than from
        // an activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        fragment.requireActivity().applicationContext?.startActivity(intent)
    }

    fun showDialog(withBuilder: (SNSAlertDialogBuilder) -> AlertDialog.Builder) {
        alertDialog?.dismiss()
        val builder = SNSAlertDialogBuilder(fragment.requireActivity())
        // Non-cancelable, so back press and outside taps leave the dialog open. The caller's
        // buttons or NFC turning on close it.
        builder.setCancelable(false)
        alertDialog = withBuilder(builder).create()
        alertDialog?.show()
    }
}
