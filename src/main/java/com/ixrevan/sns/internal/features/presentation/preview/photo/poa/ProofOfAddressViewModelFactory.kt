/*
 * Builds ProofOfAddressViewModel from the service locator, creating a fresh set of use cases, a
 * document service and a BadPhotosModel on each create call. The Document passed to the
 * constructor goes both to the view model and to GetPoaPresetUseCase, and its type also configures
 * the BadPhotosModel. The saved-state handle from AbstractSavedStateViewModelFactory is passed
 * straight through, so the view model can restore state after recreation.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.poa

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.internal.core.domain.ServiceLocator
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.domain.CountriesUseCase
import com.ixrevan.sns.internal.features.domain.GetPoaPresetUseCase
import com.ixrevan.sns.internal.features.domain.UploadDocumentImagesUseCase
import com.ixrevan.sns.internal.features.domain.geo.GetLocationUseCase
import com.ixrevan.sns.internal.features.domain.geo.SendAddressUseCase
import com.ixrevan.sns.internal.features.domain.preview.MrtdDocumentService
import com.ixrevan.sns.internal.ff.FeatureFlags
import com.ixrevan.sns.internal.ml.badphotos.BadPhotosModel

/**
 * owner and args feed only the base class's saved-state support, while document is kept for every
 * create call.
 */
internal class ProofOfAddressViewModelFactory(
    private val document: Document,
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceLocator,
    args: Bundle?,
) : AbstractSavedStateViewModelFactory(owner, args) {

    /**
     * key and modelClass are ignored and the result is cast unconditionally. This is only correct
     * when ProofOfAddressViewModel is the class requested, as the fragment's viewModels delegate
     * does.
     */
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        return ProofOfAddressViewModel(
            document,
            handle,
            UploadDocumentImagesUseCase(serviceLocator),
            serviceLocator.commonRepository,
            serviceLocator.dynamicRepository,
            serviceLocator.extensionsRepository,
            serviceLocator.rotationDetector,
            BadPhotosModel.create(
                context = serviceLocator.context,
                lifecycle = serviceLocator.lifecycle,
                mlServiceUrl = serviceLocator.environment.url,
                withNIQE = FeatureFlags.niqe.isEnabled,
                idDocType = document.type,
            ),
            CountriesUseCase(
                serviceLocator.commonRepository,
                serviceLocator.dynamicRepository,
            ),
            MrtdDocumentService(
                serviceLocator.context,
                serviceLocator.dynamicRepository,
                serviceLocator.applicantRepository,
            ),
            GetLocationUseCase(
                serviceLocator.applicantRepository,
                serviceLocator.commonRepository,
                serviceLocator.dynamicRepository,
                serviceLocator.locationProvider,
            ),
            SendAddressUseCase(
                serviceLocator.applicantRepository,
                serviceLocator.commonRepository,
                serviceLocator.dynamicRepository,
            ),
            GetPoaPresetUseCase(
                document,
                serviceLocator.applicantRepository,
                serviceLocator.dynamicRepository,
            )
        ) as T
    }
}
