package zendesk.android.events

import zendesk.core.android.internal.InternalZendeskApi

/**
 * Data class representing the event's details for Proactive Message Displayed event.
 *
 * @property proactiveMessageId the proactive message id of the proactive message that was displayed
 * @property campaignId the campaign id of the proactive message campaign that was displayed
 */
public data class ProactiveMessageDisplayedDetails
    /**
     * Same fields as ProactiveMessageClickedDetails, but a separate type, so a displayed event
     * never equals a clicked one.
     */
    @InternalZendeskApi
    constructor(
        val proactiveMessageId: Int,
        val campaignId: String,
    )
