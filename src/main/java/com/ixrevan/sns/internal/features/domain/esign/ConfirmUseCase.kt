/*
 * Sends an e-sign request through ApplicantService and wraps the reply in a Kotlin Result. A null
 * response becomes a failure carrying SNSGeneralException. Any thrown Throwable, errors included,
 * is also returned as a failure rather than rethrown.
 */
package com.ixrevan.sns.internal.features.domain.esign

import com.ixrevan.sns.core.data.model.SNSGeneralException
import com.ixrevan.sns.internal.features.data.model.esign.ESignRequest
import com.ixrevan.sns.internal.features.data.model.esign.ESignSubmissionResponse
import com.ixrevan.sns.internal.features.data.repository.applicant.ApplicantService

internal class ConfirmUseCase {

    suspend fun confirm(
        applicantProxyRepository: ApplicantService,
        request: ESignRequest,
    ): Result<ESignSubmissionResponse> = try {

        val response = applicantProxyRepository.submitESignRequest(request)

        if (response != null) {
            Result.success(response)
        } else {
            Result.failure(SNSGeneralException("Response null"))
        }
    } catch (e: Throwable) {
        Result.failure(e)
    }
}
