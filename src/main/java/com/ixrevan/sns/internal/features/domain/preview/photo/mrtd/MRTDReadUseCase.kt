/*
 * Defines the contract for reading a document chip from an IsoDep tag and sending the data, along
 * with the closed set of results a subclass can return.
 */
package com.ixrevan.sns.internal.features.domain.preview.photo.mrtd

import android.nfc.tech.IsoDep
import com.ixrevan.sns.internal.features.data.repository.applicant.ApplicantRepository
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository

internal abstract class MRTDReadUseCase(
    val applicantRepository: ApplicantRepository,
    val commonRepository: CommonRepository
) {

    sealed interface ReadResult

    /**
     * Every failure carries a readable message; success carries none.
     */
    sealed interface ReadErrorResult : ReadResult {
        val message: String
    }

    data object MRTDReadSuccess : ReadResult
    data class MRTDReadFailed(val t: Throwable? = null) : ReadErrorResult {
        /**
         * Falls back to fixed text when there is no cause or the cause has no message.
         */
        override val message: String = t?.message ?: "Unknown error"
    }

    data object MRTDAuthFailed : ReadErrorResult {
        override val message: String = "Authentication failed"
    }

    data object MRTDTagLost : ReadErrorResult {
        override val message: String = "Tag was lost"
    }

    /**
     * Returns exactly one ReadResult after any progress callbacks.
     */
    abstract suspend fun readAndSend(tag: IsoDep, progressCallback: (Int) -> Unit): ReadResult

    companion object
}
