package zendesk.ui.android.conversation.waittimebanner

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

/** Surface hosting the column of assigned and queued banners. */
internal val SurfaceWithAssignedAndQueuedBanners: @Composable () -> Unit = {
    Surface(content = ComposableSingletonsWaitTimeBannerKt.assignedAndQueuedBanners)
}
