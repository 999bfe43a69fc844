package app.callback;

/**
 * Receives one value, e.g. the take-profit/stop-loss that a dialog produced (null when it ended
 * without one).
 */
public interface ValueCallback<T> {
    void onValue(T value);
}
