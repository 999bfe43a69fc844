/*
 * Runs the NFC chip-reading screen for an MRTD document as a small state machine whose current
 * Step is kept in the SavedStateHandle. Intents from the screen either set the step directly or
 * start a read. startReading counts the attempt, runs the read use case with a progress callback
 * and then moves to COMPLETE, LISTENING or ERROR. buildViewStateFlow maps each step to a ViewState
 * with localized strings, and while reading it also follows progress. Skipping, confirming exit,
 * or pressing back on an optional document sends the document through MrtdDocumentService before
 * the screen finishes.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.mrtd

import android.nfc.tech.IsoDep
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.data.model.SNSException
import com.ixrevan.sns.core.presentation.base.ScreenContract
import com.ixrevan.sns.internal.core.analytics.PrimaryAction
import com.ixrevan.sns.internal.core.analytics.analytics
import com.ixrevan.sns.internal.core.common.FinishReason
import com.ixrevan.sns.internal.core.presentation.screen.base.SavedStateDelegate
import com.ixrevan.sns.internal.features.data.model.common.MRTDDocument
import com.ixrevan.sns.internal.features.data.model.common.SNSError
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicDataRepository
import com.ixrevan.sns.internal.features.domain.preview.MrtdDocumentService
import com.ixrevan.sns.internal.features.domain.preview.photo.mrtd.MRTDReadUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

internal class SNSMRTDReadViewModel(
    savedStateHandle: SavedStateHandle,
    private val mrtdDocument: MRTDDocument,
    private val mrtdUseCase: MRTDReadUseCase,
    private val mrtdDocumentService: MrtdDocumentService,
    commonRepository: CommonRepository,
    dataRepository: DynamicDataRepository,
) : ScreenContract(
    commonRepository = commonRepository,
    dataRepository = dataRepository
) {

    sealed interface Intent : ScreenContract.Intent {

        data object StartListening : Intent

        data object CheckNfc : Intent

        data object UserSkipped : Intent

        data object ExitConfirmed : Intent

        data class StartReading(val isoDep: IsoDep) : Intent

        data object NfcDisabled : Intent

    }

    /**
     * Every text field is nullable because the strings are looked up by key, and the lookup
     * returns null when the key or the string map is missing.
     */
    sealed class ViewState : ScreenContract.ScreenState.Content() {

        data object Initial : ViewState()

        data object CheckNfc : ViewState()

        data class NfcDisabled(
            val title: CharSequence?,
            val message: CharSequence?,
            val action: CharSequence?,
            val dismiss: CharSequence?
        ) : ViewState()

        data class ShowConfirmationDialog(
            val message: CharSequence?,
            val positiveButton: CharSequence?,
            val negativeButton: CharSequence?
        ) : ViewState()

        data class Listening(
            val title: CharSequence?,
            val subtitle: CharSequence?,
            val hint: CharSequence?,
            val primaryButton: CharSequence?,
            val secondaryButton: CharSequence?
        ) : ViewState()

        data class Reading(
            val title: CharSequence?,
            val subtitle: CharSequence?,
            val hint: CharSequence?,
            val primaryButton: CharSequence?,
            val secondaryButton: CharSequence?,
            val progress: Int
        ) : ViewState()

        data class Complete(val message: CharSequence?) : ViewState()

        data class Error(
            val message: CharSequence?,
            val primaryButton: CharSequence?,
            val secondaryButton: CharSequence?,
            val showSkipButton: Boolean
        ) : ViewState()

    }

    /**
     * The persisted step that drives buildViewStateFlow; each value maps to exactly one ViewState
     * branch.
     */
    enum class Step {
        INIT,
        CHECK_NFC,
        NFC_DISABLED,
        EXIT_CONFIRMATION,
        LISTENING,
        READING,
        COMPLETE,
        ERROR
    }

    private val idDocTypeState =
        SavedStateDelegate(savedStateHandle, "STATE_IDDOCTYPE", mrtdDocument.idDocType)
    private val idDocSetTypeState =
        SavedStateDelegate(savedStateHandle, "STATE_IDDOCSETTYPE", mrtdDocument.documentSet.type.value)
    /**
     * For a required document the limit is Int.MAX_VALUE, so the comparison attempt >=
     * attemptsToSkip in the ERROR state does not become true in practice. For an optional document
     * with attemptsToSkip = 3, the skip button appears once the third attempt has failed.
     */
    private val attemptsToSkipState = SavedStateDelegate(
        savedStateHandle,
        "STATE_ATTEMPTS_TO_SKIP",
        if (mrtdDocument.isOptional) mrtdDocument.attemptsToSkip else Int.MAX_VALUE
    )
    private val attemptState = SavedStateDelegate(savedStateHandle, "STATE_ATTEMPT", 0)
    private val hasFailedAttemptsState =
        SavedStateDelegate(savedStateHandle, "STATE_HAS_FAILED_ATTEMPTS", false)

    /**
     * This delegate and progressFlow use the same "STATE_PROGRESS" key, so they refer to the same
     * saved entry.
     */
    private val progressState = SavedStateDelegate(savedStateHandle, "STATE_PROGRESS", 0)
    private val progressFlow: StateFlow<Int> = savedStateHandle.getStateFlow("STATE_PROGRESS", 0)

    /**
     * The same key is shared with stepFlow, so assigning step drives buildViewStateFlow.
     */
    private val stepState = SavedStateDelegate(savedStateHandle, "STATE_STEP", Step.INIT)
    val stepFlow: StateFlow<Step> = savedStateHandle.getStateFlow("STATE_STEP", Step.INIT)

    private val idDocType: String by idDocTypeState
    private val idDocSetType: String by idDocSetTypeState
    private val attemptsToSkip: Int by attemptsToSkipState
    private var attempt: Int by attemptState
    private var hasFailedAttempts: Boolean by hasFailedAttemptsState

    private var progress: Int by progressState
    private var step: Step by stepState

    /**
     * Tries the document-type-specific key first and falls back to the generic key. For example,
     * with idDocType "X", "sns_mrtdscan_title::%s" becomes "sns_mrtdscan_title::X", and
     * "sns_mrtdscan_title" is used if that key returns null.
     */
    private suspend fun getStringValue(key: String, defaultKey: String): CharSequence? =
        getString(String.format(key, idDocType)) ?: getString(defaultKey)

    /**
     * Common exit path for skip, exit confirmation and back on an optional document. It sends the
     * document state with hasFailedAttempts, so the service learns whether any read failed.
     */
    fun onExitConfirmed() {
        viewModelScope.launch {
            val result = mrtdDocumentService.send(
                mrtdDocument.applicantId,
                mrtdDocument.country,
                idDocType,
                hasFailedAttempts
            )
            // Send errors are ignored for optional documents
            val e = if (mrtdDocument.isOptional) null else result.exceptionOrNull()
            // An optional document always finishes with Closed(true). A required document finishes
            // only when the send succeeds; otherwise the failure is reported as an error.
            if (e != null) {
                throwError(SNSError.Common(e), idDocType)
            } else {
                finish(FinishReason.Closed(true))
            }
        }
    }

    /**
     * Runs one chip read on the tag delivered by the StartReading intent; each call counts as a
     * new attempt.
     */
    private fun startReading(intent: Intent.StartReading) {
        val isoDep = intent.isoDep
        // Incremented before the analytics event, so the first scan is reported as attempt 1.
        attempt++
        analytics().action(PrimaryAction.NfcScan).started().payload("attempt" to attempt).send()
        // Reset before switching to READING, so the reading view starts at 0 instead of showing
        // the previous attempt's progress.
        progress = 0
        step = Step.READING
        viewModelScope.launch {
            when (
                val result = mrtdUseCase.readAndSend(isoDep) {
                    // Each progress report updates the saved entry, and progressFlow re-emits it
                    // to the READING view.
                    progress = it
                }
            ) {
                MRTDReadUseCase.MRTDReadSuccess -> {
                    analytics().action(PrimaryAction.NfcScan).completed()
                        .payload("numberOfAttempts" to attempt)
                        .send()
                    step = Step.COMPLETE
                }
                is MRTDReadUseCase.ReadErrorResult -> {
                    analytics().action(PrimaryAction.NfcScan).failed().payload(
                        "attempt" to attempt,
                        "error" to result.message,
                    ).send()
                    // Set on any read error, and later passed to the service on exit.
                    hasFailedAttempts = true
                    // An authentication failure is also reported to the service; the step is still
                    // decided by the branch below.
                    if (result is MRTDReadUseCase.MRTDAuthFailed) mrtdDocumentService.reportAuthFailed(
                        mrtdDocument.applicantId,
                        mrtdDocument.country,
                        idDocType
                    )
                    // Only an MRTDReadFailed whose cause is an SNSException raises an error and
                    // returns to LISTENING for another tap. Any other failure, including
                    // MRTDAuthFailed, goes to the ERROR step.
                    when (val cause = (result as? MRTDReadUseCase.MRTDReadFailed)?.cause) {
                        is SNSException -> {
                            throwError(cause, idDocSetType)
                            step = Step.LISTENING
                        }
                        else -> step = Step.ERROR
                    }
                }
                else -> Unit
            }
        }
    }

    /**
     * A back press never finishes the screen here: a required document asks for confirmation, and
     * an optional one goes straight to onExitConfirmed. The method returns false without calling
     * super in both cases.
     */
    override fun handleFinish(finishReason: FinishReason): Boolean {
        if (finishReason == FinishReason.BackPressed) {
            if (!mrtdDocument.isOptional) step = Step.EXIT_CONFIRMATION else onExitConfirmed()
            return false
        } else return super.handleFinish(finishReason)
    }

    override fun handleIntent(intent: ScreenContract.Intent) {
        logDebug("SumSubMRTD", "intent, $intent")
        // Only this screen's intents are handled here, and the return keeps them from also
        // reaching the base handler. Any other intent falls through to super.
        if (intent is Intent) {
            when (intent) {
                is Intent.CheckNfc -> step = Step.CHECK_NFC
                is Intent.StartListening -> step = Step.LISTENING
                is Intent.NfcDisabled -> step = Step.NFC_DISABLED
                is Intent.UserSkipped -> onExitConfirmed()
                is Intent.StartReading -> startReading(intent)
                is Intent.ExitConfirmed -> onExitConfirmed()
            }
            return
        }
        super.handleIntent(intent)
    }

    /**
     * flatMapLatest cancels the previous step's inner flow on each step change. For example,
     * leaving READING stops the progress mapping.
     */
    override fun buildViewStateFlow(data: ScreenContract.ScreenData): Flow<ViewState> = stepFlow.flatMapLatest { step ->
        val iResolve: (String) -> String? = { key -> data.strings?.get(key) }
        when (step) {
            Step.INIT -> flow { emit(ViewState.Initial) }
            Step.CHECK_NFC -> flow { emit(ViewState.CheckNfc) }
            Step.NFC_DISABLED -> flow {
                emit(
                    ViewState.NfcDisabled(
                        iResolve("sns_dialog_nfc_title"),
                        iResolve("sns_dialog_nfc_message"),
                        iResolve("sns_dialog_nfc_action_settings"),
                        iResolve("sns_alert_action_dismiss")
                    )
                )
            }
            // The title, subtitle and hint come from the document-type-specific keys, while the
            // skip label uses the generic key. The primary button is null.
            Step.LISTENING -> flow {
                emit(
                    ViewState.Listening(
                        getStringValue("sns_mrtdscan_title::%s", "sns_mrtdscan_title"),
                        getStringValue("sns_mrtdscan_subtitle::%s", "sns_mrtdscan_subtitle"),
                        getStringValue("sns_mrtdscan_hint_prepare::%s", "sns_mrtdscan_hint_prepare"),
                        null,
                        iResolve("sns_mrtdscan_action_skip")
                    )
                )
            }
            Step.EXIT_CONFIRMATION -> flow {
                emit(
                    ViewState.ShowConfirmationDialog(
                        iResolve("sns_mrtdscan_alert_aboutToExit"),
                        iResolve("sns_alert_action_confirm"),
                        iResolve("sns_alert_action_cancel")
                    )
                )
            }
            // Emits a new Reading state for every progress value while the step stays READING,
            // starting with the current value.
            Step.READING -> progressFlow.map {
                ViewState.Reading(
                    iResolve("sns_mrtdscan_hint_scanning"),
                    null,
                    iResolve("sns_mrtdscan_reader_prompt"),
                    null,
                    iResolve("sns_alert_action_cancel"),
                    it
                )
            }
            Step.COMPLETE -> flow { emit(ViewState.Complete(iResolve("sns_general_dataSubmited"))) }
            // showSkipButton is evaluated at emission time from the current attempt count and the
            // skip limit.
            Step.ERROR -> flow {
                emit(
                    ViewState.Error(
                        iResolve("sns_mrtdscan_reader_error"),
                        iResolve("sns_mrtdscan_action_retry"),
                        iResolve("sns_mrtdscan_action_skip"),
                        attempt >= attemptsToSkip
                    )
                )
            }
        }
    }

}
