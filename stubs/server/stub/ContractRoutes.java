/*
 * Simulates perpetual-contract trading for each user: register reads fees, leverage and risk tiers
 * from the pair config, stores this instance in the shared State, and binds the REST routes, the
 * perpAccount and perpPosition socket topics and a one-second tick; the static available only
 * works after that registration. A placed order is checked, entered by open, then passed through
 * match to execute, which changes the targeted position, the settle balance and the fill and
 * closed-PnL records. Every change is noted in the account's changedOrders, fills, changedSymbols
 * and deleted. flush sends those notes to the user's perpAccount subscribers and then clears them.
 * The tick steps each open order, moving trailing stops, firing triggers and filling resting limit
 * orders, then flushes.
 */
package stub;

import static stub.StubServer.arr;
import static stub.StubServer.obj;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Perpetual (contract) trading: each user's contract account (balances per settle currency),
 * per-symbol settings (position mode, margin mode, leverage), positions and orders, and the
 * histories of orders, fills and closed PnL.
 *
 * <p>Orders rest or fill against the {@link Market}: market orders and crossing limit orders fill
 * at once at the best bid or ask (taker), resting limit orders fill at their price once the last
 * price reaches it (maker), conditional orders wait for their trigger (last, mark or index price)
 * and take-profit / stop-loss orders of a position close it when triggered. Fills open, add to,
 * reduce or close positions (average entry price, margin from the leverage, realised PnL and fees
 * into the balance); unrealised PnL, liquidation price and margins are computed from the mark
 * price whenever a position is served. Every change is pushed to the user's "perpAccount"
 * subscriptions as perpOrder / perpPosition / perpAccount / perpPosInfo updates.
 *
 * <p>REST: /perpetual/orders (POST place, PUT modify, DELETE cancel), /perpetual/orders/cancel-all,
 * /perpetual/positions/{leverage, switch-pos-mode, margin, display-name}, and the histories under
 * /service-perpetual/perp-trading (order, trade, trade/order, closed-pnl, closed-pnl/position).
 * WebSocket: perpAccount.subscribe, perpPosition.query.
 */
public final class ContractRoutes implements StubServer.Routes {

    static final String PP = "/service-perpetual/perp-trading";

    /** Error codes of this area; their texts join the ErrorCode resource. */
    public static final int CLOSE_PRICE_BEYOND_LIQUIDATION = 2054;
    public static final int INSUFFICIENT_BALANCE = 11001;
    public static final int NO_POSITION = 11002;
    public static final int ORDER_NOT_FOUND = 11003;
    public static final int MODE_LOCKED = 11004;
    public static final int MARGIN_TOO_LOW = 11005;

    /** Columns of the socket rows, as the app's models name their fields. */
    static final String[] ACCOUNT_KEYS = {"userID", "currency", "accountBalance", "availableBalance", "usedBalance",
            "bonusBalance", "activityBonus", "availableActivityBonus", "bonusID", "unrealizedPnL", "defaultPosMode"};
    static final String[] POSITION_KEYS = {"userID", "positionID", "positionName", "symbol", "currency", "posSide",
            "posMode", "side", "size", "avgEntryPrice", "markPrice", "leverage", "marginMode", "initMarginRate",
            "maintMarginRate", "posCost", "posMargin", "posBalance", "adjustedPosBalance", "orderCost", "liquidationPrice", "bankruptPrice",
            "realizedPnL", "unrealizedPnL", "riskLimit", "term", "posStatus", "createdTimeNs", "updatedTimeNs",
            "transactTimeNs", "buyValueCostRate", "sellValueCostRate"};
    static final String[] ORDER_KEYS = {"userID", "orderID", "clOrdID", "symbol", "currency", "side", "posSide",
            "positionID", "positionName", "ordType", "origOrdType", "price", "stopPrice", "orderQty", "leavesQty",
            "cumQty", "cumValue", "ordStatus", "execStatus", "action", "actionBy", "trigger", "stopDirection",
            "tpTrigger", "slTrigger", "takeProfitPrice", "stopLossPrice", "pegPriceType", "pegOffsetPrice",
            "timeInForce", "execInst", "errorCode", "cxlRejReason", "actionTimeNs", "transactTimeNs"};
    static final String[] FILL_KEYS = {"orderID", "clOrdID", "execID", "symbol", "side", "posSide", "positionID",
            "ordType", "price", "orderQty", "cumQty", "cumValue", "execQty", "execPrice", "execValue", "execFee",
            "closedPnl", "ordStatus", "execStatus", "action", "actionBy", "trigger", "stopDirection",
            "actionTimeNs", "transactTimeNs"};
    static final String[] POSINFO_KEYS = {"userID", "symbol", "posSide", "posMode", "side", "size", "light", "ranking",
            "transactTimeNs"};

    static final List<String> ORDER_TYPES = Arrays.asList("Market", "Limit", "StopMarket", "StopLimit",
            "MarketIfTouched", "LimitIfTouched");
    static final List<String> TRIGGERS = Arrays.asList("ByLastPrice", "ByMarkPrice", "ByIndexPrice");
    static final List<String> POS_MODES = Arrays.asList("OneWay", "Hedged", "Multi");

    /** A symbol's settings: position mode, margin mode, leverage per position side. */
    public static final class Setting {
        public String posMode = "Hedged";
        public String marginMode = "Cross";
        public final Map<String, Double> leverage = new HashMap<>();
    }

    /** A position: a one-way ("Merged") or hedged ("Long"/"Short") slot, or one multi position. */
    public static final class Position {
        public final String positionID;
        public final String symbol;
        public final String posSide;
        public String posMode;
        /** "Buy" for a long, "Sell" for a short ("" for an empty one-way slot). */
        public String side;
        public double size;
        public double entry;
        public double leverage;
        public String marginMode;
        /** Margin added to (or removed from) an isolated position beyond its initial margin. */
        public double extraMargin;
        /** Realised PnL of the current term: closing PnL minus fees. */
        public double realized;
        /** Opening fees of the size still open, shared out to the closed PnL records. */
        double openFees;
        public int term;
        public long createdNs;
        public long updatedNs;
        public String name = "default-name";

        Position(String positionID, String symbol, String posSide, String posMode, String side) {
            this.positionID = positionID;
            this.symbol = symbol;
            this.posSide = posSide;
            this.posMode = posMode;
            this.side = side;
        }

        public boolean isLong() {
            return "Buy".equals(side);
        }
    }

    /** One order, open or done. */
    public static final class Order {
        public String orderID;
        public String clOrdID;
        public String symbol;
        public String side;
        public String posSide;
        public String posMode;
        public String positionID = "";
        public String ordType;
        public String timeInForce;
        public String trigger = "UNSPECIFIED";
        public String stopDirection = "UNSPECIFIED";
        public String actionBy;
        public String pegPriceType = "UNSPECIFIED";
        public String execInst = "";
        public String tpTrigger = "";
        public String slTrigger = "";
        public String cxlRejReason = "";
        public double price;
        public double stopPrice;
        public double orderQty;
        public double leavesQty;
        public double cumQty;
        public double cumValue;
        public double pegOffset;
        public double takeProfit;
        public double stopLoss;
        /** Leverage of the new position a multi-mode order opens (0: the symbol's default). */
        public double leverage;
        public double closedSize;
        public double closedPnl;
        public double cumFee;
        public double feeRate;
        public boolean reduceOnly;
        public boolean closeOnTrigger;
        public String ordStatus;
        public String execStatus;
        public String action = "New";
        public long createNs;
        public long actionNs;
        public long transactNs;

        boolean conditional() {
            return ordType.startsWith("Stop") || ordType.endsWith("IfTouched");
        }

        boolean marketType() {
            return ordType.equals("Market") || ordType.equals("StopMarket") || ordType.equals("MarketIfTouched");
        }

        boolean fromPosition() {
            return "FromPosition".equals(actionBy);
        }

        boolean buy() {
            return "Buy".equals(side);
        }

        /** As the app tells take-profit from stop-loss: a sell triggered rising or a buy falling. */
        boolean takeProfitKind() {
            return "Rising".equals(stopDirection) && !buy() || "Falling".equals(stopDirection) && buy();
        }
    }

    /**
     * One user's contract account. A new one holds nothing: money comes in by a transfer from the
     * spot wallet (WalletRoutes), which changes {@link #balances} and sets {@link #dirty}; the
     * next second's tick pushes the account.
     */
    public static final class Account {
        public final State.User user;
        /** Balance per settle currency (every perpetual's settle currency is listed). */
        public final Map<String, Double> balances = new LinkedHashMap<>();
        public final Map<String, Setting> settings = new HashMap<>();
        /** One-way and hedged positions by symbol + posSide, empty ones included. */
        public final Map<String, Position> slots = new LinkedHashMap<>();
        /** Open multi-mode positions, oldest first. */
        public final List<Position> multi = new ArrayList<>();
        /** Open orders by orderID, oldest first. */
        public final Map<String, Order> open = new LinkedHashMap<>();
        /** Every order, oldest first. */
        public final List<Order> orders = new ArrayList<>();
        /** Fills and closed-PnL records, oldest first. */
        public final List<JSONObject> trades = new ArrayList<>();
        public final List<JSONObject> closedPnl = new ArrayList<>();

        // What changed since the last push.
        final Set<Order> changedOrders = new LinkedHashSet<>();
        final List<JSONArray> fills = new ArrayList<>();
        final Set<String> changedSymbols = new LinkedHashSet<>();
        final List<Position> deleted = new ArrayList<>();
        boolean positionSnapshot;
        /** Set after a change that the next flush or tick pushes to the app. */
        public boolean dirty;

        Account(State.User user, Market market) {
            this.user = user;
            for (Market.Pair pair : market.pairs.values()) {
                if (!pair.spot) {
                    balances.putIfAbsent(pair.settle, 0.0);
                }
            }
        }
    }

    /** Every user's contract account. */
    public static final class Book {
        public final Map<Integer, Account> accounts = new HashMap<>();
        int nextPositionId = 1;
    }

    private StubServer server;
    private Market market;
    private State state;
    private double takerFee;
    private double makerFee;
    private double defaultLeverage;
    private double maxLeverage;
    /** Risk-limit tiers {limit, maintenance margin rate, maintenance amount}, ascending. */
    private final List<double[]> tiers = new ArrayList<>();
    private static long lastNs;

    /** The user's contract account, opened on first use. */
    public static Account account(State state, State.User user) {
        return state.part(Book.class, Book::new).accounts.computeIfAbsent(user.id, id -> new Account(user, state.market));
    }

    /**
     * What may leave the user's contract account in the currency (a transfer out, a new order's
     * margin): the balance less the margin in use and less the unrealised loss of cross positions.
     */
    public static double available(State state, State.User user, String currency) {
        return state.part(ContractRoutes.class, () -> null).available(account(state, user), currency);
    }

    @Override
    public void register(StubServer server) {
        this.server = server;
        this.state = server.state;
        this.market = state.market;
        readConfig(StartRoutes.pairsConfig(market));
        state.part(ContractRoutes.class, () -> this);

        StubServer.ERROR_TEXTS.put(CLOSE_PRICE_BEYOND_LIQUIDATION, "Invalid order price.");
        StubServer.ERROR_TEXTS.put(INSUFFICIENT_BALANCE, "Insufficient available balance.");
        StubServer.ERROR_TEXTS.put(NO_POSITION, "There is no open position to close.");
        StubServer.ERROR_TEXTS.put(ORDER_NOT_FOUND, "The order does not exist or is already closed.");
        StubServer.ERROR_TEXTS.put(MODE_LOCKED, "Close all positions and orders of the symbol first.");
        StubServer.ERROR_TEXTS.put(MARGIN_TOO_LOW, "The margin cannot go below the initial margin.");

        server.on("POST", "/perpetual/orders", this::place);
        server.on("PUT", "/perpetual/orders", this::modify);
        server.on("DELETE", "/perpetual/orders", this::cancel);
        server.on("DELETE", "/perpetual/orders/cancel-all", this::cancelAll);
        server.on("PUT", "/perpetual/positions/leverage", this::leverage);
        server.on("PUT", "/perpetual/positions/switch-pos-mode", this::switchMode);
        server.on("PUT", "/perpetual/positions/margin", this::margin);
        server.on("PUT", "/perpetual/positions/display-name", this::rename);

        server.on("GET", PP + "/order", this::orderHistory);
        server.on("GET", PP + "/trade", call -> tradeHistory(call, null));
        server.on("GET", PP + "/trade/order", call -> tradeHistory(call, call.requireParam("orderId")));
        server.on("GET", PP + "/closed-pnl", call -> closedPnlHistory(call, null));
        server.on("GET", PP + "/closed-pnl/position", call -> closedPnlHistory(call, call.requireParam("positionId")));

        // The account stream: {account, order, position, positionInfo} choose what it carries.
        server.topic("perpAccount", (conn, params) -> pushSnapshot(conn, account(state, socketUser(conn)), params));
        // Positions of one symbol, asked when the trade screen changes symbol.
        server.topic("perpPosition", new StubServer.Topic() {
            @Override
            public void subscribed(StubServer.Conn conn, JSONObject params) throws Exception {
                throw new StubServer.ApiException(StubServer.WS_REFUSED, "Positions come with perpAccount");
            }

            @Override
            public Object query(StubServer.Conn conn, JSONObject params) throws Exception {
                Account a = account(state, socketUser(conn));
                return obj("positionKeys", keys(POSITION_KEYS), "positions", positionRows(a, params.optString("symbol")));
            }
        });

        server.every(1000, this::tick);
    }

    /** Fees, default and highest leverage, and risk tiers, as the product config serves them. */
    private void readConfig(JSONObject config) {
        JSONObject fees = config.optJSONObject("defaultFeeRate");
        takerFee = fees.optDouble("perpTakerFeeRate");
        makerFee = fees.optDouble("perpMakerFeeRate");
        JSONArray perps = config.optJSONArray("perpPairs");
        defaultLeverage = perps.optJSONObject(0).optDouble("defaultLeverage");
        JSONArray leverages = config.optJSONArray("leverages");
        JSONArray options = leverages.optJSONObject(leverages.length() - 1).optJSONArray("options");
        maxLeverage = options.optDouble(options.length() - 1);
        JSONArray limits = config.optJSONArray("riskLimits").optJSONObject(0).optJSONArray("riskLimits");
        for (int i = 0; i < limits.length(); i++) {
            JSONObject tier = limits.optJSONObject(i);
            tiers.add(new double[]{tier.optDouble("limit"), percent(tier.optString("maintMarginRate")),
                    Double.parseDouble(tier.optString("maintAmount"))});
        }
    }

    // ---- orders --------------------------------------------------------------------------------

    private Object place(StubServer.Call call) throws Exception {
        Account a = account(state, call.requireUser());
        Market.Pair pair = perp(call.requireParam("symbol"));
        Setting setting = setting(a, pair.symbol);
        Order o = new Order();
        o.orderID = UUID.randomUUID().toString();
        o.clOrdID = call.param("clOrdID", UUID.randomUUID().toString());
        o.symbol = pair.symbol;
        o.side = oneOf(call, "side", Arrays.asList("Buy", "Sell"));
        o.ordType = oneOf(call, "ordType", ORDER_TYPES);
        o.actionBy = call.param("actionBy", "FromOrderPlacement");
        o.posMode = setting.posMode;
        o.posSide = call.param("posSide", "");
        o.positionID = call.param("positionID", "");
        o.orderQty = number(call, "orderQty");
        o.price = number(call, "price");
        o.stopPrice = number(call, "stopPrice");
        o.timeInForce = call.param("timeInForce", o.marketType() ? "ImmediateOrCancel" : "GoodTillCancel");
        o.reduceOnly = Boolean.parseBoolean(call.param("reduceOnly", "false"));
        o.closeOnTrigger = Boolean.parseBoolean(call.param("closeOnTrigger", "false"));
        o.execInst = o.closeOnTrigger ? "CloseOnTrigger" : o.reduceOnly ? "ReduceOnly" : "";
        o.pegPriceType = call.param("pegPriceType", "UNSPECIFIED");
        o.pegOffset = number(call, "pegOffsetValue");
        o.leverage = number(call, "leverage");
        o.takeProfit = number(call, "takeProfit");
        o.stopLoss = number(call, "stopLoss");
        o.tpTrigger = o.takeProfit > 0 ? trigger(call.param("tpTrigger")) : "";
        o.slTrigger = o.stopLoss > 0 ? trigger(call.param("slTrigger")) : "";
        if (o.conditional()) {
            o.trigger = trigger(call.param("trigger"));
        }

        String expected = "OneWay".equals(setting.posMode) ? "Merged" : "Multi".equals(setting.posMode) ? "Multi" : null;
        if (expected != null ? !expected.equals(o.posSide) : !("Long".equals(o.posSide) || "Short".equals(o.posSide))) {
            throw bad("posSide " + o.posSide + " does not fit the position mode " + setting.posMode);
        }
        Position pos = o.positionID.isEmpty() ? ("Multi".equals(o.posMode) ? null : slot(a, pair.symbol, o.posSide))
                : find(a, o.positionID);
        if (!o.positionID.isEmpty() && (pos == null || !pos.symbol.equals(pair.symbol))) {
            throw error(NO_POSITION);
        }
        // Stops and reduce-only orders, and the closing side of a hedged slot, need a position to close.
        boolean mustClose = o.fromPosition() || o.reduceOnly || o.closeOnTrigger
                || "Hedged".equals(o.posMode) && "Long".equals(o.posSide) != o.buy();
        boolean closingSide = pos != null && pos.size > 0 && pos.isLong() != o.buy();
        if (mustClose && !closingSide) {
            throw error(NO_POSITION);
        }
        if (o.orderQty < 0 || o.orderQty == 0 && !(o.fromPosition() && o.conditional())) {
            throw bad("orderQty must be above 0");
        }
        if (Math.abs(o.orderQty / pair.qtyTick - Math.round(o.orderQty / pair.qtyTick)) > 1e-6) {
            throw bad("orderQty must be a multiple of " + StartRoutes.num(pair.qtyTick));
        }
        if (!o.marketType() && (o.price < pair.minPrice || o.price > pair.maxPrice)) {
            throw bad("price must be between " + StartRoutes.num(pair.minPrice) + " and " + StartRoutes.num(pair.maxPrice));
        }
        if (o.conditional() && o.stopPrice <= 0) {
            throw bad("stopPrice must be above 0");
        }
        if (o.pegPriceType.startsWith("Trailing") && o.pegOffset == 0) {
            throw bad("pegOffsetValue must not be 0");
        }
        if (closingSide && o.ordType.equals("Limit")) {
            double liq = liquidation(a, pair, pos, false);
            if (liq > 0 && (pos.isLong() ? o.price <= liq : o.price >= liq)) {
                throw error(CLOSE_PRICE_BEYOND_LIQUIDATION);
            }
        }
        if (!o.conditional()) {
            double qty = openingQty(a, o, pos, o.orderQty);
            if (qty > 0) {
                double price = o.marketType() ? (o.buy() ? ask(pair) : bid(pair)) : o.price;
                double need = value(pair, qty, price) / leverageFor(a, o, pos) + value(pair, o.orderQty, price) * takerFee;
                if (need > available(a, pair.settle) + 1e-9) {
                    throw error(INSUFFICIENT_BALANCE);
                }
            }
        }
        // A new full-position take-profit or stop-loss replaces the position's current one.
        if (o.fromPosition() && o.conditional() && o.orderQty == 0) {
            o.stopDirection = o.stopPrice >= ref(pair, o.trigger) ? "Rising" : "Falling";
            for (Order other : new ArrayList<>(a.open.values())) {
                if (other.fromPosition() && other.conditional() && other.orderQty == 0
                        && other.positionID.equals(pos.positionID) && other.takeProfitKind() == o.takeProfitKind()
                        && other.pegPriceType.equals(o.pegPriceType)) {
                    close(a, other, "Canceled", "Cancel", "Replaced");
                }
            }
        }
        if (pos != null) {
            o.positionID = pos.positionID;
        }
        open(a, o, pair);
        flush(a);
        JSONObject result = orderJson(a, o);
        StubServer.put(result, "orderType", o.ordType);
        return result;
    }

    /** Enters the order in the book and matches it. */
    private void open(Account a, Order o, Market.Pair pair) {
        o.leavesQty = o.orderQty;
        o.createNs = o.actionNs = nanos();
        if (o.conditional()) {
            o.ordStatus = "Untriggered";
            o.execStatus = "WaitToRegister";
            o.stopDirection = o.stopPrice >= ref(pair, o.trigger) ? "Rising" : "Falling";
        } else {
            o.ordStatus = "New";
            o.execStatus = "New";
        }
        a.orders.add(o);
        a.open.put(o.orderID, o);
        changed(a, o);
        match(a, o);
    }

    private Object modify(StubServer.Call call) throws Exception {
        Account a = account(state, call.requireUser());
        Order o = findOpen(a, call.param("orderID"));
        Market.Pair pair = perp(o.symbol);
        if (call.param("price") != null && !o.marketType()) {
            double price = number(call, "price");
            if (price < pair.minPrice || price > pair.maxPrice) {
                throw bad("price must be between " + StartRoutes.num(pair.minPrice) + " and " + StartRoutes.num(pair.maxPrice));
            }
            o.price = price;
        }
        if (call.param("orderQty") != null && !(o.fromPosition() && o.orderQty == 0)) {
            double qty = number(call, "orderQty");
            if (qty <= o.cumQty) {
                throw bad("orderQty must be above the filled quantity");
            }
            o.orderQty = qty;
            o.leavesQty = qty - o.cumQty;
        }
        if (o.conditional() && "Untriggered".equals(o.ordStatus)) {
            if (call.param("trigger") != null) {
                o.trigger = trigger(call.param("trigger"));
            }
            if (call.param("stopPrice") != null) {
                double stop = number(call, "stopPrice");
                if (stop <= 0) {
                    throw bad("stopPrice must be above 0");
                }
                o.stopPrice = stop;
                o.stopDirection = stop >= ref(pair, o.trigger) ? "Rising" : "Falling";
            }
        }
        if (call.param("pegOffsetValue") != null && o.pegPriceType.startsWith("Trailing")) {
            o.pegOffset = number(call, "pegOffsetValue");
        }
        if (call.param("takeProfit") != null) {
            o.takeProfit = number(call, "takeProfit");
            o.tpTrigger = o.takeProfit > 0 ? trigger(call.param("tpTrigger")) : "";
        }
        if (call.param("stopLoss") != null) {
            o.stopLoss = number(call, "stopLoss");
            o.slTrigger = o.stopLoss > 0 ? trigger(call.param("slTrigger")) : "";
        }
        o.action = "Replace";
        o.execStatus = "Replaced";
        o.actionNs = nanos();
        changed(a, o);
        match(a, o);
        flush(a);
        return orderJson(a, o);
    }

    private Object cancel(StubServer.Call call) throws Exception {
        Account a = account(state, call.requireUser());
        Order o = findOpen(a, call.param("orderID"));
        close(a, o, "Canceled", "Cancel", "");
        flush(a);
        return orderJson(a, o);
    }

    private Object cancelAll(StubServer.Call call) throws Exception {
        Account a = account(state, call.requireUser());
        String symbol = call.param("symbol", "");
        int count = 0;
        for (Order o : new ArrayList<>(a.open.values())) {
            if (symbol.isEmpty() || symbol.equalsIgnoreCase(o.symbol)) {
                close(a, o, "Canceled", "Cancel", "");
                count++;
            }
        }
        flush(a);
        return obj("symbol", symbol, "canceled", count);
    }

    /** Ends an open order without a fill. */
    private void close(Account a, Order o, String status, String action, String reason) {
        o.ordStatus = status;
        o.execStatus = "Canceled";
        o.action = action;
        o.cxlRejReason = reason;
        o.leavesQty = 0;
        o.actionNs = nanos();
        a.open.remove(o.orderID);
        changed(a, o);
    }

    /** Fills what crosses the book now; a triggered or resting order waits otherwise. */
    private void match(Account a, Order o) {
        if (!a.open.containsKey(o.orderID) || "Untriggered".equals(o.ordStatus)) {
            return;
        }
        Market.Pair pair = market.pair(o.symbol);
        double best = o.buy() ? ask(pair) : bid(pair);
        if (o.marketType()) {
            execute(a, o, best, false);
            return;
        }
        boolean crosses = o.buy() ? o.price >= best : o.price <= best;
        if (crosses && "PostOnly".equals(o.timeInForce)) {
            close(a, o, "Canceled", o.action, "PostOnlyWouldTake");
        } else if (crosses) {
            execute(a, o, best, false);
        } else if ("ImmediateOrCancel".equals(o.timeInForce) || "FillOrKill".equals(o.timeInForce)) {
            close(a, o, "Canceled", o.action, "NotFilled");
        }
    }

    /** Fills the whole order at the price: closes what it closes, opens what it opens. */
    private void execute(Account a, Order o, double price, boolean maker) {
        Market.Pair pair = market.pair(o.symbol);
        Position pos = target(a, o);
        if (pos == null) {
            close(a, o, "Canceled", o.action, "NoPosition");
            return;
        }
        double qty = o.leavesQty > 0 ? o.leavesQty : pos.size;
        double closeQty = pos.size > 0 && pos.isLong() != o.buy() ? Math.min(qty, pos.size) : 0;
        double openQty = mayOpen(o, pos) ? qty - closeQty : 0;
        double filled = closeQty + openQty;
        if (filled <= 0) {
            close(a, o, "Canceled", o.action, "NoPositionToReduce");
            return;
        }
        long now = nanos();
        double rate = maker ? makerFee : takerFee;
        double fee = value(pair, filled, price) * rate;
        double closeFee = fee * closeQty / filled;
        double openFee = fee - closeFee;
        double pnl = 0;
        double closedPnl = 0;
        if (closeQty > 0) {
            double before = pos.size;
            double liq = liquidation(a, pair, pos, false);
            pnl = pnl(pair, pos.isLong(), closeQty, pos.entry, price);
            double openFeeShare = pos.openFees * closeQty / before;
            double margin = value(pair, closeQty, pos.entry) / pos.leverage;
            closedPnl = pnl - closeFee - openFeeShare;
            pos.openFees -= openFeeShare;
            pos.extraMargin -= pos.extraMargin * closeQty / before;
            pos.realized += pnl - closeFee;
            pos.size = Market.round(before - closeQty, pair.qtyPrecision);
            a.closedPnl.add(obj("symbol", pos.symbol, "currency", pair.settle, "side", o.side, "posSide", pos.posSide,
                    "positionID", pos.positionID, "orderID", o.orderID, "clOrdID", o.clOrdID, "term", pos.term,
                    "curLeverage", pos.leverage, "avgOpenPrice", r8(pos.entry), "avgClosedPrice", price, "price", o.price,
                    "cumClosedSize", closeQty, "closedPnl", r8(closedPnl), "realizedPnl", r8(pnl),
                    "closedRoi", Market.round(closedPnl / margin * 100, 2), "closedTime", now / 1_000_000,
                    "totalTradingFee", r8(closeFee + openFeeShare), "openFeeByOrder", r8(openFeeShare),
                    "cumClosedFee", r8(closeFee), "exchangeFee", r8(closeFee), "fundingFeeByOrder", 0, "liqFee", 0,
                    "liqPrice", liq, "execInst", o.execInst, "tradeType", "Trade"));
            if (pos.size <= 0) {
                ended(a, pos);
            }
        }
        if (openQty > 0) {
            if (pos.size <= 0) {
                pos.side = o.side;
                pos.entry = price;
                pos.term++;
                pos.realized = 0;
                pos.openFees = 0;
                pos.extraMargin = 0;
                pos.createdNs = now;
                if ("Multi".equals(pos.posMode) && !a.multi.contains(pos)) {
                    a.multi.add(pos);
                }
            } else {
                pos.entry = pair.inverse() ? (pos.size + openQty) / (pos.size / pos.entry + openQty / price)
                        : (pos.size * pos.entry + openQty * price) / (pos.size + openQty);
            }
            pos.size = Market.round(pos.size + openQty, pair.qtyPrecision);
            pos.realized -= openFee;
            pos.openFees += openFee;
        }
        pos.updatedNs = now;
        a.balances.merge(pair.settle, pnl - fee, Double::sum);

        o.cumQty += filled;
        o.cumValue += value(pair, filled, price);
        // A market order without a price of its own takes the price it filled at.
        if (o.price == 0) {
            o.price = price;
        }
        o.leavesQty = 0;
        if (o.orderQty == 0) {
            o.orderQty = filled;
        }
        o.ordStatus = "Filled";
        o.execStatus = maker ? "MakerFill" : "TakerFill";
        o.closedSize += closeQty;
        o.closedPnl += closedPnl;
        o.cumFee += fee;
        o.feeRate = rate;
        o.transactNs = now;
        o.positionID = pos.positionID;
        a.open.remove(o.orderID);
        changed(a, o);

        JSONObject trade = obj("transactTime", now / 1_000_000, "actionTime", o.createNs / 1_000_000,
                "orderID", o.orderID, "clOrdID", o.clOrdID, "execID", UUID.randomUUID().toString(), "symbol", o.symbol,
                "currency", pair.settle, "side", o.side, "posSide", pos.posSide, "positionID", pos.positionID,
                "positionName", pos.name, "ordType", o.ordType, "timeInForce", o.timeInForce, "trigger", o.trigger,
                "execQty", filled, "execPrice", price, "execValue", r8(value(pair, filled, price)), "execFee", r8(fee),
                "feeRate", rate, "closedSize", closeQty, "closedPnl", r8(closedPnl), "tradeType", "Trade",
                "action", "New", "actionBy", o.actionBy, "execStatus", o.execStatus, "execInst", o.execInst,
                "openFeeByTrade", r8(openFee), "fundingFeeByTrade", 0, "vipLevel", 0);
        a.trades.add(trade);
        JSONObject fill = copy(trade);
        StubServer.put(fill, "price", o.price);
        StubServer.put(fill, "orderQty", o.orderQty);
        StubServer.put(fill, "cumQty", o.cumQty);
        StubServer.put(fill, "cumValue", r8(o.cumValue));
        StubServer.put(fill, "ordStatus", o.ordStatus);
        StubServer.put(fill, "stopDirection", o.stopDirection);
        StubServer.put(fill, "actionTimeNs", o.actionNs);
        StubServer.put(fill, "transactTimeNs", now);
        a.fills.add(row(fill, FILL_KEYS));

        if (openQty > 0) {
            attachStops(a, o, pos, pair);
        }
        a.changedSymbols.add(pos.symbol);
        a.dirty = true;
    }

    /** An order's take-profit and stop-loss become the full-position ones of what it opened. */
    private void attachStops(Account a, Order o, Position pos, Market.Pair pair) {
        double[] prices = {o.takeProfit, o.stopLoss};
        String[] triggers = {o.tpTrigger, o.slTrigger};
        for (int i = 0; i < 2; i++) {
            if (prices[i] <= 0) {
                continue;
            }
            Order stop = new Order();
            stop.orderID = UUID.randomUUID().toString();
            stop.clOrdID = UUID.randomUUID().toString();
            stop.symbol = pos.symbol;
            stop.side = pos.isLong() ? "Sell" : "Buy";
            stop.ordType = i == 0 ? "MarketIfTouched" : "StopMarket";
            stop.actionBy = "FromPosition";
            stop.posMode = pos.posMode;
            stop.posSide = pos.posSide;
            stop.positionID = pos.positionID;
            stop.timeInForce = "ImmediateOrCancel";
            stop.trigger = triggers[i];
            stop.stopPrice = prices[i];
            stop.closeOnTrigger = true;
            stop.execInst = "CloseOnTrigger";
            stop.stopDirection = stop.stopPrice >= ref(pair, stop.trigger) ? "Rising" : "Falling";
            for (Order other : new ArrayList<>(a.open.values())) {
                if (other.fromPosition() && other.conditional() && other.orderQty == 0
                        && other.positionID.equals(pos.positionID) && other.takeProfitKind() == stop.takeProfitKind()
                        && !other.pegPriceType.startsWith("Trailing")) {
                    close(a, other, "Canceled", "Cancel", "Replaced");
                }
            }
            open(a, stop, pair);
        }
    }

    /** A position closed to zero: its stops end, a multi position goes. */
    private void ended(Account a, Position pos) {
        for (Order o : new ArrayList<>(a.open.values())) {
            if (o.fromPosition() && o.conditional() && o.positionID.equals(pos.positionID)) {
                close(a, o, "Deactivated", "Cancel", "PositionClosed");
            }
        }
        if (a.multi.remove(pos)) {
            a.deleted.add(pos);
        }
    }

    /** The position an order trades: by id, a new multi position, or the symbol's slot. */
    private Position target(Account a, Order o) {
        if (!o.positionID.isEmpty()) {
            return find(a, o.positionID);
        }
        if ("Multi".equals(o.posMode)) {
            Book book = state.part(Book.class, Book::new);
            Position pos = new Position(a.user.id + "" + (900_000 + book.nextPositionId++), o.symbol, "Multi", "Multi", o.side);
            pos.leverage = o.leverage > 0 ? o.leverage : leverage(setting(a, o.symbol), "Multi");
            pos.marginMode = "Isolated";
            return pos;
        }
        return slot(a, o.symbol, o.posSide);
    }

    /** Whether the order may open or add to the position (it always may close). */
    private static boolean mayOpen(Order o, Position pos) {
        if (o.reduceOnly || o.closeOnTrigger || o.fromPosition()) {
            return false;
        }
        switch (pos.posSide) {
            case "Long":
                return o.buy();
            case "Short":
                return !o.buy();
            case "Merged":
                return true;
            default:
                return pos.size <= 0 || pos.isLong() == o.buy();
        }
    }

    /** The quantity of the order that would open or add to a position. */
    private double openingQty(Account a, Order o, Position pos, double qty) {
        if (pos == null) {
            // A new multi position.
            return o.reduceOnly || o.closeOnTrigger || o.fromPosition() ? 0 : qty;
        }
        if (!mayOpen(o, pos)) {
            return 0;
        }
        return pos.size > 0 && pos.isLong() != o.buy() ? Math.max(0, qty - pos.size) : qty;
    }

    private double leverageFor(Account a, Order o, Position pos) {
        if (pos != null) {
            return pos.leverage;
        }
        return o.leverage > 0 ? o.leverage : leverage(setting(a, o.symbol), "Multi");
    }

    // ---- positions -----------------------------------------------------------------------------

    private Object leverage(StubServer.Call call) throws Exception {
        Account a = account(state, call.requireUser());
        Market.Pair pair = perp(call.requireParam("symbol"));
        Setting s = setting(a, pair.symbol);
        Map<Position, Double> changes = new LinkedHashMap<>();
        Map<String, Double> sides = new LinkedHashMap<>();
        switch (s.posMode) {
            case "OneWay":
                sides.put("Merged", leverageParam(call, "leverage"));
                break;
            case "Hedged":
                sides.put("Long", leverageParam(call, "longLeverage"));
                sides.put("Short", leverageParam(call, "shortLeverage"));
                break;
            default:
                double lev = leverageParam(call, "multiLeverage");
                String id = call.param("positionID", "");
                if (id.isEmpty()) {
                    sides.put("Multi", lev);
                } else {
                    Position pos = find(a, id);
                    if (pos == null) {
                        throw error(NO_POSITION);
                    }
                    changes.put(pos, lev);
                }
        }
        String marginMode = "Multi".equals(s.posMode) ? "Isolated" : call.param("marginMode", s.marginMode);
        if (!marginMode.equals("Cross") && !marginMode.equals("Isolated")) {
            throw bad("marginMode must be Cross or Isolated");
        }
        for (Map.Entry<String, Double> side : sides.entrySet()) {
            if (!side.getKey().equals("Multi")) {
                changes.put(slot(a, pair.symbol, side.getKey()), side.getValue());
            }
        }
        // A lower leverage or a switch to isolated takes more margin from the available balance.
        double more = 0;
        for (Map.Entry<Position, Double> change : changes.entrySet()) {
            Position pos = change.getKey();
            if (pos.size > 0) {
                more += posBalance(pair, pos, change.getValue(), marginMode) - posBalance(pair, pos, pos.leverage, pos.marginMode);
            }
        }
        if (more > available(a, pair.settle) + 1e-9) {
            throw error(INSUFFICIENT_BALANCE);
        }
        s.leverage.putAll(sides);
        s.marginMode = "Multi".equals(s.posMode) ? s.marginMode : marginMode;
        for (Map.Entry<Position, Double> change : changes.entrySet()) {
            change.getKey().leverage = change.getValue();
            change.getKey().marginMode = marginMode;
        }
        a.changedSymbols.add(pair.symbol);
        a.dirty = true;
        flush(a);
        return true;
    }

    private Object switchMode(StubServer.Call call) throws Exception {
        Account a = account(state, call.requireUser());
        Market.Pair pair = perp(call.requireParam("symbol"));
        String mode = oneOf(call, "targetPosMode", POS_MODES);
        Setting s = setting(a, pair.symbol);
        if (mode.equals(s.posMode)) {
            return true;
        }
        for (Order o : a.open.values()) {
            if (o.symbol.equals(pair.symbol)) {
                throw error(MODE_LOCKED);
            }
        }
        for (Position pos : positions(a, pair.symbol)) {
            if (pos.size > 0) {
                throw error(MODE_LOCKED);
            }
        }
        s.posMode = mode;
        for (Position pos : a.slots.values()) {
            if (pos.symbol.equals(pair.symbol)) {
                pos.posMode = mode;
            }
        }
        a.positionSnapshot = true;
        a.dirty = true;
        flush(a);
        return true;
    }

    private Object margin(StubServer.Call call) throws Exception {
        Account a = account(state, call.requireUser());
        Market.Pair pair = perp(call.requireParam("symbol"));
        Position pos = position(a, call, pair);
        double change = number(call, "changeAmount");
        if (pos == null || pos.size <= 0) {
            throw error(NO_POSITION);
        }
        if (!"Isolated".equals(pos.marginMode)) {
            throw bad("Margin can be changed on isolated positions only");
        }
        if (change > available(a, pair.settle) + 1e-9) {
            throw error(INSUFFICIENT_BALANCE);
        }
        if (pos.extraMargin + change < -1e-9) {
            throw error(MARGIN_TOO_LOW);
        }
        pos.extraMargin += change;
        pos.updatedNs = nanos();
        a.changedSymbols.add(pos.symbol);
        a.dirty = true;
        flush(a);
        return true;
    }

    private Object rename(StubServer.Call call) throws Exception {
        Account a = account(state, call.requireUser());
        Market.Pair pair = perp(call.requireParam("symbol"));
        Position pos = position(a, call, pair);
        if (pos == null) {
            throw error(NO_POSITION);
        }
        pos.name = call.requireParam("displayName");
        a.changedSymbols.add(pos.symbol);
        a.dirty = true;
        flush(a);
        return true;
    }

    /** The position a request names by positionID, else by its symbol and posSide. */
    private Position position(Account a, StubServer.Call call, Market.Pair pair) {
        String id = call.param("positionID", "");
        if (!id.isEmpty()) {
            Position pos = find(a, id);
            return pos != null && pos.symbol.equals(pair.symbol) ? pos : null;
        }
        String side = call.param("posSide", "");
        return a.slots.get(pair.symbol + side);
    }

    // ---- histories -----------------------------------------------------------------------------

    private Object orderHistory(StubServer.Call call) throws Exception {
        Account a = account(state, call.requireUser());
        Set<String> symbols = list(call.param("symbols"));
        Set<String> types = list(call.param("orderTypes"));
        Set<String> statuses = list(call.param("orderStatus"));
        boolean filledOnly = Boolean.parseBoolean(call.param("filledFlag", "false"));
        List<JSONObject> rows = new ArrayList<>();
        for (int i = a.orders.size() - 1; i >= 0; i--) {
            Order o = a.orders.get(i);
            if (a.open.containsKey(o.orderID) || !matches(symbols, o.symbol) || !matches(types, o.ordType)
                    || !matches(statuses, o.ordStatus) || filledOnly && o.cumQty <= 0
                    || !inRange(call, o.createNs / 1_000_000)) {
                continue;
            }
            rows.add(orderJson(a, o));
        }
        return page(call, rows);
    }

    private Object tradeHistory(StubServer.Call call, String orderId) throws Exception {
        Account a = account(state, call.requireUser());
        Set<String> symbols = list(call.param("symbols"));
        Set<String> types = list(call.param("tradeTypes"));
        List<JSONObject> rows = new ArrayList<>();
        for (int i = a.trades.size() - 1; i >= 0; i--) {
            JSONObject t = a.trades.get(i);
            if (orderId != null ? orderId.equals(t.optString("orderID"))
                    : matches(symbols, t.optString("symbol")) && matches(types, t.optString("tradeType"))
                    && inRange(call, t.optLong("transactTime"))) {
                rows.add(t);
            }
        }
        return page(call, rows);
    }

    private Object closedPnlHistory(StubServer.Call call, String positionId) throws Exception {
        Account a = account(state, call.requireUser());
        Set<String> symbols = list(call.param("symbols"));
        List<JSONObject> rows = new ArrayList<>();
        for (int i = a.closedPnl.size() - 1; i >= 0; i--) {
            JSONObject r = a.closedPnl.get(i);
            if (positionId != null ? positionId.equals(r.optString("positionID"))
                    : matches(symbols, r.optString("symbol")) && inRange(call, r.optLong("closedTime"))) {
                rows.add(r);
            }
        }
        return page(call, rows);
    }

    /** {total, rows} of the asked page (pageNumber from 1, pageSize); without paging, all rows. */
    private static JSONObject page(StubServer.Call call, List<JSONObject> all) throws StubServer.ApiException {
        int size = (int) number(call, "pageSize");
        int number = Math.max(1, (int) number(call, "pageNumber"));
        List<JSONObject> part = size <= 0 ? all
                : all.subList(Math.min(all.size(), (number - 1) * size), Math.min(all.size(), number * size));
        return obj("total", all.size(), "rows", new JSONArray(part));
    }

    /** A comma-separated filter; empty (or "null") means everything. */
    private static Set<String> list(String value) {
        Set<String> set = new LinkedHashSet<>();
        if (value != null && !value.equals("null")) {
            for (String part : value.split(",")) {
                if (!part.trim().isEmpty()) {
                    set.add(part.trim());
                }
            }
        }
        return set;
    }

    private static boolean matches(Set<String> filter, String value) {
        return filter.isEmpty() || filter.contains(value);
    }

    /** Within start..end (epoch ms); 0 or absent leaves that side open. */
    private static boolean inRange(StubServer.Call call, long ms) throws StubServer.ApiException {
        long start = (long) number(call, "start");
        long end = (long) number(call, "end");
        return (start <= 0 || ms >= start) && (end <= 0 || ms <= end);
    }

    // ---- the market's side: triggers and resting orders ---------------------------------------

    /** Each second: trailing stops follow the price, stops trigger, resting limit orders fill. */
    private void tick() {
        for (Account a : state.part(Book.class, Book::new).accounts.values()) {
            for (Order o : new ArrayList<>(a.open.values())) {
                if (a.open.containsKey(o.orderID)) {
                    step(a, o);
                }
            }
            flush(a);
        }
    }

    private void step(Account a, Order o) {
        Market.Pair pair = market.pair(o.symbol);
        if ("Untriggered".equals(o.ordStatus)) {
            double ref = ref(pair, o.trigger);
            if (o.pegPriceType.startsWith("Trailing")) {
                double stop = o.buy() ? Math.min(o.stopPrice, ref + Math.abs(o.pegOffset))
                        : Math.max(o.stopPrice, ref - Math.abs(o.pegOffset));
                stop = Market.round(stop, pair.pricePrecision);
                if (stop != o.stopPrice) {
                    o.stopPrice = stop;
                    changed(a, o);
                }
            }
            boolean hit = "Rising".equals(o.stopDirection) ? ref >= o.stopPrice : ref <= o.stopPrice;
            if (hit) {
                o.ordStatus = "New";
                o.execStatus = "Triggered";
                o.actionNs = nanos();
                changed(a, o);
                match(a, o);
            }
        } else if (!o.marketType() && (o.buy() ? pair.last <= o.price : pair.last >= o.price)) {
            execute(a, o, o.price, true);
        }
    }

    // ---- pushes --------------------------------------------------------------------------------

    private State.User socketUser(StubServer.Conn conn) throws StubServer.ApiException {
        if (conn.user == null) {
            throw new StubServer.ApiException(StubServer.WS_REFUSED, "Authenticate first (user.auth)");
        }
        return conn.user;
    }

    /** The first pushes of a perpAccount subscription: orders, positions, accounts, position info. */
    private void pushSnapshot(StubServer.Conn conn, Account a, JSONObject flags) {
        if (flags.optBoolean("order")) {
            JSONArray open = new JSONArray();
            for (Order o : a.open.values()) {
                open.put(row(orderJson(a, o), ORDER_KEYS));
            }
            conn.push("perpOrder", obj("type", "snapshot", "timestamp", System.currentTimeMillis(),
                    "orderKeys", keys(ORDER_KEYS), "fillKeys", keys(FILL_KEYS), "open", open, "closed", new JSONArray(),
                    "fills", new JSONArray()));
        }
        if (flags.optBoolean("position")) {
            conn.push("perpPosition", positionsData(a, "snapshot", allPositionRows(a)));
        }
        if (flags.optBoolean("account")) {
            conn.push("perpAccount", accountsData(a));
        }
        if (flags.optBoolean("positionInfo")) {
            conn.push("perpPosInfo", posInfoData(a));
        }
    }

    /** Sends what changed to the user's perpAccount subscriptions. */
    private void flush(Account a) {
        if (!a.dirty && a.changedOrders.isEmpty()) {
            return;
        }
        JSONObject orders = null;
        if (!a.changedOrders.isEmpty() || !a.fills.isEmpty()) {
            JSONArray open = new JSONArray();
            JSONArray closed = new JSONArray();
            for (Order o : a.changedOrders) {
                (a.open.containsKey(o.orderID) ? open : closed).put(row(orderJson(a, o), ORDER_KEYS));
            }
            orders = obj("type", "incremental", "timestamp", System.currentTimeMillis(), "orderKeys", keys(ORDER_KEYS),
                    "fillKeys", keys(FILL_KEYS), "open", open, "closed", closed, "fills", new JSONArray(a.fills));
        }
        JSONObject positions;
        if (a.positionSnapshot) {
            positions = positionsData(a, "snapshot", allPositionRows(a));
        } else {
            JSONArray rows = new JSONArray();
            for (Position pos : a.deleted) {
                JSONObject json = positionJson(a, pos);
                StubServer.put(json, "posStatus", "Deleted");
                rows.put(row(json, POSITION_KEYS));
            }
            for (String symbol : a.changedSymbols) {
                JSONArray symbolRows = positionRows(a, symbol);
                for (int i = 0; i < symbolRows.length(); i++) {
                    rows.put(symbolRows.opt(i));
                }
            }
            positions = rows.length() == 0 ? null : positionsData(a, "incremental", rows);
        }
        JSONObject accounts = accountsData(a);
        JSONObject posInfo = posInfoData(a);
        for (StubServer.Conn conn : server.connsOf(a.user)) {
            List<JSONObject> subscriptions = conn.subscriptions("perpAccount");
            if (subscriptions.isEmpty()) {
                continue;
            }
            JSONObject flags = subscriptions.get(subscriptions.size() - 1);
            // Orders before positions: the app attaches a position's stops from its open orders.
            if (orders != null && flags.optBoolean("order")) {
                conn.push("perpOrder", orders);
            }
            if (positions != null && flags.optBoolean("position")) {
                conn.push("perpPosition", positions);
            }
            if (flags.optBoolean("account")) {
                conn.push("perpAccount", accounts);
            }
            if (flags.optBoolean("positionInfo")) {
                conn.push("perpPosInfo", posInfo);
            }
        }
        a.changedOrders.clear();
        a.fills.clear();
        a.changedSymbols.clear();
        a.deleted.clear();
        a.positionSnapshot = false;
        a.dirty = false;
    }

    private static void changed(Account a, Order o) {
        a.changedOrders.add(o);
        a.changedSymbols.add(o.symbol);
        a.dirty = true;
    }

    private JSONObject accountsData(Account a) {
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, Double> balance : a.balances.entrySet()) {
            String currency = balance.getKey();
            double upnl = 0;
            for (Position pos : openPositions(a)) {
                Market.Pair pair = market.pair(pos.symbol);
                if (pair.settle.equals(currency)) {
                    upnl += pnl(pair, pos.isLong(), pos.size, pos.entry, mark(pair));
                }
            }
            rows.put(arr(a.user.id, currency, r8(balance.getValue()), r8(available(a, currency)), r8(used(a, currency)),
                    0, 0, 0, 0, r8(upnl), "Hedged"));
        }
        return obj("type", "snapshot", "timestamp", System.currentTimeMillis(), "keys", keys(ACCOUNT_KEYS), "accounts", rows);
    }

    private JSONObject positionsData(Account a, String type, JSONArray rows) {
        return obj("type", type, "timestamp", System.currentTimeMillis(), "keys", keys(POSITION_KEYS), "positions", rows);
    }

    /** ADL ranking of each open position: its return on margin, shown as 1-5 lights. */
    private JSONObject posInfoData(Account a) {
        JSONArray rows = new JSONArray();
        for (Position pos : openPositions(a)) {
            Market.Pair pair = market.pair(pos.symbol);
            double margin = posBalance(pair, pos, pos.leverage, pos.marginMode);
            double ranking = pnl(pair, pos.isLong(), pos.size, pos.entry, mark(pair)) / margin;
            int light = (int) Math.max(1, Math.min(5, 1 + Math.floor(Math.max(0, ranking) * 4)));
            rows.put(arr(a.user.id, pos.symbol, pos.posSide, pos.posMode, pos.side, pos.size, light,
                    Market.round(ranking, 4), pos.updatedNs));
        }
        return obj("type", "snapshot", "timestamp", System.currentTimeMillis(), "keys", keys(POSINFO_KEYS), "posInfo", rows);
    }

    private JSONArray allPositionRows(Account a) {
        JSONArray rows = new JSONArray();
        for (Market.Pair pair : market.pairs.values()) {
            if (!pair.spot) {
                JSONArray symbolRows = positionRows(a, pair.symbol);
                for (int i = 0; i < symbolRows.length(); i++) {
                    rows.put(symbolRows.opt(i));
                }
            }
        }
        return rows;
    }

    /**
     * A symbol's rows: its one-way or hedged slots, empty ones included (they carry the mode and
     * leverage), or in multi mode a row of the symbol's settings and its open positions.
     */
    private JSONArray positionRows(Account a, String symbol) {
        JSONArray rows = new JSONArray();
        Market.Pair pair = market.pair(symbol);
        if (pair == null || pair.spot) {
            return rows;
        }
        Setting s = setting(a, pair.symbol);
        if ("Multi".equals(s.posMode)) {
            Position settings = new Position("", pair.symbol, "Long", "Multi", "Buy");
            settings.leverage = leverage(s, "Multi");
            settings.marginMode = "Isolated";
            rows.put(row(positionJson(a, settings), POSITION_KEYS));
        }
        for (Position pos : positions(a, pair.symbol)) {
            rows.put(row(positionJson(a, pos), POSITION_KEYS));
        }
        return rows;
    }

    private JSONObject positionJson(Account a, Position pos) {
        Market.Pair pair = market.pair(pos.symbol);
        boolean open = pos.size > 0;
        double mark = mark(pair);
        double value = open ? value(pair, pos.size, pos.entry) : 0;
        double cost = open ? value / pos.leverage : 0;
        double balance = open ? posBalance(pair, pos, pos.leverage, pos.marginMode) : 0;
        double[] tier = tier(pair, value);
        double orderCost = 0;
        for (Order o : a.open.values()) {
            if (o.symbol.equals(pos.symbol) && !o.conditional() && o.posSide.equals(pos.posSide)
                    && (o.positionID.isEmpty() || o.positionID.equals(pos.positionID))) {
                orderCost += orderCost(a, o);
            }
        }
        return obj("userID", a.user.id, "positionID", pos.positionID, "positionName", pos.name, "symbol", pos.symbol,
                "currency", pair.settle, "posSide", pos.posSide, "posMode", pos.posMode, "side", pos.side,
                "size", pos.size, "avgEntryPrice", r8(pos.entry), "markPrice", mark, "leverage", pos.leverage,
                "marginMode", pos.marginMode, "initMarginRate", Market.round(1 / pos.leverage, 6),
                "maintMarginRate", tier[1], "posCost", r8(cost), "posMargin", r8(balance), "posBalance", r8(balance),
                // what may be removed: the margin added to an isolated position (it keeps its initial margin)
                "adjustedPosBalance", open && "Isolated".equals(pos.marginMode) ? r8(Math.max(0, pos.extraMargin)) : 0,
                "orderCost", r8(orderCost), "liquidationPrice", open ? liquidation(a, pair, pos, false) : 0,
                "bankruptPrice", open ? liquidation(a, pair, pos, true) : 0, "realizedPnL", r8(pos.realized),
                "unrealizedPnL", open ? r8(pnl(pair, pos.isLong(), pos.size, pos.entry, mark)) : 0,
                "riskLimit", (long) tier[0], "term", pos.term, "posStatus", "Normal", "createdTimeNs", pos.createdNs,
                "updatedTimeNs", pos.updatedNs, "transactTimeNs", pos.updatedNs,
                // cost of a unit of value opened at the position's leverage: margin plus open and close fees
                "buyValueCostRate", 2 * takerFee + 1 / pos.leverage - takerFee / pos.leverage,
                "sellValueCostRate", 2 * takerFee + 1 / pos.leverage + takerFee / pos.leverage);
    }

    private JSONObject orderJson(Account a, Order o) {
        Market.Pair pair = market.pair(o.symbol);
        Position pos = o.positionID.isEmpty() ? null : find(a, o.positionID);
        return obj("userID", a.user.id, "orderID", o.orderID, "clOrdID", o.clOrdID, "symbol", o.symbol,
                "currency", pair.settle, "side", o.side, "posSide", o.posSide, "positionID", o.positionID,
                "positionName", pos == null ? "" : pos.name, "ordType", o.ordType, "origOrdType", o.ordType,
                "price", o.price, "stopPrice", o.stopPrice, "orderQty", o.orderQty, "displayQty", o.orderQty,
                "leavesQty", o.leavesQty, "leavesValue", r8(value(pair, o.leavesQty, o.price > 0 ? o.price : pair.last)),
                "cumQty", o.cumQty, "cumValue", r8(o.cumValue), "ordStatus", o.ordStatus, "execStatus", o.execStatus,
                "action", o.action, "actionBy", o.actionBy, "trigger", o.trigger, "stopDirection", o.stopDirection,
                "tpTrigger", o.tpTrigger, "slTrigger", o.slTrigger, "takeProfitPrice", o.takeProfit,
                "stopLossPrice", o.stopLoss, "pegPriceType", o.pegPriceType, "pegOffsetPrice", o.pegOffset,
                "pegOffsetRate", 0, "timeInForce", o.timeInForce, "execInst", o.execInst, "reduceOnly", o.reduceOnly,
                "errorCode", 0, "cxlRejReason", o.cxlRejReason, "closedSize", o.closedSize, "cumClosedSize", o.closedSize,
                "closedPnl", r8(o.closedPnl), "cumFee", r8(o.cumFee), "feeRate", o.feeRate,
                "curLeverage", pos != null ? pos.leverage : o.leverage, "actionTimeNs", o.actionNs,
                "transactTimeNs", o.transactNs, "actionTime", o.actionNs / 1_000_000, "createTime", o.createNs / 1_000_000);
    }

    // ---- figures -------------------------------------------------------------------------------

    /** Margin the user's positions and opening orders hold in the currency. */
    private double used(Account a, String currency) {
        double used = 0;
        for (Position pos : openPositions(a)) {
            Market.Pair pair = market.pair(pos.symbol);
            if (pair.settle.equals(currency)) {
                used += posBalance(pair, pos, pos.leverage, pos.marginMode);
            }
        }
        for (Order o : a.open.values()) {
            if (market.pair(o.symbol).settle.equals(currency)) {
                used += orderCost(a, o);
            }
        }
        return used;
    }

    /** Balance less the margin in use and less the unrealised loss of cross positions. */
    private double available(Account a, String currency) {
        double crossPnl = 0;
        for (Position pos : openPositions(a)) {
            Market.Pair pair = market.pair(pos.symbol);
            if (pair.settle.equals(currency) && "Cross".equals(pos.marginMode)) {
                crossPnl += pnl(pair, pos.isLong(), pos.size, pos.entry, mark(pair));
            }
        }
        return Math.max(0, a.balances.getOrDefault(currency, 0.0) - used(a, currency) + Math.min(0, crossPnl));
    }

    /** Margin and fee an open, untriggered-free order holds for what it would open. */
    private double orderCost(Account a, Order o) {
        if (o.conditional() && "Untriggered".equals(o.ordStatus) || o.marketType()) {
            return 0;
        }
        Market.Pair pair = market.pair(o.symbol);
        Position pos = o.positionID.isEmpty() ? ("Multi".equals(o.posMode) ? null : a.slots.get(o.symbol + o.posSide))
                : find(a, o.positionID);
        double qty = openingQty(a, o, pos, o.leavesQty);
        return qty <= 0 ? 0 : value(pair, qty, o.price) / leverageFor(a, o, pos) + value(pair, qty, o.price) * takerFee;
    }

    /** Initial margin, plus the margin added to an isolated position. */
    private static double posBalance(Market.Pair pair, Position pos, double leverage, String marginMode) {
        double initial = value(pair, pos.size, pos.entry) / leverage;
        return "Isolated".equals(marginMode) ? initial + pos.extraMargin : initial;
    }

    /**
     * The mark price at which the position's margin (for a cross position also the available
     * balance) falls to the maintenance margin; with bankrupt, to nothing.
     */
    private double liquidation(Account a, Market.Pair pair, Position pos, boolean bankrupt) {
        if (pos.size <= 0) {
            return 0;
        }
        double margin = posBalance(pair, pos, pos.leverage, pos.marginMode);
        if ("Cross".equals(pos.marginMode)) {
            margin += available(a, pair.settle);
        }
        double mmr = bankrupt ? 0 : tier(pair, value(pair, pos.size, pos.entry))[1];
        double size = pos.size;
        double price;
        if (!pair.inverse()) {
            price = pos.isLong() ? (pos.entry * size - margin) / (size * (1 - mmr))
                    : (pos.entry * size + margin) / (size * (1 + mmr));
        } else if (pos.isLong()) {
            price = size * (1 + mmr) / (margin + size / pos.entry);
        } else {
            double rest = size / pos.entry - margin;
            price = rest <= 0 ? pair.maxPrice : size * (1 - mmr) / rest;
        }
        return Market.round(Math.max(0, Math.min(pair.maxPrice, price)), pair.pricePrecision);
    }

    /** The risk tier {limit, maintenance rate, amount} of a position value (in USD terms). */
    private double[] tier(Market.Pair pair, double value) {
        double usd = pair.inverse() ? value * mark(pair) : value;
        for (double[] tier : tiers) {
            if (usd <= tier[0]) {
                return tier;
            }
        }
        return tiers.get(tiers.size() - 1);
    }

    /** Position value: quote currency (linear) or base coin (inverse, size in contracts). */
    static double value(Market.Pair pair, double qty, double price) {
        return pair.inverse() ? (price == 0 ? 0 : qty / price) : qty * price;
    }

    /** PnL in the settle currency of closing qty bought (long) or sold at entry, at exit. */
    static double pnl(Market.Pair pair, boolean isLong, double qty, double entry, double exit) {
        double pnl = pair.inverse() ? qty * (1 / entry - 1 / exit) : qty * (exit - entry);
        return isLong ? pnl : -pnl;
    }

    private double ask(Market.Pair pair) {
        return Market.round(pair.last + market.spacing(pair), pair.pricePrecision);
    }

    private double bid(Market.Pair pair) {
        return Math.max(pair.priceTick, Market.round(pair.last - market.spacing(pair), pair.pricePrecision));
    }

    private static double mark(Market.Pair pair) {
        return pair.mark > 0 ? pair.mark : pair.last;
    }

    /** The price a trigger watches. */
    private static double ref(Market.Pair pair, String trigger) {
        switch (trigger) {
            case "ByMarkPrice":
                return mark(pair);
            case "ByIndexPrice":
                return Market.round(pair.index, pair.pricePrecision);
            default:
                return pair.last;
        }
    }

    // ---- state helpers -------------------------------------------------------------------------

    private Setting setting(Account a, String symbol) {
        return a.settings.computeIfAbsent(symbol, k -> new Setting());
    }

    private double leverage(Setting s, String posSide) {
        return s.leverage.getOrDefault(posSide, defaultLeverage);
    }

    /** The symbol's one-way or hedged position on a side, made (empty) on first use. */
    private Position slot(Account a, String symbol, String posSide) {
        Position pos = a.slots.get(symbol + posSide);
        if (pos == null) {
            Setting s = setting(a, symbol);
            Market.Pair pair = market.pair(symbol);
            String side = posSide.equals("Long") ? "Buy" : posSide.equals("Short") ? "Sell" : "";
            int index = Arrays.asList("Merged", "Long", "Short").indexOf(posSide);
            pos = new Position(a.user.id + "" + pair.code + index, symbol, posSide, s.posMode, side);
            pos.leverage = leverage(s, posSide);
            pos.marginMode = s.marginMode;
            a.slots.put(symbol + posSide, pos);
        }
        return pos;
    }

    /** The symbol's positions for its mode: the slots, or the open multi positions. */
    private List<Position> positions(Account a, String symbol) {
        Setting s = setting(a, symbol);
        switch (s.posMode) {
            case "OneWay":
                return Collections.singletonList(slot(a, symbol, "Merged"));
            case "Hedged":
                return Arrays.asList(slot(a, symbol, "Long"), slot(a, symbol, "Short"));
            default:
                List<Position> list = new ArrayList<>();
                for (Position pos : a.multi) {
                    if (pos.symbol.equals(symbol)) {
                        list.add(pos);
                    }
                }
                return list;
        }
    }

    private static List<Position> openPositions(Account a) {
        List<Position> list = new ArrayList<>();
        for (Position pos : a.slots.values()) {
            if (pos.size > 0) {
                list.add(pos);
            }
        }
        list.addAll(a.multi);
        return list;
    }

    private static Position find(Account a, String positionID) {
        for (Position pos : a.slots.values()) {
            if (pos.positionID.equals(positionID)) {
                return pos;
            }
        }
        for (Position pos : a.multi) {
            if (pos.positionID.equals(positionID)) {
                return pos;
            }
        }
        return null;
    }

    private static Order findOpen(Account a, String orderID) throws StubServer.ApiException {
        Order o = orderID == null ? null : a.open.get(orderID);
        if (o == null) {
            throw error(ORDER_NOT_FOUND);
        }
        return o;
    }

    private Market.Pair perp(String symbol) throws StubServer.ApiException {
        Market.Pair pair = market.pair(symbol);
        if (pair == null || pair.spot) {
            throw bad("Unknown perpetual symbol: " + symbol);
        }
        return pair;
    }

    // ---- parameters ----------------------------------------------------------------------------

    /** A number parameter; absent or empty is 0. */
    private static double number(StubServer.Call call, String name) throws StubServer.ApiException {
        String value = call.param(name);
        if (value == null || value.isEmpty()) {
            return 0;
        }
        try {
            return Double.parseDouble(value.replace(",", ""));
        } catch (NumberFormatException e) {
            throw bad(name + " is not a number: " + value);
        }
    }

    private double leverageParam(StubServer.Call call, String name) throws StubServer.ApiException {
        double leverage = number(call, name);
        if (leverage < 1 || leverage > maxLeverage) {
            throw bad(name + " must be between 1 and " + StartRoutes.num(maxLeverage));
        }
        return leverage;
    }

    private static String oneOf(StubServer.Call call, String name, List<String> values) throws StubServer.ApiException {
        String value = call.requireParam(name);
        if (!values.contains(value)) {
            throw bad(name + " must be one of " + values);
        }
        return value;
    }

    /** A trigger price type; unspecified watches the last price. */
    private static String trigger(String value) throws StubServer.ApiException {
        if (value == null || value.isEmpty() || value.equals("UNSPECIFIED")) {
            return "ByLastPrice";
        }
        if (!TRIGGERS.contains(value)) {
            throw bad("trigger must be one of " + TRIGGERS);
        }
        return value;
    }

    private static StubServer.ApiException bad(String message) {
        return new StubServer.ApiException(StubServer.BAD_PARAM, message);
    }

    private static StubServer.ApiException error(int code) {
        return new StubServer.ApiException(code, StubServer.ERROR_TEXTS.get(code));
    }

    private static double percent(String text) {
        return Double.parseDouble(text.replace("%", "").trim()) / 100;
    }

    private static double r8(double value) {
        return Market.round(value, 8);
    }

    /** A unique, increasing time in epoch nanoseconds. */
    private static synchronized long nanos() {
        lastNs = Math.max(System.currentTimeMillis() * 1_000_000, lastNs + 1);
        return lastNs;
    }

    private static JSONArray row(JSONObject json, String[] keys) {
        JSONArray row = new JSONArray();
        for (String key : keys) {
            row.put(json.opt(key) == null ? JSONObject.NULL : json.opt(key));
        }
        return row;
    }

    private static JSONObject copy(JSONObject json) {
        JSONObject copy = new JSONObject();
        for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            StubServer.put(copy, key, json.opt(key));
        }
        return copy;
    }

    private static JSONArray keys(String[] keys) {
        return arr((Object[]) keys);
    }
}
