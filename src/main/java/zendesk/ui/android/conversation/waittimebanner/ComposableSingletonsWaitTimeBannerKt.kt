/*
 * Exposes four top-level composable lambdas through one object, pairing each banner column with a
 * Surface that wraps it.
 */
package zendesk.ui.android.conversation.waittimebanner

import androidx.compose.runtime.Composable

/** Shared composable content used by the wait time banner previews. */
object ComposableSingletonsWaitTimeBannerKt {
    internal val assignedAndQueuedBanners: @Composable () -> Unit = AssignedAndQueuedBannersColumn

    /**
     * SurfaceWithAssignedAndQueuedBanners reads assignedAndQueuedBanners back from this object as
     * its Surface content.
     */
    internal val surfaceWithAssignedAndQueuedBanners: @Composable () -> Unit = SurfaceWithAssignedAndQueuedBanners

    internal val clearedBanner: @Composable () -> Unit = ClearedBannerColumn

    internal val surfaceWithClearedBanner: @Composable () -> Unit = SurfaceWithClearedBanner
}
