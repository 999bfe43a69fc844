/*
 * Wraps a NewConversationSource, so a click event reports where it came from.
 */
package zendesk.android.events

import zendesk.core.android.internal.InternalZendeskApi

public data class NewConversationButtonClickedDetails
@InternalZendeskApi
constructor(val newConversationSource: NewConversationSource)
