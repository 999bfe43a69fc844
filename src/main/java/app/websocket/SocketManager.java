/*
 * Process-wide WebSocket front end that owns the client, a SubscribeCenter that builds and queues
 * requests, and a MessageDispatcher that fans incoming data out to listeners. Client callbacks
 * feed handleState, handleJson and the heartbeat broadcast. handleJson filters out errors, routes
 * responses that carry a result to handleAuthResult by request id, and maps pushed methods to
 * numeric dispatch types. Connection and authentication work is posted to one dedicated
 * HandlerThread, whose looper the client and SubscribeCenter also use. The subscription methods
 * are synchronized and only delegate, and the SubscribeState held by SubscribeCenter records the
 * authentication progress read here.
 */
package app.websocket;

import android.os.Handler;
import android.os.HandlerThread;

import org.json.JSONObject;

import alert.UserManagerProvider;
import app.config.DomainConfig;
import chart.KlineParams;
import com.dravadex.pro.point.PointReporter;
import logging.AppLog;
import logging2.ApiLogger;
import ui.FrameTracer;
import ui2.DravadexSnackbar;
import websocket.SocketCallback;
import websocket.WebSocketClient;

public class SocketManager {


    /**
     * There is one thread for the whole process, started statically; its looper drives this
     * handler, the client and SubscribeCenter's request queue, so their work runs in order on it.
     */
    private final static HandlerThread thread = new HandlerThread("com.dravadex.ws.SocketManager");
    static {
        thread.start();
    }
    /**
     * Volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile SocketManager instance;
    private final Handler handler;
    private final WebSocketClient client;
    private final SubscribeCenter subscribeCenter;
    private final MessageDispatcher dispatcher;

    private SocketManager() {
        this.handler = new Handler(thread.getLooper());
        this.client = new WebSocketClient(thread.getLooper());
        this.subscribeCenter = new SubscribeCenter(client, thread.getLooper());
        this.dispatcher = new MessageDispatcher();
        // The callback is installed in the constructor, so every state change, message and
        // heartbeat the client reports afterwards passes through this manager.
        client.setCallback(new SocketCallback() {
            @Override
            public void onStateChanged(int state) {
                handleState(state);
            }

            @Override
            public void onMessageReceived(JSONObject jsonObject) {
                handleJson(jsonObject);
            }

            @Override
            public void onHeartbeat(long time) {
                SocketManager.this.dispatchTime(time);
            }
        });
    }

    /**
     * The unlocked check avoids taking the lock once the instance exists, and the second check
     * inside the lock stops two racing callers from each building a manager.
     */
    public static SocketManager getInstance() {
        if (instance == null) {
            synchronized (SocketManager.class) {
                if (instance == null) {
                    instance = new SocketManager();
                }
            }
        }
        return instance;
    }
    /**
     * 订阅请求
     */
    public synchronized void subscribeCandle(KlineParams params) {
        subscribeCenter.subscribeCandle(params);
    }

    public synchronized void subscribeTrade(String symbol) {
        // Null or empty symbols are dropped here, before SubscribeCenter builds any request.
        if (symbol == null || symbol.isEmpty()) {
            return;
        }
        this.subscribeCenter.subscribeTrade(symbol);
    }

    public synchronized void subscribeService() {
        subscribeCenter.subscribeService();
    }

    public synchronized void subscribeOrderBook(String symbol,boolean fullbook) {
        subscribeCenter.subscribeOrderBook(symbol,fullbook);
    }

    public synchronized void subscribeSpotUser() {
        subscribeCenter.subscribeSpotUser();
        PointReporter.getInstance().trackEventData("ws_subscribe", "wo");
    }

    public synchronized void subscribeTick(String currency) {
        subscribeCenter.subscribeTick(currency);
    }

    /**
     * 取消订阅请求
     */
    public synchronized void unsubscribeCandle() {
        subscribeCenter.unsubscribeCandle();
    }

    public synchronized void unsubscribeTrade(String symbol) {
        if (symbol == null || symbol.isEmpty()) {
            return;
        }
        subscribeCenter.unsubscribeTrade(symbol);
    }

    public synchronized void unsubscribeOrderBook() {
        subscribeCenter.unsubscribeOrderBook();
    }


    /**
     * The public entry passes resub false, so SubscribeCenter.authUser skips a repeat attempt made
     * within 2 seconds of one still in progress.
     */
    public void authenticate() {
        authenticate(false);
    }

    private synchronized void authenticate(boolean resub) {
        // The token is read on the calling thread at call time, while authUser itself runs later
        // on the socket thread.
        String token = UserManagerProvider.getInstance().getToken();
        handler.post(() -> authUser(token, resub));
    }

    /**
     * 重连
     */
    public void reconnect() {
        // The URL is read from DomainConfig on every call, so a changed domain takes effect on the
        // next reconnect.
        startConnection(DomainConfig.getWsUrl());
    }
    /**
     * 断开
     */
    public synchronized void disconnect() {
        AppLog.debug("disconnect === ");
        // The close and the broadcast run on the socket thread after any work already queued
        // there, and type 101 goes to every subscriber whatever types it registered.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                client.close();
                dispatcher.dispatchAll(101, 1);
                PointReporter.getInstance().trackEventData("ws_subscribe", "disconnect");
            }
        });
    }

    public MessageDispatcher getDispatcher() {
        return dispatcher;
    }

    public Handler getHandler() {
        return handler;
    }

    private void dispatchTime(long time) {
        // Each heartbeat time is broadcast as type 112 to all subscribers.
        dispatcher.dispatchAll(112, time);
    }

    private void handleJson(JSONObject jsonObject) {

        // Any message with an error object stops here, even if it also carries a result or a
        // method.
        if (handleError(jsonObject)) {
            FrameTracer.getFrameLogger().debug("%s judgeError = %s", "com.dravadex.ws.SocketManager", jsonObject);
            return;
        }
        JSONObject result = jsonObject.optJSONObject("result");
        // A response with a result is a reply to a request the app sent, either auth or a position
        // query, so it never reaches the push routing below.
        if (result != null) {
            handleAuthResult(jsonObject);
            return;
        }

        // A message with neither a result nor a method is dropped silently and skips the ApiLogger
        // record at the end.
        String method = jsonObject.optString("method", "");
        if (method.isEmpty()) {
            return;
        }
        // The branches test with contains and the first match wins, so their order decides the
        // routing; a missing data object gives null, which dispatchToType then drops.
        if (method.contains("orderbook")) {
            JSONObject data = jsonObject.optJSONObject("data");
            this.dispatcher.dispatchToType(300, data);

        } else if (method.contains("kline")) {
            JSONObject data = jsonObject.optJSONObject("data");
            this.dispatcher.dispatchToType(310, data);

        } else if (method.contains("spot24HTicker")) {
            JSONObject data = jsonObject.optJSONObject("data");
            this.dispatcher.dispatchToType(320, data);

        } else if (method.contains("perp24HTicker")) {
            JSONObject data = jsonObject.optJSONObject("data");
            this.dispatcher.dispatchToType(321, data);

        } else if (method.contains("spotWallet")) {
            JSONObject data = jsonObject.optJSONObject("data");
            this.dispatcher.dispatchToType(330, data);

        } else if (method.contains("spotOrder")) {
            JSONObject data = jsonObject.optJSONObject("data");
            this.dispatcher.dispatchToType(331, data);

        }else if (method.contains("trade")) {
            JSONObject data = jsonObject.optJSONObject("data");
            this.dispatcher.dispatchToType(340, data);

        } else if (method.contains("perpAccount")) {
            JSONObject data = jsonObject.optJSONObject("data");
            this.dispatcher.dispatchToType(350, data);
        } else if (method.equals("perpPosition.query")) {
            JSONObject data = jsonObject.optJSONObject("data");
            this.dispatcher.dispatchToType(354, data);
        } else if (method.contains("perpPosition")) {
            JSONObject data = jsonObject.optJSONObject("data");
            this.dispatcher.dispatchToType(351, data);
        } else if (method.contains("perpOrder")) {
            JSONObject data = jsonObject.optJSONObject("data");
            this.dispatcher.dispatchToType(352, data);
        } else if (method.contains("perpPosInfo")) {
            JSONObject data = jsonObject.optJSONObject("data");
            this.dispatcher.dispatchToType(353, data);
        }else if (method.contains("tick")) {
            JSONObject data = jsonObject.optJSONObject("data");
            this.dispatcher.dispatchToType(360, data);
        }else if (method.contains("service")) {
            JSONObject data = jsonObject.optJSONObject("data");
            this.dispatcher.dispatchToType(361, data);
        } else {
            // Unmatched methods are only logged to the debug output, yet they still reach the
            // ApiLogger record below.
            AppLog.debug("jsonObject === " + jsonObject);
        }
        ApiLogger.updateRecord(method, "result:" + jsonObject.optJSONObject("data"));

    }

    /**
     * Only states 3 and 5 are acted on. State 3 requests re-authentication with resub true, which
     * skips the 2-second throttle, and then broadcasts type 100 with TRUE.
     */
    private void handleState(int state) {
        if (state == 3) {
            this.authenticate(true);
            this.dispatcher.dispatchAll(100, Boolean.TRUE);
        } else if (state == 5) {
            this.dispatcher.dispatchAll(100, Boolean.FALSE);
        }
    }

    private void handleAuthResult(JSONObject jsonObject) {

        SubscribeState state = subscribeCenter.getState();
        // authenticating is cleared on any reply with a result, before its id is compared.
        state.authenticating = false;
        int userAuthRequestId = state.requestId;
        int perpPositionQueryId = subscribeCenter.positionRequestId;

        int id = jsonObject.optInt("id");
        // The reply id is matched against state.requestId as set by SubscribeCenter.authUser; e.g.
        // with id 42 recorded, {"id":42,"result":{"status":"success"}} sets authenticated to true
        // and dispatches type 200 with 0.
        if (id == userAuthRequestId) {
            JSONObject result = jsonObject.optJSONObject("result");
            if (result != null) {
                // A status other than "success" leaves authenticated false, but type 200 still
                // carries 0.
                state.authenticated = result.optString("status").equals("success");
                this.dispatcher.dispatchToType(200, 0);
                PointReporter.getInstance().trackEventData("ws_message", "auth= " + state.authenticated);
                ApiLogger.updateRecord("wss_user_auth", "result:" + state.userId + ":" + result);
            } else {
                AppLog.withTag("push center").errorMessage("handleUserAuthResult fail");
                state.authenticating = false;
                this.dispatcher.dispatchToType(200, -1);
                PointReporter.getInstance().trackEventData("ws_message", "auth= false");
                DravadexSnackbar.showError("User authentication failed");
            }
            return;
        }
        // A reply to the latest position query sends its result out as type 354, the same type as
        // pushed "perpPosition.query" messages; replies that match neither id are ignored.
        if (id == perpPositionQueryId) {
            JSONObject result = jsonObject.optJSONObject("result");
            if (result != null) {
                this.dispatcher.dispatchToType(354, result);
                PointReporter.getInstance().trackEventData("ws_message", "position_query");
                ApiLogger.updateRecord("perpPosition", "result:" + result);

            }
            return;
        }
    }

    /**
     * Compares the current user id and token with the ones stored at the last auth attempt, so a
     * different logged-in user counts as unauthorized even while authenticated is still true.
     */
    public boolean isUnauthorized() {
        SubscribeState state = subscribeCenter.getState();
        boolean isNewUser = state.userId != UserManagerProvider.getInstance().getUserStateInfo().userId ||
                !UserManagerProvider.getInstance().getToken().equals(state.token);
        return isNewUser || !state.authenticated;
    }

    /**
     * Code 3011 clears authenticated and sends type 200 with 1, code 3013 sends nothing on type
     * 200, and any other code sends -1; every error is tracked and logged.
     */
    private boolean handleError(JSONObject jsonObject) {
        JSONObject error = jsonObject.optJSONObject("error");
        if (error != null) {
            int code = error.optInt("code");
            if (code == 3011) {
                SubscribeState state = this.subscribeCenter.getState();
                if (state != null) {
                    state.authenticated = false;
                }

                this.dispatcher.dispatchToType(200, 1);
            } else if (code != 3013) {
                this.dispatcher.dispatchToType(200, -1);
            }
            PointReporter.getInstance().trackEventData("wss_error", "error= " + error);
            ApiLogger.updateRecord("wss_error", "result:" + error);
        }
        return error != null;
    }

    /**
     * Runs on the socket thread and passes this manager's client explicitly.
     */
    private void authUser(String token, boolean resub) {
        this.subscribeCenter.authUser(this.client, token, resub);
        PointReporter.getInstance().trackEventData("ws_subscribe", "auth_user");
    }

    public synchronized void logoutUser() {
        this.subscribeCenter.logoutUser();
        PointReporter.getInstance().trackEventData("ws_subscribe", "logout_user");
    }

    public synchronized void subscribeAopNow(){
        this.subscribeCenter.subscribeAop();
        PointReporter.getInstance().trackEventData("ws_subscribe", "aop");
    }

    public synchronized void queryPosition(String symbol) {
        if (symbol == null || symbol.isEmpty()) {
            return;
        }
        this.subscribeCenter.queryPosition(symbol);
        PointReporter.getInstance().trackEventData("ws_subscribe", "position_query: " + symbol);
    }

    /**
     * Runs on the socket thread like disconnect, but broadcasts nothing.
     */
    public void closeAway() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                client.closeAway();
            }
        });
    }

    /**
     * The connection is made asynchronously on the socket thread; synchronized only covers posting
     * the task.
     */
    private synchronized void startConnection(String url) {
        AppLog.debug("start === " + url);
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                client.connect(url);
                PointReporter.getInstance().trackEventData("ws_subscribe", "connect");
            }
        });
    }

    public synchronized void subscribeTickers(boolean isSubscribeSpotTicker, boolean isSubscribePerpTicker) {
        subscribeCenter.subscribeTickers(isSubscribeSpotTicker, isSubscribePerpTicker);
    }

}
