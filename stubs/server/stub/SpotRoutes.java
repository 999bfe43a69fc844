package stub;

import static stub.StubServer.arr;
import static stub.StubServer.obj;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Spot trading: placing (POST /spot/orders), modifying (PUT) and cancelling (DELETE) orders,
 * cancel-all, the order and fill history (/service-spot/spot-trading/order and /trade), and the
 * user's spotUser stream, whose pushes come as spotWallet and spotOrder updates.
 *
 * <p>Each user's spot wallet, orders and fills live in the {@link Book} part of the state. A limit
 * order that crosses the market's last price fills at once at that price (taker); otherwise it
 * rests, locking what it may spend, until the last price reaches it and it fills at its own price
 * (maker). A market order fills at the last price. A conditional order waits untriggered until the
 * last price reaches its trigger, then acts as its limit or market kind. Fills move the balances,
 * and every change is pushed to the user's spotUser subscriptions.
 */
public final class SpotRoutes implements StubServer.Routes {

    static final String SP = "/service-spot/spot-trading";
    /** The spot maker and taker fee that the product config announces. */
    static final double FEE_RATE = 0.001;
    /** The config's minQuoteOrderSize, buyPriceUpperLimitPct and sellPriceLowerLimitPct. */
    static final double MIN_QUOTE_VALUE = 10;
    static final double BUY_PRICE_LIMIT = 1.10;
    static final double SELL_PRICE_LIMIT = 0.90;

    /** Error codes, with the texts that the app's own table gives them. */
    static final int INSUFFICIENT_BALANCE = 2001;
    static final int INVALID_SYMBOL = 2027;
    static final int DUPLICATED_ID = 2033;
    static final int INVALID_SIDE = 2034;
    static final int INVALID_TYPE = 2035;
    static final int INVALID_TRIGGER = 2045;
    static final int INVALID_PRICE = 2053;
    static final int PRICE_ABOVE_LIMIT = 2054;
    static final int PRICE_BELOW_LIMIT = 2055;
    static final int INVALID_QTY = 2056;
    static final int ORDER_NOT_FOUND = 2062;

    static final List<String> ORDER_TYPES = Arrays.asList("Limit", "Market", "StopLimit", "StopMarket",
            "LimitIfTouched", "MarketIfTouched");

    /** Column names of the spotWallet rows (WOWalletModel's fields). */
    static final String[] WALLET_KEYS = {"userID", "currency", "balance", "lockedTradingBalance",
            "lockedWithdrawBalance", "lastUpdateTimeNs"};
    /** Column names of the spotOrder rows (WSSpotOrderModel's fields). */
    static final String[] ORDER_KEYS = {"userID", "symbol", "side", "action", "ordStatus", "ordType", "origOrdType",
            "execInst", "orderID", "clOrdID", "price", "avgPrice", "qtyType", "baseQty", "quoteQty", "leavesBaseQty",
            "leavesQuoteQty", "cumBaseQty", "cumQuoteQty", "cumFee", "feeCurrency", "trigger", "triggerTimeNs",
            "pegPriceType", "pegOffsetPrice", "stopDirection", "stopPrice", "cxlRejReason", "errorCode",
            "createdTimeNs", "transactTimeNs"};

    /** One currency of a spot wallet; available = balance - locked amounts. */
    public static final class Balance {
        public final String currency;
        public double balance;
        public double lockedTrading;
        public double lockedWithdraw;
        public long updatedNs;

        Balance(String currency) {
            this.currency = currency;
        }

        public double available() {
            return balance - lockedTrading - lockedWithdraw;
        }
    }

    public static final class Fill {
        public String execID;
        public String orderID;
        public String clOrdID;
        public String symbol;
        public String side;
        public String ordType;
        public String qtyType;
        public String role;
        public String feeCurrency;
        public double execPrice;
        public double execBaseQty;
        public double execQuoteQty;
        public double execFee;
        public long transactNs;
    }

    public static final class Order {
        public String orderID;
        public String clOrdID;
        public String symbol;
        public String side;
        public String ordType;
        public String qtyType;
        public String timeInForce;
        public String trigger;
        public String stopDirection = "";
        public String ordStatus;
        public String action = "New";
        public String feeCurrency;
        public String cxlRejReason = "";
        public long errorCode;
        public double price;
        public double stopPrice;
        public double baseQty;
        public double quoteQty;
        public double leavesBaseQty;
        public double leavesQuoteQty;
        public double cumBaseQty;
        public double cumQuoteQty;
        public double cumFee;
        public double avgPrice;
        public long createdNs;
        public long transactNs;
        public long triggerNs;
        /** What the order holds back from the wallet while open, in lockCurrency. */
        public String lockCurrency;
        public double locked;
        public final List<Fill> fills = new ArrayList<>();

        public boolean isBuy() {
            return "Buy".equals(side);
        }

        public boolean byBase() {
            return "ByBase".equals(qtyType);
        }

        public boolean isOpen() {
            return "New".equals(ordStatus) || "PartiallyFilled".equals(ordStatus) || "Untriggered".equals(ordStatus);
        }

        boolean limitType() {
            return ordType.equals("Limit") || ordType.equals("StopLimit") || ordType.equals("LimitIfTouched");
        }

        boolean conditional() {
            return !ordType.equals("Limit") && !ordType.equals("Market");
        }
    }

    /** One user's spot wallet, orders (oldest first) and fills (oldest first). */
    public static final class Account {
        public final State.User user;
        public final Map<String, Balance> balances = new LinkedHashMap<>();
        public final List<Order> orders = new ArrayList<>();
        public final List<Fill> fills = new ArrayList<>();

        Account(State.User user) {
            this.user = user;
        }

        public Balance balance(String currency) {
            return balances.computeIfAbsent(currency, Balance::new);
        }

        public Order order(String orderID) {
            for (Order order : orders) {
                if (order.orderID.equals(orderID)) {
                    return order;
                }
            }
            return null;
        }
    }

    /** The spot part of the state: every user's account, and the clock of its events. */
    public static final class Book {
        public final Map<Integer, Account> accounts = new HashMap<>();
        long lastNs;

        /** Epoch nanoseconds, strictly rising, so that orders and fills keep their order by time. */
        long nowNs() {
            lastNs = Math.max(lastNs + 1, System.currentTimeMillis() * 1_000_000L);
            return lastNs;
        }
    }

    /** The user's spot account. Call under the state's lock. */
    public static Account account(State state, State.User user) {
        return state.part(Book.class, Book::new).accounts.computeIfAbsent(user.id, id -> new Account(user));
    }

    /**
     * Adds amount (negative to take) to the user's spot balance of the currency and pushes the
     * new balance to the user's spotUser subscriptions: for deposits, transfers and tests.
     */
    public static void credit(StubServer server, State.User user, String currency, double amount) {
        synchronized (server.state) {
            Account account = account(server.state, user);
            Balance balance = account.balance(currency);
            balance.balance = round(balance.balance + amount, 8);
            balance.updatedNs = server.state.part(Book.class, Book::new).nowNs();
            Changes changes = new Changes(server, account);
            changes.currencies.add(currency);
            changes.flush();
        }
    }

    private StubServer server;
    private State state;
    private Market market;

    @Override
    public void register(StubServer server) {
        this.server = server;
        this.state = server.state;
        this.market = server.state.market;

        // SpotOrderApi.createSpotLimitOrder / createSpotMarketOrder / createSpotConditionOrder
        server.on("POST", "/spot/orders", this::place);
        // SpotOrderApi.modifyOrder: every field in the query string
        server.on("PUT", "/spot/orders", this::modify);
        // SpotOrderApi.cancelSpotOrder: symbol and orderID in the query string
        server.on("DELETE", "/spot/orders", this::cancel);
        // SpotOrderApi.cancelAllSpotOrders: all open orders, or those of the symbol given
        server.on("DELETE", "/spot/orders/cancel-all", this::cancelAll);
        // SpotOrderApi.getHistoryOrders / getHistoryTrades
        server.on("GET", SP + "/order", this::orderHistory);
        server.on("GET", SP + "/trade", this::tradeHistory);

        // SubscribeCenter.subscribeSpotUser {wallet, order} after user.auth: the wallet and the
        // open orders as snapshots, then each change as an incremental push.
        server.topic("spotUser", (conn, params) -> {
            if (conn.user == null) {
                throw new StubServer.ApiException(StubServer.WS_REFUSED, "Not authenticated");
            }
            Account account = account(state, conn.user);
            Book book = book();
            if (params.optBoolean("wallet", false)) {
                conn.push("spotWallet", walletData(account, account.balances.values(), "snapshot", book.nowNs()));
            }
            if (params.optBoolean("order", false)) {
                JSONArray open = new JSONArray();
                for (Order order : account.orders) {
                    if (order.isOpen()) {
                        open.put(orderRow(account, order));
                    }
                }
                JSONObject data = obj("type", "snapshot", "timestamp", book.nowNs(), "orderKeys", arr((Object[]) ORDER_KEYS),
                        "open", open, "closed", new JSONArray(), "fills", new JSONArray());
                conn.push("spotOrder", data);
            }
        });

        // Resting and untriggered orders follow the market; the market itself moves each second.
        server.every(1000, this::matchOpenOrders);
    }

    // ---- requests ------------------------------------------------------------------------------

    private Object place(StubServer.Call call) throws StubServer.ApiException {
        State.User user = call.requireUser();
        Account account = account(state, user);
        Market.Pair pair = spotPair(call.param("symbol"));
        String side = call.param("side", "");
        if (!side.equals("Buy") && !side.equals("Sell")) {
            throw error(INVALID_SIDE, "Invalid order side");
        }
        String ordType = call.param("ordType", "");
        if (!ORDER_TYPES.contains(ordType)) {
            throw error(INVALID_TYPE, "Invalid order type");
        }
        String qtyType = call.param("qtyType", "");
        if (!qtyType.equals("ByBase") && !qtyType.equals("ByQuote")) {
            throw error(INVALID_QTY, "Invalid order quantity");
        }
        String clOrdID = call.param("clOrdID", "");
        for (Order other : account.orders) {
            if (!clOrdID.isEmpty() && other.isOpen() && clOrdID.equals(other.clOrdID)) {
                throw error(DUPLICATED_ID, "Duplicated order ID");
            }
        }

        Book book = book();
        Order order = new Order();
        order.clOrdID = clOrdID;
        order.symbol = pair.symbol;
        order.side = side;
        order.ordType = ordType;
        order.qtyType = qtyType;
        order.timeInForce = ordType.equals("Market") ? "ImmediateOrCancel" : call.param("timeInForce", "GoodTillCancel");
        order.trigger = order.conditional() ? call.param("trigger", "ByLastPrice") : "UNSPECIFIED";
        order.feeCurrency = order.isBuy() ? pair.base : pair.quote;
        order.baseQty = order.byBase() ? round(number(call.param("baseQty")), pair.qtyPrecision) : 0;
        order.quoteQty = order.byBase() ? 0 : round(number(call.param("quoteQty")), 8);
        order.price = order.limitType() ? round(number(call.param("price")), pair.pricePrecision) : 0;
        order.stopPrice = order.conditional() ? round(number(call.param("stopPrice")), pair.pricePrecision) : 0;
        checkOrder(order, pair);
        order.leavesBaseQty = order.baseQty;
        order.leavesQuoteQty = order.quoteQty;
        order.ordStatus = order.conditional() ? "Untriggered" : "New";
        if (order.conditional()) {
            order.stopDirection = order.stopPrice > pair.last ? "Rising" : "Falling";
        }
        order.createdNs = order.transactNs = book.nowNs();

        lock(account, order, pair, entryPrice(order, pair));
        order.orderID = UUID.randomUUID().toString();
        account.orders.add(order);
        Changes changes = new Changes(server, account);
        changes.currencies.add(order.lockCurrency);
        if (order.ordType.equals("Market") || (order.ordType.equals("Limit") && crosses(order, pair.last))) {
            fill(account, order, pair, pair.last, "Taker", changes);
        } else {
            changes.order(order);
        }
        changes.flush();
        return orderJson(order);
    }

    private Object modify(StubServer.Call call) throws StubServer.ApiException {
        State.User user = call.requireUser();
        Account account = account(state, user);
        Order order = openOrder(account, call.requireParam("orderID"));
        Market.Pair pair = spotPair(order.symbol);
        double oldPrice = order.price, oldStop = order.stopPrice, oldBase = order.baseQty, oldQuote = order.quoteQty;
        double oldLocked = order.locked;

        String price = call.param("price");
        if (price != null && order.limitType()) {
            order.price = round(number(price), pair.pricePrecision);
        }
        String stopPrice = call.param("stopPrice");
        if (stopPrice != null && "Untriggered".equals(order.ordStatus)) {
            order.stopPrice = round(number(stopPrice), pair.pricePrecision);
        }
        String size = call.param(order.byBase() ? "baseQty" : "quoteQty");
        if (size != null) {
            if (order.byBase()) {
                order.baseQty = round(number(size), pair.qtyPrecision);
            } else {
                order.quoteQty = round(number(size), 8);
            }
        }
        Balance locked = account.balance(order.lockCurrency);
        try {
            checkOrder(order, pair);
            locked.lockedTrading = round(locked.lockedTrading - order.locked, 8);
            order.locked = 0;
            lock(account, order, pair, entryPrice(order, pair));
        } catch (StubServer.ApiException e) {
            order.price = oldPrice;
            order.stopPrice = oldStop;
            order.baseQty = oldBase;
            order.quoteQty = oldQuote;
            if (order.locked == 0 && oldLocked > 0) {
                locked.lockedTrading = round(locked.lockedTrading + oldLocked, 8);
                order.locked = oldLocked;
            }
            throw e;
        }
        order.leavesBaseQty = order.baseQty;
        order.leavesQuoteQty = order.quoteQty;
        order.clOrdID = call.param("clOrdID", order.clOrdID);
        order.action = "Replace";
        order.transactNs = book().nowNs();
        Changes changes = new Changes(server, account);
        changes.currencies.add(order.lockCurrency);
        if ("New".equals(order.ordStatus) && crosses(order, pair.last)) {
            fill(account, order, pair, pair.last, "Taker", changes);
        } else {
            changes.order(order);
        }
        changes.flush();
        return orderJson(order);
    }

    private Object cancel(StubServer.Call call) throws StubServer.ApiException {
        State.User user = call.requireUser();
        Account account = account(state, user);
        Order order = openOrder(account, call.requireParam("orderID"));
        String symbol = call.param("symbol");
        if (symbol != null && !symbol.isEmpty() && !symbol.equalsIgnoreCase(order.symbol)) {
            throw error(ORDER_NOT_FOUND, "Order not found");
        }
        Changes changes = new Changes(server, account);
        cancel(account, order, changes);
        changes.flush();
        return obj("orderID", order.orderID, "clOrdID", order.clOrdID, "symbol", order.symbol, "side", order.side,
                "ordStatus", order.ordStatus, "ordType", order.ordType, "timeInForce", order.timeInForce,
                "qtyType", order.qtyType, "stopDirection", order.stopDirection, "trigger", order.trigger,
                "action", order.action);
    }

    private Object cancelAll(StubServer.Call call) throws StubServer.ApiException {
        State.User user = call.requireUser();
        Account account = account(state, user);
        String symbol = call.param("symbol", "");
        Changes changes = new Changes(server, account);
        JSONArray cancelled = new JSONArray();
        for (Order order : account.orders) {
            if (order.isOpen() && (symbol.isEmpty() || symbol.equalsIgnoreCase(order.symbol))) {
                cancel(account, order, changes);
                cancelled.put(order.orderID);
            }
        }
        changes.flush();
        return cancelled;
    }

    /** The user's orders that match the filters, newest first, one page: {total, rows}. */
    private Object orderHistory(StubServer.Call call) throws StubServer.ApiException {
        Account account = account(state, call.requireUser());
        Filter filter = new Filter(call);
        List<JSONObject> rows = new ArrayList<>();
        for (int i = account.orders.size() - 1; i >= 0; i--) {
            Order order = account.orders.get(i);
            if (filter.matches(order.symbol, order.side, order.ordType, order.createdNs)
                    && (filter.statuses.isEmpty() || filter.statuses.contains(order.ordStatus))) {
                rows.add(historyRow(order));
            }
        }
        return filter.page(rows);
    }

    /** The user's fills that match the filters, newest first, one page: {total, rows}. */
    private Object tradeHistory(StubServer.Call call) throws StubServer.ApiException {
        Account account = account(state, call.requireUser());
        Filter filter = new Filter(call);
        List<JSONObject> rows = new ArrayList<>();
        for (int i = account.fills.size() - 1; i >= 0; i--) {
            Fill fill = account.fills.get(i);
            if (filter.matches(fill.symbol, fill.side, fill.ordType, fill.transactNs)) {
                rows.add(obj("symbol", fill.symbol, "side", fill.side, "ordType", fill.ordType, "orderID", fill.orderID,
                        "execID", fill.execID, "execPrice", fill.execPrice, "execBaseQty", fill.execBaseQty,
                        "execQuoteQty", fill.execQuoteQty, "execFee", fill.execFee, "feeCurrency", fill.feeCurrency,
                        "role", fill.role, "transactTimeNs", fill.transactNs));
            }
        }
        return filter.page(rows);
    }

    /** The history queries' filters: symbol, side, ordTypes, ordStatus (lists), start/end (ms), page. */
    private static final class Filter {
        final String symbol;
        final String side;
        final Set<String> types;
        final Set<String> statuses;
        final long startMs;
        final long endMs;
        final int pageNum;
        final int pageSize;

        Filter(StubServer.Call call) {
            symbol = call.param("symbol", "");
            side = call.param("side", "");
            types = list(call.param("ordTypes", ""));
            statuses = list(call.param("ordStatus", ""));
            startMs = (long) number(call.param("start", "0"));
            endMs = (long) number(call.param("end", "0"));
            pageNum = Math.max(1, (int) number(call.param("pageNum", "1")));
            pageSize = Math.max(1, (int) number(call.param("pageSize", "20")));
        }

        boolean matches(String symbol, String side, String ordType, long timeNs) {
            long ms = timeNs / 1_000_000L;
            return (this.symbol.isEmpty() || this.symbol.equalsIgnoreCase(symbol))
                    && (this.side.isEmpty() || this.side.equals(side))
                    && (types.isEmpty() || types.contains(ordType))
                    && (startMs <= 0 || ms >= startMs)
                    && (endMs <= 0 || ms <= endMs);
        }

        JSONObject page(List<JSONObject> rows) {
            JSONArray page = new JSONArray();
            for (int i = (pageNum - 1) * pageSize; i < rows.size() && i < pageNum * pageSize; i++) {
                page.put(rows.get(i));
            }
            return obj("total", rows.size(), "rows", page);
        }

        private static Set<String> list(String text) {
            Set<String> set = new LinkedHashSet<>();
            for (String item : text.split(",")) {
                if (!item.trim().isEmpty()) {
                    set.add(item.trim());
                }
            }
            return set;
        }
    }

    // ---- matching ------------------------------------------------------------------------------

    /** Triggers the untriggered orders and fills the resting ones that the last prices reached. */
    private void matchOpenOrders() {
        for (Account account : book().accounts.values()) {
            for (Order order : new ArrayList<>(account.orders)) {
                if (!order.isOpen()) {
                    continue;
                }
                Market.Pair pair = market.pair(order.symbol);
                double last = pair.last;
                if ("Untriggered".equals(order.ordStatus)) {
                    boolean reached = "Rising".equals(order.stopDirection) ? last >= order.stopPrice : last <= order.stopPrice;
                    if (!reached) {
                        continue;
                    }
                    order.ordStatus = "New";
                    order.triggerNs = order.transactNs = book().nowNs();
                    // The trigger is pushed on its own: a later row of the same order in one push
                    // would be read before it.
                    Changes triggered = new Changes(server, account);
                    triggered.order(order);
                    triggered.flush();
                    if (!order.limitType() || crosses(order, last)) {
                        Changes filled = new Changes(server, account);
                        fill(account, order, pair, last, "Taker", filled);
                        filled.flush();
                    }
                } else if (order.limitType() && crosses(order, last)) {
                    Changes filled = new Changes(server, account);
                    fill(account, order, pair, order.price, "Maker", filled);
                    filled.flush();
                }
            }
        }
    }

    /** A limit order crosses when a buy's price is at or above the last price, a sell's at or below. */
    private static boolean crosses(Order order, double last) {
        return order.isBuy() ? last <= order.price : last >= order.price;
    }

    /** The price that an order's value and lock are reckoned at: its limit, else trigger, else last. */
    private static double entryPrice(Order order, Market.Pair pair) {
        return order.limitType() ? order.price : order.conditional() ? order.stopPrice : pair.last;
    }

    /** Rejects an order whose price, trigger or size breaks the pair's rules. */
    private void checkOrder(Order order, Market.Pair pair) throws StubServer.ApiException {
        if (order.limitType() && !(order.price > 0)) {
            throw error(INVALID_PRICE, "Invalid order price");
        }
        if (order.conditional() && !(order.stopPrice > 0)) {
            throw error(INVALID_TRIGGER, "Invalid trigger price");
        }
        if (order.limitType() && order.isBuy() && order.price > pair.last * BUY_PRICE_LIMIT) {
            throw error(PRICE_ABOVE_LIMIT, "Invalid order price");
        }
        if (order.limitType() && !order.isBuy() && order.price < pair.last * SELL_PRICE_LIMIT) {
            throw error(PRICE_BELOW_LIMIT, "Invalid order price");
        }
        double size = order.byBase() ? order.baseQty : order.quoteQty;
        double value = order.byBase() ? order.baseQty * entryPrice(order, pair) : order.quoteQty;
        if (!(size > 0) || value < MIN_QUOTE_VALUE || (order.byBase() && order.baseQty > pair.maxQty)) {
            throw error(INVALID_QTY, "Invalid order quantity");
        }
    }

    /** Holds back what the order may spend at the price: quote for a buy, base for a sell. */
    private void lock(Account account, Order order, Market.Pair pair, double price) throws StubServer.ApiException {
        double amount;
        if (order.isBuy()) {
            order.lockCurrency = pair.quote;
            amount = order.byBase() ? round(order.baseQty * price, 8) : order.quoteQty;
        } else {
            order.lockCurrency = pair.base;
            amount = order.byBase() ? order.baseQty : round(order.quoteQty / price, pair.qtyPrecision);
        }
        Balance balance = account.balance(order.lockCurrency);
        if (amount > round(balance.available(), 8)) {
            throw error(INSUFFICIENT_BALANCE, "Insufficient balance");
        }
        balance.lockedTrading = round(balance.lockedTrading + amount, 8);
        order.locked = amount;
    }

    /**
     * Fills the rest of the order at the price: the lock is released, the spent currency taken,
     * the received one (less the fee, charged in it) added. A by-quote order trades the base
     * amount, to the pair's step, that its quote amount pays for. Without the funds the order is
     * cancelled with the insufficient-balance code.
     */
    private void fill(Account account, Order order, Market.Pair pair, double price, String role, Changes changes) {
        Balance base = account.balance(pair.base);
        Balance quote = account.balance(pair.quote);
        Balance locked = account.balance(order.lockCurrency);
        locked.lockedTrading = Math.max(0, round(locked.lockedTrading - order.locked, 8));
        order.locked = 0;
        double execBase = order.byBase() ? order.leavesBaseQty : floor(order.leavesQuoteQty / price, pair.qtyPrecision);
        double execQuote = round(execBase * price, 8);
        Balance spent = order.isBuy() ? quote : base;
        double spend = order.isBuy() ? execQuote : execBase;
        Book book = book();
        long now = book.nowNs();
        if (execBase <= 0 || spend > round(spent.available(), 8)) {
            order.ordStatus = "Canceled";
            order.action = "Cancel";
            order.errorCode = INSUFFICIENT_BALANCE;
            order.cxlRejReason = "Insufficient balance";
            order.transactNs = now;
            changes.order(order);
            changes.currencies.add(locked.currency);
            return;
        }
        double fee;
        if (order.isBuy()) {
            fee = round(execBase * FEE_RATE, 8);
            quote.balance = round(quote.balance - execQuote, 8);
            base.balance = round(base.balance + execBase - fee, 8);
        } else {
            fee = round(execQuote * FEE_RATE, 8);
            base.balance = round(base.balance - execBase, 8);
            quote.balance = round(quote.balance + execQuote - fee, 8);
        }
        base.updatedNs = quote.updatedNs = now;
        order.cumBaseQty = round(order.cumBaseQty + execBase, pair.qtyPrecision);
        order.cumQuoteQty = round(order.cumQuoteQty + execQuote, 8);
        order.cumFee = round(order.cumFee + fee, 8);
        order.avgPrice = round(order.cumQuoteQty / order.cumBaseQty, pair.pricePrecision);
        order.leavesBaseQty = 0;
        order.leavesQuoteQty = 0;
        order.ordStatus = "Filled";
        order.transactNs = now;

        Fill fill = new Fill();
        fill.execID = UUID.randomUUID().toString();
        fill.orderID = order.orderID;
        fill.clOrdID = order.clOrdID;
        fill.symbol = order.symbol;
        fill.side = order.side;
        fill.ordType = order.ordType;
        fill.qtyType = order.qtyType;
        fill.role = role;
        fill.feeCurrency = order.feeCurrency;
        fill.execPrice = price;
        fill.execBaseQty = execBase;
        fill.execQuoteQty = execQuote;
        fill.execFee = fee;
        fill.transactNs = now;
        order.fills.add(fill);
        account.fills.add(fill);

        changes.order(order);
        changes.fills.put(fillRow(account, order, fill));
        changes.currencies.add(pair.base);
        changes.currencies.add(pair.quote);
    }

    /** Cancels an open order: its lock goes back; an untriggered one ends deactivated. */
    private void cancel(Account account, Order order, Changes changes) {
        Balance locked = account.balance(order.lockCurrency);
        locked.lockedTrading = Math.max(0, round(locked.lockedTrading - order.locked, 8));
        order.locked = 0;
        order.ordStatus = "Untriggered".equals(order.ordStatus) ? "Deactivated" : "Canceled";
        order.action = "Cancel";
        order.transactNs = book().nowNs();
        changes.order(order);
        changes.currencies.add(locked.currency);
    }

    private Order openOrder(Account account, String orderID) throws StubServer.ApiException {
        Order order = account.order(orderID);
        if (order == null || !order.isOpen()) {
            throw error(ORDER_NOT_FOUND, "Order not found");
        }
        return order;
    }

    private Market.Pair spotPair(String symbol) throws StubServer.ApiException {
        Market.Pair pair = market.pair(symbol);
        if (pair == null || !pair.spot) {
            throw error(INVALID_SYMBOL, "Invalid symbol");
        }
        return pair;
    }

    private Book book() {
        return state.part(Book.class, Book::new);
    }

    // ---- pushes --------------------------------------------------------------------------------

    /** What one request or match changed for a user, pushed at once to the user's spotUser streams. */
    static final class Changes {
        final StubServer server;
        final Account account;
        final JSONArray open = new JSONArray();
        final JSONArray closed = new JSONArray();
        final JSONArray fills = new JSONArray();
        final Set<String> currencies = new LinkedHashSet<>();

        Changes(StubServer server, Account account) {
            this.server = server;
            this.account = account;
        }

        /** Records the order's row as it stands now. */
        void order(Order order) {
            (order.isOpen() ? open : closed).put(orderRow(account, order));
        }

        void flush() {
            long now = server.state.part(Book.class, Book::new).nowNs();
            List<Balance> balances = new ArrayList<>();
            for (String currency : currencies) {
                if (currency != null) {
                    balances.add(account.balance(currency));
                }
            }
            for (StubServer.Conn conn : server.connsOf(account.user)) {
                boolean wallet = false;
                boolean orders = false;
                for (JSONObject params : conn.subscriptions("spotUser")) {
                    wallet |= params.optBoolean("wallet", false);
                    orders |= params.optBoolean("order", false);
                }
                if (orders && (open.length() > 0 || closed.length() > 0)) {
                    conn.push("spotOrder", obj("type", "incremental", "timestamp", now,
                            "open", open, "closed", closed, "fills", fills));
                }
                if (wallet && !balances.isEmpty()) {
                    conn.push("spotWallet", walletData(account, balances, "incremental", now));
                }
            }
        }
    }

    static JSONObject walletData(Account account, Collection<Balance> balances, String type, long now) {
        JSONArray rows = new JSONArray();
        for (Balance b : balances) {
            rows.put(arr(String.valueOf(account.user.id), b.currency, b.balance, b.lockedTrading, b.lockedWithdraw, b.updatedNs));
        }
        return obj("type", type, "timestamp", now, "keys", arr((Object[]) WALLET_KEYS), "wallets", rows);
    }

    /** The order as a row of ORDER_KEYS. */
    static JSONArray orderRow(Account account, Order o) {
        return arr(String.valueOf(account.user.id), o.symbol, o.side, o.action, o.ordStatus, o.ordType, o.ordType,
                "", o.orderID, o.clOrdID, o.price, o.avgPrice, o.qtyType, o.baseQty, o.quoteQty, o.leavesBaseQty,
                o.leavesQuoteQty, o.cumBaseQty, o.cumQuoteQty, o.cumFee, o.feeCurrency, o.trigger, o.triggerNs,
                "", 0, o.stopDirection, o.stopPrice, o.cxlRejReason, o.errorCode, o.createdNs, o.transactNs);
    }

    /** A fill as WSSpotFillOrderModel reads it, by position. */
    static JSONArray fillRow(Account account, Order o, Fill f) {
        return arr(String.valueOf(account.user.id), f.symbol, f.side, f.role + "Fill", f.orderID, f.clOrdID, f.execID,
                o.price, o.avgPrice, o.qtyType, o.baseQty, o.quoteQty, "Trade", f.execBaseQty, f.execQuoteQty,
                f.execFee, f.feeCurrency, f.transactNs);
    }

    /** The order as the create and modify answers give it. */
    static JSONObject orderJson(Order o) {
        return obj("orderID", o.orderID, "clOrdID", o.clOrdID, "symbol", o.symbol, "side", o.side, "ordType", o.ordType,
                "ordStatus", o.ordStatus, "qtyType", o.qtyType, "price", o.price, "stopPrice", o.stopPrice,
                "baseQty", o.baseQty, "quoteQty", o.quoteQty, "cumBaseQty", o.cumBaseQty, "cumQuoteQty", o.cumQuoteQty,
                "avgPrice", o.avgPrice, "timeInForce", o.timeInForce, "createdTimeNs", o.createdNs);
    }

    /** An order-history row, with its fills as spotOrderDetailsVos (an empty array without fills). */
    static JSONObject historyRow(Order o) {
        JSONArray details = new JSONArray();
        for (Fill f : o.fills) {
            details.put(obj("transactTime", f.transactNs / 1_000_000L, "transactBaseQty", f.execBaseQty,
                    "transactQuoteQty", f.execQuoteQty, "transactPrice", f.execPrice, "tradingFee", f.execFee));
        }
        return obj("orderID", o.orderID, "clOrdID", o.clOrdID, "symbol", o.symbol, "side", o.side, "ordType", o.ordType,
                "ordStatus", o.ordStatus, "qtyType", o.qtyType, "price", o.price, "stopPrice", o.stopPrice,
                "stopDirection", o.stopDirection, "timeInForce", o.timeInForce, "avgPrice", o.avgPrice,
                "baseQty", plain(o.baseQty), "quoteQty", o.quoteQty, "cumBaseValue", o.cumBaseQty,
                "cumQuoteValue", o.cumQuoteQty, "leavesBaseQty", o.leavesBaseQty, "leavesQuoteQty", o.leavesQuoteQty,
                "cumFeeEv", o.cumFee, "feeCurrency", o.feeCurrency, "createTimeNs", o.createdNs,
                "spotOrderDetailsVos", details);
    }

    // ---- helpers -------------------------------------------------------------------------------

    private static StubServer.ApiException error(int code, String message) {
        return new StubServer.ApiException(code, message);
    }

    /** A number parameter; absent or unreadable is 0. */
    static double number(String text) {
        try {
            return text == null || text.trim().isEmpty() ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double round(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, java.math.RoundingMode.HALF_UP).doubleValue();
    }

    static double floor(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, java.math.RoundingMode.DOWN).doubleValue();
    }

    static String plain(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
