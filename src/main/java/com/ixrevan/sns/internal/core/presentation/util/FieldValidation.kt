/*
 * Extension functions that check text input against a FieldType, turn the result into an error
 * string looked up in a strings map, and set up an EditText's filters and keyboard type for that
 * type. isValidInput is the core check that getErrorMessage builds on, and applyInputRestrictions
 * takes its input type from getInputType.
 */
package com.ixrevan.sns.internal.core.presentation.util

import android.telephony.PhoneNumberUtils
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.widget.EditText
import com.ixrevan.sns.internal.core.presentation.screen.base.InputValidators
import com.ixrevan.sns.internal.features.data.model.common.FieldType

/**
 * A null type and blank or null input count as valid, which leaves emptiness to the required check
 * in getErrorMessage. Numeric types treat unparsable text as 0.0, so "abc" passes MaxValueType
 * with maxValue 5.
 */
internal fun FieldType?.isValidInput(input: String?): Boolean = when {
    this == null -> true
    input.isNullOrBlank() -> true
    this is FieldType.NameType -> input.isValidName()
    // The parsed number is compared, so "2" and "2.0" both match an option of 2.0, while
    // non-numeric text becomes null and matches no number.
    this is FieldType.OptionsType -> input.toDoubleOrNull() in this.options
    this is FieldType.EmailType -> InputValidators.TextValidator.isValid(input)
    this is FieldType.MaxValueType -> {
        val inputValue = input.toDoubleOrNull() ?: 0.0
        inputValue <= this.maxValue
    }
    this is FieldType.MinValueType -> {
        val inputValue = input.toDoubleOrNull() ?: 0.0
        inputValue >= this.minValue
    }
    this is FieldType.DigitsType -> TextUtils.isDigitsOnly(input)
    this is FieldType.RegexType -> Regex(this.pattern).matches(input)
    this is FieldType.PhoneType -> PhoneNumberUtils.isGlobalPhoneNumber(input)
    this is FieldType.MaxLengthType -> input.length <= this.maxLength
    this is FieldType.MinLengthType -> input.length >= this.minLength
    this is FieldType.OptionalType -> true
    this is FieldType.EmailOrPhoneType -> InputValidators.TextValidator.isValid(input)
    else -> false
}

/**
 * Only letters and space characters pass. An empty string passes, while digits, hyphens or
 * apostrophes fail.
 */
internal fun String.isValidName(): Boolean {
    return all { it.isLetter() || Character.isSpaceChar(it) }
}


/**
 * The required check runs first, so blank required input gets the isRequired message rather than
 * isNotValid. Null input skips it and is valid, so it yields "". A missing key also yields "".
 */
internal fun FieldType?.getErrorMessage(strings: Map<String, String>, input: String?, isRequired: Boolean?): String =
    when {
        isRequired == true && input != null && input.isBlank() -> strings["sns_quiestionnaire_field_isRequired"] ?: ""
        this.isValidInput(input).not() -> strings["sns_quiestionnaire_field_isNotValid"] ?: ""
        else -> ""
    }

/**
 * MaxLengthType only installs a LengthFilter and leaves inputType as it was. Every other type
 * clears the filters, so an earlier length limit does not linger, then sets inputType when
 * getInputType returns one.
 */
internal fun FieldType?.applyInputRestrictions(editText: EditText?): Unit? =
    when (this) {
        is FieldType.MaxLengthType -> {
            val filterArray = arrayOfNulls<InputFilter>(1)
            filterArray[0] = InputFilter.LengthFilter(this.maxLength)
            editText?.filters = filterArray as Array<InputFilter>
        }
        else -> {
            editText?.filters = emptyArray()
            this.getInputType()?.let {
                editText?.inputType = it
            }
        }
    }

internal fun FieldType?.getInputType(): Int? {
    return when {
        this is FieldType.MaxValueType || this is FieldType.MinValueType || this is FieldType.OptionsType -> {
            (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        }

        this is FieldType.DigitsType -> {
            InputType.TYPE_CLASS_NUMBER
        }
        this is FieldType.EmailType -> {
            (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        }
        this is FieldType.OptionalType -> {
            (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        }
        this is FieldType.EmailOrPhoneType -> {
            (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        }
        else -> null
    }
}
