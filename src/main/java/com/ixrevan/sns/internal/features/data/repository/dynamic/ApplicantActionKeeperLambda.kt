package com.ixrevan.sns.internal.features.data.repository.dynamic

import com.ixrevan.sns.internal.features.data.model.common.Applicant
import com.ixrevan.sns.internal.features.data.model.common.remote.response.ApplicantResponseMapper

internal class ApplicantActionKeeperLambda(private val repository: DataRepositoryImpl) {
    suspend operator fun invoke(label: String?, applicant: Applicant?): Applicant? {
        // A non-null label is used as the id, and the identifier of idProvider is consulted only when
        // label is null.
        val applicantId = label ?: repository.idProvider.getIdentifier()
        return repository.applicantDataSource.fetchApplicant(applicantId).let(ApplicantResponseMapper::toActionApplicant)
    }
}
