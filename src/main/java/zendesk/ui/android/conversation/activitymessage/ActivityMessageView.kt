/*
 * Hosts the activity-message composable inside a FrameLayout so view-based screens can use it. The
 * current rendering is kept in a field, and its text and colour are copied into two Compose
 * mutable states that the ComposeView content reads. Each render call applies the update function
 * to the stored rendering and then writes those states, which triggers recomposition.
 */
package zendesk.ui.android.conversation.activitymessage

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import zendesk.ui.android.R
import zendesk.ui.android.Renderer

/**
 * View which renders `ActivityMessage`.
 */
@Stable
public class ActivityMessageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(
    context,
    attrs,
    defStyleAttrs,
    defStyleRes,
),
    Renderer<ActivityMessageRendering> {

    private var rendering = ActivityMessageRendering()

    private val text: MutableState<String> = mutableStateOf(rendering.state.text)

    private val textDefaultColor = ContextCompat.getColor(context, R.color.default_color_on_background)

    private val textColor: MutableState<Color> = mutableStateOf(Color(textDefaultColor))

    init {
        val composeView = ComposeView(context).apply {
            id = R.id.zuia_activity_message_compose_view
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
            isFocusable = true
            // The content reads both state values, so later writes in render recompose the message
            // without rebuilding the view.
            setContent {
                ActivityMessage(
                    text = text.value,
                    textColor = textColor.value,
                )
            }
        }

        addView(composeView)
        // The identity update copies the stored rendering's state into the Compose states.
        render { it }
    }

    override fun render(renderingUpdate: (ActivityMessageRendering) -> ActivityMessageRendering) {
        rendering = renderingUpdate.invoke(rendering)
        text.value = rendering.state.text
        textColor.value = Color(rendering.state.textColor)
    }
}
