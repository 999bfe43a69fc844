/*
 * Turns messaging activity into ZendeskEvent objects and hands each one to the dispatchEvent
 * function supplied at construction. Two paths lead there: the init block forwards three kinds of
 * ConversationKit events as they arrive, and the handle methods are called directly with the
 * details of an action. Each handle method builds exactly one event and calls dispatchEvent once,
 * synchronously, with no other work. Most handle methods stamp the event with a random UUID id and
 * the current Unix timestamp unless the caller passes its own values, so a caller can pin both.
 */
package zendesk.messaging.android.internal.events

import java.util.Date
import java.util.UUID
import zendesk.android.events.ArticleBrowserClickedDetails
import zendesk.android.events.ArticleClickedDetails
import zendesk.android.events.ConnectionStatus
import zendesk.android.events.ConversationAgentAssignedDetails
import zendesk.android.events.ConversationExtensionDisplayedDetails
import zendesk.android.events.ConversationExtensionOpenedDetails
import zendesk.android.events.ConversationServedByAgentDetails
import zendesk.android.events.ConversationUnreadCountChange
import zendesk.android.events.ConversationWithAgentRequestedDetails
import zendesk.android.events.NewConversationButtonClickedDetails
import zendesk.android.events.NotificationDisplayedDetails
import zendesk.android.events.NotificationOpenedDetails
import zendesk.android.events.PostbackButtonClickedDetails
import zendesk.android.events.ProactiveMessageClickedDetails
import zendesk.android.events.ProactiveMessageDisplayedDetails
import zendesk.android.events.ZendeskEvent
import zendesk.android.events.ZendeskMessage
import zendesk.conversationkit.android.ConversationKit
import zendesk.conversationkit.android.ConversationKitEvent
import zendesk.core.android.internal.toUnixTimeStamp
import zendesk.messaging.android.internal.di.MessagingScope
import zendesk.messaging.android.internal.validation.ValidationError

/**
 * Keeps no mutable state: its only field is dispatchEvent, and conversationKit is a plain
 * constructor parameter used once, in init, and not stored.
 */
@MessagingScope
internal class MessagingEventDispatcher(
    private val dispatchEvent: (ZendeskEvent) -> Unit,
    conversationKit: ConversationKit
) {
    /**
     * The listener is registered during construction, so this instance forwards nothing
     * ConversationKit emitted before it existed, and every instance created adds a listener of its
     * own.
     */
    init {
        conversationKit.addEventListener {
            // Only connection changes, failed sends and added conversations are translated; any
            // other ConversationKitEvent matches no branch and is dropped without effect.
            when (it) {
                is ConversationKitEvent.ConnectionStatusChanged -> {
                    // valueOf maps by constant name, so the two status types must keep matching
                    // names; a name that ConnectionStatus lacks makes valueOf throw
                    // IllegalArgumentException inside the listener.
                    dispatchEvent(
                        ZendeskEvent.ConnectionStatusChanged(
                            ConnectionStatus.valueOf(it.connectionStatus.name)
                        )
                    )
                }

                is ConversationKitEvent.SendMessageFailed -> {
                    // The failure cause is passed on unchanged, so receivers see the same cause
                    // object that ConversationKit reported.
                    dispatchEvent(
                        ZendeskEvent.SendMessageFailed(it.cause)
                    )
                }

                is ConversationKitEvent.ConversationAddedSuccess -> {
                    // Only the new conversation's id is forwarded, not the conversation object
                    // itself.
                    dispatchEvent(
                        ZendeskEvent.ConversationAdded(it.conversation.id)
                    )
                }
            }
        }
    }

    /**
     * Default values are evaluated on each call, so two calls without an id get different UUIDs
     * and each timestamp is the moment of that call. Because id and timestamp come before url, a
     * caller relying on the defaults must name the later argument, as in
     * handleArticleClickedBrowserEvent(url = link); the same holds for every handler that lists id
     * first.
     */
    internal fun handleArticleClickedBrowserEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        url: String
    ) {
        dispatchEvent(
            ZendeskEvent.ArticleBrowserClicked(
                id = id,
                timestamp = timestamp,
                details = ArticleBrowserClickedDetails(
                    url = url
                )
            )
        )
    }

    /**
     * Wraps the article id and title in ArticleClickedDetails; for example articleId = 42 and
     * articleTitle = "Reset password" yield an ArticleClicked whose details hold exactly those two
     * values, plus a fresh id and timestamp.
     */
    internal fun handleArticleClickedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        articleId: Long,
        articleTitle: String
    ) {
        dispatchEvent(
            ZendeskEvent.ArticleClicked(
                id = id,
                timestamp = timestamp,
                details = ArticleClickedDetails(
                    articleId = articleId,
                    articleTitle = articleTitle
                )
            )
        )
    }

    /**
     * Carries only the conversation id in its details, under the same default id and timestamp
     * rule as the other handlers.
     */
    internal fun handleConversationAgentAssignedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        conversationId: String
    ) {
        dispatchEvent(
            ZendeskEvent.ConversationAgentAssigned(
                id = id,
                timestamp = timestamp,
                details = ConversationAgentAssignedDetails(
                    conversationId = conversationId
                )
            )
        )
    }

    /**
     * Takes the same parameters as handleConversationExtensionOpenedEvent; only the event type
     * differs, so callers must pick the method that matches whether the extension was shown or
     * opened.
     */
    internal fun handleConversationExtensionDisplayedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        conversationId: String,
        url: String
    ) {
        dispatchEvent(
            ZendeskEvent.ConversationExtensionDisplayed(
                id = id,
                timestamp = timestamp,
                details = ConversationExtensionDisplayedDetails(
                    conversationId = conversationId,
                    url = url
                )
            )
        )
    }

    /**
     * Counterpart of handleConversationExtensionDisplayedEvent, producing
     * ConversationExtensionOpened with the same conversation id and url details.
     */
    internal fun handleConversationExtensionOpenedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        conversationId: String,
        url: String
    ) {
        dispatchEvent(
            ZendeskEvent.ConversationExtensionOpened(
                id = id,
                timestamp = timestamp,
                details = ConversationExtensionOpenedDetails(
                    conversationId = conversationId,
                    url = url
                )
            )
        )
    }

    /**
     * conversationId is nullable here and sits on the event itself rather than in a details
     * object. Listing it first lets callers pass it positionally:
     * handleConversationOpenedEvent(null) dispatches an opened event with no conversation id, a
     * fresh UUID and the current time.
     */
    internal fun handleConversationOpenedEvent(
        conversationId: String?,
        timestamp: Long = Date().toUnixTimeStamp(),
        id: String = UUID.randomUUID().toString()
    ) {
        dispatchEvent(
            ZendeskEvent.ConversationOpened(
                id = id,
                conversationId = conversationId,
                timestamp = timestamp
            )
        )
    }

    /**
     * The caller builds the details object; it is forwarded as given, with only the id and
     * timestamp added around it.
     */
    internal fun handleConversationServedByAgent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        data: ConversationServedByAgentDetails
    ) {
        dispatchEvent(
            ZendeskEvent.ConversationServedByAgent(
                id = id,
                timestamp = timestamp,
                details = data
            )
        )
    }

    /**
     * Same layout as handleConversationOpenedEvent, but conversationId is non-null, so a started
     * event always names a conversation.
     */
    internal fun handleConversationStartedEvent(
        conversationId: String,
        timestamp: Long = Date().toUnixTimeStamp(),
        id: String = UUID.randomUUID().toString()
    ) {
        dispatchEvent(
            ZendeskEvent.ConversationStarted(
                id = id,
                conversationId = conversationId,
                timestamp = timestamp
            )
        )
    }

    /**
     * Records only which conversation asked for an agent; the id and timestamp follow the shared
     * default rule.
     */
    internal fun handleConversationWithAgentRequestedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        conversationId: String
    ) {
        dispatchEvent(
            ZendeskEvent.ConversationWithAgentRequested(
                id = id,
                timestamp = timestamp,
                details = ConversationWithAgentRequestedDetails(
                    conversationId = conversationId
                )
            )
        )
    }

    /**
     * Unlike the other handlers this one is not internal and takes no id or timestamp:
     * FieldValidationFailed is built from the error list alone, and an empty list is still
     * dispatched as an event.
     */
    fun handleFieldValidationFailedEvent(
        result: List<ValidationError>
    ) {
        dispatchEvent(
            ZendeskEvent.FieldValidationFailed(result)
        )
    }

    /**
     * The message list goes into the event in the caller's order, and an empty list still produces
     * a MessagesShown event.
     */
    internal fun handleMessagesShownEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        conversationId: String,
        messages: List<ZendeskMessage>
    ) {
        dispatchEvent(
            ZendeskEvent.MessagesShown(
                id = id,
                conversationId = conversationId,
                timestamp = timestamp,
                messages = messages
            )
        )
    }

    /**
     * Carries only id and timestamp; nothing here enforces that a closed event follows an opened
     * one.
     */
    internal fun handleMessagingClosedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp()
    ) {
        dispatchEvent(
            ZendeskEvent.MessagingClosed(
                id = id,
                timestamp = timestamp
            )
        )
    }

    /**
     * Mirrors handleMessagingClosedEvent and likewise carries no details beyond the id and
     * timestamp.
     */
    internal fun handleMessagingOpenedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp()
    ) {
        dispatchEvent(
            ZendeskEvent.MessagingOpened(
                id = id,
                timestamp = timestamp
            )
        )
    }

    /**
     * As with handleConversationServedByAgent, the caller supplies the finished details object and
     * this method adds only the id and timestamp.
     */
    internal fun handleNewConversationButtonClicked(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        data: NewConversationButtonClickedDetails
    ) {
        dispatchEvent(
            ZendeskEvent.NewConversationButtonClicked(
                id = id,
                timestamp = timestamp,
                details = data
            )
        )
    }

    /**
     * messageReceivedTimestamp is a Double kept apart from the event's own Long timestamp: for
     * example handleNotificationDisplayedEvent("c1", 1.7E9) puts 1.7E9 into the details while the
     * event is stamped with the current time. Leading with conversationId allows positional calls
     * that keep both defaults.
     */
    internal fun handleNotificationDisplayedEvent(
        conversationId: String,
        messageReceivedTimestamp: Double,
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp()
    ) {
        dispatchEvent(
            ZendeskEvent.NotificationDisplayed(
                id = id,
                timestamp = timestamp,
                details = NotificationDisplayedDetails(
                    conversationId = conversationId,
                    messageReceivedTimestamp = messageReceivedTimestamp
                )
            )
        )
    }

    /**
     * conversationId comes first, so handleNotificationOpenedEvent("c1") is enough to dispatch the
     * event with a fresh id and the current time.
     */
    internal fun handleNotificationOpenedEvent(
        conversationId: String,
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp()
    ) {
        dispatchEvent(
            ZendeskEvent.NotificationOpened(
                id = id,
                timestamp = timestamp,
                details = NotificationOpenedDetails(
                    conversationId = conversationId
                )
            )
        )
    }

    /**
     * The action name is passed through as given, alongside the conversation the button belongs
     * to.
     */
    internal fun handlePostbackButtonClickedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        conversationId: String,
        actionName: String
    ) {
        dispatchEvent(
            ZendeskEvent.PostbackButtonClicked(
                id = id,
                timestamp = timestamp,
                details = PostbackButtonClickedDetails(
                    conversationId = conversationId,
                    actionName = actionName
                )
            )
        )
    }

    /**
     * proactiveMessageId is an Int while campaignId is a String; both go into the details
     * unchanged.
     */
    internal fun handleProactiveMessageClickedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        proactiveMessageId: Int,
        campaignId: String
    ) {
        dispatchEvent(
            ZendeskEvent.ProactiveMessageClicked(
                id = id,
                timestamp = timestamp,
                details = ProactiveMessageClickedDetails(
                    proactiveMessageId = proactiveMessageId,
                    campaignId = campaignId
                )
            )
        )
    }

    /**
     * Same parameters as handleProactiveMessageClickedEvent; only the event type differs, marking
     * display rather than a click.
     */
    internal fun handleProactiveMessageDisplayedEvent(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        proactiveMessageId: Int,
        campaignId: String
    ) {
        dispatchEvent(
            ZendeskEvent.ProactiveMessageDisplayed(
                id = id,
                timestamp = timestamp,
                details = ProactiveMessageDisplayedDetails(
                    proactiveMessageId = proactiveMessageId,
                    campaignId = campaignId
                )
            )
        )
    }

    /**
     * currentUnreadCount is set on the event beside the details rather than inside them, and
     * nothing here checks that it agrees with the change described by data.
     */
    internal fun handleUnreadMessageCountChanged(
        id: String = UUID.randomUUID().toString(),
        timestamp: Long = Date().toUnixTimeStamp(),
        data: ConversationUnreadCountChange,
        currentUnreadCount: Int
    ) {
        dispatchEvent(
            ZendeskEvent.UnreadMessageCountChanged(
                id = id,
                timestamp = timestamp,
                details = data,
                currentUnreadCount = currentUnreadCount
            )
        )
    }
}
