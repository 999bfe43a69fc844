/*
 * Asks the applicant repository to skip the geolocation step and reports the outcome as a Result.
 * A response status of 1 counts as success, and any other status gives SNSException.Unknown.
 */
package com.ixrevan.sns.internal.features.domain.geo

import com.ixrevan.sns.core.data.model.SNSException
import com.ixrevan.sns.internal.core.domain.base.mapError
import com.ixrevan.sns.internal.features.data.repository.applicant.ApplicantRepository
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext

/**
 * Use case for skipping geolocation step.
 */
internal class SkipGeolocationStepUseCase(
    private val applicantRepository: ApplicantRepository,
    private val commonRepository: CommonRepository
) {

    suspend operator fun invoke(): Result<Unit> = try {
        val response = applicantRepository.skipGeolocationStep()
        if (response.status == 1) {
            Result.success(Unit)
        } else {
            Result.failure(SNSException.Unknown())
        }
    } catch (e: Exception) {
        // Throws if the coroutine was cancelled, so cancellation propagates instead of being
        // mapped into a failed Result.
        coroutineContext.ensureActive()
        Result.failure(mapError(commonRepository, e))
    }

}
