/*
 * Contract for the network side of signing in with an email and a confirmation code, then fetching
 * account data and reusing an existing profile. Every result is nullable, and the calls that take
 * a request body also accept a null body.
 */
package com.ixrevan.sns.internal.features.data.repository.sumsubid

import com.ixrevan.sns.internal.features.data.model.common.remote.response.ApplicantResponse
import com.ixrevan.sns.internal.features.data.model.sumsubid.AccountData
import com.ixrevan.sns.internal.features.data.model.sumsubid.LoginRequest
import com.ixrevan.sns.internal.features.data.model.sumsubid.LoginResponse
import com.ixrevan.sns.internal.features.data.model.sumsubid.ReuseRequest
import com.ixrevan.sns.internal.features.data.model.sumsubid.SNSSumsubIdCheckCodeResponse
import com.ixrevan.sns.internal.features.data.model.sumsubid.SumsubIdPreview

internal interface SumsubIdRemoteDataSource {

    suspend fun login(body: LoginRequest?): LoginResponse?

    suspend fun loginPreview(body: LoginRequest?): LoginResponse?
    suspend fun acceptAgreement()

    /**
     * id and code are non-null here. The repository rejects null or blank values before it reaches
     * this call.
     */
    suspend fun checkCode(id: String, code: String): SNSSumsubIdCheckCodeResponse?

    suspend fun getAccountData(): AccountData?

    suspend fun getPreview(): SumsubIdPreview?

    suspend fun submitReuse(body: ReuseRequest?): ApplicantResponse?
}
