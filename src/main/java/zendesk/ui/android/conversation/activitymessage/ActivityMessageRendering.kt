package zendesk.ui.android.conversation.activitymessage

import androidx.compose.runtime.Stable

/**
 * Immutable class which contains all information required to display ActivityMessage
 */
@Stable
public class ActivityMessageRendering(
    public val state: ActivityMessageState = ActivityMessageState(),
)
