package zendesk.ui.android.conversation.waittimebanner

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable

/** Surface hosting the cleared banner column. */
internal val SurfaceWithClearedBanner: @Composable () -> Unit = {
    Surface(content = ComposableSingletonsWaitTimeBannerKt.clearedBanner)
}
