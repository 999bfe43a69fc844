// Stand-in for the Zendesk SDK's ConnectionStatus (zendesk.android:zendesk-android, not served on
// Maven Central): the state of the SDK's realtime connection, carried by
// ZendeskEvent.ConnectionStatusChanged.
package zendesk.android.events

public enum class ConnectionStatus
