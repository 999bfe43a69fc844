/*
 * Builds a dialog with a message, a cancel button and a settings button. Each path out of the
 * dialog dismisses it before running its callback.
 */
package com.ixrevan.sns.internal.core.presentation.android

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.ixrevan.sns.core.widget.SNSAlertDialogBuilder
import com.ixrevan.sns.internal.core.common.FieldMapper

internal object AlertDialogHelper {

    fun createDialog(
        activity: Activity,
        message: CharSequence?,
        settingsButton: CharSequence?,
        cancelButton: CharSequence?,
        onCancelCallback: (() -> Unit)? = null,
        onPositiveCallback: (() -> Unit)? = null
    ): AlertDialog = SNSAlertDialogBuilder(activity)
        .setMessage(message)
        .setNegativeButton(cancelButton) { dialog, _ ->
            dialog.dismiss()
            // The cancel callback is optional, so a plain dismiss is enough when none is given.
            onCancelCallback?.invoke()
        }
        .setPositiveButton(settingsButton) { dialog, _ ->
            dialog.dismiss()
            // Without a callback the positive button opens the settings screen
            onPositiveCallback?.invoke() ?: FieldMapper.openSettings(activity)
        }
        .setOnCancelListener { dialog ->
            dialog.dismiss()
            // Cancelling by back press reuses the cancel callback, so callers get one exit path
            // for "not now".
            onCancelCallback?.invoke()
        }
        .create()
}
