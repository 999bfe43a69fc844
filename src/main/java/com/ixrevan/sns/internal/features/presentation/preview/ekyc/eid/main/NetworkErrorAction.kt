/*
 * Reports an eID failure by wrapping the exception and its error source in a CommonErrors.Eid,
 * then passing it to throwError with the view model's current document type.
 */
package com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid.main

import com.ixrevan.sns.internal.features.data.model.common.CommonErrors
import com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid.EidException

internal class NetworkErrorAction(
    private val error: EidException,
    private val source: SNSEidMainViewModel.ErrorSource,
    private val viewModel: SNSEidMainViewModel
) {

    suspend operator fun invoke() {
        val commonError = CommonErrors.Eid(error, source)
        viewModel.throwError(commonError, viewModel.documentType)
    }
}
