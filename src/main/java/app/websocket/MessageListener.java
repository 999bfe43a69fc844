/*
 * Callback that receives the typed messages MessageDispatcher posts to it.
 */
package app.websocket;

import app.rpc.TypedMessage;

public interface MessageListener {

    void onMessage(TypedMessage<?> message);
}
