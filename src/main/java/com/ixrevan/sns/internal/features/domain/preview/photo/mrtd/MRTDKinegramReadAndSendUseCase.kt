/*
 * Reads a travel document's chip over NFC, reports progress while it reads, and sends the
 * applicant's document details to the applicant repository once the read succeeds. readAndSend
 * does all of this on the IO dispatcher. It collects the flow that read builds from the reader's
 * callback, turns each Status into a percentage, and stops at the first Result. That Result is
 * then mapped to a ReadResult. Only a success leads to sendMrtdData.
 */
package com.ixrevan.sns.internal.features.domain.preview.photo.mrtd

import android.nfc.tech.IsoDep
import com.ixrevan.sns.core.data.model.SNSException
import com.ixrevan.sns.internal.features.data.model.common.MRTDAccessKeys
import com.ixrevan.sns.internal.features.data.repository.applicant.ApplicantRepository
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.nfc.NfcLogger
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReader.Result
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReader.ResultError
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReader.ResultErrorAccessControlFailed
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReader.ResultErrorInvalidAccessKeyValues
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReader.ResultErrorNfcChipCommunicationFailed
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReader.ResultSuccess
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReader.State
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReader.Status
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReader.StatusAccessControl
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReader.StatusActiveAuthentication
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReader.StatusChipAuthentication
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReader.StatusConnectingToServer
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReader.StatusDone
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReader.StatusPassiveAuthentication
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReader.StatusReadAtrInfo
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReader.StatusReadDg1
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReader.StatusReadDg11
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReader.StatusReadDg12
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReader.StatusReadDg14
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReader.StatusReadDg15
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReader.StatusReadDg2
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReader.StatusReadDg7
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReader.StatusReadSod
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReader.StatusUnknown
import com.ixrevan.sns.nfc.api.SNSKinegramNfcDocumentReaderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext

internal class MRTDKinegramReadAndSendUseCase(
    applicantRepository: ApplicantRepository,
    commonRepository: CommonRepository,
    private val document: MRTDAccessKeys
) : MRTDReadUseCase(applicantRepository, commonRepository) {

    /**
     * Created on first use and then kept, so every read made by this instance goes through one
     * reader. Its log output is sent to NfcLogger under a fixed tag.
     */
    private val reader by lazy {
        SNSKinegramNfcDocumentReaderFactory.create(
            document.clientId,
            document.serverUrl,
            document.validationId
        ) { message, throwable ->
            NfcLogger.log("ReadMRTDUseCase", message, throwable)
        }
    }

    override suspend fun readAndSend(tag: IsoDep, progressCallback: (Int) -> Unit): ReadResult = withContext(Dispatchers.IO) {
        // firstOrNull stops collecting at the first Result, which cancels the flow and stops the
        // reader. If the flow ends without a Result, res is null and maps to MRTDReadFailed.
        val res = read(tag)
            .onEach { state ->
                if (state is Status) {
                    // For example, StatusReadDg2 reports 64. StatusUnknown maps to null and never
                    // reaches the callback.
                    mapStatusToProgress(state)?.let { progress ->
                        progressCallback.invoke(progress)
                    }
                }
            }
            .firstOrNull { it is Result } as Result?

        when (val readResult = res.toReadResult()) {
            MRTDReadSuccess -> {
                // Runs only after a successful chip read.
                val response = applicantRepository.sendMrtdData(
                    document.applicantId,
                    document.documentType,
                    document.countryCode,
                    document.language
                )

                // Any response code other than 1 turns a successful read into a failure carrying
                // SNSException.Unknown.
                if (response.code == 1) MRTDReadSuccess else MRTDReadFailed(SNSException.Unknown())
            }
            else -> {
                // Authentication, tag-lost and other read failures are returned without calling
                // the repository.
                readResult
            }
        }
    }

    /**
     * Turns the reader's callback API into a flow. Each state is forwarded with trySend, and the
     * flow closes itself after the first Result.
     */
    private fun read(tag: IsoDep): Flow<State> = callbackFlow {
        reader.start(tag,
            document.documentNumber,
            document.dateOfBirth,
            document.dateOfExpiry,
            document.language
        ) { state ->
            trySend(state)

            if (state is Result) {
                close()
            }
        }
        awaitClose {
            // Runs both on a normal close and when the collector cancels, so the reader is stopped
            // either way.
            reader.stop()
        }
    }

    // Progress in percent for each reader stage
    private fun mapStatusToProgress(status: Status): Int? = when (status) {
        // Values rise in steps of 8 up to the DG2 read. The four remaining group reads all share
        // 72, and then steps of 12, 8 and 8 bring it to 100.
        StatusConnectingToServer -> 8
        StatusReadAtrInfo -> 16
        StatusAccessControl -> 24
        StatusReadSod -> 32
        StatusReadDg14 -> 40
        StatusChipAuthentication -> 48
        StatusReadDg1 -> 56
        StatusReadDg2 -> 64
        StatusReadDg7, StatusReadDg11, StatusReadDg12, StatusReadDg15 -> 72
        StatusPassiveAuthentication -> 84
        StatusActiveAuthentication -> 92
        StatusDone -> 100
        StatusUnknown -> null
    }

    /**
     * Invalid access keys and failed access control both count as authentication failures. A chip
     * communication failure counts as a lost tag. Any other error, or a null Result, becomes a
     * generic failure with no cause.
     */
    private fun Result?.toReadResult() = when (this) {
        is ResultSuccess -> MRTDReadSuccess
        is ResultError -> when (this) {
            is ResultErrorInvalidAccessKeyValues, is ResultErrorAccessControlFailed -> MRTDAuthFailed
            is ResultErrorNfcChipCommunicationFailed -> MRTDTagLost
            else -> MRTDReadFailed()
        }
        else -> MRTDReadFailed()
    }
}
