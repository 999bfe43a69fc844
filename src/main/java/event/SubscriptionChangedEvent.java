package event;

/**
 * Posted on the EventBus after the user's subscription to a creator's channel changed (subscribed,
 * renewal switched, paused, resumed or closed), so that the feeds showing it reload.
 */
public class SubscriptionChangedEvent {
}
