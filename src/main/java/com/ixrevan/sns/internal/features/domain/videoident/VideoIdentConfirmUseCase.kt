/*
 * Confirms video identification for the stored source id and returns a Result. A response whose
 * result code is not 1 becomes a failure, and thrown exceptions are mapped through ErrorMapper.
 */
package com.ixrevan.sns.internal.features.domain.videoident

import com.ixrevan.sns.core.data.model.SNSException
import com.ixrevan.sns.internal.core.domain.base.ErrorMapper
import com.ixrevan.sns.internal.features.data.model.common.remote.RemoteStatusResponse
import com.ixrevan.sns.internal.features.data.repository.applicant.ApplicantRepository2
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.settings.SettingsRepository

internal class VideoIdentConfirmUseCase(
    private val settingsRepository: SettingsRepository,
    private val commonRepository: CommonRepository,
    private val applicantRepository: ApplicantRepository2
) {
    suspend operator fun invoke(): Result<RemoteStatusResponse> {
        return try {
            val sourceId = settingsRepository.getSourceId()
            val response = applicantRepository.confirmVideoIdent(sourceId)
            // Only a result code of 1 counts as a successful confirmation
            if (response.resultCode != 1) {
                // The rejected response is wrapped as SNSException.Unknown, with the description
                // and code in its message as "d=<description>, c=<code>", and then mapped like a
                // thrown error.
                Result.failure(
                    ErrorMapper.map(
                        commonRepository,
                        SNSException.Unknown(Exception("d=${response.description}, c=${response.code}"))
                    )
                )
            } else {
                Result.success(response)
            }
        } catch (ex: Exception) {
            // This catch only sees exceptions from the settings or repository calls, because the
            // failure built above is returned, not thrown.
            Result.failure(ErrorMapper.map(commonRepository, ex))
        }
    }
}
