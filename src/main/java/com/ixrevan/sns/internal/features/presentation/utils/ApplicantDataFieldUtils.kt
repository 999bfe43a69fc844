/*
 * Converts what applicant data field views show into ApplicantDataValue entries, turning displayed
 * labels back into keys through the gender, country and state maps in ApplicantDataResources. The
 * tag on each view picks the handling. Gender and country-like fields are looked up in reverse by
 * their display text. State fields first read the sibling Country or CountryOfBirth view in the
 * same parent to choose which state map to search. The public helpers only delegate to
 * findFieldKey and buildFieldData.
 */
package com.ixrevan.sns.internal.features.presentation.utils

import android.view.ViewGroup
import androidx.core.view.children
import com.ixrevan.sns.core.widget.SNSApplicantDataFieldView
import com.ixrevan.sns.core.widget.applicantData.SNSApplicantDataBaseFieldView
import com.ixrevan.sns.internal.features.data.model.common.ApplicantDataField
import com.ixrevan.sns.internal.features.data.model.common.FieldName
import com.ixrevan.sns.internal.features.domain.appdata.ApplicantDataResources
import com.ixrevan.sns.internal.features.domain.appdata.ApplicantDataValue

/**
 * Utility functions for working with applicant data fields
 */
internal fun getPrimaryFieldKey(parent: ViewGroup?, resources: ApplicantDataResources): String? {
    return findFieldKey(FieldName.Country, parent, resources)
}

internal fun getSecondaryFieldKey(parent: ViewGroup?, resources: ApplicantDataResources): String? {
    return findFieldKey(FieldName.CountryOfBirth, parent, resources)
}

/**
 * Creates field data from a view and parent, using the provided resources
 */
internal fun createFieldData(view: SNSApplicantDataBaseFieldView, parent: ViewGroup?, resources: ApplicantDataResources): ApplicantDataValue? {
    return buildFieldData(view, parent, resources)
}

/**
 * Finds the country key selected in the child field of [parent] with the given field name
 */
internal fun findFieldKey(field: FieldName, parent: ViewGroup?, resources: ApplicantDataResources): String? {
    // Takes the first child whose tag is a Standard field with this name. The result is null if
    // the parent is null, no child matches, or the match is not an SNSApplicantDataFieldView.
    val primaryFieldView = parent?.children?.firstOrNull {
        when (val tag = it.tag) {
            is ApplicantDataField.Standard -> tag.name == field
            else -> false
        }
    } as? SNSApplicantDataFieldView

    // Reverse lookup by display text. If two entries share a label, the first in iteration order
    // wins. With no view found, the comparison is against null.
    val fieldData = resources.countries.entries.firstOrNull { it.value == primaryFieldView?.value }
    return fieldData?.key
}

/**
 * Internal function to build field data from view and resources
 */
internal fun buildFieldData(view: SNSApplicantDataBaseFieldView, parent: ViewGroup?, resources: ApplicantDataResources): ApplicantDataValue? {
    // Views whose tag is none of the three ApplicantDataField kinds give null, so callers must
    // skip them.
    return when (val tag = view.tag) {
        is ApplicantDataField.Standard -> {
            val fieldName = tag.name
            when {
                fieldName == FieldName.Gender -> {
                    // An unmatched gender label becomes an empty string, not the raw text.
                    val genderKey = resources.genders.entries.firstOrNull { it.value == view.value }?.key
                    ApplicantDataValue(tag, genderKey.orEmpty())
                }

                fieldName == FieldName.Country ||
                        fieldName == FieldName.CountryOfBirth ||
                        fieldName == FieldName.Nationality -> {
                    // For example, a label absent from countries gives "" rather than the typed
                    // name.
                    val countryCode = resources.countries.entries.firstOrNull { it.value == view.value }?.key
                    ApplicantDataValue(tag, countryCode.orEmpty())
                }

                fieldName == FieldName.State -> {
                    // The state key depends on the Country field selected in the same parent, so
                    // that field's view must hold its current value before this runs.
                    val primaryId = getPrimaryFieldKey(parent, resources)
                    val countryAreaCode = resources.states[primaryId]?.let { areas ->
                        areas.entries.firstOrNull { it.value == view.value }?.key
                    }
                    // If no area map or no matching area is found, the shown text is sent
                    // unchanged, unlike gender and country, which fall back to empty.
                    ApplicantDataValue(tag, countryAreaCode ?: view.value)
                }
                fieldName == FieldName.StateOfBirth -> {
                    // Same as State, but keyed by the CountryOfBirth sibling.
                    val secondaryId = getSecondaryFieldKey(parent, resources)
                    val countryAreaCode = resources.states[secondaryId]?.let { areas ->
                        areas.entries.firstOrNull { it.value == view.value }?.key
                    }
                    ApplicantDataValue(tag, countryAreaCode ?: view.value)
                }
                else -> {
                    // All other standard fields pass the view value through without mapping.
                    ApplicantDataValue(tag, view.value)
                }
            }
        }
        is ApplicantDataField.Custom -> {
            ApplicantDataValue(tag, view.value)
        }
        is ApplicantDataField.Additional -> {
            ApplicantDataValue(tag, view.value)
        }
        else -> null
    }
}
