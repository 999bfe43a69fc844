package stub;

import static stub.StubServer.obj;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the app shell calls besides the start's reads: the push-token upload of the messaging
 * service and the user's identity-verification levels that the sidebar shows; and a dropped
 * connection, as the network loses it.
 */
public final class ShellRoutes implements StubServer.Routes {

    /** Push tokens the app uploaded: token to its device record. */
    public static final class PushDevices {
        public final Map<String, JSONObject> byToken = new LinkedHashMap<>();
    }

    /**
     * Identity-verification levels of each user ({"level": "L1".."L3", "status": "PENDING" |
     * "PROCESSED" | ...}), in the order they were reached. A new account has none (all not started).
     */
    public static final class Kyc {
        public final Map<Integer, List<JSONObject>> levels = new HashMap<>();

        public List<JSONObject> of(State.User user) {
            return levels.computeIfAbsent(user.id, id -> new ArrayList<>());
        }
    }

    /**
     * The connection drops as when the network or the server goes away (no close handshake), so
     * that the app's socket sees a failure.
     */
    public static void dropConnection(StubServer.Conn conn) {
        ((okhttp3.internal.ws.RealWebSocket) conn.socket).failWebSocket(new java.io.IOException("connection dropped"), null);
    }

    @Override
    public void register(StubServer server) {
        State state = server.state;

        // FirebaseManager.uploadPushToken: one record per token; a later upload of the same token
        // (e.g. after a login) takes the new user and language.
        server.on("*", "/service-content/push-device", call -> {
            String token = call.requireParam("deviceId");
            State.User user = call.user();
            JSONObject device = obj(
                    "deviceId", token,
                    "source", call.param("source", ""),
                    "lang", call.param("lang", "en"),
                    "userId", user != null ? user.id : 0);
            state.part(PushDevices.class, PushDevices::new).byToken.put(token, device);
            return device;
        });

        // UserSettingManager.getKycInfo (sidebar, settings): the user's levels with the limits
        // that each gives.
        server.on("*", "/service-user-manage/kyc/self", call -> {
            State.User user = call.requireUser();
            JSONArray result = new JSONArray();
            // Every level is answered: one not started as INIT, which the app offers to verify.
            List<JSONObject> levels = new ArrayList<>(state.part(Kyc.class, Kyc::new).of(user));
            for (String name : new String[] {"L1", "L2", "L3"}) {
                if (levels.stream().noneMatch(level -> name.equals(level.optString("level")))) {
                    levels.add(obj("level", name, "status", "INIT"));
                }
            }
            for (JSONObject level : levels) {
                boolean processed = "PROCESSED".equals(level.optString("status"));
                String name = level.optString("level");
                long daily = !processed ? 0 : "L1".equals(name) ? 20_000 : "L2".equals(name) ? 1_000_000 : 5_000_000;
                result.put(obj(
                        "level", name,
                        "status", level.optString("status"),
                        "amountLimitVo", obj(
                                "dailyLimit", daily,
                                "monthlyLimit", daily * 30,
                                "monthlyLimitUnlimited", "L3".equals(name) && processed)));
            }
            return result;
        });
    }
}
