package socket;

/**
 * Posted on the EventBus when the socket connection turns poor: a slow heartbeat or a drop.
 */
public class SocketQualityEvent {
}
