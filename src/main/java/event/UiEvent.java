package event;

/**
 * An event posted on the EventBus to the screens: a name that says what changed (e.g.
 * "UI_EVENT_FAVOR_SYMBOL_CHANGED", "_ui_event_perp_24h_") and the data that goes with it.
 */
public class UiEvent<T> {
    public final String name;
    public final T data;

    public UiEvent(String name, T data) {
        this.name = name;
        this.data = data;
    }
}
