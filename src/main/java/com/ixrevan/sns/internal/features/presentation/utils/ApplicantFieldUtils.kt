package com.ixrevan.sns.internal.features.presentation.utils

import com.ixrevan.sns.internal.features.data.model.common.Applicant
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.model.common.FieldName

/**
 * Utility functions for working with applicant fields
 */

/**
 * Gets the value of a specific field from applicant data
 *
 * @param field field name
 * @return value of the field, or null
 */
internal fun Applicant.getFieldValue(field: FieldName?): String? = when (field) {
    FieldName.FirstName -> info?.firstName
    FieldName.LastName -> info?.lastName
    FieldName.MiddleName -> info?.middleName
    FieldName.Tin -> info?.tin
    // Phone and email are read from the applicant itself, not from info.
    FieldName.Phone -> phone
    FieldName.CountryOfBirth -> info?.countryOfBirth
    FieldName.StateOfBirth -> info?.stateOfBirth
    FieldName.PlaceOfBirth -> info?.placeOfBirth
    FieldName.LegalName -> info?.legalName
    FieldName.Gender -> info?.gender
    FieldName.Nationality -> info?.nationality
    FieldName.Dob -> info?.dob
    FieldName.Email -> email
    // Address parts come only from the first address, looked up by the field's value as key. No
    // address gives null.
    FieldName.BuildingNumber, FieldName.FlatNumber, FieldName.PostCode, FieldName.State, FieldName.Street,
    FieldName.SubStreet, FieldName.Town -> info?.addresses?.firstOrNull()?.get(field?.value)
    else -> null
}

/**
 * Finds the document set with the specified type
 *
 * @param type DocumentType to find
 * @return the document set if found, otherwise null
 */
internal fun Applicant.findDocumentByType(type: DocumentType): Applicant.RequiredIdDocs.DocSet? {
    // When several doc sets share a type, the first one wins.
    return requiredIdDocs
        .docSets
        .firstOrNull { it.type == type }
}
