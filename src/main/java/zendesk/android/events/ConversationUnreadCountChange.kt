/*
 * Carries one conversation's unread count alongside the total unread count, as a single immutable
 * value.
 */
package zendesk.android.events

import zendesk.core.android.internal.InternalZendeskApi

public data class ConversationUnreadCountChange
@InternalZendeskApi
constructor(
    val totalUnreadMessagesCount: Int,
    val conversationId: String,
    val unreadCountInConversation: Int
)
