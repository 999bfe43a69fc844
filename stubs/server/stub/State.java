package stub;

import org.json.JSONArray;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Everything the stand-in server knows, in memory: accounts and their sessions, the market
 * ({@link Market}), the content store and static resources. Areas keep their own data (balances,
 * orders, positions, ...) in a part of their own: {@code state.part(SpotBook.class, SpotBook::new)}.
 * All access happens under the lock of this object (the server takes it for each request, frame and
 * scheduler tick).
 */
public final class State {

    /** One account. Areas that need more of a user keep it in their own part, keyed by id. */
    public static final class User {
        public final int id;
        public String email;
        public String password;

        User(int id, String email, String password) {
            this.id = id;
            this.email = email;
            this.password = password;
        }
    }

    public final Market market = new Market();

    public final Map<Integer, User> users = new LinkedHashMap<>();
    /** Session token (the app's x-authorization header) to user id. */
    public final Map<String, Integer> sessions = new HashMap<>();

    /**
     * Content rows by contentKey, as the /service-content/public/content reads serve them. A
     * supplier, so that rows derived from other state (hot symbols, fiat list) stay current.
     */
    public final Map<String, Supplier<JSONArray>> content = new LinkedHashMap<>();

    /** Static resources (key to JSON text) served by /service-content/public/static/resource/query. */
    public final Map<String, String> resources = new LinkedHashMap<>();

    private final Map<Class<?>, Object> parts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 100001;

    public User createUser(String email, String password) {
        User user = new User(nextUserId++, email, password);
        users.put(user.id, user);
        return user;
    }

    public User findUserByEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /** Opens a session for the user and returns its token. */
    public String openSession(User user) {
        String token = newToken();
        sessions.put(token, user.id);
        return token;
    }

    public void closeSession(String token) {
        sessions.remove(token);
    }

    /** The user a session token belongs to, or null for an unknown or empty token. */
    public User userForToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        Integer id = sessions.get(token);
        return id == null ? null : users.get(id);
    }

    /** Random URL-safe token of 32 hex characters. */
    public String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The part of the state that an area keeps, created on first use. */
    @SuppressWarnings("unchecked")
    public <T> T part(Class<T> type, Supplier<T> create) {
        Object part = parts.get(type);
        if (part == null) {
            part = create.get();
            parts.put(type, part);
        }
        return (T) part;
    }
}
