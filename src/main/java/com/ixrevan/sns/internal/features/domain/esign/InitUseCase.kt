/*
 * Fetches the current e-sign submission from ApplicantService and wraps it in a Result. A null
 * submission becomes a failure with a message-less SNSGeneralException, and thrown exceptions also
 * become failures.
 */
package com.ixrevan.sns.internal.features.domain.esign

import com.ixrevan.sns.core.data.model.SNSGeneralException
import com.ixrevan.sns.internal.features.data.model.esign.ESignSubmissionResponse
import com.ixrevan.sns.internal.features.data.repository.applicant.ApplicantService

internal class InitUseCase {

    suspend fun init(
        applicantProxyRepository: ApplicantService,
    ): Result<ESignSubmissionResponse> = try {
        val subm = applicantProxyRepository.getESignSubmission()
        if (subm != null) {
            Result.success(subm)
        } else {
            Result.failure(SNSGeneralException())
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
