/*
 * Immutable event payload holding one URL, with data-class equality and copy.
 */
package zendesk.android.events

import zendesk.core.android.internal.InternalZendeskApi

public data class ArticleBrowserClickedDetails
@InternalZendeskApi
constructor(val url: String)
