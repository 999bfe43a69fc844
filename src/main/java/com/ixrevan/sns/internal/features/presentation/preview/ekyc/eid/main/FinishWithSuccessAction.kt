/*
 * Ends the eID main flow with a log entry and a Finished action that carries the payload.
 */
package com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid.main

import com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid.EidLogger

internal class FinishWithSuccessAction(
    private val viewModel: SNSEidMainViewModel,
    private val payload: String
) {

    suspend operator fun invoke() {

        EidLogger.log("SNSEidMain", "Finish with success")
        // Runs before sendAction, so the finishing flag is already set when the Finished action
        // goes out.
        viewModel.setFinishing(true)
        viewModel.sendAction(SNSEidMainViewModel.Finished(payload = payload))
    }
}
