/*
 * Offers several of the ApplicantRepository operations, such as agreement, questionnaire, code
 * verification, request status, language, image deletion and file upload, without any applicantId
 * argument. The applicant must therefore come from the implementing class itself. It also adds
 * token lookup, e-sign submission calls, a translator lookup and a status check.
 */
package com.ixrevan.sns.internal.features.data.repository.applicant

import com.ixrevan.sns.core.data.model.SNSException
import com.ixrevan.sns.internal.features.data.model.common.Applicant
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.model.common.IdentitySide
import com.ixrevan.sns.internal.features.data.model.common.Questionnaire
import com.ixrevan.sns.internal.features.data.model.common.remote.Agreement
import com.ixrevan.sns.internal.features.data.model.common.remote.RequestCode
import com.ixrevan.sns.internal.features.data.model.common.remote.UploadedIdDoc
import com.ixrevan.sns.internal.features.data.model.common.remote.response.QuestionnaireResponse
import com.ixrevan.sns.internal.features.data.model.common.remote.response.VerificationResponse
import com.ixrevan.sns.internal.features.data.model.esign.ESignDocumentRequest
import com.ixrevan.sns.internal.features.data.model.esign.ESignRequest
import com.ixrevan.sns.internal.features.data.model.esign.ESignSubmissionResponse
import com.ixrevan.sns.internal.features.data.utils.UploadProgress
import java.io.File

internal interface ApplicantService {

    suspend fun submitAgreement(agreement: Agreement): Applicant

    suspend fun submitQuestionnaire(questionnaire: Questionnaire): QuestionnaireResponse

    @Throws(SNSException.Unknown::class)
    suspend fun verifyCode(verificationId: String, code: String): VerificationResponse

    @Throws(SNSException.Unknown::class)
    suspend fun getRequestStatus(requestCode: RequestCode): VerificationResponse

    suspend fun setLanguage(language: String)

    suspend fun deleteImage(imageId: Int)

    /**
     * Returns the image as bytes by its Int id, with no applicant id passed.
     */
    suspend fun getImageBytes(imageId: Int): ByteArray

    /**
     * The defaults let callers give only country, file, identityType and callback; callback has no
     * default, so it must be passed, even as null.
     */
    suspend fun uploadFile(
        country: String,
        file: File,
        identityType: String?,
        side: IdentitySide? = null,
        headers: Map<String, String> = emptyMap(),
        idDocSetType: DocumentType? = null,
        callback: UploadProgress.Callback?
    ): UploadedIdDoc

    /**
     * Returns the token as a plain String.
     */
    suspend fun getToken(): String

    /**
     * The result is nullable, unlike the two submit calls below, which declare a non-null
     * ESignSubmissionResponse.
     */
    suspend fun getESignSubmission(): ESignSubmissionResponse?

    suspend fun submitESignRequest(
        request: ESignRequest
    ): ESignSubmissionResponse

    suspend fun submitESignDocument(
        request: ESignDocumentRequest
    ): ESignSubmissionResponse

    /**
     * Returns a String-to-String function or null, so callers must handle null before applying it.
     */
    suspend fun getTranslator(): ((String) -> String)?

    suspend fun checkStatus(): Boolean
}
