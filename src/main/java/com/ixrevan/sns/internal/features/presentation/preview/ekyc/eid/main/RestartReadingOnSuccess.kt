/*
 * Resumes eID reading after a successful restart. It hides progress, re-runs startAuth with the
 * stored params and values, then calls startReading with the token and session id.
 */
package com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid.main

import com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid.EidLogger

internal class RestartReadingOnSuccess(
    private val viewModel: SNSEidMainViewModel,
    private val params: HashMap<String, String>,
    private val values: Array<String>,
    private val token: String,
    private val sessionId: String
) {

    suspend operator fun invoke() {

        EidLogger.log("SNSEidMain", "On successful re-start")

        viewModel.showProgress(false)
        viewModel.startAuth(params, values)
        viewModel.startReading(token, sessionId)
    }
}
