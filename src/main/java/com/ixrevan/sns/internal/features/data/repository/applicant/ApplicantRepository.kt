/*
 * Declares the applicant data operations: agreements, questionnaires, code verification, profile
 * and metadata updates, document uploads and image handling. Many calls take an applicantId
 * explicitly, and a parallel set keyed by actionId repeats upload, agreement, status, code
 * verification, image deletion and details for applicant actions. Uploads come in two forms, a
 * File with an optional progress callback and an InputStream without one. Every member suspends
 * except observeMessages.
 */
package com.ixrevan.sns.internal.features.data.repository.applicant

import com.ixrevan.sns.internal.core.domain.ValueProvider
import com.ixrevan.sns.internal.features.data.model.common.Applicant
import com.ixrevan.sns.internal.features.data.model.common.ApplicantData
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.model.common.IdentitySide
import com.ixrevan.sns.internal.features.data.model.common.Questionnaire
import com.ixrevan.sns.internal.features.data.model.common.remote.Agreement
import com.ixrevan.sns.internal.features.data.model.common.remote.ConfirmationData
import com.ixrevan.sns.internal.features.data.model.common.remote.CustomField
import com.ixrevan.sns.internal.features.data.model.common.remote.IdDocSetData
import com.ixrevan.sns.internal.features.data.model.common.remote.RemoteListItem
import com.ixrevan.sns.internal.features.data.model.common.remote.RemoteStatusResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.RequestCode
import com.ixrevan.sns.internal.features.data.model.common.remote.SNSMessage
import com.ixrevan.sns.internal.features.data.model.common.remote.UploadedIdDoc
import com.ixrevan.sns.internal.features.data.model.common.remote.response.ApplicantDetails
import com.ixrevan.sns.internal.features.data.model.common.remote.response.ApplicantResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.ApplicantSettings
import com.ixrevan.sns.internal.features.data.model.common.remote.response.PoaStepSettings
import com.ixrevan.sns.internal.features.data.model.common.remote.response.QuestionnaireResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.SubmitResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.VerificationResponse
import com.ixrevan.sns.internal.features.data.utils.UploadProgress
import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.flow.g_2

internal interface ApplicantRepository {

    suspend fun submitAgreement(applicantId: String, agreement: Agreement): Applicant

    suspend fun getQuestionnaire(questionnaireId: String): QuestionnaireResponse

    suspend fun submitQuestionnaire(questionnaire: Questionnaire): QuestionnaireResponse

    suspend fun verifyCode(applicantId: String, verificationId: String, code: String): VerificationResponse

    suspend fun getRequestStatus(applicantId: String, requestCode: RequestCode): VerificationResponse

    suspend fun submitApplicantData(data: ApplicantData): QuestionnaireResponse

    /**
     * The only non-suspending member; it takes a ValueProvider<String> rather than a fixed token
     * string and returns g_2 of ServerMessage values.
     */
    fun observeMessages(
        accessTokenProvider: ValueProvider<String>
    ): g_2<SNSMessage.ServerMessage>

    suspend fun confirmVerification(applicantId: String, confirmationId: String, data: ConfirmationData): SubmitResponse

    suspend fun submitIdDocument(applicantId: String, idDocSetType: String, data: IdDocSetData): SubmitResponse

    /**
     * Returns an untyped map whose values may be null, so callers must check and cast each entry
     * themselves.
     */
    suspend fun parseRawData(applicantId: String, data: ByteArray): Map<String, Any?>

    suspend fun getApplicantState(applicantId: String): RemoteStatusResponse

    /**
     * email and phone are nullable but customFields is not, so pass an empty list when there are
     * none; unsetFields is a separate nullable list of field names.
     */
    suspend fun updateApplicantProfile(
        applicantId: String,
        email: String?,
        phone: String?,
        customFields: List<CustomField>,
        unsetFields: List<String>?,
    ): Applicant

    /**
     * Returns only Applicant.Info, not the whole Applicant that updateApplicantProfile returns.
     */
    suspend fun updateApplicantMetadata(
        applicantId: String,
        fields: Map<String, Any?>,
        unsetFields: List<String>?,
    ): Applicant.Info

    suspend fun setApplicantLanguage(applicantId: String, language: String)

    /**
     * deleteImage and deleteActionImage take the same Int image id but scope it to an applicant or
     * to an action.
     */
    suspend fun deleteImage(applicantId: String, imageId: Int)

    suspend fun deleteActionImage(actionId: String, imageId: Int)

    @Throws(IOException::class)
    suspend fun downloadImage(
        applicantId: String,
        imageId: Int
    ): ByteArray

    /**
     * Stream counterpart of uploadFile, taking the same arguments except an InputStream and no
     * progress callback.
     */
    suspend fun uploadStream(
        applicantId: String,
        country: String,
        file: InputStream,
        identityType: String?,
        side: IdentitySide?,
        headers: Map<String, String>,
        idDocSetType: DocumentType?
    ): UploadedIdDoc

    /**
     * callback is nullable, so an upload can run without progress reporting.
     */
    suspend fun uploadFile(
        applicantId: String,
        country: String,
        file: File,
        identityType: String?,
        side: IdentitySide?,
        headers: Map<String, String>,
        idDocSetType: DocumentType?,
        callback: UploadProgress.Callback?
    ): UploadedIdDoc

    suspend fun getApplicantInfo(): RemoteStatusResponse

    /**
     * Answers with a Boolean only, for callers that need existence and not details.
     */
    suspend fun checkApplicantExists(applicantId: String): Boolean

    /**
     * Values are declared non-null here, unlike the Map<String, Any?> from parseRawData.
     */
    suspend fun getApplicantMetadata(applicantId: String): Map<String, Any>

    suspend fun getActionStatus(actionId: String, requestCode: RequestCode): VerificationResponse

    suspend fun verifyActionCode(actionId: String, verificationId: String, code: String): VerificationResponse

    /**
     * Action counterparts of uploadFile and uploadStream, with actionId in place of applicantId
     * and the same UploadedIdDoc result.
     */
    suspend fun uploadActionFile(
        actionId: String,
        country: String,
        file: File,
        identityType: String?,
        side: IdentitySide?,
        headers: Map<String, String>,
        idDocSetType: DocumentType?,
        callback: UploadProgress.Callback?
    ): UploadedIdDoc

    suspend fun uploadActionStream(
        actionId: String,
        country: String,
        file: InputStream,
        identityType: String?,
        side: IdentitySide?,
        headers: Map<String, String>,
        idDocSetType: DocumentType?
    ): UploadedIdDoc

    suspend fun submitActionAgreement(actionId: String, agreement: Agreement): Applicant

    /**
     * Takes no applicant or action id, and every argument is nullable, so callers pass null for
     * whatever the check produced nothing for.
     */
    suspend fun submitDocumentCheck(
        imageId: String?,
        country: String?,
        idDocType: String?,
        data: List<String>?,
        kinegramSessionId: String?,
        processingErrors: List<String>?
    ): RemoteStatusResponse

    suspend fun getApplicantDetails(applicantId: String): ApplicantDetails

    suspend fun getPoaStepSettings(poaStepSettingId: String): PoaStepSettings

    suspend fun getApplicantSettings(applicantId: String): ApplicantSettings

    suspend fun getDocumentList(): List<RemoteListItem>

    /**
     * Returns ApplicantResponse, a different type from the ApplicantDetails that
     * getApplicantDetails returns.
     */
    suspend fun getActionDetails(actionId: String): ApplicantResponse
}
