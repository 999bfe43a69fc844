/*
 * Adds an address form to the photo preview flow for a proof-of-address document. The first
 * DocumentUploaded event is held back while the location use case is asked for address fields for
 * this document type. If fields come back, they are cached in saved state, published as form
 * state, and a ShowDataFormEvent is fired instead of the upload event. Field edits update the same
 * cache that valueProvider reads. Submitting validates and sends the cache, and on success fires a
 * new DocumentUploaded event.
 */
package com.ixrevan.sns.internal.features.presentation.preview.photo.poa

import android.graphics.Bitmap
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.ixrevan.sns.core.presentation.base.BaseViewModel
import com.ixrevan.sns.internal.core.common.RotationDetector
import com.ixrevan.sns.internal.core.presentation.form.FormValueProvider
import com.ixrevan.sns.internal.core.presentation.form.FormViewModel
import com.ixrevan.sns.internal.core.presentation.form.model.FormItem
import com.ixrevan.sns.internal.core.presentation.screen.base.SavedStateDelegate
import com.ixrevan.sns.internal.features.data.model.common.AppConfig
import com.ixrevan.sns.internal.features.data.model.common.Applicant
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.common.FormField
import com.ixrevan.sns.internal.features.data.model.common.LocationItem
import com.ixrevan.sns.internal.features.data.model.common.toFormItem
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicDataRepository
import com.ixrevan.sns.internal.features.data.repository.extensions.ExtensionsRepository
import com.ixrevan.sns.internal.features.domain.CountriesUseCase
import com.ixrevan.sns.internal.features.domain.GetPoaPresetUseCase
import com.ixrevan.sns.internal.features.domain.UploadDocumentImagesUseCase
import com.ixrevan.sns.internal.features.domain.geo.GetLocationUseCase
import com.ixrevan.sns.internal.features.domain.geo.SendAddressUseCase
import com.ixrevan.sns.internal.features.domain.preview.MrtdDocumentService
import com.ixrevan.sns.internal.features.presentation.preview.PreviewEvents
import com.ixrevan.sns.internal.features.presentation.preview.photo.SNSPreviewPhotoDocumentViewModel
import com.ixrevan.sns.internal.features.presentation.utils.validateField
import com.ixrevan.sns.internal.log.LogTag
import com.ixrevan.sns.internal.ml.badphotos.models.BadPhotoResult
import com.ixrevan.sns.internal.ml.core.BadPhotoDetector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class ProofOfAddressViewModel(
    document: Document,
    savedStateHandle: SavedStateHandle,
    uploadDocumentImagesUseCase: UploadDocumentImagesUseCase,
    commonRepository: CommonRepository,
    dataRepository: DynamicDataRepository,
    extensions: ExtensionsRepository,
    rotationDetector: RotationDetector,
    badPhotoDetector: BadPhotoDetector<Bitmap, BadPhotoResult>,
    countriesUseCase: CountriesUseCase,
    mrtdDocumentService: MrtdDocumentService,
    private val getLocation: GetLocationUseCase,
    private val sendAddress: SendAddressUseCase,
    private val getPoaPreset: GetPoaPresetUseCase,
) : SNSPreviewPhotoDocumentViewModel(
    document = document,
    savedStateHandle = savedStateHandle,
    uploadDocumentImagesUseCase = uploadDocumentImagesUseCase,
    repository = commonRepository,
    dynamicDataRepository = dataRepository,
    extensionsRepository = extensions,
    rotationDetector = rotationDetector,
    badPhotoDetector = badPhotoDetector,
    countriesUseCase = countriesUseCase,
    mrtdDocumentService = mrtdDocumentService
), FormViewModel {

    /**
     * Kept in SavedStateHandle so edits survive recreation. Entries are matched to form items by
     * field name value, and the list is empty until onCheckDataForm fills it.
     */
    private var addressDataCache: List<FormField> by SavedStateDelegate(savedStateHandle, "addressDataCache", listOf())

    // Cleared once the first uploaded document event has been intercepted
    private var checkDataForm: Boolean by SavedStateDelegate(savedStateHandle, "checkDataForm", true)
    /**
     * Written only by updateFormState and exposed read-only through state().
     */
    private val formState: MutableStateFlow<FormViewModel.State> = MutableStateFlow(FormViewModel.State.initial())

    /**
     * Not held in saved state, so it is true again after recreation until onDataLoaded reads the
     * preset.
     */
    private var useBaseFlow = true

    companion object

    /**
     * Looks up by itemId alone, ignoring sectionId, and returns null when no cached field has that
     * name.
     */
    private val formProvider: FormValueProvider = object : FormValueProvider {

        override fun value(sectionId: String, itemId: String): String? {
            return addressDataCache.find {
                it.field.name?.value == itemId
            }?.value
        }

    }

    init {
        LogTag.i("SNSProofOfAddress", "Proof of Address document is created")
    }

    /**
     * If the preset reports photoRequired as false, the base flow is bypassed and skipFlow runs
     * instead.
     */
    override suspend fun onContinue() {
        if (useBaseFlow) {
            super.continueFlow()
        } else {
            skipFlow()
        }
    }

    /**
     * The return inside apply exits the whole function, so an unknown field leaves the cache
     * unassigned. A null value is stored as an empty string.
     */
    override fun onFieldValueChanged(field: FormItem, value: String?) {
        addressDataCache = addressDataCache.toMutableList().apply {
            val cacheField = this.find {
                it.field.name?.value == field.item.id
            } ?: return
            remove(cacheField)
            add(cacheField.copy(value = value.orEmpty()))
        }
    }

    /**
     * The flag is cleared before the asynchronous check starts, so any later DocumentUploaded
     * event passes straight to the base class, including one that arrives while the check is still
     * running.
     */
    override fun fireEvent(event: BaseViewModel.Event) {
        if (event is PreviewEvents.DocumentUploaded && checkDataForm) {
            checkDataForm = false
            interceptDocumentUploadedEvent(event)
        } else {
            super.fireEvent(event)
        }
    }

    /**
     * Calls super.fireEvent so the chosen event does not pass through the interception again. If
     * the location use case returns no fields, the original upload event is forwarded unchanged.
     */
    private fun interceptDocumentUploadedEvent(d: PreviewEvents.DocumentUploaded) {
        viewModelScope.launch {
            val event = if (onCheckDataForm()) ShowDataFormEvent(getString("sns_data_action_submit")) else d
            super.fireEvent(event)
        }
    }

    override fun valueProvider(): FormValueProvider = formProvider

    override fun state(): StateFlow<FormViewModel.State> = formState

    /**
     * Used as the key when fetching location fields.
     */
    override fun getDocumentType(): String = getDocument().type.value

    /**
     * A failed or null result becomes an empty list and returns false, leaving the cache as it
     * was. Otherwise the fetched items overwrite the cache, discarding earlier edits, and are
     * shown without validation errors.
     */
    internal suspend fun onCheckDataForm(): Boolean {
        val addressItems = getLocation(getDocumentType()).getOrNull().orEmpty()
        LogTag.withTag("SNSProofOfAddress").d("SNSProofOfAddressViewModel", "addressItems: $addressItems")
        if (addressItems.isEmpty()) return false
        addressDataCache = addressItems
        updateFormState(getLocationItems(addressItems, false))
        return true
    }

    /**
     * Fills the form during preparation. The Boolean result is not used here.
     */
    override suspend fun onPrepare() {
        super.onPrepare()
        onCheckDataForm()
    }

    /**
     * String keys are built from the field name. For a field named "country", the keys are
     * "sns_data_field_country" and "sns_data_field_country_placeholder". A null errors value means
     * the field passed validation or was not checked.
     */
    private suspend fun getLocationItems(addressItems: List<FormField>, checkForErrors: Boolean): List<LocationItem> {
        val strings = getStrings()
        return addressItems.map { item ->
            val itemId = item.field.name?.value
            val formField = item.field
            val fieldValue = item.value
            val title = getString("sns_data_field_$itemId")
            val placeHolder = getString("sns_data_field_${itemId}_placeholder")
            LocationItem(
                formField = formField,
                fieldValue = fieldValue,
                title = title,
                placeHolder = placeHolder,
                errors = if (checkForErrors) validateField(item.field, item.value, strings) else null
            )
        }
    }

    /**
     * Publishes a single section with id 0. Items for which toFormItem returns null are dropped,
     * and country states fall back to an empty list when config is null.
     */
    private suspend fun updateFormState(locationItems: List<LocationItem>) {
        formState.update {
            val title = getString("sns_poa_form_title")
            val subtitle = getString("sns_poa_form_subtitle")
            it.copy(0, listOf(
                FormViewModel.Section(
                    0,
                    title,
                    subtitle,
                    locationItems.mapNotNull { field ->
                        field.toFormItem(getLocale(), getCountries(), config?.countryStates.orEmpty())
                    }
                )
            ))
        }
    }

    /**
     * Cancelling the previous job means only the latest click can send. On a send failure the
     * event is only logged and the form stays as it is. When validation fails, the form is
     * republished with the errors attached so they can be shown.
     */
    internal fun onSendDataFormClick() {
        LogTag.withTag("SNSProofOfAddress").d("SNSProofOfAddressViewModel", "sendAddressData: $addressDataCache")
        sendJob?.cancel()
        sendJob = viewModelScope.launch(Dispatchers.IO) {
            val addressItems = addressDataCache
            val prepared = getLocationItems(addressItems, true)
            val hasErrors = prepared.any { it.errors != null }
            if (!hasErrors) {
                if (sendAddress(addressItems).isSuccess) {
                    fireDocumentEvent()
                } else {
                    LogTag.withTag("SNSProofOfAddress").d("SNSProofOfAddressViewModel", "Address data could not be sent.")
                }
            } else {
                val errors = prepared.mapNotNull { if (it.errors != null) it.formField.name to it.errors else null }
                LogTag.withTag("SNSProofOfAddress").d("SNSProofOfAddressViewModel", "Address data form contains errors: ${errors.joinToString()}.")
                updateFormState(prepared)
            }
        }
    }

    /**
     * Calls super.fireEvent so the event reaches the base class even while checkDataForm is still
     * true.
     */
    internal fun fireDocumentEvent() {
        super.fireEvent(PreviewEvents.DocumentUploaded(getDocument()))
    }

    private var sendJob: Job? = null

    /**
     * Carries the localized label for the form's submit button.
     */
    internal data class ShowDataFormEvent(val btnPositive: CharSequence?) : BaseViewModel.Event

    /**
     * The preset is read before the base call. Only a non-null photoRequired changes useBaseFlow,
     * so a failed lookup keeps the previous choice.
     */
    override suspend fun onDataLoaded(applicant: Applicant, config: AppConfig?) {
        getPoaPreset().getOrNull()?.photoRequired?.let {
            useBaseFlow = it
        }
        super.onDataLoaded(applicant, config)
    }

}
