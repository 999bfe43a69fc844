package zendesk.android.events

import annotations.PropertyMarker
import java.util.UUID
import zendesk.core.android.internal.InternalZendeskApi

/**
 * All supported events that get triggered or can be listened for.
 */
public sealed class ZendeskEvent {
    /**
     * Event triggered when any error occurs with regards to authentication, eg. invalid/missing authentication
     *
     * @param error Throwable containing the actual authentication error
     */
    public data class AuthenticationFailed internal constructor(val error: Throwable) : ZendeskEvent()

    /**
     * Event triggered when connection status changes.
     *
     * @param connectionStatus New value of the connectionStatus
     */
    public data class ConnectionStatusChanged internal constructor(val connectionStatus: ConnectionStatus) :
        ZendeskEvent()

    /**
     * Triggered when the messaging conversation has been opened.
     *
     * @param id Unique OpenConversation value
     * @param conversationId Unique conversation value
     * @param timestamp Timestamp when the event was triggered
     */
    public data class ConversationOpened internal constructor(
        val id: String = UUID.randomUUID().toString(),
        val conversationId: String?,
        val timestamp: Long
    ) : ZendeskEvent()

    /**
     * Triggered when the user adds a new conversation.
     *
     * @param conversationId Unique conversation value
     */
    public data class ConversationAdded internal constructor(val conversationId: String) :
        ZendeskEvent()

    /**
     * Triggered when a conversation is started by the user
     *
     * @param id Unique StartConversation value
     * @param conversationId Unique conversation value
     * @param timestamp Timestamp when the event was triggered
     */
    public data class ConversationStarted(
        val id: String = UUID.randomUUID().toString(),
        val conversationId: String,
        val timestamp: Long
    ) : ZendeskEvent()

    /**
     * Triggered when the unread message count value changes.
     *
     * @param id Unique UnreadMessageCount value
     * @param timestamp Timestamp when the event was triggered
     * @param data Details about the value change
     * @param currentUnreadCount Current value of the unread count
     */
    public data class UnreadMessageCountChanged @InternalZendeskApi internal constructor(
        val id: String = UUID.randomUUID().toString(),
        val timestamp: Long,
        val data: ConversationUnreadCountChange,
        @property:PropertyMarker
        val currentUnreadCount: Int
    ) : ZendeskEvent()

    /**
     * Triggered when field validation fails.
     *
     * @param errors List of throwables containing the errors
     */
    public data class FieldValidationFailed internal constructor(val errors: List<Throwable>) : ZendeskEvent()

    /**
     * Send message failed
     *
     * @property cause The [Throwable] that caused this failure
     */
    public data class SendMessageFailed internal constructor(val cause: Throwable) : ZendeskEvent()

    /**
     * Listen for messages that are being displayed
     *
     * @param id Unique MessagesShown value
     * @param conversationId Unique conversation value
     * @param timestamp Timestamp when the event was triggered
     * @param messages List of ZendeskMessage currently displayed
     */
    public data class MessagesShown(
        val id: String = UUID.randomUUID().toString(),
        val conversationId: String,
        val timestamp: Long,
        val messages: List<ZendeskMessage>
    ) : ZendeskEvent()

    /**
     * Triggered when a notification is displayed
     *
     * @param id Unique NotificationDisplayed value
     * @param timestamp Timestamp when the event was triggered
     * @param data Notification metadata
     */
    public data class NotificationDisplayed @InternalZendeskApi internal constructor(
        val id: String = UUID.randomUUID().toString(),
        val timestamp: Long,
        val data: NotificationDisplayedDetails
    ) : ZendeskEvent()

    /**
     * Triggered when a notification is opened
     *
     * @param id Unique NotificationOpened value
     * @param timestamp Timestamp when the event was triggered
     * @param data Notification metadata
     */
    public data class NotificationOpened @InternalZendeskApi internal constructor(
        val id: String = UUID.randomUUID().toString(),
        val timestamp: Long,
        val data: NotificationOpenedDetails
    ) : ZendeskEvent()

    /**
     * Event triggered when the messaging SDK is opened.
     *
     * @param id Unique MessagingOpened value
     * @param timestamp Timestamp when the event was triggered
     */
    public data class MessagingOpened @InternalZendeskApi internal constructor(
        val id: String = UUID.randomUUID().toString(),
        val timestamp: Long
    ) : ZendeskEvent()

    /**
     * Event triggered when the messaging SDK is closed.
     *
     * @param id Unique MessagingClosed value
     * @param timestamp Timestamp when the event was triggered
     */
    public data class MessagingClosed @InternalZendeskApi internal constructor(
        val id: String = UUID.randomUUID().toString(),
        val timestamp: Long
    ) : ZendeskEvent()

    /**
     * Triggered when the new conversation button is clicked.
     *
     * @param id Unique NewConversationButtonClicked value
     * @param timestamp Timestamp when the event was triggered
     * @param data Details about the conversation
     */
    public data class NewConversationButtonClicked @InternalZendeskApi internal constructor(
        val id: String = UUID.randomUUID().toString(),
        val timestamp: Long,
        val data: NewConversationButtonClickedDetails
    ) : ZendeskEvent()

    /**
     * Triggered when a proactive message is displayed.
     *
     * @param id Unique ProactiveMessageDisplayed value
     * @param timestamp Timestamp when the event was triggered
     * @param data Details about the proactive message and conversation
     */
    public data class ProactiveMessageDisplayed @InternalZendeskApi internal constructor(
        val id: String = UUID.randomUUID().toString(),
        val timestamp: Long,
        val data: ProactiveMessageDisplayedDetails
    ) : ZendeskEvent()

    /**
     * Triggered when a proactive message is clicked. This is triggered when
     * a user clicks on a proactive message.
     *
     * @param id Unique ProactiveMessageClicked value
     * @param timestamp Timestamp when the event was triggered
     * @param data Details about the proactive message and conversation
     */
    public data class ProactiveMessageClicked @InternalZendeskApi internal constructor(
        val id: String = UUID.randomUUID().toString(),
        val timestamp: Long,
        val data: ProactiveMessageClickedDetails
    ) : ZendeskEvent()

    /**
     * Triggered when the conversation extension is displayed
     *
     * @param id Unique ConversationExtensionDisplayed value
     * @param timestamp Timestamp when the event was triggered
     * @param data Details about the extension and conversation
     */
    public data class ConversationExtensionDisplayed @InternalZendeskApi internal constructor(
        val id: String = UUID.randomUUID().toString(),
        val timestamp: Long,
        val data: ConversationExtensionDisplayedDetails
    ) : ZendeskEvent()

    /**
     * Triggered when a conversation extension is opened
     *
     * @param id Unique ConversationExtensionOpened value
     * @param timestamp Timestamp when the event was triggered
     * @param data Details about the extension and conversation
     */
    public data class ConversationExtensionOpened @InternalZendeskApi internal constructor(
        val id: String = UUID.randomUUID().toString(),
        val timestamp: Long,
        val data: ConversationExtensionOpenedDetails
    ) : ZendeskEvent()

    /**
     * Triggered when a conversation is requested to be served by an agent
     *
     * @param id Unique ConversationWithAgentRequested value
     * @param timestamp Timestamp when the event was triggered
     * @param data Details about the conversation and agent
     */
    public data class ConversationWithAgentRequested @InternalZendeskApi internal constructor(
        val id: String = UUID.randomUUID().toString(),
        val timestamp: Long,
        val data: ConversationWithAgentRequestedDetails
    ) : ZendeskEvent()

    /**
     * Triggered when a conversation is being served by an agent
     *
     * @param id Unique ConversationServedByAgent value
     * @param timestamp Timestamp when the event was triggered
     * @param data Details about the conversation and agent
     */
    public data class ConversationServedByAgent @InternalZendeskApi internal constructor(
        val id: String = UUID.randomUUID().toString(),
        val timestamp: Long,
        val data: ConversationServedByAgentDetails
    ) : ZendeskEvent()

    /**
     * Triggered when an agent is assigned to a conversation
     *
     * @param id Unique ConversationAgentAssigned value
     * @param timestamp Timestamp when the event was triggered
     * @param data Details about the assigned agent
     */
    public data class ConversationAgentAssigned @InternalZendeskApi internal constructor(
        val id: String = UUID.randomUUID().toString(),
        val timestamp: Long,
        val data: ConversationAgentAssignedDetails
    ) : ZendeskEvent()

    /**
     * Triggered when an article browser is clicked
     *
     * @param id Unique ArticleBrowserClicked value
     * @param timestamp Timestamp when the event was triggered
     * @param data Details about the conversation and article browser
     */
    public data class ArticleBrowserClicked @InternalZendeskApi internal constructor(
        val id: String = UUID.randomUUID().toString(),
        val timestamp: Long,
        val data: ArticleBrowserClickedDetails
    ) : ZendeskEvent()

    /**
     * Triggered when an article is clicked
     *
     * @param id Unique ArticleClicked value
     * @param timestamp Timestamp when the event was triggered
     * @param data Details about the conversation and article
     */
    public data class ArticleClicked @InternalZendeskApi internal constructor(
        val id: String = UUID.randomUUID().toString(),
        val timestamp: Long,
        val data: ArticleClickedDetails
    ) : ZendeskEvent()

    /**
     * Triggered when a postback button in a view message is clicked.
     *
     * @param id Unique PostbackButtonClicked value
     * @param timestamp Timestamp when the event was triggered
     * @param data Details about the conversation and postback button
     */
    public data class PostbackButtonClicked @InternalZendeskApi internal constructor(
        val id: String = UUID.randomUUID().toString(),
        val timestamp: Long,
        val data: PostbackButtonClickedDetails
    ) : ZendeskEvent()
}
