/*
 * Builds the MRTD read view model from the arguments bundle. It reads the parceled access object,
 * picks a read use case by the object's concrete type, and wires that use case together with a
 * document service and repositories taken from the service locator. The same access object is also
 * handed to the view model, so it and the use case share one instance.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.mrtd

import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.ixrevan.sns.internal.core.domain.ServiceLocator
import com.ixrevan.sns.internal.features.data.model.common.MRTDAccess
import com.ixrevan.sns.internal.features.data.model.common.MRTDAccessKeys
import com.ixrevan.sns.internal.features.data.model.common.MRTDDocumentAccess
import com.ixrevan.sns.internal.features.domain.preview.MrtdDocumentService
import com.ixrevan.sns.internal.features.domain.preview.photo.mrtd.MRTDDocumentReadUseCase
import com.ixrevan.sns.internal.features.domain.preview.photo.mrtd.MRTDKeysReadUseCase
import kotlin.NoWhenBranchMatchedException

internal class MrtdViewModelFactory(
    owner: SavedStateRegistryOwner,
    private val serviceLocator: ServiceLocator,
    private val args: Bundle?,
) : AbstractSavedStateViewModelFactory(owner, args) {

    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // With no bundle, or no entry under "ARGS_MRTD_DOCUMENT", prop is null. Asking for the
        // MRTDAccess base type lets either subtype through.
        val prop = args?.let { BundleCompat.getParcelable(it, "ARGS_MRTD_DOCUMENT", MRTDAccess::class.java) }
        // Only the two known subtypes lead to a use case. Any other MRTDAccess subtype also
        // reaches the throwing branch.
        val readUseCase = when (prop) {
            is MRTDDocumentAccess -> MRTDDocumentReadUseCase(serviceLocator.applicantRepository, serviceLocator.commonRepository, prop)
            is MRTDAccessKeys -> MRTDKeysReadUseCase(serviceLocator.applicantRepository, serviceLocator.commonRepository, prop)
            // A missing access argument is not supported.
            else -> throw NoWhenBranchMatchedException()
        }
        val mrtdDocumentService = MrtdDocumentService(
            serviceLocator.context,
            serviceLocator.dynamicRepository,
            serviceLocator.applicantRepository
        )

        // key and modelClass are not consulted, and the unchecked cast assumes the caller
        // requested SNSMRTDReadViewModel.
        return SNSMRTDReadViewModel(
            handle,
            prop,
            readUseCase,
            mrtdDocumentService,
            serviceLocator.commonRepository,
            serviceLocator.dynamicRepository,
        ) as T
    }
}
