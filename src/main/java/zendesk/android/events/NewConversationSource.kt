/*
 * Holds a single constant, the only value NewConversationButtonClickedDetails can carry.
 */
package zendesk.android.events

public enum class NewConversationSource {
    CONVERSATION_LIST
}
