package zendesk.ui.android.conversations.informationbanner

import android.graphics.Color
import androidx.annotation.ColorInt

/**
 * State of an information banner.
 */
public data class InformationBannerState(
    val text: String = "",
    @ColorInt internal val textColor: Int = Color.TRANSPARENT
)
