package bean;

/**
 * Posted on the EventBus to ask the screens that listen for it to reload their data.
 */
public class RefreshEvent {
}
