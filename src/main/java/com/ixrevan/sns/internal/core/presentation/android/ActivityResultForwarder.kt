/*
 * Hands back the result intent unchanged and ignores the result code.
 */
package com.ixrevan.sns.internal.core.presentation.android

import android.content.Intent

internal object ActivityResultForwarder {

    fun passThrough(resultCode: Int, data: Intent?): Intent? = data
}
