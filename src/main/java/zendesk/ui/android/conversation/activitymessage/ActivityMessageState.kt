/*
 * Holds an activity message's text and its ARGB colour integer.
 */
package zendesk.ui.android.conversation.activitymessage

import androidx.annotation.ColorInt

public data class ActivityMessageState(
    internal val text: String = "",
    @ColorInt internal val textColor: Int = 0,
)
