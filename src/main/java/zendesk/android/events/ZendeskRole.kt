package zendesk.android.events

/** The list of possible roles for a message. */
public enum class ZendeskRole {
    /** The current user. */
    USER,

    /** The business that we're interacting with. */
    BUSINESS,
}
