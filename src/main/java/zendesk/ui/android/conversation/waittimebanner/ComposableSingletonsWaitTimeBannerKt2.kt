/*
 * Lays out one cleared-state WaitTimeBanner in a column; SurfaceWithClearedBanner reaches this
 * lambda through ComposableSingletonsWaitTimeBannerKt.clearedBanner.
 */
package zendesk.ui.android.conversation.waittimebanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Column showing a single banner in the cleared state. */
internal val ClearedBannerColumn: @Composable () -> Unit = {
    Column(
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Arguments are passed by position, so their order must match WaitTimeBanner's parameter
        // list; the colors come from the current MaterialTheme, and Color.Gray is the one fixed
        // color.
        WaitTimeBanner(
            WaitTimeBannerType.Cleared,
            MaterialTheme.colorScheme.primary,
            MaterialTheme.colorScheme.primary,
            Color.Gray,
            MaterialTheme.colorScheme.primary,
            MaterialTheme.colorScheme.primary,
            MaterialTheme.colorScheme.onPrimary,
            false,
            {},
        )
    }
}
