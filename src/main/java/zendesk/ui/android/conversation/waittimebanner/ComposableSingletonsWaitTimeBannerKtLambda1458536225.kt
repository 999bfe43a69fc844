/*
 * Stacks four WaitTimeBanner calls in a column spaced 20 dp apart: one Assigned, then three Queued
 * variants that differ only in their WaitTimeBannerType arguments. Every call passes the same
 * theme colors, false and an empty lambda, so a change to WaitTimeBanner's parameters must be
 * repeated in each call.
 */
package zendesk.ui.android.conversation.waittimebanner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Column showing the assigned banner followed by several queued variants. */
internal val AssignedAndQueuedBannersColumn: @Composable () -> Unit = {
    Column(
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Apart from the type, this call passes the same arguments as the cleared column's call.
        WaitTimeBanner(
            WaitTimeBannerType.Assigned,
            MaterialTheme.colorScheme.primary,
            MaterialTheme.colorScheme.primary,
            Color.Gray,
            MaterialTheme.colorScheme.primary,
            MaterialTheme.colorScheme.primary,
            MaterialTheme.colorScheme.onPrimary,
            false,
            {},
        )
        // Queued with true, a ResponseTime holding both given bounds, and false.
        WaitTimeBanner(
            WaitTimeBannerType.Queued(true, ResponseTime(1800000004532567453L, 9000000674532536754L), false),
            MaterialTheme.colorScheme.primary,
            MaterialTheme.colorScheme.primary,
            Color.Gray,
            MaterialTheme.colorScheme.primary,
            MaterialTheme.colorScheme.primary,
            MaterialTheme.colorScheme.onPrimary,
            false,
            {},
        )
        // Same as the previous banner, except that the third argument is true and two extra ints,
        // 50 and 50, follow.
        WaitTimeBanner(
            WaitTimeBannerType.Queued(true, ResponseTime(1800000004532567453L, 9000000674532536754L), true, 50, 50),
            MaterialTheme.colorScheme.primary,
            MaterialTheme.colorScheme.primary,
            Color.Gray,
            MaterialTheme.colorScheme.primary,
            MaterialTheme.colorScheme.primary,
            MaterialTheme.colorScheme.onPrimary,
            false,
            {},
        )
        // First argument false and a ResponseTime() whose bounds both default to 0L, then true and
        // 11, 11.
        WaitTimeBanner(
            WaitTimeBannerType.Queued(false, ResponseTime(), true, 11, 11),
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
