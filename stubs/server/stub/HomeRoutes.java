/*
 * Serves these routes from memory, so the data lasts only as long as the server's State. register
 * must run first, since it takes the server's State and seeds the banner content; every handler
 * then reaches its user's UserHome through home(), keyed by user id. One nextAlertId counter
 * numbers price, flash-crash and funding-rate alerts for all users. Banner images are
 * single-colour PNGs drawn on request, and sparklines and older candles are computed from the
 * server's simulated Market rather than recorded prices.
 */
package stub;

import static stub.StubServer.arr;
import static stub.StubServer.obj;
import static stub.StubServer.rows;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * What the home tab, the market lists, the charts and the price alerts call: the watchlist
 * (/service-user-manage/favorite), home shortcuts and the user's preference switches, the badge
 * counts of the sidebar, the home banners (content keys APP_MAIN_BANNER and
 * EMERGENCY_ANNOUNCEMENT), sparklines (/service-market-data/public/trend), older candles
 * (/service-market-data/public/kline) and the price, flash-crash and funding-rate alerts.
 * Each user's data is kept in {@link Home}.
 */
public final class HomeRoutes implements StubServer.Routes {

    static final String UM = "/service-user-manage";
    static final String SC = "/service-content";
    static final String MD = "/service-market-data/public";

    /** The most candles one history request returns. */
    static final int MAX_COUNT_BACK = 1000;
    /** Alerts may be set at most this far (as a fraction) from the price; the app offers 25%. */
    static final double MAX_AMPLITUDE = 0.25;

    /** One user's home data. */
    public static final class UserHome {
        /** Watchlist symbols, in the user's order. */
        public final List<String> favorites = new ArrayList<>();
        /** Home shortcut codes in order; null until the user saves some (the app then shows its defaults). */
        public List<String> shortcuts;
        /** Preference switches by name (dashboardShortcuts, tradeOrderConfirm, ...). */
        public final Map<String, Boolean> switches = new LinkedHashMap<>();
        public String currency = "USD";
        public String lang = "en";
        /** Price alerts ({ID, symbol, price, amplitude, priceAlertType, transactionType, ...}). */
        public final List<JSONObject> priceAlerts = new ArrayList<>();
        /** Flash-crash and funding-rate alerts: {ID, symbol, amplitude}, one per symbol each. */
        public final List<JSONObject> spikeAlerts = new ArrayList<>();
        public final List<JSONObject> fundingAlerts = new ArrayList<>();

        UserHome() {
            switches.put("dashboardShortcuts", true);
            switches.put("tradeOrderConfirm", true);
            switches.put("tradeCancelConfirm", true);
        }
    }

    public static final class Home {
        public final Map<Integer, UserHome> users = new HashMap<>();
        public int nextAlertId = 1;

        public UserHome of(State.User user) {
            return users.computeIfAbsent(user.id, id -> new UserHome());
        }
    }

    private State state;

    @Override
    public void register(StubServer server) {
        state = server.state;
        seedContent(server);

        // ---- watchlist (FavoriteManager) -------------------------------------------------------
        server.on("GET", UM + "/favorite", call -> favorites(home(call)));
        // Adds symbols in front, in the given order; those already held stay where they are.
        server.on("POST", UM + "/favorite", call -> {
            UserHome home = home(call);
            List<String> symbols = symbolList(call.body.optJSONArray("symbols"));
            if (symbols.isEmpty()) {
                throw bad("Missing parameter: symbols");
            }
            int at = 0;
            for (String symbol : symbols) {
                if (!home.favorites.contains(symbol)) {
                    home.favorites.add(at++, symbol);
                }
            }
            return favorites(home);
        });
        server.on("DELETE", UM + "/favorite", call -> {
            UserHome home = home(call);
            for (String symbol : call.requireParam("symbols").split(",")) {
                home.favorites.remove(symbol.trim());
            }
            return favorites(home);
        });
        // The new order: rows {symbol, orderNum}; symbols left out keep their order after them.
        server.on("PUT", UM + "/favorite", call -> {
            UserHome home = home(call);
            JSONArray rows = call.body.optJSONArray("symbols");
            if (rows == null || rows.length() == 0) {
                throw bad("Missing parameter: symbols");
            }
            List<JSONObject> sorted = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row == null || !home.favorites.contains(row.optString("symbol"))) {
                    throw bad("Not in the watchlist: " + (row == null ? rows.opt(i) : row.optString("symbol")));
                }
                sorted.add(row);
            }
            sorted.sort((a, b) -> Integer.compare(a.optInt("orderNum"), b.optInt("orderNum")));
            List<String> order = new ArrayList<>();
            for (JSONObject row : sorted) {
                if (!order.contains(row.optString("symbol"))) {
                    order.add(row.optString("symbol"));
                }
            }
            for (String symbol : home.favorites) {
                if (!order.contains(symbol)) {
                    order.add(symbol);
                }
            }
            home.favorites.clear();
            home.favorites.addAll(order);
            return favorites(home);
        });

        // ---- shortcuts and preferences (TopMenuView, TopMenuServices, UserSettingManager) ------
        server.on("GET", UM + "/shortcut", call -> shortcuts(home(call)));
        server.on("POST", UM + "/shortcut/batch", call -> {
            UserHome home = home(call);
            JSONArray codes = call.body.optJSONArray("shortcutCodes");
            if (codes == null) {
                throw bad("Missing parameter: shortcutCodes");
            }
            List<String> list = new ArrayList<>();
            for (int i = 0; i < codes.length(); i++) {
                String code = codes.optString(i, "").trim();
                if (code.isEmpty()) {
                    throw bad("Empty shortcut code");
                }
                if (!list.contains(code)) {
                    list.add(code);
                }
            }
            home.shortcuts = list;
            return shortcuts(home);
        });
        server.on("GET", UM + "/preference", call -> {
            UserHome home = home(call);
            return obj("currency", home.currency, "lang", home.lang, "switchFlagMap", new JSONObject(home.switches));
        });
        // Sets one switch: {name, operation: true|false}; answers with all switches.
        server.on("POST", UM + "/preference", call -> {
            UserHome home = home(call);
            String name = call.requireParam("name");
            Object operation = call.body.opt("operation");
            if (!(operation instanceof Boolean)) {
                throw bad("operation must be true or false");
            }
            home.switches.put(name, (Boolean) operation);
            return new JSONObject(home.switches);
        });

        // ---- home badges ------------------------------------------------------------------------
        // Unread counts per asked key: Rewards = bonuses not yet used, SurpriseDrop = drops not
        // yet opened (MiscRoutes' rewards); keys this server keeps nothing for count 0.
        server.on("GET", SC + "/platform-sync-user/red-number", call -> {
            State.User user = call.requireUser();
            MiscRoutes.Rewards rewards = new MiscRoutes().rewards(state, user);
            JSONObject result = new JSONObject();
            for (String key : call.requireParam("contentKeys").split(",")) {
                key = key.trim();
                int number = 0;
                int current = 0;
                if (key.equals("Rewards")) {
                    for (JSONObject bonus : rewards.bonuses) {
                        if ("UnUse".equals(bonus.optString("status"))) {
                            number++;
                            current = Math.max(current, bonus.optInt("id"));
                        }
                    }
                } else if (key.equals("SurpriseDrop")) {
                    for (JSONObject box : rewards.boxes) {
                        if ("Claimed".equals(box.optString("status"))) {
                            number++;
                            current = Math.max(current, box.optInt("blindBoxId"));
                        }
                    }
                }
                if (!key.isEmpty()) {
                    StubServer.put(result, key, obj("number", number, "currentID", current));
                }
            }
            return result;
        });

        // ---- market data -----------------------------------------------------------------------
        // Sparklines: the closes of the last 24 hours, one an hour, the last one the live price.
        server.on("GET", MD + "/trend", call -> {
            JSONArray trends = new JSONArray();
            List<String> asked = call.url.queryParameterValues("symbols");
            for (String symbol : asked) {
                Market.Pair pair = state.market.pair(symbol);
                if (pair == null) {
                    continue;
                }
                JSONArray prices = new JSONArray();
                List<Market.Candle> hours = state.market.candles(pair, 3600, 24);
                for (int i = hours.size() - 1; i >= 0; i--) {
                    prices.put(hours.get(i).close);
                }
                trends.put(obj("symbol", symbol, "prices", prices));
            }
            return obj("trends", trends);
        });
        // Older candles (KlineLoadMoreLoader): the countBack candles of the given resolution
        // (seconds) that start before "to" (epoch seconds), oldest first.
        server.on("GET", MD + "/kline", call -> {
            String symbol = call.requireParam("symbol");
            Market.Pair pair = state.market.pricingPair(symbol);
            if (pair == null) {
                throw bad("Unknown symbol: " + symbol);
            }
            int resolution = intParam(call, "resolution");
            if (resolution <= 0 || resolution % Market.MINUTE != 0) {
                throw bad("resolution must be a positive number of whole minutes");
            }
            long to = Long.parseLong(call.requireParam("to"));
            int countBack = Math.min(MAX_COUNT_BACK, Integer.parseInt(call.param("countBack", "500")));
            return obj("symbol", symbol, "keys", arr((Object[]) MarketStreams.KLINE_KEYS),
                    "kline", candlesBefore(state.market, pair, resolution, to, countBack));
        });

        // ---- price alerts (AlertSettingActivity) -----------------------------------------------
        server.on("POST", SC + "/price-alert-config", call -> {
            UserHome home = home(call);
            String symbol = call.requireParam("symbol");
            String tradeType = call.requireParam("transactionType");
            Market.Pair pair = pairOfType(symbol, tradeType);
            double price = positive(call.requireParam("price"), "price");
            if (price > pair.maxPrice) {
                throw bad("price above " + StartRoutes.num(pair.maxPrice));
            }
            String type = call.requireParam("priceAlertType");
            double amplitude = 0;
            if (type.equals("AmplitudeChange")) {
                amplitude = Double.parseDouble(call.requireParam("amplitude"));
                if (amplitude == 0 || Math.abs(amplitude) > MAX_AMPLITUDE) {
                    throw bad("amplitude must be non-zero and within " + MAX_AMPLITUDE);
                }
            } else if (!type.equals("PriceChange")) {
                throw bad("Unknown priceAlertType: " + type);
            }
            long now = System.currentTimeMillis();
            JSONObject alert = obj("ID", state.part(Home.class, Home::new).nextAlertId++,
                    "userID", call.requireUser().id, "symbol", pair.symbol, "transactionType", tradeType,
                    // 1 a target price, 2 a change from the price when set
                    "priceAlertType", type.equals("PriceChange") ? 1 : 2,
                    "price", price, "amplitude", amplitude, "currentPriceEp", pair.last, "priceType", "LastPrice",
                    "repeatAlert", Boolean.parseBoolean(call.param("repeatAlert", "false")), "enable", 1,
                    "createTime", now, "updateTime", now);
            home.priceAlerts.add(alert);
            return alert;
        });
        server.on("GET", SC + "/price-alert-config", call -> {
            UserHome home = home(call);
            String tradeType = call.param("tradeType", "");
            JSONArray list = new JSONArray();
            for (JSONObject alert : home.priceAlerts) {
                if (tradeType.isEmpty() || tradeType.equals(alert.optString("transactionType"))) {
                    list.put(alert);
                }
            }
            return rows(list);
        });
        server.on("DELETE", SC + "/price-alert-config", call -> remove(home(call).priceAlerts, call));
        server.on("DELETE", SC + "/price-alert-config/all", call -> {
            UserHome home = home(call);
            String tradeType = call.requireParam("tradeType");
            int before = home.priceAlerts.size();
            home.priceAlerts.removeIf(alert -> tradeType.equals(alert.optString("transactionType")));
            return obj("deleted", before - home.priceAlerts.size());
        });

        // ---- flash-crash and funding-rate alerts (AlertActivity) -------------------------------
        strategyAlert(server, SC + "/price-sp-config", false);
        strategyAlert(server, SC + "/funding-rate-config", true);
    }

    /**
     * One alert per symbol with a threshold "amplitude" (a fraction): GET by symbol (an empty
     * object when none is set), POST creates, PUT changes (by ID), DELETE removes (by ID).
     */
    private void strategyAlert(StubServer server, String path, boolean funding) {
        server.on("GET", path, call -> {
            String symbol = call.requireParam("symbol");
            for (JSONObject alert : list(home(call), funding)) {
                if (alert.optString("symbol").equals(symbol)) {
                    return alert;
                }
            }
            return new JSONObject();
        });
        server.on("POST", path, call -> {
            UserHome home = home(call);
            Market.Pair pair = strategyPair(call.requireParam("symbol"), funding);
            for (JSONObject alert : list(home, funding)) {
                if (alert.optString("symbol").equals(pair.symbol)) {
                    throw bad("An alert is already set for " + pair.symbol);
                }
            }
            JSONObject alert = obj("ID", state.part(Home.class, Home::new).nextAlertId++, "symbol", pair.symbol,
                    "amplitude", amplitude(call.requireParam("amplitude")));
            list(home, funding).add(alert);
            return alert;
        });
        server.on("PUT", path, call -> {
            UserHome home = home(call);
            JSONObject alert = find(list(home, funding), call);
            strategyPair(call.param("symbol", alert.optString("symbol")), funding);
            StubServer.put(alert, "amplitude", amplitude(call.requireParam("amplitude")));
            return alert;
        });
        server.on("DELETE", path, call -> remove(list(home(call), funding), call));
    }

    // ---- content -------------------------------------------------------------------------------

    /**
     * The home banners: one for each hot perpetual, opening its market page, with an image this
     * server draws; and one announcement that the market here is simulated, listed from the
     * server's start for 30 days.
     */
    private void seedContent(StubServer server) {
        long started = System.currentTimeMillis();
        state.content.put("APP_MAIN_BANNER", () -> {
            JSONArray rows = new JSONArray();
            int n = 0;
            for (Market.Pair p : state.market.pairs.values()) {
                if (p.hot && !p.spot) {
                    rows.put(obj("title", p.base + " perpetual", "lang", "en", "platform", "Android",
                            "bgImageUrl", server.httpUrl() + SC + "/public/banner-image/" + n++ + ".png",
                            "aspectRatio", "3.3", "clickAction", "OpenLink",
                            "content", server.httpUrl() + "/en/markets/" + p.symbol,
                            "createTime", started, "listedTime", started, "expiredTime", started + 30L * 86_400_000L));
                }
            }
            return rows;
        });
        state.content.put("EMERGENCY_ANNOUNCEMENT", () -> arr(obj(
                "title", "Simulated market", "lang", "en", "platform", "Android",
                "content", "Prices on this server are simulated since " + new java.util.Date(started) + ".",
                "actionType", "", "actionContent", "",
                "createTime", started, "listedTime", started, "expiredTime", started + 30L * 86_400_000L)));

        // The banner images: plain colour fields, one colour per banner.
        server.on("GET", SC + "/public/banner-image/*", call -> {
            int n;
            try {
                n = Integer.parseInt(call.rest.replace(".png", ""));
            } catch (NumberFormatException e) {
                throw new StubServer.ApiException(StubServer.NO_ROUTE, "No such image", 404, null);
            }
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png(n)));
        });
    }

    private static byte[] png(int n) throws IOException {
        Color[] colors = {new Color(0x1F6FEB), new Color(0x2DA44E), new Color(0x8250DF), new Color(0xBF8700)};
        BufferedImage image = new BufferedImage(660, 200, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(colors[Math.floorMod(n, colors.length)]);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---- helpers -------------------------------------------------------------------------------

    private UserHome home(StubServer.Call call) throws StubServer.ApiException {
        return state.part(Home.class, Home::new).of(call.requireUser());
    }

    private static StubServer.ApiException bad(String message) {
        return new StubServer.ApiException(StubServer.BAD_PARAM, message);
    }

    /** {total, rows: [{symbol, status, orderNum}]}, orderNum counting from 1. */
    private static JSONObject favorites(UserHome home) {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < home.favorites.size(); i++) {
            rows.put(obj("symbol", home.favorites.get(i), "status", 0, "orderNum", i + 1));
        }
        return rows(rows);
    }

    /** The symbols of a JSON array, each a pair of the market. */
    private List<String> symbolList(JSONArray array) throws StubServer.ApiException {
        List<String> symbols = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            Market.Pair pair = state.market.pair(array.optString(i));
            if (pair == null) {
                throw bad("Unknown symbol: " + array.optString(i));
            }
            if (!symbols.contains(pair.symbol)) {
                symbols.add(pair.symbol);
            }
        }
        return symbols;
    }

    private static JSONObject shortcuts(UserHome home) {
        JSONArray list = new JSONArray();
        if (home.shortcuts != null) {
            for (int i = 0; i < home.shortcuts.size(); i++) {
                list.put(obj("shortcutCode", home.shortcuts.get(i), "sortOrder", i + 1));
            }
        }
        return obj("enableDashboardShortcut", !Boolean.FALSE.equals(home.switches.get("dashboardShortcuts")),
                "shortcuts", list);
    }

    /** Rows of KLINE_KEYS for the buckets of the resolution that start before "to", oldest first. */
    private static JSONArray candlesBefore(Market market, Market.Pair pair, int resolution, long to, int count) {
        List<Market.Candle> buckets = new ArrayList<>();
        Market.Candle bucket = null;
        // Walking back from the newest minute; one more bucket than asked gives the first row its lastClose.
        for (int i = pair.minutes.size() - 1; i >= 0 && buckets.size() <= count; i--) {
            Market.Candle m = pair.minutes.get(i);
            long start = m.time / resolution * resolution;
            if (start >= to) {
                continue;
            }
            if (bucket == null || bucket.time != start) {
                bucket = new Market.Candle(start, m.open);
                bucket.close = m.close;
                bucket.low = m.low;
                buckets.add(bucket);
            }
            bucket.open = m.open;
            bucket.high = Math.max(bucket.high, m.high);
            bucket.low = Math.min(bucket.low, m.low);
            bucket.volume = Market.round(bucket.volume + m.volume, pair.qtyPrecision);
            bucket.turnover = Market.round(bucket.turnover + m.turnover, 4);
        }
        // Before the kept minutes: candles computed from the symbol and time, back to the pair's listing.
        for (long start = Math.min(pair.minutes.get(0).time / resolution * resolution, (to + resolution - 1) / resolution * resolution)
                - resolution; buckets.size() <= count && start >= pair.listTime / 1000; start -= resolution) {
            buckets.add(market.pastCandle(pair, start, resolution));
        }
        JSONArray rows = new JSONArray();
        for (int i = Math.min(count, buckets.size()) - 1; i >= 0; i--) {
            Market.Candle c = buckets.get(i);
            double lastClose = i + 1 < buckets.size() ? buckets.get(i + 1).close : c.open;
            rows.put(arr(c.time, resolution, c.open, c.high, c.low, c.close, lastClose, c.volume, c.turnover));
        }
        return rows;
    }

    private static int intParam(StubServer.Call call, String name) throws StubServer.ApiException {
        try {
            return Integer.parseInt(call.requireParam(name));
        } catch (NumberFormatException e) {
            throw bad(name + " must be a whole number");
        }
    }

    private static double positive(String text, String name) throws StubServer.ApiException {
        double value;
        try {
            value = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw bad(name + " must be a number");
        }
        if (!(value > 0)) {
            throw bad(name + " must be above 0");
        }
        return value;
    }

    /** The pair of a price alert: "spot" alerts are for spot pairs, "contract" ones for perpetuals. */
    private Market.Pair pairOfType(String symbol, String tradeType) throws StubServer.ApiException {
        Market.Pair pair = state.market.pair(symbol);
        if (pair == null) {
            throw bad("Unknown symbol: " + symbol);
        }
        if (!tradeType.equals(pair.spot ? "spot" : "contract")) {
            throw bad(symbol + " is not a " + tradeType + " symbol");
        }
        return pair;
    }

    /** Flash-crash alerts take any pair; funding-rate alerts only perpetuals. */
    private Market.Pair strategyPair(String symbol, boolean funding) throws StubServer.ApiException {
        Market.Pair pair = state.market.pair(symbol);
        if (pair == null) {
            throw bad("Unknown symbol: " + symbol);
        }
        if (funding && pair.spot) {
            throw bad("Funding-rate alerts are for perpetuals only");
        }
        return pair;
    }

    /** A threshold above 0 and up to MAX_AMPLITUDE, as plain decimal text (0.030000000000000002 gives "0.03"). */
    private static String amplitude(String text) throws StubServer.ApiException {
        double value = positive(text, "amplitude");
        if (value > MAX_AMPLITUDE) {
            throw bad("amplitude must be at most " + MAX_AMPLITUDE);
        }
        return new BigDecimal(value).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static List<JSONObject> list(UserHome home, boolean funding) {
        return funding ? home.fundingAlerts : home.spikeAlerts;
    }

    /** The alert of the list whose ID the call names (query or body). */
    private static JSONObject find(List<JSONObject> alerts, StubServer.Call call) throws StubServer.ApiException {
        long id;
        try {
            id = Long.parseLong(call.requireParam("ID"));
        } catch (NumberFormatException e) {
            throw bad("ID must be a number");
        }
        for (JSONObject alert : alerts) {
            if (alert.optLong("ID") == id) {
                return alert;
            }
        }
        throw bad("No alert with ID " + id);
    }

    private static JSONObject remove(List<JSONObject> alerts, StubServer.Call call) throws StubServer.ApiException {
        JSONObject alert = find(alerts, call);
        alerts.remove(alert);
        return alert;
    }
}
