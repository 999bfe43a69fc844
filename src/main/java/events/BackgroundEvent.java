package events;

/**
 * Posted on the EventBus when the app goes to the background (its last started activity stops).
 */
public class BackgroundEvent {
}
