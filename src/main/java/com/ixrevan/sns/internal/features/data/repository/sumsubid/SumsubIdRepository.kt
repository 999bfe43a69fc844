/*
 * Repository contract for the sign-in and reuse flow. It takes nullable inputs and returns parsed
 * responses or a domain Applicant.
 */
package com.ixrevan.sns.internal.features.data.repository.sumsubid

import com.ixrevan.sns.internal.features.data.model.common.Applicant
import com.ixrevan.sns.internal.features.data.model.sumsubid.AccountData
import com.ixrevan.sns.internal.features.data.model.sumsubid.LoginResponse
import com.ixrevan.sns.internal.features.data.model.sumsubid.SNSSumsubIdCheckCodeResponse
import com.ixrevan.sns.internal.features.data.model.sumsubid.SumsubIdPreview

internal interface SumsubIdRepository {

    /**
     * Unlike login, the preview variant records nothing in the sign-in state.
     */
    suspend fun loginPreview(email: String?): LoginResponse?

    suspend fun login(email: String?): LoginResponse?
    suspend fun acceptAgreement()

    /**
     * id and code may be null here. The implementation throws for null or blank values before
     * sending any request.
     */
    suspend fun checkCode(id: String?, code: String?): SNSSumsubIdCheckCodeResponse?

    suspend fun getAccountData(): AccountData?

    suspend fun getPreview(): SumsubIdPreview?

    suspend fun submit(docIds: List<String>?, infoFields: List<String>?, addressIndex: Int?): Applicant?
}
