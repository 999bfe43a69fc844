/*
 * Maps a Document to the MainViewModel.DocumentItem subtype used on the main screen. The choice
 * uses the document type's flags and, for selfie and identity types, the applicant's doc set
 * settings. The type flags are checked in a fixed order, so the first true flag decides. Face
 * enrollment items exist only for one flow action type and are marked as actions. Selfie types are
 * further split by liveness, photo and video settings.
 */
package com.ixrevan.sns.internal.features.presentation.utils

import com.ixrevan.sns.core.data.model.FlowActionType
import com.ixrevan.sns.internal.features.data.model.common.Applicant
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.common.VideoRequiredType
import com.ixrevan.sns.internal.features.presentation.main.MainViewModel

/**
 * Utility functions for document presentation and manipulation
 */

/**
 * Create a document item from a document type
 */
internal fun Document.createDocumentItem(applicant: Applicant, isAction: Boolean = false): MainViewModel.DocumentItem {
    return when {
        type.isEkyc -> MainViewModel.DocumentItem.Ekyc(this)
        type.isApplicantData -> MainViewModel.DocumentItem.ApplicantData(this)
        type.isQuestionnaire -> MainViewModel.DocumentItem.Questionnaire(this)
        // isAction is copied into options only when options is non-null; the other option fields
        // stay as they were.
        type.isFaceScan -> MainViewModel.DocumentItem.FaceScan(this).apply { options = options?.copy(isAction = isAction) }
        // Selfies go through createVideoOrDocumentItem, so the resulting subtype may be Liveness,
        // Default, VideoSelfie or Selfie before isAction is applied.
        type.isSelfie -> applicant.createVideoOrDocumentItem(this).apply { options = options?.copy(isAction = isAction) }
        type.isPhoneVerification -> MainViewModel.DocumentItem.PhoneVerification(this)
        type.isIdentity -> {
            val state = applicant.findDocSet(type)
            // A missing doc set counts as not video ident and yields Identity.
            if (state?.isVideoIdent == true) {
                MainViewModel.DocumentItem.VideoIdent(this)
            } else {
                MainViewModel.DocumentItem.Identity(this)
            }
        }
        type.isEmailVerification -> MainViewModel.DocumentItem.EmailVerification(this)
        type.isGeolocation -> MainViewModel.DocumentItem.Geolocation(this)
        else -> MainViewModel.DocumentItem.Default(this)
    }
}

/**
 * Create a face enrollment item if applicable
 */
internal fun Applicant.createFaceEnrollmentItem(document: Document): MainViewModel.DocumentItem? {
    val eventName = FlowActionType.get(actionType)
    // Any other action type, including an unknown one, gives no item.
    if (eventName != FlowActionType.FaceEnrollment) return null

    // Passing true marks FaceScan or selfie-based items as actions.
    return document.createDocumentItem(this, true)
}

/**
 * Create a video or document enrollment item based on applicant's settings
 */
internal fun Applicant.createVideoOrDocumentItem(document: Document): MainViewModel.DocumentItem {
    val documentState = findDocSet(document.type)
    // Order sets priority. For example, a doc set with both isLiveness and video enabled gives
    // Liveness.
    return when {
        documentState?.isLiveness == true -> MainViewModel.DocumentItem.Liveness(document)
        documentState?.isPhotoRequired == true -> MainViewModel.DocumentItem.Default(document)
        // videoRequired is compared with the raw value of Enabled; other values, or a missing doc
        // set, fall through to Selfie.
        documentState?.videoRequired == VideoRequiredType.Enabled.value -> MainViewModel.DocumentItem.VideoSelfie(document)
        else -> MainViewModel.DocumentItem.Selfie(document)
    }
}
