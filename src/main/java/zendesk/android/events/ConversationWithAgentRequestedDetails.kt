/*
 * Immutable event payload naming only the conversation in which an agent was requested.
 */
package zendesk.android.events

import zendesk.core.android.internal.InternalZendeskApi

public data class ConversationWithAgentRequestedDetails
@InternalZendeskApi
constructor(val conversationId: String)
