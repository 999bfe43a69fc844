/*
 * Saves the address the user entered on the geo step for the current applicant. It reads the app
 * config and applicant from the dynamic data repository and fetches the applicant's stored fields.
 * It overlays the form values on those fields, turning displayed names back into codes through the
 * config mappings. It then sends the merged map through FieldMapper to updateFields. Any exception
 * becomes a failed Result via mapError.
 */
package com.ixrevan.sns.internal.features.domain.geo

import com.ixrevan.sns.internal.core.common.FieldMapper
import com.ixrevan.sns.internal.core.domain.base.mapError
import com.ixrevan.sns.internal.features.data.model.common.Applicant
import com.ixrevan.sns.internal.features.data.model.common.DataMapper
import com.ixrevan.sns.internal.features.data.model.common.FieldName
import com.ixrevan.sns.internal.features.data.model.common.FormField
import com.ixrevan.sns.internal.features.data.repository.applicant.ApplicantRepository
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicDataRepository

/**
 * Use case for sending address.
 */
internal class SendAddressUseCase(
    private val applicantRepository: ApplicantRepository,
    private val commonRepository: CommonRepository,
    private val dataRepository: DynamicDataRepository,
) {

    suspend operator fun invoke(fields: List<FormField>): Result<Applicant.Info> = try {
        val appConfig = dataRepository.getConfig(forceUpdate = false).data
        val applicant = dataRepository.getApplicant()

        val applicantId = applicant.id

        val countriesMap = DataMapper.map(appConfig) ?: emptyMap()
        val addressFieldMapping = appConfig.fieldMappings ?: emptyMap()

        val currentFields = applicantRepository.fetchFields(id = applicantId)

        val countryName = fields.firstOrNull { it.config.name == FieldName.ADDRESS }?.value
        // Reverse lookup in the code-to-name map: with entry "C1" to "N1" and form value "N1" this
        // gives "C1". When there is no match it is null, so the address-field lookup below finds
        // no mapping and keeps the raw value.
        val countryCode = countriesMap.entries.firstOrNull { it.value == countryName }?.key

        // Starting from the stored fields keeps values the form does not include; the form's
        // values overwrite them at the putAll below.
        val outputFields = mutableMapOf<String, Any?>().apply { currentFields?.let { putAll(it) } }
        // Displayed values are replaced by their codes where a mapping for them exists
        val userFields = fields.associate { field ->
            val name = field.config.name?.value.orEmpty()
            when (name) {
                FieldName.ADDRESS.value -> FieldName.ADDRESS.value to (countriesMap.entries.firstOrNull { it.value == field.value }?.key
                    ?: field.value)
                FieldName.ADDRESS_FIELD.value -> {
                    // Names are looked up in the mapping for the selected country only, so the
                    // same displayed name can map to different codes per country.
                    val code = addressFieldMapping[countryCode]?.entries?.firstOrNull { it.value == field.value }?.key
                        ?: field.value
                    FieldName.ADDRESS_FIELD.value to code
                }
                else -> {
                    name to field.value
                }
            }
        }
        outputFields.putAll(userFields)

        // The country value appears both at the top level and inside the merged address record,
        // which is wrapped in a single-element list.
        val fieldsMap = mapOf(
            FieldName.ADDRESS.value to userFields[FieldName.ADDRESS.value],
            "addresses" to listOf(outputFields)
        )
        val result = FieldMapper.map(fieldsMap)
        val neoApplicant = applicantRepository.updateFields(id = applicantId, fields = result, null)
        Result.success(neoApplicant)
    } catch (e: Exception) {
        Result.failure(mapError(commonRepository, e))
    }

}
