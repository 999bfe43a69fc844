package com.ixrevan.sns.internal.features.data.repository.dynamic

import com.ixrevan.sns.internal.features.data.model.common.Applicant
import com.ixrevan.sns.internal.features.data.model.common.remote.response.ApplicantResponseMapper

internal class ApplicantKeeperLambda(private val repository: DataRepositoryImpl) {
    suspend operator fun invoke(label: String?, applicant: Applicant?): Applicant? {
        // A non-null label overrides the id from idProvider, and the response is mapped with
        // toApplicant rather than toActionApplicant.
        val applicantId = label ?: repository.idProvider.getId()
        return repository.applicantDataSource.getApplicant(applicantId).let(ApplicantResponseMapper::toApplicant)
    }
}
