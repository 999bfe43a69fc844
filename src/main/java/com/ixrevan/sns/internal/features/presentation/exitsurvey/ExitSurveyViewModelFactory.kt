/*
 * Builds ExitSurveyViewModel for a saved-state owner. It passes in the SavedStateHandle that the
 * framework provides, and takes both repositories and a new ExitSurvey from the service locator.
 */
package com.ixrevan.sns.internal.features.presentation.exitsurvey

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.internal.core.domain.ServiceLocator
import com.ixrevan.sns.internal.features.domain.ExitSurvey

internal class ExitSurveyViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceLocator,
    private val args: Bundle?
) : AbstractSavedStateViewModelFactory(owner, args) {

    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // Ignores key and modelClass and always builds an ExitSurveyViewModel, so the unchecked
        // cast holds only when that type, or one of its supertypes, was requested.
        @Suppress("UNCHECKED_CAST")
        return ExitSurveyViewModel(
            handle = handle,
            commonRepository = serviceLocator.commonRepository(),
            dataRepository = serviceLocator.dataRepository(),
            exitSurvey = ExitSurvey(serviceLocator)
        ) as T
    }
}
