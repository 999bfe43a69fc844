/*
 * Sets the view model's NFC scan hint from the scanning flag, choosing the scanning or the
 * searching string resource.
 */
package com.ixrevan.sns.internal.features.presentation.preview.ekyc.eid.main

internal class SetScanningStateAction(
    private val scanning: Boolean,
    private val viewModel: SNSEidMainViewModel
) {

    suspend operator fun invoke() {
        if (scanning) {
            viewModel.hintFlow.value = viewModel.getString("sns_eid_nfcScan_hint_scanning")
        } else {

            viewModel.hintFlow.value = viewModel.getString("sns_eid_nfcScan_hint_searching")
            // Only the not-scanning branch clears scanningStateFlow to null; the scanning branch
            // leaves it unchanged.
            viewModel.scanningStateFlow.value = null
        }
    }
}
