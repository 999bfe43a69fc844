/*
 * Receives WebSocketClient's state codes, the JSON messages it does not consume itself, and ping
 * round-trip durations.
 */
package websocket;

import org.json.JSONObject;

public interface SocketCallback {
    void onStateChanged(int state);

    void onMessageReceived(JSONObject msg);

    void onHeartbeat(long duration);
}
