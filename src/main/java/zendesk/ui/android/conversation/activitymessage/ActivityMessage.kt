/*
 * Shows an activity message in a conversation by handing its text, colour and modifier straight to
 * the shared notice-message composable. A themed preview renders it inside a surface with sample
 * text and the on-background colour resource.
 */
package zendesk.ui.android.conversation.activitymessage

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import zendesk.ui.android.R
import zendesk.ui.android.common.noticemessage.NoticeMessage
import zendesk.ui.android.compose.theme.UiComposeAndroidTheme
import zendesk.ui.android.compose.utils.PreviewThemes

@Composable
internal fun ActivityMessage(
    text: String,
    textColor: Color,
    modifier: Modifier = Modifier,
) {

    // All drawing is delegated, so changes to NoticeMessage also change how activity messages
    // look.
    NoticeMessage(
        text = text,
        textColor = textColor,
        modifier = modifier,
    )
}

@PreviewThemes
@Composable
private fun ActivityMessagePreview() {

    UiComposeAndroidTheme {
        Surface {
            ActivityMessage(
                text = "This is an activity message",
                textColor = colorResource(R.color.colorOnBackground),
            )
        }
    }
}
