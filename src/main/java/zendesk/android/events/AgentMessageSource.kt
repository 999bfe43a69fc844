/*
 * Lists the two origins of an agent message that ConversationServedByAgentDetails can report.
 */
package zendesk.android.events

public enum class AgentMessageSource {
    AGENT_WORKSPACE,
    AGENT_COPILOT
}
