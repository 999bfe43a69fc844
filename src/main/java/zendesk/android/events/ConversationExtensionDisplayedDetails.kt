/*
 * Immutable payload giving the conversation id and URL of a displayed extension.
 */
package zendesk.android.events

import zendesk.core.android.internal.InternalZendeskApi

public data class ConversationExtensionDisplayedDetails
@InternalZendeskApi
constructor(val conversationId: String, val url: String)
