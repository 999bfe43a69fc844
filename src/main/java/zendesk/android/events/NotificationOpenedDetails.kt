package zendesk.android.events

import zendesk.core.android.internal.InternalZendeskApi

/**
 * Data class representing the event's details for Notification Opened event.
 *
 * @property conversationId the conversation id for the conversation that was opened
 */
public data class NotificationOpenedDetails
    /**
     * Only the constructor is marked InternalZendeskApi; the class and its properties stay public
     * to read.
     */
    @InternalZendeskApi
    constructor(
        val conversationId: String,
    )
