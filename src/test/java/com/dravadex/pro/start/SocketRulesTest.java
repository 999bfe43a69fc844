/*
 * Exercises the app's socket layer against the stub server: which listeners get pushed frames,
 * reconnecting after a dropped connection, staying shut after an explicit close, and the ordering
 * of heartbeat start and stop on its looper. The helper open builds a separate client on its own
 * handler thread, authenticates it with the user's token, and then clears the recorded states.
 * Each test logs in or builds its own client, and Host.close runs after each one.
 */
package com.dravadex.pro.start;

import static com.dravadex.pro.start.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.HandlerThread;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.config.DomainConfig;
import app.rpc.JsonRpcRequest;
import app.websocket.SocketManager;
import stub.ShellRoutes;
import stub.State;
import stub.StubServer;
import websocket.SocketCallback;
import websocket.WebSocketClient;

@RunWith(RobolectricTestRunner.class)
public class SocketRulesTest {

    /**
     * Every onStateChanged value of the clients made by open, in order; a copy-on-write list
     * because the client's callback writes it while the test thread reads it during polling.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();

    @After
    public void close() {
        Host.close();
    }

    /** A socket client as the app's, open on the server and known there as the user's. */
    private WebSocketClient open(State.User user, String token) {
        HandlerThread thread = new HandlerThread("socket-rules");
        thread.start();
        WebSocketClient client = new WebSocketClient(thread.getLooper());
        client.setCallback(new SocketCallback() {
            @Override public void onStateChanged(int state) { states.add(state); }
            @Override public void onMessageReceived(JSONObject msg) { }
            @Override public void onHeartbeat(long duration) { }
        });
        client.connect(DomainConfig.getWsUrl());
        // The auth request goes out only once the client reaches state 4 after connect; the drop
        // test awaits the same value as its reconnected state.
        await(() -> client.state == 4);
        client.sendRequest(JsonRpcRequest.newMapRequest("user.auth", Map.of("token", token, "tokenType", "ANDROID")));
        await(() -> !Host.server().connsOf(user).isEmpty());
        // Clearing here drops the transitions of the first connect, so tests see only later ones;
        // the closed test then expects exactly [5].
        states.clear();
        return client;
    }

    @Test(timeout = 120000)
    public void framesReachOnlyTheListenersOfTheirMethod() {
        State.User user = Host.logIn("frames");
        // Uses the app's shared SocketManager and waits until the server lists a connection for
        // this user, so that pushes to connsOf(user) reach it.
        SocketManager.getInstance().reconnect();
        SocketManager.getInstance().authenticate();
        await(() -> !Host.server().connsOf(user).isEmpty());
        List<String> got = new ArrayList<>();
        // Registered for six type codes on the main looper; 354 is among them, though no pushed
        // topic is expected under it.
        SocketManager.getInstance().getDispatcher().registerListenerOn(message -> {
            // Only the frames of this test, not the market's own pushes.
            if (message.value instanceof JSONObject && ((JSONObject) message.value).has("probe")) {
                got.add(message.type + " " + ((JSONObject) message.value).optString("probe"));
            }
        }, "test", new int[]{300, 331, 340, 351, 353, 354}, Looper.getMainLooper());

        // Pushes are made while holding the stub state's lock, the same object other tests lock
        // around reads and writes of server state.
        synchronized (Host.state()) {
            for (String topic : new String[]{"orderbook", "spotOrder", "trade", "perpPosInfo", "perpPosition"}) {
                Host.server().connsOf(user).get(0).push(topic, StubServer.obj("probe", topic));
            }
        }
        await(() -> got.size() >= 5);
        // Each topic arrives once, in push order, under its own code: orderbook 300, spotOrder
        // 331, trade 340, perpPosInfo 353, perpPosition 351.
        assertEquals(List.of("300 orderbook", "331 spotOrder", "340 trade", "353 perpPosInfo", "351 perpPosition"), got);
    }

    @Test(timeout = 120000)
    public void aDroppedConnectionIsOpenedAgainAfterThreeSeconds() {
        State.User user = Host.logIn("dropped");
        WebSocketClient client = open(user, alert.UserManagerProvider.getInstance().getToken());
        ShellRoutes.dropConnection(Host.server().connsOf(user).get(0));
        // The client finds the connection dead when its next heartbeat (every 5 s) goes out.
        long end = System.currentTimeMillis() + 20_000;
        // Polls in 100 ms passes for at most 20 s of wall time, until state 5 appears.
        while (client.state != 5 && System.currentTimeMillis() < end) {
            Host.pass(100);
        }
        assertEquals(5, client.state);

        // 2500 ms stays under the three-second wait, so no state 2 may appear yet; the next 1000
        // ms crosses it, and the client must reach 4 again within 20 s.
        Host.pass(2500);
        assertFalse(states.contains(2));
        Host.pass(1000);
        await(20_000, () -> client.state == 4);
    }

    @Test(timeout = 120000)
    public void aClosedConnectionStaysClosed() {
        State.User user = Host.logIn("closed");
        WebSocketClient client = open(user, alert.UserManagerProvider.getInstance().getToken());
        client.close();
        await(() -> client.state == 5);

        // Ten seconds with no new transition: a list holding only the one 5 shows that no
        // reconnect was attempted.
        Host.pass(10_000);
        assertEquals(List.of(5), states);
    }

    /** A socket that opens and fails before its looper starts the heartbeat sends no pings. */
    @Test(timeout = 120000)
    public void aHeartbeatStoppedBeforeItsStartRanStaysStopped() {
        WebSocketClient client = new WebSocketClient(Looper.getMainLooper());
        // Start and stop both happen before any pass lets the main looper run; running must end
        // false.
        client.heartbeat.start();
        client.heartbeat.stop();
        Host.pass(100);
        assertFalse(client.heartbeat.running);
    }

    /** A socket that reconnects before its looper handles the stop gets its heartbeat back. */
    @Test(timeout = 120000)
    public void aHeartbeatStartedAgainBeforeItsStopRanRuns() {
        WebSocketClient client = new WebSocketClient(Looper.getMainLooper());
        client.heartbeat.start();
        Host.pass(100);
        // Here the first start has had a pass; stop and start then follow with no pass between
        // them, and running must end true.
        client.heartbeat.stop();
        client.heartbeat.start();
        Host.pass(100);
        assertTrue(client.heartbeat.running);
    }
}
