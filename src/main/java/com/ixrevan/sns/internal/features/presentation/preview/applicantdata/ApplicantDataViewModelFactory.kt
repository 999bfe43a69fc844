/*
 * Builds the applicant-data document view model from a fixed document, a service locator and the
 * framework's saved-state handle.
 */
package com.ixrevan.sns.internal.features.presentation.preview.applicantdata

import android.os.Bundle

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

import com.ixrevan.sns.internal.core.common.ErrorMapper
import com.ixrevan.sns.internal.core.domain.ServiceLocator
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.domain.appdata.UploadApplicantDataUseCase
import com.ixrevan.sns.internal.features.domain.CountriesUseCase

/**
 * The base class uses args as default values for the SavedStateHandle it passes into create, and
 * owner's registry to save and restore that state.
 */
internal class ApplicantDataViewModelFactory(
    private val document: Document,
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceLocator,
    args: Bundle?,
) : AbstractSavedStateViewModelFactory(owner, args) {

    /**
     * Ignores key and modelClass and always returns the same view model type, so the unchecked
     * cast holds only when that class is requested.
     */
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        // Both use cases and the error mapper are built anew on each call, while config and
        // configManager come from the shared locator.
        return SNSApplicantDataDocumentViewModel(
            document = document,
            savedStateHandle = handle,
            config = serviceLocator.config,
            configManager = serviceLocator.configManager,
            uploadApplicantDataUseCase = UploadApplicantDataUseCase(serviceLocator),
            countriesUseCase = CountriesUseCase(
                serviceLocator.config,
                serviceLocator.configManager,
            ),
            errorMapper = ErrorMapper(),
        ) as T
    }
}
