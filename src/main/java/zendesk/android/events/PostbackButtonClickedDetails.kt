package zendesk.android.events

import zendesk.core.android.internal.InternalZendeskApi

/**
 * Data class representing the event's details for Postback Button Clicked event.
 *
 * @property conversationId the conversation id for the conversation that the button was clicked
 * @property actionName the action name of the button that was clicked
 */
public data class PostbackButtonClickedDetails
    /**
     * The constructor is marked InternalZendeskApi, while conversationId and actionName stay
     * public so listeners can read them.
     */
    @InternalZendeskApi
    constructor(
        val conversationId: String,
        val actionName: String,
    )
