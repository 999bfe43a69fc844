/*
 * Records the conversation id and the received message's timestamp, stored as a Double.
 */
package zendesk.android.events

import zendesk.core.android.internal.InternalZendeskApi

public data class NotificationDisplayedDetails
@InternalZendeskApi
constructor(val conversationId: String, val messageReceivedTimestamp: Double)
