package com.ixrevan.sns.internal.features.presentation.utils

import com.ixrevan.sns.internal.core.common.FinishReason
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicDataRepository

/**
 * Utility functions to determine finish reason for documents
 */

/**
 * Gets a finish reason based on document status (approved, submitted, reviewing)
 */
internal suspend fun getFinishReasonByDocumentStatus(dataRepository: DynamicDataRepository, document: Document): FinishReason? {
    val result = dataRepository.getDocumentStatus()
    val statusResult = result.data

    // Returns null when the status call gives no data or has no entry for this document type.
    val documentStatus = statusResult?.documents?.firstOrNull { it.type == document.type } ?: return null
    val isCompleted = documentStatus.isApproved || documentStatus.isSubmitted || documentStatus.isReviewing

    // A rejected flag overrides approved, submitted or reviewing.
    return if (isCompleted && !documentStatus.isRejected) {
        // The document has already been sent and not rejected
        FinishReason.Completed(true)
    } else null
}
