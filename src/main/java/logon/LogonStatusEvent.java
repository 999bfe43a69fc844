package logon;

/**
 * Posted on the EventBus when the user's websocket session is authorised (connected) or loses its
 * authorisation.
 */
public class LogonStatusEvent {
    public final boolean connected;

    public LogonStatusEvent(boolean connected) {
        this.connected = connected;
    }
}
