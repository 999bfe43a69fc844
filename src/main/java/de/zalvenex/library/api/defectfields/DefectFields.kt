package de.zalvenex.library.api.defectfields

import de.zalvenex.library.api.RequiredData
import de.zalvenex.library.api.WrongAdditionalDataProvidedException
import de.zalvenex.library.document.IdDocumentFieldContent

/*
 * This class is responsible for zalvenex-lib using correct additional data in eID flow
 */
class DefectFields {
    companion object {

        internal val DOCUMENT_TYPES_RESIDENCE_PERMITS = listOf("AR", "AS", "AF", "TA")

        internal val DOCUMENT_TYPES_GERMAN_EID_CARD = listOf("ID", "TP")

        /**
         * Signer numbers up to and including this value are affected.
         */
        private const val BIGGEST_DOCUMENT_SIGNER_AFFECTED_BY_BIRTH_NAME_PROBLEM = 112

        private const val BIGGEST_DOCUMENT_SIGNER_AFFECTED_BY_NATIONALITY_PROBLEM = 122

        /**
         * Converts the internal required fields to [RequiredData]
         *
         * @param internalEnum required fields determined internally
         */
        fun convertRequiredFieldEnum(internalEnum: RequiredFields): RequiredData {

            return when (internalEnum) {
                RequiredFields.BIRTH_NAME -> RequiredData.BIRTH_NAME
                RequiredFields.NATIONALITY -> RequiredData.NATIONALITY
                RequiredFields.BIRTH_NAME_AND_NATIONALITY -> RequiredData.BIRTH_NAME_AND_NATIONALITY
                else -> RequiredData.BIRTH_NAME_AND_NATIONALITY
            }
        }

        /**
         * Determines if a card has defect fields where an additional Data input is required
         *
         * @param documentSignerNumber number of the document signer
         *
         * @param documentType document type of the card
         *
         */

        fun getDefectFields(documentSignerNumber: Int?, documentType: String?): RequiredFields {

            // Without a signer number no fields are required, whatever the type.
            if (documentSignerNumber == null) {
                return RequiredFields.NONE
            }

            // Birth name is needed for signer ≤ 112 when the type is ID, TP, missing or blank. For
            // example, signer 100 with "ID" needs it, and with "AR" does not.
            val nameRequired =
                documentSignerNumber <= BIGGEST_DOCUMENT_SIGNER_AFFECTED_BY_BIRTH_NAME_PROBLEM &&
                        (DOCUMENT_TYPES_GERMAN_EID_CARD.contains(documentType) || documentType == null || documentType.isBlank())

            // Nationality is needed for signer ≤ 122 when the type is a residence permit, missing
            // or blank. For example, signer 115 with "AR" gives NATIONALITY, and signer 115 with
            // "ID" gives NONE.
            val nationalityRequired =
                !(documentSignerNumber > BIGGEST_DOCUMENT_SIGNER_AFFECTED_BY_NATIONALITY_PROBLEM ||
                        (!DOCUMENT_TYPES_RESIDENCE_PERMITS.contains(documentType) && documentType != null && !documentType.isBlank()))

            if (nameRequired && nationalityRequired) {
                return RequiredFields.BIRTH_NAME_AND_NATIONALITY
            }
            if (nameRequired) {
                return RequiredFields.BIRTH_NAME
            }
            return if (nationalityRequired) {
                RequiredFields.NATIONALITY
            } else RequiredFields.NONE
        }

        /**
         * Verifies that exactly the required additional data are present if a field is defect in the card.
         *
         * @param birthName             birth name provided as additional data
         * @param nationality           nationality provided as additional data
         * @param defectFieldsDetected  Detected defect field from card
         */
        @Throws(WrongAdditionalDataProvidedException::class)
        fun verifyCorrectAdditionalDataProvided(birthName: IdDocumentFieldContent?, nationality: IdDocumentFieldContent?, defectFieldsDetected: RequiredFields) {

            // A branch returns only when exactly the required fields are non-null. An extra field
            // counts as a mismatch, so BIRTH_NAME with a nationality also set is rejected.
            when(defectFieldsDetected) {
                RequiredFields.NONE -> {
                    // Nothing has to be done and will be handled below
                }
                RequiredFields.BIRTH_NAME -> { if (birthName != null && nationality == null) return}
                RequiredFields.NATIONALITY -> { if (nationality != null && birthName == null) return}
                RequiredFields.BIRTH_NAME_AND_NATIONALITY -> {
                    if (nationality != null && birthName != null) {
                        return
                    }
                }
            }
            // Every NONE call ends here, as does any mismatch. Only the message differs.
            if (defectFieldsDetected == RequiredFields.NONE) {
                throw WrongAdditionalDataProvidedException("No additional data must be sent.")
            } else {
                throw WrongAdditionalDataProvidedException("Please provide exactly the additional data values that are required. Required: $defectFieldsDetected. Please provide unrequired fields as null values")
            }
        }

        enum class RequiredFields {
            NONE, BIRTH_NAME, NATIONALITY, BIRTH_NAME_AND_NATIONALITY
        }
    }
}
