/*
 * Uploads an applicant's edited profile in two requests, after reading the stored applicant from
 * dataRepository to get its id, stored addresses and extra fields. Non-core fields, with the
 * address list merged against the stored one, go to submitApplicantData. First and last name plus
 * the merged custom fields then go to submitApplicantInfo. Any exception along the way becomes
 * Outcome.Failure.
 */
package com.ixrevan.sns.internal.features.domain.appdata

import com.ixrevan.sns.internal.core.domain.ServiceLocator
import com.ixrevan.sns.internal.core.domain.base.BaseUseCase
import com.ixrevan.sns.internal.features.data.model.common.Applicant
import com.ixrevan.sns.internal.features.data.model.common.FieldName
import com.ixrevan.sns.internal.features.data.model.common.Outcome
import com.ixrevan.sns.internal.features.data.model.common.remote.CustomField
import com.ixrevan.sns.internal.features.data.repository.applicant.ApplicantRepository2
import com.ixrevan.sns.internal.features.data.repository.common.CommonRepository
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicDataRepository

internal class UploadApplicantDataUseCase(
    commonRepository: CommonRepository,
    private val applicantRepository: ApplicantRepository2,
    private val dataRepository: DynamicDataRepository
) : BaseUseCase<UploadApplicantDataUseCase.Params, Applicant>(commonRepository) {

    /**
     * Takes the three repositories from the service locator.
     */
    internal constructor(serviceLocator: ServiceLocator) : this(
        serviceLocator.commonRepository,
        serviceLocator.applicantRepository,
        serviceLocator.dataRepository
    )

    override suspend fun run(params: Params): Outcome<Exception, Applicant> {
        return try {
            val applicant = dataRepository.getApplicant()
            val applicantId = applicant.applicantId

            // Fields accepted by FieldName.isCoreField are removed here; of those, only first and
            // last name are read again below and sent separately.
            val complexFields = params.fields
                .filterKeys { key -> !FieldName.isCoreField(key) }
                .toMutableMap()

            // Only the first submitted address replaces the stored one; the remaining stored addresses are kept
            val addressField = complexFields["addresses"]
            // Example: submitted [A1, A2] with stored [S1, S2, S3] becomes [A1, S2, S3]. Entries
            // that are not maps are skipped, and with no map entry the field is sent as submitted.
            if (addressField is List<*>) {
                val originalAddress = addressField
                    .filterIsInstance<Map<*, *>>()
                    .firstOrNull()
                if (originalAddress != null) {
                    val completeAddressList = mutableListOf<Any>(originalAddress)
                    // With no stored info or addresses, the list holds only the submitted address.
                    applicant.info?.addresses
                        ?.drop(1)
                        ?.let { completeAddressList.addAll(it) }

                    complexFields["addresses"] = completeAddressList
                }
            }
            // Stored extra fields go in first, then params.customFields overwrite by name.
            // Example: stored {a=1, b=2} plus submitted b=3, c=4 gives {a=1, b=3, c=4}, with
            // insertion order kept.
            val customFieldsRemap = LinkedHashMap<String, String?>().apply {
                applicant.extraFields?.let { putAll(it.map { field -> field.key to field.value }) }
                params.customFields.forEach { cf ->
                    put(cf.name, cf.value)
                }
            }

            // This runs before the info submission, so if it throws, names and custom fields are
            // not sent.
            applicantRepository.submitApplicantData(applicantId, complexFields, params.unsetFields)

            // A value that is present but not a String makes this cast throw, and the catch below
            // returns that as Failure.
            val firstName = params.fields[FieldName.FirstName.value] as String?
            val lastName = params.fields[FieldName.LastName.value] as String?

            val customFields = customFieldsRemap.map { it -> CustomField(it.key, it.value) }

            val applicantInfo = applicantRepository.submitApplicantInfo(
                applicantId = applicantId,
                firstName = firstName,
                lastName = lastName,
                customFields = customFields,
                unsetCoreFields = params.unsetCoreFields
            )
            // The result is the applicant returned by submitApplicantInfo, not the one read at the
            // start.
            Outcome.Success(applicantInfo)
        } catch (e: Exception) {
            Outcome.Failure(e)
        }
    }

    internal data class Params(
        val fields: Map<String, Any>,
        val unsetFields: List<String>?,
        val customFields: List<CustomField>,
        val unsetCoreFields: List<String>?,
    )
}
