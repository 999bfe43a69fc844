/*
 * Draws a full-width, start-aligned notice line whose padding, text size, line height, letter
 * spacing and text alpha all come from resources, plus a themed preview. The outer box merges its
 * children's semantics and tags the merged node with the notice text itself. It then adds a fixed
 * test tag, so tests can find a notice either by its content or by that tag.
 */
package zendesk.ui.android.common.noticemessage

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import zendesk.ui.android.R
import zendesk.ui.android.compose.theme.UiComposeAndroidTheme
import zendesk.ui.android.compose.utils.PreviewThemes
import zendesk.ui.android.compose.utils.floatResources

@Composable
internal fun NoticeMessage(
    text: String,
    textColor: Color,
    modifier: Modifier = Modifier,
) {
    // The box's vertical padding comes after the semantics modifier, so the merged node also
    // covers the padded area. The text adds its own inner padding on top of it.
    Box(
        modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) {
                // Using the visible text as the tag gives each notice a tag that changes with its
                // content.
                testTag = text
            }
            .padding(
                vertical = dimensionResource(id = R.dimen.zuia_activity_message_container_padding_vertical)
            )
            .testTag("ZUINoticeMessageTitleTag")
    ) {
        // The caller's colour is dimmed by the alpha resource. Each dimension is turned into sp by
        // its raw number, so a 14dp resource becomes 14sp.
        Text(
            text = text,
            color = textColor.copy(
                alpha = floatResources(R.integer.zuia_activity_message_text_alpha)
            ),
            textAlign = TextAlign.Start,
            style = TextStyle.Default.copy(
                fontSize = dimensionResource(id = R.dimen.zuia_activity_message_text_size).value.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = dimensionResource(id = R.dimen.zuia_activity_message_line_height).value.sp,
                letterSpacing = dimensionResource(id = R.dimen.zuia_activity_message_letter_spacing).value.sp,
            ),
            modifier = Modifier
                .padding(
                    vertical = dimensionResource(id = R.dimen.zuia_activity_message_text_padding_vertical),
                    horizontal = dimensionResource(id = R.dimen.zuia_activity_message_padding_horizontal)
                )
        )
    }
}

/**
 * Renders the notice inside the app theme and a surface, using the theme's on-background colour
 * for the text.
 */
@Composable
@PreviewThemes
private fun NoticeMessagePreview() {
    UiComposeAndroidTheme {
        Surface {
            NoticeMessage(
                "This is a notice message",
                colorResource(id = R.color.colorOnBackground),
            )
        }
    }
}
