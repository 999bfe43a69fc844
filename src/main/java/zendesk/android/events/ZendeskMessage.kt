package zendesk.android.events

/**
 * Data class representing a message that was sent.
 *
 * @property id the id of the message.
 * @property role the role (USER or BUSINESS) of the message.
 * @property timestamp the timestamp when the message was sent.
 */
public data class ZendeskMessage(
    val id: String,
    val role: ZendeskRole,
    val timestamp: Long,
)
