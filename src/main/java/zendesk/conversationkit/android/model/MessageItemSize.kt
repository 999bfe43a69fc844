/*
 * Serializable item sizes, compact or large, encoded under their constant names with no
 * SerialName.
 */
package zendesk.conversationkit.android.model

import kotlinx.serialization.Serializable

@Serializable
enum class MessageItemSize {
    COMPACT,
    LARGE
}
