/*
 * Builds JSON-RPC subscribe, unsubscribe and query requests and sends them in order through a
 * Handler on the socket looper, while authentication talks to the client directly. The public
 * methods wrap each request as message 256, and handleMessage sends it, asking the client to
 * reconnect when a send returns -1. Authentication keeps its progress in a SubscribeState that
 * SocketManager reads to match replies and judge authorization, and a scheduled timeout clears an
 * attempt that gets no reply. positionRequestId likewise lets SocketManager recognise replies to
 * position queries.
 */
package app.websocket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import alert.UserManagerProvider;
import app.config.DomainConfig;
import app.rpc.JsonRpcRequest;
import chart.KlineParams;
import logging.AppLog;
import logging.Logger;
import logging2.ApiLogger;
import websocket.WebSocketClient;

public class SubscribeCenter {

    /**
     * This static single-thread scheduler is shared by all instances and is used only for the
     * 5-second authentication timeout.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private final  WebSocketClient client;
    /**
     * Only the latest query's id is kept, set in sendQuery; it stays -1 until the first query.
     */
    public int positionRequestId = -1;//查询合约仓位的ID
    private final SubscribeState state;
    private Handler handler;

    public SubscribeCenter(WebSocketClient client, Looper looper) {
        this.client = client;
        this.state = new SubscribeState();
        // All queued requests share this one handler, so they are sent on the looper's thread in
        // the order they were queued.
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 256) {
                    JsonRpcRequest request = (JsonRpcRequest) msg.obj;
                    try {
                        // A return of -1 counts as a failed send: the client is told to connect
                        // again, and the request is only logged, not queued again.
                        boolean success = client.sendRequest(request) != -1;
                        if (!success) {
                            client.connect(DomainConfig.getWsUrl());
                            logger().info(" SocketRequest = %s, %s", request.json, success);
                        }
                    } catch (Exception ex) {
                        AppLog.withTag("ws.SubscribeCenter").error(ex);
                    }
                }
            }
        };
    }

    public void authUser(WebSocketClient client, String token, boolean resub) {
        AppLog.debug("authUser === ");
        // A null or empty token returns before any state changes, so authenticating keeps its old
        // value.
        if (token == null || token.isEmpty()) {
            return;
        }

        long currentTime = System.currentTimeMillis();

        // A non-resub call made while an attempt is in progress is skipped if under 2000 ms have
        // passed: with an attempt at t=10000, a call at t=11500 gives diff 1500 and returns, while
        // one at t=12100 goes ahead; resub calls always go ahead.
        if (!resub) {
            if (this.state.authenticating) {
                long diff = currentTime - this.state.authTime;
                if (diff < 2000) {
                    return;
                }
            }
        }

        this.state.authenticating = true;
        this.state.authTime = currentTime;
        // userId and token are stored for SocketManager.isUnauthorized; the token here is read
        // again from UserManagerProvider, not taken from the argument.
        state.userId = UserManagerProvider.getInstance().getUserStateInfo().userId;
        state.token = UserManagerProvider.getInstance().getToken();
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("token", token);
            params.put("tokenType", "ANDROID");
            JsonRpcRequest request = JsonRpcRequest.newMapRequest("user.auth", params);
            // Recorded before sending: the reply is read on the socket's own thread and can
            // arrive before sendRequest returns, and handleAuthResult matches it by this id.
            this.state.requestId = request.id;
            this.state.requestId = client.sendRequest(request);
            // -1 means the send failed, so authenticating is cleared at once and the next call is
            // not throttled.
            if (state.requestId == -1) {
                this.state.authenticating = false;
            } else {
                // After 5 s, authenticating is cleared unless a newer attempt has changed authTime
                // from the captured currentTime, so a lost reply does not block later non-resub
                // calls.
                scheduler.schedule(() -> {
                    if (this.state.authTime == currentTime) {
                        resetAuthing();
                    }
                }, 5, TimeUnit.SECONDS);

            }
        } catch (Exception ex) {
            // An exception while building or sending clears authenticating, the same as a failed
            // send.
            this.state.authenticating = false;
        }
    }

    public SubscribeState getState() {
        return state;
    }

    private void resetAuthing() {
        if (this.state.authenticating) {
            this.state.authenticating = false;
        }
    }

    private Logger logger() {
        return AppLog.withTag("ws.SubscribeCenter");
    }

    // User

    public void logoutUser() {
        AppLog.debug("logOutUser === ");

        // The logout goes straight to the client on the calling thread, while the two unsubscribes
        // below go through the handler queue and are sent later.
        JsonRpcRequest request = JsonRpcRequest.newMapRequest("user.logout", new HashMap<>());
        client.sendRequest(request);

        unsubscribeWithParams("spotUser", null);
        unsubscribeWithParams("perpAccount", null);
    }

    public void queryPosition(String symbol){
        logger().debug("queryPosition = " + symbol);

        Map<String, Object> params = new HashMap<>();
        params.put("format", "array");
        params.put("symbol", symbol);
        params.put("allPositions", true);
        sendQuery("perpPosition", params);
    }

    /**
     * The id is recorded before queueing so SocketManager.handleAuthResult can match the reply;
     * every topic passed here overwrites positionRequestId.
     */
    private void sendQuery(String topic, Map<String, Object> params) {
        JsonRpcRequest request = JsonRpcRequest.newMapParamsRequest(topic + ".query", params);
        if (request != null) {
            positionRequestId = request.id;
            this.handler.obtainMessage(256, request).sendToTarget();
            ApiLogger.updateRecord(topic + ".query", params.toString());
        }
    }

    /**
     * Array-form request whose args may be null, as subscribeTickers passes; unlike
     * subscribeWithParams it writes no ApiLogger record.
     */
    private void subscribe(String topic, Object[] args) {
        JsonRpcRequest request = JsonRpcRequest.newArrayRequest(topic + ".subscribe", args);
        if (request != null) {
            this.handler.obtainMessage(256, request).sendToTarget();
        }
    }

    private void subscribeWithParams(String topic, Map<String, Object> params) {
        JsonRpcRequest request = JsonRpcRequest.newMapRequest(topic + ".subscribe", params);
        if (request != null) {
            this.handler.obtainMessage(256, request).sendToTarget();
            ApiLogger.updateRecord(topic, params.toString());
        }
    }

    private void unsubscribe(String topic, Object[] args) {
        JsonRpcRequest request = JsonRpcRequest.newArrayRequest(topic + ".unsubscribe", args);
        if (request != null) {
            this.handler.obtainMessage(256, request).sendToTarget();
        }
    }

    private void unsubscribeWithParams(String topic, Map<String, Object> params) {
        JsonRpcRequest request = JsonRpcRequest.newMapRequest(topic + ".unsubscribe", params);
        if (request != null) {
            this.handler.obtainMessage(256, request).sendToTarget();
            String paramsText = "";
            // Null or empty params are logged as an empty string instead of params.toString().
            if (params != null && !params.isEmpty()) {
                paramsText = params.toString();
            }
            ApiLogger.updateRecord(topic, paramsText);
        }
    }

    // Public - Subscribe

    public void subscribeAop() {
        // The unsubscribe and the subscribe share the handler queue, so the unsubscribe is sent
        // first and any earlier perpAccount subscription is replaced by this one.
        unsubscribeWithParams("perpAccount", null);
        logger().debug("subscribeAOP");
        Map<String, Object> params = new HashMap<>();
        params.put("account", true);
        params.put("order", true);
        params.put("position", true);
        params.put("positionInfo", true);
        subscribeWithParams("perpAccount", params);
    }

    public void subscribeCandle(KlineParams params) {
        if (params != null) {
            logger().debug("subscribeCandle: symbol = %s, value = %s", params.symbol, params.time);
            Map<String, Object> map = new HashMap<>();
            map.put("symbol", params.symbol);
            map.put("interval", params.time);

            subscribeWithParams("kline", map);
        }
    }

    public void subscribeTick(String currency) {
        // Any earlier tick subscription is dropped first, through the same queue, so only one
        // currency stays subscribed from here.
        unsubscribeTick();
        logger().debug("subscribeTickCoin: currency = %s", currency);

        Map<String, Object> params = new HashMap<>();
        params.put("symbol", currency);
        subscribeWithParams("tick", params);
    }

    public void subscribeTickers(boolean subscribeSpotTicker, boolean subscribePerpTicker) {
        // The two flags are independent, and with both false nothing is queued.
        if (subscribeSpotTicker) {
            subscribe("spot24HTicker", null);
        }

        if (subscribePerpTicker) {
            subscribe("perp24HTicker", null);
        }
    }

    public void subscribeService() {
        // The same unsubscribe-then-subscribe order replaces any earlier service subscription.
        unsubscribeWithParams("service", null);
        Map<String, Object> params = new HashMap<>();
        params.put("type", "user.events");
        subscribeWithParams("service", params);
    }

    public void subscribeOrderBook(String symbol, boolean fullbook) {
        Map<String, Object> params = new HashMap<>();
        params.put("symbol", symbol);
        params.put("fullbook", fullbook);
        // Unlike ticks, no unsubscribe is sent first, so each call adds another orderbook
        // subscription request.
        subscribeWithParams("orderbook", params);
    }

    public void subscribeSpotUser() {
        unsubscribeWithParams("spotUser", null);
        logger().debug("subscribeWo");

        Map<String, Object> params = new HashMap<>();
        params.put("wallet", true);
        params.put("order", true);
        subscribeWithParams("spotUser", params);
    }

    public synchronized void subscribeTrade(String symbol) {

        Map<String, Object> params = new HashMap<>();
        params.put("symbol", symbol);
        subscribeWithParams("trade", params);
    }

    // Public - Unsubscribe

    public void unsubscribeCandle() {
        logger().debug("unsubscribeCandle");
        unsubscribeWithParams("kline", null);
    }

    public void unsubscribeTick() {
        unsubscribe("tick", null);
    }

    public void unsubscribeOrderBook() {
        logger().debug("unsubscribeOrderBook");
        unsubscribeWithParams("orderbook", null);
    }

    public synchronized void unsubscribeTrade(String symbol) {
        Map<String, Object> params = new HashMap<>();
        params.put("symbol", symbol);
        unsubscribeWithParams("trade", params);
    }

}
