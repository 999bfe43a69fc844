/*
 * Serializable buy-action states, encoded under the constant names themselves since no SerialName
 * is set.
 */
package zendesk.conversationkit.android.model

import kotlinx.serialization.Serializable

@Serializable
enum class MessageActionBuyState {
    OFFERED,
    PAID
}
