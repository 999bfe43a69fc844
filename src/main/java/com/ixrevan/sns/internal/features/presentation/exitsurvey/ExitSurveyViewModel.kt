/*
 * Runs an exit survey screen. onLoad reads the survey's options, builds one form section whose
 * option labels come from the screen strings, and emits a Showing state. The form reports checkbox
 * toggles through onFieldValueChanged, which edits a saved set of chosen option ids and enables
 * the button only while that set is non-empty. formSource reads the same set back, so each
 * checkbox shows its current state. Continue sets a Success state and then closes after a
 * two-second delay, while skip closes at once.
 */
package com.ixrevan.sns.internal.features.presentation.exitsurvey

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.presentation.base.ScreenContract
import com.ixrevan.sns.internal.core.common.FinishResult
import com.ixrevan.sns.internal.core.presentation.form.FormValueProvider
import com.ixrevan.sns.internal.core.presentation.form.FormViewModel
import com.ixrevan.sns.internal.core.presentation.form.model.FormItem
import com.ixrevan.sns.internal.core.presentation.screen.base.SavedStateDelegate
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicDataRepository
import com.ixrevan.sns.internal.features.domain.ExitSurvey
import com.ixrevan.sns.internal.log.LogTag
import com.ixrevan.sns.internal.log.logTag
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class ExitSurveyViewModel(
    handle: SavedStateHandle,
    commonRepository: CommonRepository,
    dataRepository: DynamicDataRepository,
    private val exitSurvey: ExitSurvey
) : ScreenContract(commonRepository, dataRepository), FormViewModel {

    sealed interface Intent : ScreenContract.Intent {
        object ContinueClick : Intent
        object SkipClick : Intent
    }

    sealed class ViewState : ScreenContract.ScreenState.Base() {
        object Initial : ViewState()
        data class Showing(
            val continueText: String? = null,
            val skipText: String? = null,
            val buttonEnabled: Boolean = false
        ) : ViewState()
        data class Success(
            val successText: String?,
            val selectedOptions: Set<String>
        ) : ViewState()
    }

    /**
     * Holds the continue coroutine, so a repeated continue click cancels the earlier one before
     * launching another.
     */
    private var job: Job? = null
    /**
     * Kept in the SavedStateHandle under KEY_OPTIONS, with an empty insertion-ordered set as the
     * default.
     */
    private val selectedOptions: MutableSet<String> by SavedStateDelegate(handle, KEY_OPTIONS, linkedSetOf<String>())

    private val formSource = object : FormValueProvider {
        // Gives "true" or "false" depending on whether the item id is selected and ignores
        // sectionId, e.g. after "price" is checked, valueOf(any, "price") returns "true".
        override fun valueOf(sectionId: String, itemId: String): String {
            return selectedOptions.contains(itemId).toString()
        }
    }
    /**
     * Starts as an empty form until onLoad puts the single survey section into it.
     */
    private val formFlow = MutableStateFlow(FormViewModel.State(0, emptyList(), null, FormViewModel.Extras()))
    private val stateFlow = MutableStateFlow<ViewState>(ViewState.Initial)
    override fun formSource(): FormValueProvider = formSource
    override fun formFlow(): StateFlow<FormViewModel.State> = formFlow

    private fun onContinue() {
        LogTag.v("ExitSurvey", "Clicked continue, selected options: ${selectedOptions.joinToString()}")
        job?.cancel()
        job = viewModelScope.launch {
            stateFlow.update { ViewState.Success(getString("sns_exit_survey_thanks"), selectedOptions) }
            // Runs after the Success state is set, and the close waits 2000 ms.
            finish(
                result = FinishResult.Closed(),
                delay = TimeUnit.SECONDS.toMillis(2)
            )
        }
    }

    private fun onSkip() {
        LogTag.v("ExitSurvey", "Clicked skip…")
        // Closes immediately, without emitting a Success state or any delay.
        finish(result = FinishResult.Closed())
    }

    override fun onFieldValueChanged(field: FormItem, value: String?) {
        // Fields with no id and null values change nothing.
        val optionName = field.item().id() ?: return
        if (value == null) return
        // Only the string "true", in any letter case, counts as checked, and any other text
        // unchecks the option.
        val isChecked = value.toBoolean()
        if (isChecked) {
            selectedOptions.add(optionName)
        } else {
            selectedOptions.remove(optionName)
        }
        (stateFlow.value as? ViewState.Showing)?.let { showing ->
            val buttonEnabled = selectedOptions.isNotEmpty()
            // The button is enabled only while at least one option is selected, e.g. unchecking
            // the last option disables it. Outside the Showing state the set still changes but no
            // state is emitted.
            val newState = showing.copy(buttonEnabled = buttonEnabled)
            LogTag.v("ExitSurvey", "Updated selected options: ${selectedOptions.joinToString()}")
            stateFlow.update { newState }
        }
    }

    override fun onLoad(data: ScreenContract.Data): Flow<ScreenContract.ScreenState> {
        val options = exitSurvey.options()
        // With no options, the error is reported through throwError and an empty flow is returned,
        // so the screen never shows a state.
        if (options.isEmpty()) {
            val exception = IllegalArgumentException("Exit Survey is enabled but doesn't have any options.")
            LogTag.e(logTag(this), exception.message ?: "", exception)
            throwError(exception, "TYPE_UNKNOWN")
            return emptyFlow()
        }
        LogTag.v("ExitSurvey", "Loaded options: ${options.joinToString()}")
        formFlow.update {
            // Options with no label string are dropped, e.g. keys a and b with only
            // sns_exit_survey_option_a defined give a single checkbox.
            val items = exitSurvey.createSection(
                title = data.strings()?.get("sns_exit_survey_title"),
                options = options.mapNotNull { optionKey ->
                    val optionText = data.strings()?.get("sns_exit_survey_option_$optionKey") ?: return@mapNotNull null
                    optionKey to optionText
                }
            )
            FormViewModel.State(0, listOf(items), null, FormViewModel.Extras())
        }
        stateFlow.update {
            LogTag.v("ExitSurvey", "Initial state, selected options: ${selectedOptions.joinToString()}")
            // buttonEnabled comes from the restored selection, so options saved before the screen
            // was recreated keep the button enabled.
            ViewState.Showing(
                continueText = data.strings()?.get("sns_exit_survey_action_continue"),
                skipText = data.strings()?.get("sns_exit_survey_action_skip"),
                buttonEnabled = selectedOptions.isNotEmpty()
            )
        }
        // Returns the same flow that the click and field handlers update later.
        return stateFlow
    }

    override fun onIntent(intent: ScreenContract.Intent) {
        // Any intent that is not this screen's Intent type makes the cast throw
        // ClassCastException.
        when (intent as Intent) {
            Intent.ContinueClick -> onContinue()
            Intent.SkipClick -> onSkip()
        }
    }

    companion object {
        private const val KEY_OPTIONS = "KEY_OPTIONS"
    }
}
