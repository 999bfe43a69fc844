package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the exchange's REST and WebSocket server, in-process on 127.0.0.1 at a free port;
 * HTTP and WebSocket share the port. Its answers are computed from {@link State}.
 *
 * <p>The core routes HTTP requests by method and path to handlers that route files register, wraps
 * their results in the app's envelope {"error": {code, message, params} | null, "result": ...},
 * and keeps the WebSocket connections, their subscriptions and pushes. Route files are the classes
 * of this package that implement {@link Routes}; each is found and installed at start, so an area
 * adds its endpoints by adding its own file (e.g. SpotRoutes).
 */
public final class StubServer {

    /** A route file: registers its HTTP handlers, WebSocket methods, topics and timers. */
    public interface Routes {
        void register(StubServer server);
    }

    /** Answers one HTTP request; the returned value becomes the envelope's result. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** Answers one WebSocket request ({"id","method","params"}); the value is the reply's result. */
    public interface WsMethod {
        Object handle(Conn conn, JSONObject params) throws Exception;
    }

    /** A subscribable WebSocket topic. */
    public interface Topic {
        /** Checks the params of a new subscription and sends its first push; throw to refuse it. */
        void subscribed(Conn conn, JSONObject params) throws Exception;

        /** Answers "<topic>.query". */
        default Object query(Conn conn, JSONObject params) throws Exception {
            throw new ApiException(WS_REFUSED, "No query on this topic");
        }
    }

    /** An error answer: HTTP gets it in the envelope, WebSocket as {"id","error":{code,message}}. */
    public static final class ApiException extends Exception {
        public final int code;
        public final int httpStatus;
        public final Object params;

        public ApiException(int code, String message) {
            this(code, message, 200, null);
        }

        public ApiException(int code, String message, int httpStatus, Object params) {
            super(message);
            this.code = code;
            this.httpStatus = httpStatus;
            this.params = params;
        }
    }

    /** Error codes the core answers with; their texts are what the ErrorCode resource serves. */
    public static final int NOT_LOGGED_IN = 39991;
    public static final int BAD_PARAM = 10001;
    public static final int NO_ROUTE = 10404;
    public static final int SERVER_ERROR = 10500;
    public static final Map<Integer, String> ERROR_TEXTS = new LinkedHashMap<>();
    /**
     * WebSocket error codes: the app takes 3011 as a failed or expired user.auth, 3013 as a refused
     * request; any other code would count as a failed auth, so frames refused for other reasons
     * use 3013.
     */
    public static final int WS_AUTH_FAILED = 3011;
    public static final int WS_REFUSED = 3013;

    static {
        ERROR_TEXTS.put(NOT_LOGGED_IN, "Please log in again.");
        ERROR_TEXTS.put(BAD_PARAM, "Invalid parameter.");
        ERROR_TEXTS.put(NO_ROUTE, "Not found.");
        ERROR_TEXTS.put(SERVER_ERROR, "Server error.");
    }

    /** The request a route handles, with the session's user and the answer's headers. */
    public final class Call {
        public final String method;
        public final String path;
        public final HttpUrl url;
        /** The JSON body, or an empty object. */
        public final JSONObject body;
        /** For a "/*" route: the part of the path after the route's prefix. */
        public String rest = "";
        final RecordedRequest request;
        final Map<String, String> responseHeaders = new LinkedHashMap<>();

        Call(RecordedRequest request) {
            this.request = request;
            this.method = request.getMethod();
            this.url = request.getRequestUrl();
            this.path = url != null ? url.encodedPath() : String.valueOf(request.getPath());
            // Uploaded files (multipart forms, tus chunks) are no parameters: their bytes stay in the request.
            String type = String.valueOf(request.getHeader("Content-Type"));
            this.body = type.startsWith("multipart/") || type.contains("octet-stream")
                    ? new JSONObject() : parseBody(request.getBody().readUtf8());
        }

        /** A parameter from the query string, else from the JSON body; null when absent. */
        public String param(String name) {
            String value = url != null ? url.queryParameter(name) : null;
            if (value == null && body.has(name) && !body.isNull(name)) {
                value = String.valueOf(body.opt(name));
            }
            return value;
        }

        public String param(String name, String fallback) {
            String value = param(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        public String requireParam(String name) throws ApiException {
            String value = param(name);
            if (value == null || value.isEmpty()) {
                throw new ApiException(BAD_PARAM, "Missing parameter: " + name, 200, null);
            }
            return value;
        }

        public String header(String name) {
            return request.getHeader(name);
        }

        /** The session's token: the x-authorization header. */
        public String token() {
            return header("x-authorization");
        }

        /** The user of the request's session, or null. */
        public State.User user() {
            return state.userForToken(token());
        }

        /** The user of the request's session; without one the answer is HTTP 401 with NOT_LOGGED_IN. */
        public State.User requireUser() throws ApiException {
            State.User user = user();
            if (user == null) {
                throw new ApiException(NOT_LOGGED_IN, ERROR_TEXTS.get(NOT_LOGGED_IN), 401, null);
            }
            return user;
        }

        /** Sets a header of the answer, e.g. x-authorization for a new session token. */
        public void setHeader(String name, String value) {
            responseHeaders.put(name, value);
        }

        /** http://127.0.0.1:port of this server, for URLs handed to the app. */
        public String base() {
            return httpUrl();
        }
    }

    /** One WebSocket connection: its subscriptions, its authenticated user, and pushes to it. */
    public final class Conn {
        final WebSocket socket;
        /** Topic to the params of each subscription on it. */
        final Map<String, List<JSONObject>> subscriptions = new HashMap<>();
        /** Set by user.auth; null while not authenticated. */
        public State.User user;
        /** Pushes held back while a request is being answered, sent after its reply. */
        List<String> held;

        Conn(WebSocket socket) {
            this.socket = socket;
        }

        /** Sends a push {"method": "<topic>.update", "data": data}. */
        public void push(String topic, Object data) {
            JSONObject frame = new JSONObject();
            put(frame, "method", topic + ".update");
            put(frame, "data", data);
            if (held != null) {
                held.add(frame.toString());
            } else {
                socket.send(frame.toString());
            }
        }

        public List<JSONObject> subscriptions(String topic) {
            List<JSONObject> list = subscriptions.get(topic);
            return list == null ? Collections.emptyList() : new ArrayList<>(list);
        }
    }

    private static StubServer shared;

    /** The server of this class loader, started on first use. */
    public static synchronized StubServer shared() {
        if (shared == null) {
            shared = new StubServer();
            shared.start();
        }
        return shared;
    }

    public final State state = new State();
    private final MockWebServer web = new MockWebServer();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, WsMethod> wsMethods = new HashMap<>();
    private final Map<String, Topic> topics = new HashMap<>();
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "stub-server-scheduler");
        thread.setDaemon(true);
        return thread;
    });

    public StubServer() {
        for (Routes routesFile : findRoutes()) {
            routesFile.register(this);
        }
    }

    public void start() {
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
                    return new MockResponse().withWebSocketUpgrade(new SocketListener());
                }
                return answer(request);
            }
        });
        try {
            web.start(InetAddress.getLoopbackAddress(), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public void stop() {
        scheduler.shutdownNow();
        try {
            web.shutdown();
        } catch (IOException ignored) {
        }
    }

    /** Base of the REST API, e.g. http://127.0.0.1:41234 (no trailing slash). */
    public String httpUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + web.getPort();
    }

    /** WebSocket address, e.g. ws://127.0.0.1:41234/ . */
    public String wsUrl() {
        return "ws://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + web.getPort() + "/";
    }

    // ---- registration --------------------------------------------------------------------------

    /**
     * Routes requests of the method ("GET", ..., or "*" for any) to the path. A path ending in
     * "/*" takes every path under it; {@link Call#rest} then holds the remainder.
     */
    public void on(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    /** Answers WebSocket requests of this exact method, e.g. "server.ping". */
    public void onWs(String method, WsMethod handler) {
        wsMethods.put(method, handler);
    }

    /** Serves "<name>.subscribe", "<name>.unsubscribe" and "<name>.query". */
    public void topic(String name, Topic topic) {
        topics.put(name, topic);
    }

    /** Runs the task every period, under the state's lock. */
    public void every(long periodMs, Runnable task) {
        scheduler.scheduleAtFixedRate(() -> {
            synchronized (state) {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, periodMs, periodMs, TimeUnit.MILLISECONDS);
    }

    /** Open connections that hold at least one subscription to the topic. */
    public List<Conn> subscribers(String topic) {
        List<Conn> list = new ArrayList<>();
        for (Conn conn : conns) {
            if (!conn.subscriptions(topic).isEmpty()) {
                list.add(conn);
            }
        }
        return list;
    }

    /** Open connections authenticated as the user. */
    public List<Conn> connsOf(State.User user) {
        List<Conn> list = new ArrayList<>();
        for (Conn conn : conns) {
            if (conn.user != null && conn.user.id == user.id) {
                list.add(conn);
            }
        }
        return list;
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private MockResponse answer(RecordedRequest request) {
        Call call;
        try {
            call = new Call(request);
        } catch (RuntimeException e) {
            return envelope(new ApiException(BAD_PARAM, "Unreadable request: " + e.getMessage()), null);
        }
        Route route = findRoute(call);
        if (route == null) {
            // Logged, so that a run shows which endpoints the app asked for and no route file serves.
            System.out.println("stub server: no route for " + call.method + " " + call.path);
            return envelope(new ApiException(NO_ROUTE, "No route: " + call.method + " " + call.path, 404, null), call);
        }
        try {
            Object result;
            synchronized (state) {
                result = route.handle(call);
            }
            // A route that returns a MockResponse answers with it as it is (files, redirects).
            if (result instanceof MockResponse) {
                return (MockResponse) result;
            }
            JSONObject body = new JSONObject();
            put(body, "error", JSONObject.NULL);
            put(body, "result", result == null ? JSONObject.NULL : result);
            return json(200, body, call);
        } catch (ApiException e) {
            return envelope(e, call);
        } catch (Exception e) {
            e.printStackTrace();
            return envelope(new ApiException(SERVER_ERROR, String.valueOf(e), 500, null), call);
        }
    }

    private Route findRoute(Call call) {
        Route route = routes.get(call.method + " " + call.path);
        if (route == null) {
            route = routes.get("* " + call.path);
        }
        // "/a/b/*" routes, longest prefix first.
        for (String prefix = call.path; route == null && prefix.lastIndexOf('/') > 0; ) {
            prefix = prefix.substring(0, prefix.lastIndexOf('/'));
            route = routes.get(call.method + " " + prefix + "/*");
            if (route == null) {
                route = routes.get("* " + prefix + "/*");
            }
            if (route != null) {
                call.rest = call.path.substring(prefix.length() + 1);
            }
        }
        return route;
    }

    private static MockResponse envelope(ApiException e, Call call) {
        JSONObject error = new JSONObject();
        put(error, "code", e.code);
        put(error, "message", e.getMessage());
        put(error, "params", e.params == null ? JSONObject.NULL : e.params);
        JSONObject body = new JSONObject();
        put(body, "error", error);
        put(body, "result", JSONObject.NULL);
        return json(e.httpStatus, body, call);
    }

    private static MockResponse json(int status, JSONObject body, Call call) {
        MockResponse response = new MockResponse()
                .setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
        if (call != null) {
            for (Map.Entry<String, String> header : call.responseHeaders.entrySet()) {
                response.setHeader(header.getKey(), header.getValue());
            }
        }
        return response;
    }

    /** A JSON object body; a form body (a=1&b=2) is read into one too. */
    private static JSONObject parseBody(String text) {
        String trimmed = text == null ? "" : text.trim();
        if (trimmed.isEmpty()) {
            return new JSONObject();
        }
        try {
            if (trimmed.startsWith("{")) {
                return new JSONObject(trimmed);
            }
            JSONObject form = new JSONObject();
            for (String pair : trimmed.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            return form;
        } catch (JSONException | IOException | IllegalArgumentException e) {
            throw new IllegalArgumentException("body is neither JSON nor a form", e);
        }
    }

    // ---- WebSocket -----------------------------------------------------------------------------

    private final class SocketListener extends WebSocketListener {
        private Conn conn;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            conn = new Conn(webSocket);
            conns.add(conn);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (state) {
                handleFrame(conn, text);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            conns.remove(conn);
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            conns.remove(conn);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            conns.remove(conn);
        }
    }

    /** Answers one request frame; pushes made meanwhile (a subscription's first) follow the reply. */
    private void handleFrame(Conn conn, String text) {
        JSONObject frame;
        try {
            frame = new JSONObject(text);
        } catch (JSONException e) {
            conn.socket.send(error(-1, new ApiException(WS_REFUSED, "Frame is not JSON")));
            return;
        }
        int id = frame.optInt("id", -1);
        String method = frame.optString("method", "");
        // Parameters come as an object, or as an array (parameterless ticker subscriptions).
        JSONObject params = frame.optJSONObject("params");
        if (params == null) {
            params = new JSONObject();
        }
        String reply;
        conn.held = new ArrayList<>();
        try {
            reply = reply(id, dispatchFrame(conn, method, params));
        } catch (ApiException e) {
            reply = error(id, e);
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(id, new ApiException(WS_REFUSED, String.valueOf(e)));
        }
        List<String> pushes = conn.held;
        conn.held = null;
        conn.socket.send(reply);
        for (String push : pushes) {
            conn.socket.send(push);
        }
    }

    private Object dispatchFrame(Conn conn, String method, JSONObject params) throws Exception {
        WsMethod handler = wsMethods.get(method);
        if (handler != null) {
            return handler.handle(conn, params);
        }
        int dot = method.lastIndexOf('.');
        Topic topic = dot < 0 ? null : topics.get(method.substring(0, dot));
        if (topic == null) {
            throw new ApiException(WS_REFUSED, "Unknown method: " + method);
        }
        String name = method.substring(0, dot);
        switch (method.substring(dot + 1)) {
            case "subscribe": {
                List<JSONObject> list = conn.subscriptions.computeIfAbsent(name, k -> new ArrayList<>());
                removeMatching(list, params);
                list.add(params);
                try {
                    topic.subscribed(conn, params);
                } catch (Exception e) {
                    list.remove(params);
                    conn.held.clear();
                    throw e;
                }
                return status("success");
            }
            case "unsubscribe": {
                List<JSONObject> list = conn.subscriptions.get(name);
                if (list != null) {
                    // Without params every subscription of the topic ends; else those that match.
                    if (params.length() == 0) {
                        list.clear();
                    } else {
                        removeMatching(list, params);
                    }
                }
                return status("success");
            }
            case "query":
                return topic.query(conn, params);
            default:
                throw new ApiException(WS_REFUSED, "Unknown method: " + method);
        }
    }

    /** Removes the subscriptions whose "symbol" equals the given params' one (all, without symbol). */
    private static void removeMatching(List<JSONObject> list, JSONObject params) {
        String symbol = params.optString("symbol", null);
        list.removeIf(p -> symbol == null || symbol.equals(p.optString("symbol", null)));
    }

    public static JSONObject status(String status) {
        JSONObject result = new JSONObject();
        put(result, "status", status);
        return result;
    }

    private static String reply(int id, Object result) {
        JSONObject frame = new JSONObject();
        put(frame, "id", id);
        put(frame, "result", result == null ? JSONObject.NULL : result);
        return frame.toString();
    }

    private static String error(int id, ApiException e) {
        JSONObject error = new JSONObject();
        put(error, "code", e.code);
        put(error, "message", e.getMessage());
        JSONObject frame = new JSONObject();
        if (id != -1) {
            put(frame, "id", id);
        }
        put(frame, "error", error);
        return frame.toString();
    }

    // ---- JSON helpers --------------------------------------------------------------------------

    /** JSONObject.put without the checked exception. */
    public static JSONObject put(JSONObject object, String key, Object value) {
        try {
            return object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    /** An object from alternating keys and values: obj("a", 1, "b", "x"). */
    public static JSONObject obj(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            put(object, (String) keysAndValues[i], keysAndValues[i + 1] == null ? JSONObject.NULL : keysAndValues[i + 1]);
        }
        return object;
    }

    /** An array of the given values. */
    public static JSONArray arr(Object... values) {
        JSONArray array = new JSONArray();
        for (Object value : values) {
            array.put(value);
        }
        return array;
    }

    /** {"total": n, "rows": rows}, the shape of the app's list answers. */
    public static JSONObject rows(JSONArray rows) {
        return obj("total", rows.length(), "rows", rows);
    }

    // ---- route files ---------------------------------------------------------------------------

    /** The Routes classes of this package, in name order. */
    private List<Routes> findRoutes() {
        List<Routes> found = new ArrayList<>();
        String pkg = StubServer.class.getPackage().getName();
        for (String name : classNames(pkg)) {
            try {
                Class<?> type = Class.forName(pkg + "." + name, false, StubServer.class.getClassLoader());
                if (Routes.class.isAssignableFrom(type) && !type.isInterface() && !Modifier.isAbstract(type.getModifiers())) {
                    found.add((Routes) type.getDeclaredConstructor().newInstance());
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                // A class of the package that cannot load (e.g. one needing the app) is no route file.
            }
        }
        return found;
    }

    /** Top-level class names of the package, from directories and jars on the class path. */
    private static TreeSet<String> classNames(String pkg) {
        TreeSet<String> names = new TreeSet<>();
        String dir = pkg.replace('.', '/');
        try {
            Enumeration<URL> urls = StubServer.class.getClassLoader().getResources(dir);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    String[] files = new File(URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8.name())).list();
                    for (String file : files == null ? new String[0] : files) {
                        addClassName(names, file);
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                    while (entries.hasMoreElements()) {
                        String entry = entries.nextElement().getName();
                        if (entry.startsWith(dir + "/") && entry.indexOf('/', dir.length() + 1) < 0) {
                            addClassName(names, entry.substring(dir.length() + 1));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot list the route files", e);
        }
        return names;
    }

    private static void addClassName(TreeSet<String> names, String file) {
        if (file.endsWith(".class") && file.indexOf('$') < 0) {
            names.add(file.substring(0, file.length() - ".class".length()));
        }
    }
}
