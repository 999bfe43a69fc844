/*
 * Immutable event payload naming only the conversation an agent was assigned to.
 */
package zendesk.android.events

import zendesk.core.android.internal.InternalZendeskApi

public data class ConversationAgentAssignedDetails
@InternalZendeskApi
constructor(val conversationId: String)
