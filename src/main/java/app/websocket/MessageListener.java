package app.websocket;

import app.rpc.TypedValue2;

public interface MessageListener {

    /**
     * Runs on the registered Looper; any exception it throws is logged and swallowed.
     */
    void onMessage(TypedValue2<?> message);
}
