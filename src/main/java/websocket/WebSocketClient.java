/*
 * A JSON-RPC client over an OkHttp WebSocket that keeps a numeric connection state, reconnects on
 * its own and reports through a SocketCallback. connect opens the socket, and onOpen moves to
 * state 3 and starts the heartbeat; the first pong handled in handleText then promotes the client
 * to ready. Requests go out through sendRequest and wait in pendingRequests until a reply with the
 * same id arrives. A close or a failure resets the client to state 5, and the close code or the
 * url decides whether it reconnects and where to.
 */
package websocket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import app.config.DomainConfig;
import logging.AppLog;
import logging.Logger;
import app.rpc.JsonRpcRequest;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class WebSocketClient extends WebSocketListener {
    public String url;
    public final OkHttpClient client;
    public WebSocket socket;
    public SocketCallback callback;

    // 1 idle, 2 connecting, 3 open (waiting for the first pong), 4 ready, 5 disconnected
    public int state = 1;

    public final HeartbeatTimer heartbeat;
    /**
     * Stays true until the first pong after each connection is seen; onOpen and resetConnection
     * set it back to true.
     */
    public boolean pongExpected = true;
    public JsonRpcRequest currentRequest;
    public static final List<String> serverMethods = Arrays.asList("server.ping");
    /**
     * Holds sent requests keyed by id. It is guarded by lock because OkHttp listener callbacks and
     * the heartbeat looper run on different threads.
     */
    public SparseArray<JsonRpcRequest> pendingRequests;
    public Object lock = new Object();

    /**
     * Delayed reconnects post 0x100 here, and the handler reconnects to the last url passed to
     * connect.
     */
    public final Handler handler;

    public WebSocketClient(Looper looper) {
        heartbeat = new HeartbeatTimer(this, looper);
        pendingRequests = new SparseArray<>();
        // OkHttp's own protocol-level ping every 30 s is separate from the 5-second JSON ping in
        // HeartbeatTimer.
        client = new OkHttpClient.Builder().pingInterval(30,TimeUnit.SECONDS).build();
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0x100) {
                    connect(url);
                }
            }
        };
    }

    public void close() {
        if (socket != null) {
            socket.close(1000, "close");
        }
    }

    @Override
    public void onClosed(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
        getLogger().info("onClosed："+"code=%s, reason=%s", code, reason);
        // If onClosing has already reset the connection, setState ignores the repeated 5, so the
        // callback sees only one change.
        resetConnection();
        // 其他原因断开连接，重连
        if (code != 1000 && code != 1001) {
            // Example: a server close with code 1011 retries the same url 3000 ms later, while
            // 1000 from close() stays in state 5.
            handler.sendEmptyMessageDelayed(0x100, 3000);
        }
        // 1001 comes from closeAway(): reconnect to the configured url
        if (code == 1001) {
            connect(DomainConfig.getWsUrl());
        }
    }

    @Override
    public void onClosing(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
        getLogger().info("onClosing："+"code=%s, reason=%s", code, reason);
        resetConnection();
    }

    @Override
    public void onFailure(@NotNull WebSocket webSocket, @NotNull Throwable t, Response response) {
        getLogger().errorWith(t, "onFailure, response=%s", response);
        resetConnection();

        // already on the configured url: retry later, otherwise switch to it right away
        if (url != null && url.equalsIgnoreCase(DomainConfig.getWsUrl())) {
            handler.sendEmptyMessageDelayed(0x100, 3000);
            return;
        }

        // connect goes ahead here because resetConnection has left state 5; a null url also takes
        // this path.
        connect(DomainConfig.getWsUrl());
    }

    @Override
    public void onMessage(@NotNull WebSocket webSocket, @NotNull ByteString bytes) {
    }

    @Override
    public void onMessage(@NotNull WebSocket webSocket, @NotNull String text) {
        handleText(text);
    }

    public final void handleText(String text) {
        try {
            JSONObject message = new JSONObject(text);
            // Only replies that carry a result are matched against pending requests; every other
            // message goes straight to the callback.
            if (message.has("result")) {
                String result = message.optString("result");
                int id = message.optInt("id", -1);
                if (id != -1) {
                    if (message.has("error")) {
                        String error = message.optString("error");
                        if (!TextUtils.isEmpty(error)) {
                            error.equals("null");
                        }
                    }
                    synchronized (lock) {
                        JsonRpcRequest request = pendingRequests.get(id);
                        if (request != null) {
                            // Records when the reply arrived. Together with markStart in
                            // sendRequest, this gives the duration that reportPing later reads
                            // from currentRequest.
                            request.markEnd();
                            request.json.toString();
                            request.getDuration();
                        }
                        // The entry is removed whether or not it was found, so a second reply with
                        // the same id finds nothing.
                        pendingRequests.remove(id);
                    }
                }
                // Only the first pong after connecting is consumed here, to reach state 4; later
                // pongs fall through to the callback like any other message.
                if (TextUtils.equals("pong", result) && pongExpected) {
                    pongExpected = false;
                    setState(4);
                    return;
                }
            }
            callback.onMessageReceived(message);
        } catch (Exception e) {
            Logger log = getLogger();
            log.errorWith(e, "handleReceivedMsg error, msg = %s", text);
        }
    }

    @Override
    public void onOpen(@NotNull WebSocket webSocket, @NotNull Response response) {
        getLogger().info("onOpen: url=%s, response=%s", url, response);

        synchronized (lock) {
            // Drops requests left from an earlier connection, since their replies cannot arrive on
            // the new socket.
            pendingRequests.clear();
        }
        pongExpected = true;

        // Sending is already allowed in state 3, so the first ping can go out before ready. The
        // state is set before the heartbeat starts on its looper, or that first ping is refused.
        setState(3);
        // the first pong switches the socket on to the ready state (4)
        heartbeat.start();
    }

    public final boolean isConnected() {
        return this.state == 3 || this.state == 4;
    }

    public final boolean isActive() {
        // Connecting counts as active, so connect ignores new calls while a handshake is still in
        // flight.
        return this.state == 2 ||
                this.state == 3 ||
                this.state == 4;
    }

    public final Logger getLogger() {
        return AppLog.withTag("ws.WSChannel");
    }

    public final void reportPing(long duration) {
        // Durations are reported only once the client is ready. The first ping's duration is read
        // at the next tick, after its pong has normally set state 4.
        if (state != 4) {
            return;
        }
        callback.onHeartbeat(duration);
    }

    public final void setState(int state) {
        // Repeated states are filtered out, so onStateChanged fires only on a real change.
        if (this.state == state) {
            return;
        }

        this.state = state;
        // 更新之后才收到回调
        callback.onStateChanged(state);
    }

    public final void resetConnection() {
        // With the socket set to null, sendText returns false until a new connect.
        socket = null;
        pongExpected = true;
        // stop only posts a message, so the timer actually stops on its own looper after this
        // method returns.
        heartbeat.stop();
        setState(5);
    }

    public final synchronized boolean sendText(String text) {
        if (this.socket != null) {
            return this.socket.send(text);
        } else {
            return false;
        }
    }

    public void setCurrentRequest(JsonRpcRequest request) {
        if (currentRequest != null) {
            // Reports the round-trip of the ping that is about to be replaced.
            reportPing(currentRequest.getDuration());
        }
        if (sendRequest(request) != -1) {
            currentRequest = request;
        } else {
            // A failed send clears currentRequest, so the next tick has no earlier request to
            // report.
            currentRequest = null;
        }
    }

    /// 发送Rpc请求
    public synchronized int sendRequest(JsonRpcRequest request) {
        if (request == null) return -1;

        if (!isConnected()) {
            getLogger().errorMessage("sendRequest fail not connected: id = %s, request = %s", request.id, request.json);
            return -1;
        }

        if (sendText(request.json.toString())) {
            // The request is timed and added to pendingRequests only after the socket accepts the
            // text, so a failed send leaves no pending entry.
            request.markStart();
            synchronized (lock) {
                pendingRequests.append(request.id, request);
            }
            return request.id;
        }
        return -1;
    }

    public void setCallback(SocketCallback callback) {
        this.callback = callback;
    }

    public void connect(String aUrl) {
        getLogger().info("socket start: %s", aUrl);
        // The call is ignored for an empty url or in states 2 to 4; from state 1 or 5 it opens a
        // new socket.
        if (!TextUtils.isEmpty(aUrl) && !isActive()) {
            setState(2);

            Request request = new Request.Builder().url(aUrl).build();
            // The url is stored before opening, so the delayed 0x100 retry and the url comparison
            // in onFailure both use it.
            url = aUrl;
            socket = client.newWebSocket(request, this);
        }
    }

    public void closeAway() {
        if (socket != null) {
            // Code 1001 makes onClosed reconnect straight to DomainConfig.getWsUrl().
            socket.close(1001, "close");
        }
    }
}
