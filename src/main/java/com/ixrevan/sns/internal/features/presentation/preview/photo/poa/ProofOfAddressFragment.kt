/*
 * Hosts the proof-of-address step on top of the shared photo preview screen. newInstance stores a
 * Document in the arguments, and that document is read lazily and handed to the view model
 * factory. When the view model emits a ContinueButtonEvent, the fragment hides the preview, shows
 * the form container, enables the continue button and adds the child form fragment once. Button
 * clicks are tracked and forwarded to the view model's onContinue, and all other events go to the
 * base class.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.poa

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.ixrevan.sns.R
import com.ixrevan.sns.core.presentation.base.BaseViewModel
import com.ixrevan.sns.core.presentation.form.FormFragmentFactory
import com.ixrevan.sns.internal.core.analytics.Control
import com.ixrevan.sns.internal.core.analytics.Screen
import com.ixrevan.sns.internal.core.common.ViewDelegates
import com.ixrevan.sns.internal.core.common.hideKeyboard
import com.ixrevan.sns.internal.core.presentation.form.FormHost
import com.ixrevan.sns.internal.core.presentation.form.FormViewModel
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.presentation.preview.photo.PreviewPhotoFragment
import kotlin.LazyThreadSafetyMode

internal class ProofOfAddressFragment : PreviewPhotoFragment<ProofOfAddressViewModel>(), FormHost {

    private val formContainer: ViewGroup? by ViewDelegates.bind(this, R.id.sns_form_placeholder)
    /**
     * The lazy value has no synchronization, so it should be read from the main thread only. The
     * cast throws if the arguments lack "ARGS_DOCUMENT", as happens when the fragment is created
     * without newInstance.
     */
    private val document: Document by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.let { BundleCompat.getParcelable(it, "ARGS_DOCUMENT", Document::class.java) } as Document
    }
    override var screen: Screen = Screen.ProofOfAddressFormScreen

    /**
     * The factory receives the already resolved document as well as the raw arguments bundle,
     * which feeds its saved-state handle.
     */
    override val viewModel by viewModels<ProofOfAddressViewModel> {
        ProofOfAddressViewModelFactory(document, this, getServiceLocator(), arguments)
    }

    companion object {
        fun newInstance(
            document: Document,
        ): Fragment {
            return ProofOfAddressFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("ARGS_DOCUMENT", document)
                }
            }
        }
    }

    override fun getFormViewModel(): FormViewModel = viewModel

    override val idDocSetType: String
        get() = document.type.value

    override fun handleEvent(event: BaseViewModel.Event) {
        when (event) {
            is ProofOfAddressViewModel.ContinueButtonEvent -> showContinueButton(event)
            else -> super.handleEvent(event)
        }
    }

    override fun closeScreen() {
        finish()
    }

    private fun findFormFragment() = childFragmentManager.findFragmentById(R.id.sns_form_placeholder) as? FormFragmentFactory

    private fun showContinueButton(event: ProofOfAddressViewModel.ContinueButtonEvent) {
        screen = Screen.ProofOfAddressFormScreen
        analyticsDelegate.trackScreen()
        previewContent?.visibility = View.GONE
        formContainer?.visibility = View.VISIBLE
        continueButton?.apply {
            visibility = View.VISIBLE
            isEnabled = true
            // A null text keeps whatever label the button already shows.
            event.getText()?.let { text = it }
            setOnClickListener { onContinueClicked(it) }
        }
        // The check stops repeated events, or a recreated fragment whose child manager restored
        // the form, from replacing the existing form with a new instance.
        if (findFormFragment() == null) {
            childFragmentManager.beginTransaction().apply {
                // The form is created for the "SNSProofOfAddress" kind and this document's type
                // value.
                replace(R.id.sns_form_placeholder, FormFragmentFactory.newInstance("SNSProofOfAddress", idDocSetType))
            }.commit()
        }
        updatePoweredByVisibility(viewModel.shouldHideLogo())
        // Hides the soft keyboard from whichever view currently has focus, if any.
        requireActivity().currentFocus?.let { v -> v.hideKeyboard() }
    }

    private fun onContinueClicked(v: View) {
        analyticsDelegate.trackControl(screen, idDocSetType, Control.ContinueButton)
        viewModel.onContinue()
    }
}
