/*
 * Groups the agent's display name, id and message source with the conversation id in one value.
 */
package zendesk.android.events

import zendesk.core.android.internal.InternalZendeskApi

public data class ConversationServedByAgentDetails
@InternalZendeskApi
constructor(
    val agentDisplayName: String,
    val agentId: String,
    val agentMessageSource: AgentMessageSource,
    val conversationId: String
)
