package trade;

/**
 * Listener that an order form accepts for focus changes of its input fields. The forms keep no
 * listener and call nothing on it.
 */
public interface EtFocusListener {
}
