package zendesk.android.events

import zendesk.core.android.internal.InternalZendeskApi

/**
 * Data class representing the event's details for Proactive Message Clicked event.
 *
 * @property proactiveMessageId the proactive message id of the proactive message that was clicked
 * @property campaignId the campaign id of the proactive message campaign that was clicked
 */
public data class ProactiveMessageClickedDetails
    /**
     * proactiveMessageId is an Int but campaignId is a String; data class equality compares both
     * values together.
     */
    @InternalZendeskApi
    constructor(
        val proactiveMessageId: Int,
        val campaignId: String,
    )
