package zendesk.ui.android.compose.utils

import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

/**
 * When the layout direction is RTL, modifier is applied a mirroring transformation (i.e. flipping horizontally)
 */
fun Modifier.mirror(): Modifier = composed {
    val layoutDirection = LocalLayoutDirection.current
    // Mirroring scales x by -1 around the centre. Under LTR the modifier comes back unchanged.
    if (layoutDirection == LayoutDirection.Rtl) this.scale(-1f, 1f) else this
}
