package zendesk.ui.android.compose.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.res.ResourcesCompat

/**
 * Retrieves a float value for the given resource in a composable
 * @param resId The resource id
 */
@Composable
@ReadOnlyComposable
fun floatResources(resId: Int): Float {
    val context = LocalContext.current
    // The context is read from the composition. The float itself comes from the resources, and an
    // unknown id throws Resources.NotFoundException.
    return ResourcesCompat.getFloat(context.resources, resId)
}
