/*
 * Serializable holder of a single enabled flag, visible only inside this module.
 */
package zendesk.conversationkit.android.model

import kotlinx.serialization.Serializable

@Serializable
internal data class TypingSettings(
    val enabled: Boolean
)
