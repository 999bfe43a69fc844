/*
 * Shows a banner of text by passing the text, text color and modifier straight to NoticeMessage,
 * and adds a themed preview.
 */
package zendesk.ui.android.conversations.informationbanner

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import zendesk.ui.android.R
import zendesk.ui.android.common.noticemessage.NoticeMessage
import zendesk.ui.android.compose.theme.UiComposeAndroidTheme
import zendesk.ui.android.compose.utils.PreviewThemes

/**
 * This is a thin wrapper: sizing and layout are left to the caller's modifier and to
 * NoticeMessage.
 */
@Composable
fun InformationBanner(
    text: String,
    textColor: Color,
    modifier: Modifier = Modifier
) {
    NoticeMessage(
        text = text,
        textColor = textColor,
        modifier = modifier
    )
}

@PreviewThemes
@Composable
private fun InformationBannerPreview() {
    UiComposeAndroidTheme {
        Surface {
            // The preview reads its text color from a color resource inside the theme.
            InformationBanner(
                text = "This is a information banner message",
                textColor = colorResource(R.color.colorOnBackground)
            )
        }
    }
}
