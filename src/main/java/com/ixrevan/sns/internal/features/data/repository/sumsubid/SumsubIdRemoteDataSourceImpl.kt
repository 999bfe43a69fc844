/*
 * Adapts the Retrofit service to the data-source contract. When a call that takes a body gets a
 * null body, it skips the network and returns null. The code check wraps its two strings into a
 * CheckCodeRequest. The account call reads the raw response so that a header can be attached to
 * the parsed body.
 */
package com.ixrevan.sns.internal.features.data.repository.sumsubid

import com.ixrevan.sns.internal.features.data.model.common.remote.response.ApplicantResponse
import com.ixrevan.sns.internal.features.data.model.sumsubid.AccountData
import com.ixrevan.sns.internal.features.data.model.sumsubid.CheckCodeRequest
import com.ixrevan.sns.internal.features.data.model.sumsubid.LoginRequest
import com.ixrevan.sns.internal.features.data.model.sumsubid.LoginResponse
import com.ixrevan.sns.internal.features.data.model.sumsubid.ReuseRequest
import com.ixrevan.sns.internal.features.data.model.sumsubid.SNSSumsubIdCheckCodeResponse
import com.ixrevan.sns.internal.features.data.model.sumsubid.SumsubIdPreview

internal class SumsubIdRemoteDataSourceImpl(
    private val service: SumsubIdService
) : SumsubIdRemoteDataSource {

    override suspend fun login(body: LoginRequest?): LoginResponse? = body?.let { service.login(it) }

    override suspend fun loginPreview(body: LoginRequest?): LoginResponse? = body?.let { service.loginPreview(it) }
    override suspend fun acceptAgreement() {
        service.acceptAgreement()
    }

    override suspend fun checkCode(id: String, code: String): SNSSumsubIdCheckCodeResponse? = service.confirmCode(CheckCodeRequest(id, code))

    /**
     * Unlike the other calls, this one gets the full Retrofit Response, so a non-2xx reply doesn't
     * throw. In that case body() is null, and the method returns null without reading the headers.
     */
    override suspend fun getAccountData(): AccountData? {
        val response = service.getOauthCode()
        // The session cookie from the response headers is kept with the account data.
        return response.body()?.copy(cookie = response.headers()["Set-Cookie"])
    }

    override suspend fun getPreview(): SumsubIdPreview? = service.getPreview()

    override suspend fun submitReuse(body: ReuseRequest?): ApplicantResponse? = body?.let { service.submitReuse(body) }
}
