/*
 * Answers a WebSocket's control methods, which set or clear the connection's user, and its market
 * topics, whose handlers each push a first snapshot built from the Market shared through
 * server.state. A 1000 ms callback does four things in order: it records each pair's last trade
 * id, advances the market with step, and then pushes to every subscription. Tickers and klines go
 * out as updates, the orderbook is sent again as a full snapshot, and trades go out as only those
 * newer than the recorded id.
 */
package stub;

import static stub.StubServer.arr;
import static stub.StubServer.obj;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The WebSocket's control methods (server.ping, user.auth, user.logout) and market topics: 24h
 * tickers (perp24HTicker, spot24HTicker), orderbook, kline, trade and tick (fiat rates). Once a
 * second the market moves ({@link Market#step}) and every subscription gets its update. Rows come
 * as {"keys": [field names], "<rows>": [[values in key order]]}, as the app's mappers read them.
 */
public final class MarketStreams implements StubServer.Routes {

    static final String[] PERP_TICKER_KEYS = {"symbol", "lastPrice", "openPrice", "highPrice", "lowPrice", "volume",
            "turnover", "indexPrice", "markPrice", "fundingRate", "predictFundingRate", "openInterest", "askPrice",
            "bidPrice", "timeStamp", "lastFundingRate"};
    static final String[] SPOT_TICKER_KEYS = {"symbol", "lastPrice", "openPrice", "highPrice", "lowPrice", "volume",
            "turnover", "indexPrice", "askPrice", "bidPrice", "timeStamp"};
    static final String[] KLINE_KEYS = {"timestamp", "interval", "open", "high", "low", "close", "lastClose", "volume",
            "turnover"};
    static final String[] TRADE_KEYS = {"id", "side", "price", "size", "timestamp"};
    static final String[] TICK_KEYS = {"symbol", "price", "bidPrice", "askPrice"};

    private StubServer server;
    private Market market;

    @Override
    public void register(StubServer server) {
        this.server = server;
        this.market = server.state.market;
        State state = server.state;

        // The heartbeat; the first pong after connecting makes the app's socket ready.
        server.onWs("server.ping", (conn, params) -> "pong");
        server.onWs("user.auth", (conn, params) -> {
            State.User user = state.userForToken(params.optString("token", ""));
            if (user == null) {
                conn.user = null;
                throw new StubServer.ApiException(StubServer.WS_AUTH_FAILED, "Invalid or expired token");
            }
            conn.user = user;
            return StubServer.status("success");
        });
        server.onWs("user.logout", (conn, params) -> {
            conn.user = null;
            return StubServer.status("success");
        });

        server.topic("perp24HTicker", (conn, params) -> conn.push("perp24HTicker", tickers(false, "snapshot")));
        server.topic("spot24HTicker", (conn, params) -> conn.push("spot24HTicker", tickers(true, "snapshot")));
        server.topic("orderbook", (conn, params) -> conn.push("orderbook", book(params, "snapshot")));
        server.topic("kline", (conn, params) -> conn.push("kline", klines(params, "snapshot", 200)));
        server.topic("trade", (conn, params) -> {
            Market.Pair pair = pair(params.optString("symbol"), false);
            conn.push("trade", trades(params.optString("symbol"), pair, 0, "snapshot"));
        });
        server.topic("tick", (conn, params) -> conn.push("tick", tick(params, "snapshot")));

        server.every(1000, this::tick);
    }

    /** Moves the market one step and sends each subscription its update. */
    private void tick() {
        Map<String, Long> lastTradeIds = new HashMap<>();
        for (Market.Pair pair : market.pairs.values()) {
            lastTradeIds.put(pair.symbol, pair.trades.isEmpty() ? 0 : pair.trades.getLast().id);
        }
        market.step(System.currentTimeMillis());

        for (StubServer.Conn conn : server.subscribers("perp24HTicker")) {
            conn.push("perp24HTicker", tickers(false, "update"));
        }
        for (StubServer.Conn conn : server.subscribers("spot24HTicker")) {
            conn.push("spot24HTicker", tickers(true, "update"));
        }
        for (StubServer.Conn conn : server.subscribers("orderbook")) {
            for (JSONObject params : conn.subscriptions("orderbook")) {
                pushOrSkip(conn, "orderbook", () -> book(params, "snapshot"));
            }
        }
        for (StubServer.Conn conn : server.subscribers("kline")) {
            for (JSONObject params : conn.subscriptions("kline")) {
                pushOrSkip(conn, "kline", () -> klines(params, "update", 2));
            }
        }
        for (StubServer.Conn conn : server.subscribers("trade")) {
            for (JSONObject params : conn.subscriptions("trade")) {
                String symbol = params.optString("symbol");
                Market.Pair pair = market.pair(symbol);
                if (pair != null) {
                    conn.push("trade", trades(symbol, pair, lastTradeIds.get(pair.symbol), "incremental"));
                }
            }
        }
        for (StubServer.Conn conn : server.subscribers("tick")) {
            for (JSONObject params : conn.subscriptions("tick")) {
                pushOrSkip(conn, "tick", () -> tick(params, "incremental"));
            }
        }
    }

    private interface Data {
        JSONObject get() throws StubServer.ApiException;
    }

    private static void pushOrSkip(StubServer.Conn conn, String topic, Data data) {
        try {
            conn.push(topic, data.get());
        } catch (StubServer.ApiException e) {
            // The subscription was accepted with the same params, so this does not happen.
        }
    }

    // ---- data ----------------------------------------------------------------------------------

    /** All tickers of one kind: {"type", "keys", "tickers": [[...], ...]}. */
    JSONObject tickers(boolean spot, String type) {
        JSONArray rows = new JSONArray();
        long now = System.currentTimeMillis();
        for (Market.Pair p : market.pairs.values()) {
            if (p.spot != spot) {
                continue;
            }
            double[] day = market.stats24h(p);
            double spacing = market.spacing(p);
            double ask = Market.round(p.last + spacing, p.pricePrecision);
            double bid = Market.round(p.last - spacing, p.pricePrecision);
            if (spot) {
                rows.put(arr(p.symbol, p.last, day[0], day[1], day[2], day[3], day[4], Market.round(p.index, p.pricePrecision),
                        ask, bid, now));
            } else {
                double openInterest = Market.round(day[3] * 0.35, p.qtyPrecision);
                rows.put(arr(p.symbol, p.last, day[0], day[1], day[2], day[3], day[4], Market.round(p.index, p.pricePrecision),
                        p.mark, Market.round(p.fundingRate, 6), Market.round(p.fundingRate, 6), openInterest, ask, bid, now,
                        Market.round(p.fundingRate, 6)));
            }
        }
        return obj("type", type, "keys", keys(spot ? SPOT_TICKER_KEYS : PERP_TICKER_KEYS), "tickers", rows);
    }

    /** {symbol, type, depth, timestamp, asks: [[price, size]...] ascending, bids descending}. */
    JSONObject book(JSONObject params, String type) throws StubServer.ApiException {
        Market.Pair pair = pair(params.optString("symbol"), false);
        int depth = params.optBoolean("fullbook", false) ? 50 : 30;
        double[][][] book = market.book(pair, depth);
        return obj("symbol", params.optString("symbol"), "type", type, "depth", depth,
                "timestamp", System.currentTimeMillis(), "asks", levels(book[0]), "bids", levels(book[1]));
    }

    /**
     * {symbol, type, keys, kline: [[...]...]} newest first, for {symbol, interval (seconds)}. A mark
     * or index symbol is answered from the pair it names.
     */
    JSONObject klines(JSONObject params, String type, int limit) throws StubServer.ApiException {
        String symbol = params.optString("symbol");
        Market.Pair pair = pair(symbol, true);
        int interval = params.optInt("interval", 0);
        if (interval <= 0 || interval % Market.MINUTE != 0) {
            throw new StubServer.ApiException(StubServer.WS_REFUSED, "interval must be a positive number of whole minutes");
        }
        List<Market.Candle> candles = market.candles(pair, interval, limit + 1);
        JSONArray rows = new JSONArray();
        for (int i = 0; i < Math.min(limit, candles.size()); i++) {
            Market.Candle c = candles.get(i);
            double lastClose = i + 1 < candles.size() ? candles.get(i + 1).close : c.open;
            rows.put(arr(c.time, interval, c.open, c.high, c.low, c.close, lastClose, c.volume, c.turnover));
        }
        return obj("symbol", symbol, "type", type, "keys", keys(KLINE_KEYS), "kline", rows);
    }

    /** {symbol, type, keys, trades: [[...]...]} oldest first: the trades after afterId. */
    JSONObject trades(String symbol, Market.Pair pair, long afterId, String type) {
        JSONArray rows = new JSONArray();
        for (Market.Trade t : pair.trades) {
            if (t.id > afterId) {
                rows.put(arr(t.id, t.buy ? "Buy" : "Sell", t.price, t.size, t.nanos));
            }
        }
        return obj("symbol", symbol, "type", type, "keys", keys(TRADE_KEYS), "trades", rows);
    }

    /** Fiat rate of a ".USDT<fiat>" symbol: {type, keys, ticks: [[symbol, price, bid, ask]]}. */
    JSONObject tick(JSONObject params, String type) throws StubServer.ApiException {
        String symbol = params.optString("symbol");
        Market.Fiat fiat = symbol.startsWith(".USDT") ? market.fiats.get(symbol.substring(5)) : null;
        if (fiat == null) {
            throw new StubServer.ApiException(StubServer.WS_REFUSED, "Unknown tick symbol: " + symbol);
        }
        double price = Market.round(market.usd("USDT") * fiat.perUsd, 4);
        return obj("type", type, "keys", keys(TICK_KEYS), "ticks",
                arr(arr(symbol, price, Market.round(price * 0.9995, 4), Market.round(price * 1.0005, 4))));
    }

    private Market.Pair pair(String symbol, boolean derived) throws StubServer.ApiException {
        Market.Pair pair = derived ? market.pricingPair(symbol) : market.pair(symbol);
        if (pair == null) {
            throw new StubServer.ApiException(StubServer.WS_REFUSED, "Unknown symbol: " + symbol);
        }
        return pair;
    }

    private static JSONArray levels(double[][] levels) {
        JSONArray rows = new JSONArray();
        for (double[] level : levels) {
            rows.put(arr(level[0], level[1]));
        }
        return rows;
    }

    private static JSONArray keys(String[] keys) {
        return arr((Object[]) keys);
    }
}
