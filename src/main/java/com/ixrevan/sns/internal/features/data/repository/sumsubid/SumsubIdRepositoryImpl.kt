/*
 * Sits between callers and the remote data source. It turns nullable arguments into request
 * objects and copies login outcomes into the shared login repository. login stores the email and
 * whether docs exist. checkCode validates its inputs, then stores whether the response is verified
 * along with the token. submit turns empty or negative selections into null before sending, and
 * maps the reply into an Applicant.
 */
package com.ixrevan.sns.internal.features.data.repository.sumsubid

import com.ixrevan.sns.internal.features.data.model.common.Applicant
import com.ixrevan.sns.internal.features.data.model.common.remote.response.ApplicantResponseMapper
import com.ixrevan.sns.internal.features.data.model.sumsubid.AccountData
import com.ixrevan.sns.internal.features.data.model.sumsubid.LoginRequest
import com.ixrevan.sns.internal.features.data.model.sumsubid.LoginResponse
import com.ixrevan.sns.internal.features.data.model.sumsubid.ReuseRequest
import com.ixrevan.sns.internal.features.data.model.sumsubid.SNSSumsubIdCheckCodeResponse
import com.ixrevan.sns.internal.features.data.model.sumsubid.SumsubIdPreview

internal class SumsubIdRepositoryImpl(
    private val dataSource: SumsubIdRemoteDataSource,
    private val loginRepository: SumsubIdLoginRepository
) : SumsubIdRepository {

    override suspend fun loginPreview(email: String?): LoginResponse? = dataSource.loginPreview(LoginRequest(email))

    override suspend fun login(email: String?): LoginResponse? {
        // also runs only after the call returns, so the state is left untouched if the call
        // throws. A null response records hasDocs as false.
        return dataSource.login(LoginRequest(email)).also { response ->
            loginRepository.updateEmail(email, response?.hasDocs == true)
        }
    }

    override suspend fun acceptAgreement() {
        dataSource.acceptAgreement()
    }

    override suspend fun checkCode(id: String?, code: String?): SNSSumsubIdCheckCodeResponse? {
        if (id.isNullOrBlank()) {
            throw IllegalStateException("Invalid id, $id")
        }
        if (code.isNullOrBlank()) {
            throw IllegalStateException("Invalid code, $code")
        }
        // Any status other than VERIFIED, or a null response, stores isLoggedIn as false together
        // with the response token, which is null when the response is null.
        return dataSource.checkCode(id, code).also { response ->
            loginRepository.updateLogin(response?.status == SNSSumsubIdCheckCodeResponse.Status.VERIFIED.status, response?.token)
        }
    }

    override suspend fun getAccountData(): AccountData? = dataSource.getAccountData()

    override suspend fun getPreview(): SumsubIdPreview? = dataSource.getPreview()

    override suspend fun submit(docIds: List<String>?, infoFields: List<String>?, addressIndex: Int?): Applicant? {
        val effectiveDocs = if (docIds.isNullOrEmpty()) null else docIds
        val effectiveInfoBlocks = if (infoFields.isNullOrEmpty()) null else infoFields
        // A negative index is treated like a missing one. For example, -1 is sent as null, while 0
        // is sent as 0.
        val effectiveAddressIndex = if (addressIndex == null || addressIndex < 0) null else addressIndex

        return dataSource.submitReuse(ReuseRequest(effectiveDocs, effectiveInfoBlocks, effectiveAddressIndex))?.let { response -> ApplicantResponseMapper.map(response) }
    }
}
