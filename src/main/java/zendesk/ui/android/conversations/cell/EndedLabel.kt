/*
 * Draws a short bold text label whose text, fill and outline all come from one caller-supplied
 * color. The fill and the border use copies of that color with alpha values read from dimen
 * resources, while the text keeps the color unchanged. Size, spacing and shape come from
 * resources, so the look can be tuned without changing code. A preview renders the label inside
 * the library theme.
 */
package zendesk.ui.android.conversations.cell

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import zendesk.ui.android.R
import zendesk.ui.android.compose.theme.UiComposeAndroidTheme
import zendesk.ui.android.compose.utils.PreviewThemes
import zendesk.ui.android.compose.utils.floatResources

/**
 * The default text comes from a string resource. The Int passed to RoundedCornerShape is read as a
 * percentage of the shorter side, not as dp.
 */
@Composable
fun EndedLabel(
    color: Color,
    modifier: Modifier = Modifier,
    text: String = stringResource(id = R.string.zuia_end_conversation_pill_label),
    shape: Shape = RoundedCornerShape(integerResource(id = R.integer.zuia_ended_label_corner_radius))
) {
    // The fill is the caller's color with its alpha replaced, so the text stays fully tinted while
    // the background is lighter.
    val containerBaseColor = color.copy(
        alpha = floatResources(id = R.dimen.zuia_ended_label_background_alpha)
    )

    // Background and border come before padding, so both cover the padded area and the text sits
    // inset inside the outline. wrapContentSize keeps the label only as large as its text. Text
    // past two lines is ellipsized. Each dp dimen is turned into sp by its number, so 12dp becomes
    // 12sp and follows the user's font scale.
    Text(
        text = text,
        modifier = modifier
            .wrapContentSize()
            .background(
                color = containerBaseColor,
                shape = shape
            )
            .border(
                width = dimensionResource(R.dimen.zuia_ended_label_border_width),
                color = color.copy(alpha = floatResources(R.dimen.zuia_ended_label_border_alpha)),
                shape = shape
            )
            .padding(
                horizontal = dimensionResource(R.dimen.zuia_ended_label_padding_horizontal),
                vertical = dimensionResource(R.dimen.zuia_ended_label_padding_vertical)
            )
            .testTag("ZUIEndedLabelTag"),
        color = color,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
        style = TextStyle.Default.copy(
            fontSize = dimensionResource(R.dimen.zuia_ended_label_text_size).value.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = dimensionResource(R.dimen.zuia_ended_label_line_height).value.sp,
            letterSpacing = dimensionResource(R.dimen.zuia_ended_label_letter_spacing).value.sp
        )
    )
}

@PreviewThemes
@Composable
private fun EndedLabelPreview() {
    UiComposeAndroidTheme {
        Surface {
            // The theme's onSurface color gives a label that contrasts with the Surface behind it.
            EndedLabel(color = MaterialTheme.colorScheme.onSurface)
        }
    }
}
