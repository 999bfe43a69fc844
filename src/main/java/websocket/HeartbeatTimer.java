/*
 * Drives a periodic JSON-RPC ping for a WebSocketClient. start and stop only post messages, and
 * the handler on the given looper owns the running flag, so every state change and every ping
 * happens on that one thread in the order the calls were made. While it is running, each tick
 * sends a ping through setCurrentRequest and schedules the next tick 5000 ms later.
 */
package websocket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import logging.AppLog;
import app.rpc.JsonRpcRequest;

public class HeartbeatTimer {
    public static final boolean DEBUG = AppLog.isEnabled();
    public final Handler handler;
    public final WebSocketClient socketClient;
    public boolean running;
    public HeartbeatTimer(WebSocketClient socketClient, Looper looper) {
        this.socketClient = socketClient;
        this.handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                // Message codes: 1 is a scheduled tick, 2 is a start request and 3 is a stop
                // request.
                if (msg.what == 1) {
                    if (running) {
                        run();
                        handler.sendEmptyMessageDelayed(1, 5000);
                    }
                } else if (msg.what == 2) {
                    if (!running) {
                        running = true;
                        // Removing leftover ticks before the first run leaves only the chain of
                        // ticks started here.
                        handler.removeMessages(1);
                        run();
                        handler.sendEmptyMessageDelayed(1, 5000);
                    }
                } else if (msg.what == 3) {
                    if (running) {
                        running = false;
                        // Drops the queued ticks only, so a start posted after this stop still runs.
                        handler.removeMessages(1);
                    }
                }
            }
        };
    }

    public final void run() {
        // The ping is sent at once, and setCurrentRequest reports the previous ping's round-trip
        // before this one replaces it.
        JsonRpcRequest pingRequest = JsonRpcRequest.newPingRequest();
        socketClient.setCurrentRequest(pingRequest);
    }

    public void start() {
        handler.sendEmptyMessage(2);
    }

    public void stop() {
        handler.sendEmptyMessage(3);
    }
}
