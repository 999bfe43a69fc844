package events;

/**
 * Posted on the EventBus when the app comes back to the foreground (an activity starts after all
 * were stopped).
 */
public class ForegroundEvent {
}
