/*
 * Passes the captured params and values to the view model's startAuth, then resets the view
 * model's status to Idle.
 */
package com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid.main

internal class AuthStartCallbackOnSuccess(
    private val viewModel: SNSEidMainViewModel,
    private val params: HashMap<String, String>,
    private val values: Array<String>
) {

    suspend operator fun invoke() {

        viewModel.startAuth(params, values)

        viewModel.setStatus(SNSEidMainViewModel.Status.Idle)
    }
}
