package com.ixrevan.sns.internal.features.presentation.preview.applicantdata

/**
 * Обновление состояния для showContent: копирует состояние, меняя только флаг [showContent].
 */
internal fun showContentUpdate(
    showContent: Boolean,
): suspend (SNSApplicantDataDocumentViewModel.ViewState) -> SNSApplicantDataDocumentViewModel.ViewState =
    { state -> state.copy(showContent = showContent) }
