/*
 * Records whether a notification is shown, and if so for which conversation and message timestamp.
 */
package zendesk.messaging.android.push.internal

internal sealed interface NotificationDisplayedState {
    data object Idle : NotificationDisplayedState

    data class Displayed(val conversationId: String, val messageReceivedTimestamp: Double) : NotificationDisplayedState
}
