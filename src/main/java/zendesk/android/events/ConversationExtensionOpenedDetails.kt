/*
 * Immutable payload giving the conversation id and URL of an opened extension.
 */
package zendesk.android.events

import zendesk.core.android.internal.InternalZendeskApi

public data class ConversationExtensionOpenedDetails
@InternalZendeskApi
constructor(val conversationId: String, val url: String)
