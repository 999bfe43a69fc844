/*
 * Declares the Retrofit endpoints for email sign-in and profile reuse. Most calls return the
 * parsed body directly, so Retrofit throws an HttpException on a non-2xx reply. Only getOauthCode
 * returns a Response, which leaves the status and headers for the caller to read.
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
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT

internal interface SumsubIdService {

    /**
     * The preview endpoint further down sends the same LoginRequest body, but to its own path.
     */
    @POST("resources/snsId/sdk/profile/auth")
    suspend fun login(
        @Body email: LoginRequest
    ): LoginResponse

    @POST("resources/snsId/sdk/profile/auth/confirm")
    suspend fun confirmCode(
        @Body body: CheckCodeRequest
    ): SNSSumsubIdCheckCodeResponse

    @POST("resources/snsId/sdk/profile/oauthCode")
    suspend fun getOauthCode(): Response<AccountData>

    /**
     * Returns Unit, so any body in a successful reply is discarded.
     */
    @PUT("resources/snsId/sdk/profile/agreement/accept")
    suspend fun acceptAgreement()

    @POST("resources/snsId/sdk/profile/auth/preview")
    suspend fun loginPreview(
        @Body email: LoginRequest
    ): LoginResponse

    @POST("resources/snsId/sdk/profile/reuse/preview")
    suspend fun getPreview(): SumsubIdPreview

    @POST("resources/snsId/sdk/profile/reuse")
    suspend fun submitReuse(@Body body: ReuseRequest): ApplicantResponse
}
