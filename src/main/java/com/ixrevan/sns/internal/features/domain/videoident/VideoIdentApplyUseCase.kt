/*
 * Applies for video identification for the source id stored in settings, and returns the response
 * or a mapped failure as a Result instead of throwing.
 */
package com.ixrevan.sns.internal.features.domain.videoident

import com.ixrevan.sns.internal.core.domain.base.ErrorMapper
import com.ixrevan.sns.internal.features.data.model.common.remote.response.ApplyResponse
import com.ixrevan.sns.internal.features.data.repository.applicant.ApplicantRepository2
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.settings.SettingsRepository

internal class VideoIdentApplyUseCase(
    private val settingsRepository: SettingsRepository,
    private val commonRepository: CommonRepository,
    private val applicantRepository: ApplicantRepository2
) {
    suspend operator fun invoke(): Result<ApplyResponse> {
        return try {
            val sourceId = settingsRepository.getSourceId()
            val response = applicantRepository.applyVideoIdent(sourceId)
            Result.success(response)
        } catch (ex: Exception) {
            // Any exception from reading the source id or from the apply call is passed to
            // ErrorMapper with the common repository, and its result becomes the failure.
            Result.failure(ErrorMapper.map(commonRepository, ex))
        }
    }
}
