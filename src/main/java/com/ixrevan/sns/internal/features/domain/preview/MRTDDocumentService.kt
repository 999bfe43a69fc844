/*
 * Decides whether a document's NFC chip can be read and reports each reason it cannot to the
 * applicant repository. getMrtdDocument turns the remote id docs into one MrtdDocument, built from
 * a seed or from access keys that join the app config's kinegramSettings with the session info.
 * checkNfcRequiredAndUnavailable and checkAndReportError run the device checks in validateNfc.
 * Every failure report, including user skips and rejected access data, goes through
 * sendMRTDNonCancellable, which returns a failed Result instead of throwing. The module flag and
 * the NFC permission are read once per service instance, while the adapter state is read fresh on
 * every check.
 */
package com.ixrevan.sns.internal.features.domain.preview

import android.Manifest
import android.content.Context
import com.ixrevan.sns.core.data.model.SNSGeneralException
import com.ixrevan.sns.internal.core.common.FieldMapper
import com.ixrevan.sns.internal.core.common.NfcModule
import com.ixrevan.sns.internal.core.common.NfcState
import com.ixrevan.sns.internal.core.common.PermissionUtils
import com.ixrevan.sns.internal.features.data.model.common.Applicant
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.common.MRTDAccessKeys
import com.ixrevan.sns.internal.features.data.model.common.MRTDError
import com.ixrevan.sns.internal.features.data.model.common.MrtdDocument
import com.ixrevan.sns.internal.features.data.model.common.SeedMrtdDocument
import com.ixrevan.sns.internal.features.data.model.common.remote.IdDocUtils
import com.ixrevan.sns.internal.features.data.model.common.remote.NfcSessionInfo
import com.ixrevan.sns.internal.features.data.model.common.remote.RemoteIdDoc
import com.ixrevan.sns.internal.features.data.repository.applicant.ApplicantRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicDataRepository
import com.ixrevan.sns.internal.log.SdkLogger
import ev.d1_2
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

private const val LOG_TAG = "ExampleNfc"

internal class MRTDDocumentService(
    private val applicationContext: Context,
    private val dataRepository: DynamicDataRepository,
    private val applicantRepository: ApplicantRepository,
) {

    /**
     * Computed on first access only; that first access also runs the capability check once for
     * logging, which reads the adapter state and logs any error at that moment.
     */
    private val nfcModuleEnabled = lazy {
        NfcModule.isEnabled().also { enabled ->
            SdkLogger.d(LOG_TAG, "NFC module enabled: $enabled")
            SdkLogger.d(LOG_TAG, "NFC has capability: ${hasNfcCapability(nfcStatus())}")
        }
    }
    /**
     * Cached after the first read, so a permission change later in this instance's life is not
     * seen.
     */
    private val nfcPermission = lazy {
        PermissionUtils.isGranted(applicationContext, Manifest.permission.NFC)
    }

    /**
     * Not cached, so each call reflects the adapter's current state.
     */
    private fun nfcStatus(): NfcState = FieldMapper.getNfcState(applicationContext)

    private fun isModuleEnabled(): Boolean = nfcModuleEnabled.value

    /**
     * Checks run in a fixed order and the first failure wins: with the module missing and the
     * hardware unavailable, the result is ModuleNotFound. Null means the chip can be read.
     */
    private fun validateNfc(): MRTDError? {
        return when {
            !isModuleEnabled() -> MRTDError.ModuleNotFound
            !hasNfcCapability(nfcStatus()) -> MRTDError.HardwareUnavailable
            !hasNfcPermission() -> MRTDError.ModuleMisconfigured
            else -> null
        }
    }

    /**
     * Unavailable and any Error count as no capability, and every other state counts as capable;
     * for an Error, its cause is also logged.
     */
    private fun hasNfcCapability(nfc: NfcState): Boolean {
        val has = nfc != NfcState.Unavailable && nfc !is NfcState.Error
        SdkLogger.d(LOG_TAG, "NFC message: ${nfc.message}")
        (nfc as? NfcState.Error)?.run {
            SdkLogger.e(LOG_TAG, "NFC Error", error)
        }
        return has
    }

    private fun hasNfcPermission(): Boolean = nfcPermission.value

    /**
     * Returns a failed Result only when the scan is required, no document could be built and no id
     * doc carries a seed; every other path returns success, possibly with null.
     */
    suspend fun getMrtdDocument(
        document: Document,
        docSetItem: Applicant.RequiredIdDocs.DocSetItem,
        idDocs: List<RemoteIdDoc>
    ): Result<MrtdDocument?> {
        // Skip when NFC is disabled for the doc type
        if (docSetItem.isNfcDisabled) {
            SdkLogger.d(LOG_TAG, "NFC disabled, skipping..")
            return Result.success(null)
        }

        // Retrieve the mrtd doc
        val isNfcOptional = docSetItem.isNfcOptional
        // Id docs without session info, ids or a buildable document are dropped here.
        val mrtdDocuments = idDocs.mapNotNull { it.toMrtdDocument(document, isNfcOptional) }
        // An access-keys document is preferred whatever its position: [seed, keys] picks keys,
        // while [seed, seed] picks the first seed.
        val mrtdDocument = mrtdDocuments.firstOrNull { it is MRTDAccessKeys } ?: mrtdDocuments.firstOrNull()

        if (mrtdDocument != null) {
            return Result.success(mrtdDocument)
        }

        // Check if we should skip the NFC chip scan
        SdkLogger.d(LOG_TAG, "Skipping NFC check - missing info, nfcMode=${docSetItem.nfcMode}, docType=${document.type}")

        // mrtdDocument is always null at this point, so a scan that is not required ends as
        // success with no document.
        if (!docSetItem.isNfcRequired) {
            return Result.success(mrtdDocument)
        }

        // The chip scan is required
        SdkLogger.e(
            LOG_TAG,
            "NFC required but some values are missing, should be rejected in dashboard. docType=${document.type}"
        )

        // Report the missing access data
        val idDoc = idDocs.firstOrNull()
        // The report is sent before the seed check, so both outcomes below follow it; a failed
        // send is only logged and its result is ignored.
        sendMRTDNonCancellable(idDoc?.imageId, idDoc?.country, idDoc?.idDocType, MRTDError.AccessDataMissing)

        // Even when a seed exists but no document could be built from it, the result is success
        // with null.
        if (!IdDocUtils.hasMrtdSeed(idDocs)) {
            return Result.failure(
                SNSGeneralException(
                    "NFC required but mrtdSeed=null, should have been rejected in dashboard.",
                    "mrtdAccessDataMissing"
                )
            )
        } else {
            return Result.success(mrtdDocument)
        }
    }

    /**
     * Returns null when the chip can be read, when the applicant has no doc set item for this
     * type, or when the scan is not required. Otherwise it reports the device error without image,
     * country or type, and carries any send exception in the returned variant.
     */
    suspend fun checkNfcRequiredAndUnavailable(
        document: Document
    ): NfcUnavailable? {
        // Check if we can read from the chip at all
        val result = validateNfc() ?: return null

        // Check the mode
        val nfcMode = dataRepository.getApplicant().data?.findDocSetItem(document.type)
        if (nfcMode == null || !nfcMode.isNfcRequired) {
            return null
        }

        SdkLogger.d(LOG_TAG, "NFC required but unavailable, docType=${document.type}")
        // Null when the report was sent successfully.
        val error = sendMRTDNonCancellable(null, null, null, result).exceptionOrNull()

        // validateNfc produces only the three device errors, so Other is reached only if it
        // returns something new.
        return when (result) {
            MRTDError.ModuleNotFound -> NfcUnavailable.ModuleNotFound(error)
            MRTDError.HardwareUnavailable -> NfcUnavailable.HardwareUnavailable(error)
            MRTDError.ModuleMisconfigured -> NfcUnavailable.ModuleMisconfigured(error)
            else -> NfcUnavailable.Other(error)
        }
    }

    /**
     * True means a device problem was found and reported; it does not say whether the report was
     * delivered.
     */
    suspend fun checkAndReportError(mrtdDocument: MrtdDocument): Boolean {
        // Check if we can read from the chip at all
        val result = validateNfc() ?: return false

        // Report why the chip can't be read
        sendMRTDNonCancellable(mrtdDocument.imageId, mrtdDocument.country, mrtdDocument.idDocType, result)

        return true
    }

    suspend fun skippedByUser(
        imageId: String,
        country: String,
        idDocType: String,
        hasFailedAttempts: Boolean
    ): Result<Unit> {
        SdkLogger.d(LOG_TAG, "NFC skipped by user")

        // Failed earlier attempts turn the skip into UserCanceled; with no attempts it is
        // UserSkipped.
        val error = if (hasFailedAttempts) MRTDError.UserCanceled else MRTDError.UserSkipped
        return sendMRTDNonCancellable(
            imageId,
            country,
            idDocType,
            error
        )
    }

    /**
     * Reports that the chip refused the supplied access data; send failures come back as a failed
     * Result.
     */
    suspend fun accessDataRejected(imageId: String, country: String, idDocType: String): Result<Unit> {
        SdkLogger.d(LOG_TAG, "NFC access data rejected")
        return sendMRTDNonCancellable(
            imageId,
            country,
            idDocType,
            MRTDError.AccessDataRejected
        )
    }

    // MARK: Private

    private suspend fun sendMRTDNonCancellable(
        imageId: String?,
        country: String?,
        idDocType: String?,
        mrtdError: MRTDError
    ): Result<Unit> {
        // Runs non-cancellable so the report completes even if the caller is cancelled
        return runCatching {
            // NonCancellable keeps the send running if the calling coroutine is cancelled
            // mid-report.
            withContext(NonCancellable + d1_2.b()) {
                applicantRepository.sendMrtdError(imageId, country, idDocType, mrtdError)
            }
        }.onFailure {
            // The map discards the repository's return value so callers receive Result<Unit>.
            SdkLogger.e(LOG_TAG, "Failed to send MRTD error", it)
        }.map { }
    }

    /**
     * Yields null when session info or any id is missing, or when neither flag is set. The seed
     * flag is checked first, so with both flags set the kinegram path is never tried.
     */
    private suspend fun RemoteIdDoc.toMrtdDocument(
        document: Document,
        isNfcOptional: Boolean
    ): MrtdDocument? {
        // Check if we have the required data
        val nfc = nfcSessionInfo ?: return null
        if (idDocType == null || country == null || imageId == null) {
            SdkLogger.e(
                LOG_TAG,
                "idDocType, country or imageId is null: idDocType=$idDocType, country=$country, imageId=$imageId"
            )
            return null
        }
        SdkLogger.d(LOG_TAG, "NfcSessionInfo: $nfc")
        // Seed-based doc only, or a kinegram doc falling back to the seed-based one
        return if (nfc.useMrtdSeed) {
            createMrtdDocument(
                document,
                idDocType,
                country,
                imageId,
                isNfcOptional,
                nfc
            )
        } else if (nfc.useKinegram) {
            // Falls back to the seed document when any access value is missing; that fallback is
            // itself null without an mrtdSeed.
            createKinegramMrtdDocument(
                document,
                idDocType,
                country,
                imageId,
                isNfcOptional,
                nfc
            ) ?: createMrtdDocument(
                document,
                idDocType,
                country,
                imageId,
                isNfcOptional,
                nfc
            )
        } else {
            null
        }
    }

    private fun createMrtdDocument(
        document: Document,
        idDocType: String,
        country: String,
        imageId: String,
        isNfcOptional: Boolean,
        info: NfcSessionInfo
    ): SeedMrtdDocument? {
        // Only the seed is required; maxAttempts and seedParams are passed on as they are.
        val mrtdSeed = info.mrtdSeed
        if (mrtdSeed == null) {
            SdkLogger.e(LOG_TAG, "MrtdSeed is null")
            return null
        }
        return SeedMrtdDocument(
            document,
            idDocType,
            country,
            imageId,
            isNfcOptional,
            info.maxAttempts,
            mrtdSeed,
            info.seedParams
        )
    }

    private suspend fun createKinegramMrtdDocument(
        document: Document,
        idDocType: String,
        country: String,
        imageId: String,
        isNfcOptional: Boolean,
        info: NfcSessionInfo
    ): MRTDAccessKeys? {
        // The config is loaded from the repository, which is why this builder suspends.
        val appConfigData = dataRepository.getConfig().data
        val config = appConfigData?.kinegramSettings
        val clientUrl = config?.clientUrl
        val clientId = config?.clientId
        val documentNumber = info.documentNumber
        val birthDate = info.birthDate
        val expirationDate = info.expirationDate
        val emrtdSessionId = info.emrtdSessionId

        // accessToken is not part of this check and is passed on as it is.
        if (clientUrl == null || clientId == null || documentNumber == null ||
            birthDate == null || expirationDate == null || emrtdSessionId == null
        ) {
            val missingValues = listOf(
                "clientUrl" to clientUrl,
                "clientId" to clientId,
                "documentNumber" to documentNumber,
                "birthDate" to birthDate,
                "expirationDate" to expirationDate,
                "emrtdSessionId" to emrtdSessionId
            ).filter { it.second == null }

            // Logs only the names of the missing values, for example "clientId, birthDate", never
            // the values that are present.
            SdkLogger.e(LOG_TAG, "Some values are missing: ${missingValues.joinToString { it.first }}")
            return null
        }

        return MRTDAccessKeys(
            document,
            idDocType,
            country,
            imageId,
            isNfcOptional,
            info.maxAttempts,
            clientUrl,
            clientId,
            info.accessToken,
            emrtdSessionId,
            documentNumber,
            birthDate,
            expirationDate
        )
    }
}
