/*
 * Hosts an exit survey: a form child fragment inside the content container, with Continue and Skip
 * buttons, which is swapped for a success message once the view model reports success. The view
 * model is built lazily from this fragment's store with a factory that receives the fragment's
 * arguments, and the fragment acts as FormHost by handing that same view model to the form.
 * renderState drives the screen. Showing enables Continue and mounts the form at most once.
 * Success logs the chosen reasons, removes the form, hides both buttons and inflates the success
 * layout.
 */
package com.ixrevan.sns.internal.features.presentation.exitsurvey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.fragment.app.commitNow
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import com.ixrevan.sns.R
import com.ixrevan.sns.core.data.listener.SNSIconHandler
import com.ixrevan.sns.core.presentation.base.BaseFragment
import com.ixrevan.sns.core.presentation.form.FormFragmentFactory
import com.ixrevan.sns.core.presentation.helper.PresentationHelper
import com.ixrevan.sns.core.theme.SNSMetricElement
import com.ixrevan.sns.core.widget.SNSImageView
import com.ixrevan.sns.core.widget.SNSToolbarView
import com.ixrevan.sns.databinding.ExitSurveyBinding
import com.ixrevan.sns.internal.core.analytics.Control
import com.ixrevan.sns.internal.core.common.FieldMapper
import com.ixrevan.sns.internal.core.common.IconResolver
import com.ixrevan.sns.internal.core.common.ViewDelegates
import com.ixrevan.sns.internal.core.presentation.form.FormHost
import com.ixrevan.sns.internal.core.presentation.form.FormViewModel
import com.ixrevan.sns.internal.core.presentation.widget.SNSStepState

internal class ExitSurveyFragment : BaseFragment<ExitSurveyBinding, ExitSurveyViewModel.ViewState, ExitSurveyViewModel>(), FormHost {

    /**
     * Resolves to the fragment itself, so the view model store and creation extras come from this
     * fragment and the view model is scoped to it.
     */
    private val ownerLazy = lazy(LazyThreadSafetyMode.NONE) { this }
    /**
     * The factory lambda runs on first access of viewModel and reads arguments at that moment.
     */
    private val viewModelLazy = createViewModelLazy(
        ExitSurveyViewModel::class,
        { ownerLazy.value.viewModelStore },
        { (ownerLazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty },
        { ExitSurveyViewModelFactory(this, serviceLocator, arguments) },
    )

    override val logTag: String get() = "SNSExitSurveyFragment"
    /**
     * This fixed value is sent with every analytics event and passed to the form factory.
     */
    override val idDocSetType: String get() = "TYPE_UNKNOWN"
    override fun getFormViewModel(): FormViewModel = viewModel

    override val viewModel: ExitSurveyViewModel by viewModelLazy

    private val toolBar: SNSToolbarView? by ViewDelegates.bind<SNSToolbarView>(this, R.id.sns_toolbar)
    override val poweredByText: TextView? by ViewDelegates.bind<TextView>(this, R.id.sns_powered)

    private val content: ViewGroup? by ViewDelegates.bind<ViewGroup>(this, R.id.sns_content)
    private val btnContinue: TextView? by ViewDelegates.bind<TextView>(this, R.id.sns_continue)
    private val btnSkip: TextView? by ViewDelegates.bind<TextView>(this, R.id.sns_skip)

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ExitSurveyBinding =
        ExitSurveyBinding.inflate(inflater, container, false)

    /**
     * The Skip analytics event is logged before the intent is dispatched; Continue sends no event
     * here and is logged only when a Success state arrives.
     */
    private fun onSkipClicked() {
        analyticsDelegate.logEvent(
            screen = screen,
            idDocSetType = idDocSetType,
            control = Control.SkipButton
        )
        viewModel.onIntent(ExitSurveyViewModel.Intent.SkipClick)
    }

    private fun onContinueClicked() {
        viewModel.onIntent(ExitSurveyViewModel.Intent.ContinueClick)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolBar?.setCloseButtonVisible(false)
        btnSkip?.setOnClickListener { onSkipClicked() }
        // Continue stays disabled until a Showing state carries buttonEnabled = true.
        btnContinue?.isEnabled = false
        btnContinue?.setOnClickListener { onContinueClicked() }

        // The section header alignment metric is applied to both action buttons
        PresentationHelper.themeConfig()?.let {
            // The metric string is parsed with toInt for both numeric arguments, so a non-numeric
            // value throws NumberFormatException.
            PresentationHelper.metricValue(it, SNSMetricElement.SECTION_HEADER_ALIGNMENT)?.let { valueStr ->
                FieldMapper.map(valueStr.toInt(), valueStr.toInt(), null, null, btnContinue, btnSkip)
            }
        }
    }

    override fun renderState(state: ExitSurveyViewModel.ViewState, savedInstanceState: Bundle?) {
        // Any other state leaves the view untouched.
        when (state) {
            is ExitSurveyViewModel.ViewState.Showing -> {
                btnContinue?.isEnabled = state.buttonEnabled
                // Null button texts become empty strings.
                showSurvey(state.continueText.orEmpty(), state.skipText.orEmpty())
            }

            is ExitSurveyViewModel.ViewState.Success -> {
                analyticsDelegate.logEvent(
                    screen = screen,
                    idDocSetType = idDocSetType,
                    control = Control.ContinueButton,
                    extras = mapOf("reasons" to state.selectedOptions.toList())
                )
                showSuccess(state.successText.orEmpty())
            }

            else -> Unit
        }
    }

    private fun showSurvey(
        continueText: String,
        skipText: String
    ) {
        val container = content ?: return
        // Once a form fragment is mounted, later Showing states return here, so their button texts
        // are not applied; only the enabled flag above updates.
        if (findContentFragment() != null) return
        btnContinue?.text = continueText
        btnSkip?.text = skipText
        // commitNow attaches the form synchronously, so findContentFragment sees it on the very
        // next render.
        childFragmentManager.commitNow {
            replace(
                container.id,
                FormFragmentFactory.create(
                    "ExitSurvey",
                    idDocSetType
                )
            )
        }
    }

    private fun showSuccess(successText: String) {
        val contentFragment = findContentFragment()
        if (contentFragment != null) {
            // This removal is committed asynchronously, while the container's views are cleared
            // right away below.
            childFragmentManager.commit {
                remove(contentFragment)
            }
        }
        btnContinue?.visibility = View.GONE
        btnSkip?.visibility = View.GONE

        content?.let { container ->
            FieldMapper.reset(container)
            container.removeAllViews()
            // With attachToRoot true the returned view is the container, so the lookups below
            // search inside the container.
            val view = LayoutInflater.from(requireContext()).inflate(R.layout.sns_exit_survey_success, container, true)
            val icon = view.findViewById<SNSImageView>(R.id.sns_success_icon)
            icon?.apply {
                setImageDrawable(
                    IconResolver.iconHandler.onResolveIcon(
                        requireContext(),
                        SNSIconHandler.SNSResultIcons.SUCCESS.imageName
                    )
                )
                setSNSStepState(SNSStepState.SUCCESS)
            }
            view.findViewById<TextView>(R.id.sns_success_title)?.let { title ->
                FieldMapper.applyText(title, successText)
            }
        }
    }

    /**
     * Looks up the child fragment by the container's id; returns null when the content view is
     * missing or nothing is attached.
     */
    fun findContentFragment(): Fragment? =
        content?.let {
            childFragmentManager.findFragmentById(it.id)
        }

    companion object {
        /**
         * No arguments bundle is set here, so the factory sees null arguments unless a caller sets
         * them.
         */
        fun newInstance(): Fragment {
            return ExitSurveyFragment()
        }
    }
}
