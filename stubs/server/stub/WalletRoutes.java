package stub;

import static stub.StubServer.arr;
import static stub.StubServer.obj;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import okhttp3.mockwebserver.MockResponse;

/**
 * The wallet's endpoints: /service-spot wallet snapshots, funds flow, chain settings, deposits,
 * withdrawals, spot/perp transfers, converts (market, limit, small balances), fiat payment
 * channels and orders; /service-user-manage deposit bonus reads.
 *
 * <p>Money: {@link Balances} ({@code WalletRoutes.Balances.of(state)}) is the wallet's view of
 * each user's spot account (SpotRoutes' spot wallet, which pushes each change to the app) and
 * derivatives account (ContractRoutes' contract account); other route files move money through it
 * too, so that the change shows in the funds flow. {@link Balances#deposit} credits an on-chain
 * deposit (tests use it).
 *
 * <p>The withdrawal address book, security switches, limits and mailed codes are AccountRoutes'
 * (its Profile and outbox); the withdrawals here add to the limits used and mail their code there.
 */
public final class WalletRoutes implements StubServer.Routes {

    static final String SP = "/service-spot";
    static final String UM = "/service-user-manage";
    static final long DAY = 86_400_000L;

    /**
     * Error codes of the wallet's refusals, as the app's own table (errors.ErrorCodes) names them;
     * the app shows its text for the code (filling {placeholders} from the error's params).
     */
    public static final int INSUFFICIENT_BALANCE = 300700;
    public static final int WITHDRAW_NOT_CANCELLABLE = 300102;
    public static final int WITHDRAW_BELOW_MIN = 300105;
    public static final int WITHDRAW_INVALID = 300108;
    public static final int WITHDRAW_FEE_INVALID = 300111;
    public static final int INVALID_ADDRESS = 300114;
    public static final int WITHDRAW_INSUFFICIENT = 300116;
    public static final int DEPOSIT_ADDRESS_LIMIT = 300141;
    public static final int DAILY_LIMIT_EXCEEDED = 300146;
    public static final int MONTHLY_LIMIT_EXCEEDED = 300147;
    public static final int TRANSFER_ZERO = 300200;
    public static final int TRANSFER_NOT_SUPPORTED = 300204;
    public static final int QUOTE_EXPIRED = 300301;
    public static final int EXCHANGE_TOO_LOW = 300304;
    public static final int EXCHANGE_TOO_HIGH = 300305;
    public static final int EXCHANGE_NOT_CANCELLABLE = 300310;
    /** Not in the app's table: the app shows the message sent with it. */
    public static final int FIAT_AMOUNT_OUT_OF_RANGE = 20005;

    static StubServer.ApiException error(int code) {
        return error(code, null);
    }

    /** The refusal with the code; params fill the app's text (e.g. {"amount": "10"}). */
    static StubServer.ApiException error(int code, JSONObject params) {
        String text = code == FIAT_AMOUNT_OUT_OF_RANGE ? "The amount is outside the channel's limits." : "Refused (" + code + ")";
        return new StubServer.ApiException(code, text, 200, params);
    }

    // ---- balances ------------------------------------------------------------------------------

    /**
     * Every user's money, per account ("spot", "perp") and currency, as the wallet sees it. The
     * spot account is SpotRoutes' spot wallet (balance, lockedTrading, lockedWithdraw;
     * SpotRoutes.credit pushes each change to the app's spotUser stream); the derivatives account
     * is ContractRoutes' contract account (its balances per settle currency; it pushes a changed
     * account within a second). Changes made through {@link #add} / {@link #take} are recorded;
     * with SpotRoutes' fills they give the spot funds flow and the daily snapshots. After a change
     * call {@link #changed}, which tells the {@link Listener}s.
     */
    public static final class Balances {
        public static final String SPOT = "spot";
        public static final String PERP = "perp";

        /** One currency in one account: what is held, and the part of it locked. */
        public static final class Balance {
            public final String currency;
            public double total;
            public double locked;

            Balance(String currency) {
                this.currency = currency;
            }

            public double available() {
                return round(total - locked);
            }
        }

        /** Told after a user's balances of an account changed. */
        public interface Listener {
            void changed(State.User user, String account);
        }

        public final List<Listener> listeners = new ArrayList<>();
        private final State state;
        StubServer server;
        /** Every change made here, per user, newest first (funds rows plus "account"). */
        private final Map<Integer, List<JSONObject>> changes = new HashMap<>();
        private long nextId = 1;

        private Balances(State state) {
            this.state = state;
        }

        /** The server's balances. */
        public static Balances of(State state) {
            return state.part(Balances.class, () -> new Balances(state));
        }

        /**
         * A copy of the user's balances in the account, currency to balance (locked: the spot
         * wallet's locked amounts; in derivatives, the margin in use and any unrealised loss of
         * cross positions). Change them through add/take.
         */
        public Map<String, Balance> account(State.User user, String account) {
            Map<String, Balance> copy = new LinkedHashMap<>();
            if (PERP.equals(account)) {
                for (String currency : ContractRoutes.account(state, user).balances.keySet()) {
                    copy.put(currency, of(user, PERP, currency));
                }
            } else {
                for (SpotRoutes.Balance b : SpotRoutes.account(state, user).balances.values()) {
                    copy.put(b.currency, spotCopy(b));
                }
            }
            return copy;
        }

        /** A copy of the user's balance of the currency in the account (zero when none). */
        public Balance of(State.User user, String account, String currency) {
            if (PERP.equals(account)) {
                ContractRoutes.Account a = ContractRoutes.account(state, user);
                Balance copy = new Balance(currency);
                copy.total = a.balances.getOrDefault(currency, 0.0);
                copy.locked = Math.min(copy.total, round(marginInUse(a, currency)));
                return copy;
            }
            return spotCopy(SpotRoutes.account(state, user).balance(currency));
        }

        /**
         * Margin that the contract account's positions and open orders in the settle currency
         * hold, plus the unrealised loss of its cross positions (ContractRoutes' rule for what may
         * leave the account).
         */
        private double marginInUse(ContractRoutes.Account a, String currency) {
            double used = 0, crossPnl = 0;
            List<ContractRoutes.Position> positions = new ArrayList<>(a.slots.values());
            positions.addAll(a.multi);
            for (ContractRoutes.Position pos : positions) {
                Market.Pair pair = state.market.pair(pos.symbol);
                if (pos.size > 0 && pair != null && pair.settle.equals(currency)) {
                    used += ContractRoutes.value(pair, pos.size, pos.entry) / Math.max(1, pos.leverage)
                            + ("Isolated".equals(pos.marginMode) ? pos.extraMargin : 0);
                    if ("Cross".equals(pos.marginMode)) {
                        crossPnl += ContractRoutes.pnl(pair, pos.isLong(), pos.size, pos.entry, pair.mark);
                    }
                }
            }
            for (ContractRoutes.Order o : a.open.values()) {
                Market.Pair pair = state.market.pair(o.symbol);
                if (pair != null && pair.settle.equals(currency) && !o.reduceOnly && !"Untriggered".equals(o.ordStatus) && o.price > 0) {
                    ContractRoutes.Position pos = a.slots.get(o.symbol + o.posSide);
                    double leverage = o.leverage > 0 ? o.leverage : pos != null && pos.leverage > 0 ? pos.leverage : 1;
                    used += ContractRoutes.value(pair, o.leavesQty, o.price) / leverage;
                }
            }
            return used - Math.min(0, crossPnl);
        }

        private static Balance spotCopy(SpotRoutes.Balance b) {
            Balance copy = new Balance(b.currency);
            copy.total = b.balance;
            copy.locked = round(b.lockedTrading + b.lockedWithdraw);
            return copy;
        }

        /**
         * Adds a signed amount to the balance and records it; a spot change with a fund type shows
         * in the funds flow, and is pushed to the app at once.
         */
        public void add(State.User user, String account, String currency, double amount, String fundType) {
            if (PERP.equals(account)) {
                ContractRoutes.Account a = ContractRoutes.account(state, user);
                a.balances.put(currency, round(a.balances.getOrDefault(currency, 0.0) + amount));
                a.dirty = true;
            } else {
                SpotRoutes.credit(server, user, currency, amount);
            }
            record(user, account, currency, amount, fundType, System.currentTimeMillis());
        }

        /** Takes the amount if the account has it available, else refuses with INSUFFICIENT_BALANCE. */
        public void take(State.User user, String account, String currency, double amount, String fundType)
                throws StubServer.ApiException {
            if (!(amount > 0) || of(user, account, currency).available() + 1e-12 < amount) {
                throw error(INSUFFICIENT_BALANCE);
            }
            add(user, account, currency, -amount, fundType);
        }

        /** Tells the listeners that the user's balances in the account changed. */
        public void changed(State.User user, String account) {
            for (Listener listener : listeners) {
                listener.changed(user, account);
            }
        }

        /** A deposit that arrived on chain: a completed deposit record and the spot credit. */
        public void deposit(State.User user, String currency, double amount) {
            Records.of(state).deposit(user, currency, amount, System.currentTimeMillis());
            add(user, SPOT, currency, amount, "DepositIncrease");
            changed(user, SPOT);
        }

        double spotAvailable(State.User user, String currency) {
            return of(user, SPOT, currency).available();
        }

        /** Locks an available spot amount, for a withdrawal or for an open order (convert, sale). */
        void spotLock(State.User user, String currency, double amount, boolean withdrawal) throws StubServer.ApiException {
            if (!(amount > 0) || spotAvailable(user, currency) + 1e-12 < amount) {
                throw error(INSUFFICIENT_BALANCE);
            }
            SpotRoutes.Balance b = SpotRoutes.account(state, user).balance(currency);
            if (withdrawal) {
                b.lockedWithdraw = round(b.lockedWithdraw + amount);
            } else {
                b.lockedTrading = round(b.lockedTrading + amount);
            }
            SpotRoutes.credit(server, user, currency, 0);
            changed(user, SPOT);
        }

        /** Releases a spot lock; with a fund type the locked amount is spent. */
        void spotUnlock(State.User user, String currency, double amount, boolean withdrawal, String spentAs) {
            SpotRoutes.Balance b = SpotRoutes.account(state, user).balance(currency);
            if (withdrawal) {
                b.lockedWithdraw = Math.max(0, round(b.lockedWithdraw - amount));
            } else {
                b.lockedTrading = Math.max(0, round(b.lockedTrading - amount));
            }
            add(user, SPOT, currency, spentAs == null ? 0 : -amount, spentAs);
            changed(user, SPOT);
        }

        private void record(State.User user, String account, String currency, double amount, String fundType, long time) {
            if (amount == 0) {
                return;
            }
            Market.Currency c = state.market.currencies.get(currency);
            changes.computeIfAbsent(user.id, id -> new ArrayList<>()).add(0, obj(
                    "id", nextId++, "account", account, "currency", currency, "currencyCode", c == null ? 0 : c.id,
                    "side", amount >= 0 ? "+" : "-", "changeAmount", round(amount), "fundType", fundType, "createTime", time));
        }

        /** Every change of the user's accounts, newest first: those made here and the spot fills. */
        List<JSONObject> changes(State.User user) {
            List<JSONObject> all = new ArrayList<>(changes.getOrDefault(user.id, new ArrayList<>()));
            for (SpotRoutes.Fill fill : SpotRoutes.account(state, user).fills) {
                Market.Pair pair = state.market.pair(fill.symbol);
                if (pair == null) {
                    continue;
                }
                long time = fill.transactNs / 1_000_000L;
                boolean buy = "Buy".equals(fill.side);
                String type = buy ? "SpotBuy" : "SpotSell";
                all.add(fillRow(pair.base, buy ? fill.execBaseQty - fill.execFee : -fill.execBaseQty, type, time, fill.execID + "b"));
                all.add(fillRow(pair.quote, buy ? -fill.execQuoteQty : fill.execQuoteQty - fill.execFee, type, time, fill.execID + "q"));
            }
            all.sort(Comparator.comparingLong(row -> -row.optLong("createTime")));
            return all;
        }

        private JSONObject fillRow(String currency, double amount, String type, long time, String id) {
            Market.Currency c = state.market.currencies.get(currency);
            return obj("id", id, "account", SPOT, "currency", currency, "currencyCode", c == null ? 0 : c.id,
                    "side", amount >= 0 ? "+" : "-", "changeAmount", round(amount), "fundType", type, "createTime", time);
        }

        /** The user's spot funds flow, newest first. */
        public List<JSONObject> flow(State.User user) {
            List<JSONObject> flow = new ArrayList<>();
            for (JSONObject change : changes(user)) {
                if (SPOT.equals(change.optString("account")) && !change.isNull("fundType")) {
                    flow.add(change);
                }
            }
            return flow;
        }

        static double round(double value) {
            return Math.round(value * 1e8) / 1e8;
        }
    }

    // ---- networks ------------------------------------------------------------------------------

    /** One network a currency moves on. */
    static final class Chain {
        final String currency, chainName, network, displayName, addressRegex, tagRegex, contract;
        final int chainId, tagPolicy, decimal, confirmations, unlocked, minutes, addressCount;
        final double fixedFee, withdrawMin, withdrawMax, depositMin;

        Chain(String currency, String chainName, String network, String displayName, int chainId, String addressRegex,
              String tagRegex, double fixedFee, double withdrawMin, double withdrawMax, int decimal, double depositMin,
              int confirmations, int unlocked, int minutes, String contract) {
            this.currency = currency;
            this.chainName = chainName;
            this.network = network;
            this.displayName = displayName;
            this.chainId = chainId;
            this.addressRegex = addressRegex;
            this.tagRegex = tagRegex;
            this.tagPolicy = tagRegex.isEmpty() ? 0 : 1;
            this.fixedFee = fixedFee;
            this.withdrawMin = withdrawMin;
            this.withdrawMax = withdrawMax;
            this.decimal = decimal;
            this.depositMin = depositMin;
            this.confirmations = confirmations;
            this.unlocked = unlocked;
            this.minutes = minutes;
            this.contract = contract;
            this.addressCount = tagPolicy == 0 ? 3 : 1;
        }

        JSONObject json(Market market) {
            Market.Currency c = market.currencies.get(currency);
            return obj("currencyCode", c.id, "currencyName", currency, "currencyDisplayName", currency, "network", network,
                    "chainName", chainName, "chainDisplayName", displayName, "chainID", chainId,
                    "chainTxUrl", "https://explorer.example/" + chainName.toLowerCase() + "/tx/",
                    "inUse", true, "chainEnable", true, "tagPolicy", tagPolicy, "tagRegex", tagRegex,
                    "fixedFee", fixedFee, "ratio", 0, "withdrawMinAmount", withdrawMin, "withdrawMaxAmount", withdrawMax,
                    "decimal", decimal, "depositMinAmount", depositMin, "confirmations", confirmations,
                    "unlockedConfirmations", unlocked, "contractAddress", contract, "addressRegex", addressRegex,
                    "depositAddressCnt", addressCount, "estimatedTime", minutes);
        }

        /** A fresh address in this network's format. */
        String newAddress(SecureRandom random) {
            switch (chainName) {
                case "BTC":
                    return "bc1q" + chars(random, "qpzry9x8gf2tvdw0s3jn54khce6mua7l", 38);
                case "ETH":
                    return "0x" + chars(random, "0123456789abcdef", 40);
                case "TRX":
                    return "T" + chars(random, BASE58, 33);
                case "XRP":
                    return "r" + chars(random, BASE58, 33);
                case "DOGE":
                    return "D" + chars(random, BASE58, 33);
                default:
                    return chars(random, BASE58, 44);
            }
        }
    }

    static final String BASE58 = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
    static final String BTC_RE = "^bc1q[02-9ac-hj-np-z]{38}$";
    static final String EVM_RE = "^0x[0-9a-fA-F]{40}$";
    static final String TRON_RE = "^T[1-9A-HJ-NP-Za-km-z]{33}$";
    static final String SOL_RE = "^[1-9A-HJ-NP-Za-km-z]{32,44}$";

    static final List<Chain> CHAINS = Arrays.asList(
            new Chain("BTC", "BTC", "BTC", "Bitcoin", 1, BTC_RE, "", 0.0002, 0.001, 50, 8, 0.0001, 2, 3, 30, ""),
            new Chain("ETH", "ETH", "ERC20", "Ethereum (ERC20)", 2, EVM_RE, "", 0.0015, 0.01, 1000, 8, 0.005, 12, 64, 5, ""),
            new Chain("USDT", "ETH", "ERC20", "Ethereum (ERC20)", 2, EVM_RE, "", 4, 10, 1_000_000, 6, 1, 12, 64, 5,
                    "0x5d7c2a1e9b8f4c3d6e0a1b2c3d4e5f60718293a4"),
            new Chain("USDT", "TRX", "TRC20", "Tron (TRC20)", 3, TRON_RE, "", 1, 5, 1_000_000, 6, 1, 20, 20, 3,
                    "TQn9Y2khEsLJW1ChVWFMSMeRDow5KcbLSE"),
            new Chain("USDT", "SOL", "SOL", "Solana", 4, SOL_RE, "", 1, 5, 1_000_000, 6, 1, 1, 1, 1,
                    "Es9vMFrzaCERmJfrF4H2FYD4KCoNkY11McCe8BenwNYB"),
            new Chain("USDC", "ETH", "ERC20", "Ethereum (ERC20)", 2, EVM_RE, "", 4, 10, 1_000_000, 6, 1, 12, 64, 5,
                    "0x3a9e7b5c1d2f4e6a8b0c9d7e5f3a1b2c4d6e8f01"),
            new Chain("USDC", "SOL", "SOL", "Solana", 4, SOL_RE, "", 1, 5, 1_000_000, 6, 1, 1, 1, 1,
                    "EPjFWdd5AufqSSqeM2qN1xzybapC8G4wEGGkZwyTDt1v"),
            new Chain("SOL", "SOL", "SOL", "Solana", 4, SOL_RE, "", 0.008, 0.1, 50_000, 8, 0.01, 1, 1, 1, ""),
            new Chain("XRP", "XRP", "XRP", "XRP Ledger", 5, "^r[1-9A-HJ-NP-Za-km-z]{24,34}$", "^[0-9]{1,10}$",
                    0.2, 20, 1_000_000, 6, 1, 1, 1, 1, ""),
            new Chain("DOGE", "DOGE", "DOGE", "Dogecoin", 6, "^D[1-9A-HJ-NP-Za-km-z]{25,34}$", "", 4, 40, 5_000_000, 8, 10,
                    40, 40, 60, ""));

    static List<Chain> chains(String currency) {
        List<Chain> list = new ArrayList<>();
        for (Chain chain : CHAINS) {
            if (chain.currency.equals(currency)) {
                list.add(chain);
            }
        }
        return list;
    }

    static Chain chain(String currency, String chainName) throws StubServer.ApiException {
        for (Chain chain : chains(currency)) {
            if (chain.chainName.equals(chainName)) {
                return chain;
            }
        }
        throw new StubServer.ApiException(StubServer.BAD_PARAM, "No network " + chainName + " for " + currency);
    }

    static String chars(SecureRandom random, String alphabet, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    // ---- records -------------------------------------------------------------------------------

    /** One user's wallet records (lists newest first). */
    public static final class Wallet {
        public final List<JSONObject> depositAddresses = new ArrayList<>();
        public final List<JSONObject> deposits = new ArrayList<>();
        public final List<JSONObject> withdrawals = new ArrayList<>();
        public final List<JSONObject> transfers = new ArrayList<>();
        public final List<JSONObject> exchanges = new ArrayList<>();
        public final List<JSONObject> fiatOrders = new ArrayList<>();
        public final Set<String> favorites = new LinkedHashSet<>();
        /** The withdrawal that the last e-mail code confirms: {code, address, amount, fee, currencyCode, expires}. */
        JSONObject pendingWithdrawal;
        /** The last address the app checked before a withdrawal: {chainName, address, tag}. */
        JSONObject checkedAddress;
    }

    /** Everyone's wallet records, quotes and ids. */
    public static final class Records {
        private final State state;
        private final Map<Integer, Wallet> wallets = new HashMap<>();
        /** Convert quotes by code: {from, to, requestCurrency, fromAmount, toAmount, price, expires, userId}. */
        final Map<String, JSONObject> quotes = new HashMap<>();
        final SecureRandom random = new SecureRandom();
        int nextId = 1001;

        private Records(State state) {
            this.state = state;
        }

        public static Records of(State state) {
            return state.part(Records.class, () -> new Records(state));
        }

        /** The user's records. */
        public Wallet user(State.User user) {
            return wallets.computeIfAbsent(user.id, id -> new Wallet());
        }

        Map<Integer, Wallet> all() {
            return wallets;
        }

        /** The user's deposit addresses of the currency on the network; the first is made on first use. */
        List<JSONObject> depositAddresses(State.User user, Chain chain) {
            Wallet wallet = user(user);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject address : wallet.depositAddresses) {
                if (chain.currency.equals(address.optString("currency")) && chain.chainName.equals(address.optString("chainName"))) {
                    list.add(address);
                }
            }
            if (list.isEmpty()) {
                list.add(newDepositAddress(user, chain, true));
            }
            return list;
        }

        JSONObject newDepositAddress(State.User user, Chain chain, boolean isDefault) {
            JSONObject address = obj("ID", nextId++, "currency", chain.currency, "chainName", chain.chainName,
                    "address", chain.newAddress(random), "tag", chain.tagPolicy == 0 ? "" : String.valueOf(user.id),
                    "defaultFlag", isDefault, "notice", false, "createTime", System.currentTimeMillis());
            user(user).depositAddresses.add(address);
            return address;
        }

        void deposit(State.User user, String currency, double amount, long time) {
            Chain chain = chains(currency).get(0);
            JSONObject address = depositAddresses(user, chain).get(0);
            user(user).deposits.add(0, obj("ID", nextId++, "txHash", chars(random, "0123456789abcdef", 64),
                    "createTime", time, "updateTime", time + 60_000L * chain.minutes, "status", "Succeeded",
                    "displayStatus", "Succeeded", "address", address.optString("address"), "tag", address.optString("tag"),
                    "sourceAddress", chain.newAddress(random), "confirmations", chain.confirmations,
                    "finalizedConfirmations", chain.confirmations, "creditedConfirmations", chain.confirmations,
                    "unlockedConfirmations", chain.unlocked, "amount", amount, "currency", currency,
                    "currencyCode", state.market.currencies.get(currency).id, "network", chain.network,
                    "chain", chain.chainName, "chainDisplayName", chain.displayName,
                    "chainTxUrl", chain.json(state.market).optString("chainTxUrl"), "type", "Deposit", "fee", 0,
                    "estimatedTime", chain.minutes, "addressID", address.optInt("ID"), "errorCode", 0, "errorMsg", ""));
        }
    }

    // ---- routes --------------------------------------------------------------------------------

    private State state;
    private Market market;
    private Balances balances;
    private Records records;

    @Override
    public void register(StubServer server) {
        state = server.state;
        market = state.market;
        balances = Balances.of(state);
        balances.server = server;
        records = Records.of(state);
        seedContent();

        registerSnapshots(server);
        registerDeposits(server);
        registerWithdrawals(server);
        registerTransfers(server);
        registerConverts(server);
        registerPayments(server);
        server.every(1000, this::advance);
    }

    /** The content rows the wallet's screens read: hot deposit/withdraw currencies, payment channels, deposit bonus. */
    private void seedContent() {
        state.content.put("HOT_DEPOSIT_CURRENCY", () -> hotCurrencies(true));
        state.content.put("HOT_WITHDRAW_CURRENCY", () -> hotCurrencies(false));
        JSONArray channels = new JSONArray();
        for (String[] channel : CHANNELS) {
            channels.put(obj("channelName", channel[0], "createTime", System.currentTimeMillis(), "platform", "Android",
                    "mail", "support@" + channel[0].toLowerCase() + ".example", "url", "https://" + channel[0].toLowerCase() + ".example"));
        }
        state.content.put("BUY_CRYPTO_CHANNEL", () -> channels);
        // The deposit bonus text of the deposit page and chooser (the offer of deposit-bonus/limited-time).
        state.content.put("LIMITED_BONUS", () -> arr(obj("position", "depositPage",
                "content", "Deposit within 7 days of sign-up and get up to <mark>100 USDT</mark> bonus")));
    }

    /** Currencies by how often they were deposited (or withdrawn), then in listing order. */
    private JSONArray hotCurrencies(boolean deposits) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Market.Currency c : market.currencies.values()) {
            counts.put(c.code, 0);
        }
        for (Wallet wallet : records.all().values()) {
            for (JSONObject row : deposits ? wallet.deposits : wallet.withdrawals) {
                counts.merge(row.optString("currency"), 1, Integer::sum);
            }
        }
        List<String> codes = new ArrayList<>(counts.keySet());
        codes.sort(Comparator.comparing(code -> -counts.get(code)));
        JSONArray rows = new JSONArray();
        for (String code : codes.subList(0, Math.min(5, codes.size()))) {
            rows.put(obj("currency", code));
        }
        return rows;
    }

    // ---- daily snapshots -----------------------------------------------------------------------

    private void registerSnapshots(StubServer server) {
        // WalletDataManager.getAssetsDaily: both accounts, one row per UTC day.
        server.on("GET", SP + "/wallet/daily-snapshot", call -> {
            State.User user = call.requireUser();
            int days = Integer.parseInt(call.param("displayDays", "0"));
            JSONArray rows = new JSONArray();
            for (double[] day : days(user, null, days)) {
                rows.put(obj("collectTime", (long) day[0], "endUsdtVal", StartRoutes.num(round(day[1], 2)),
                        "pnlUsdtValue", StartRoutes.num(round(day[4], 2)), "finished", day[5] > 0,
                        "transferIn", round(day[2], 2), "transferOut", round(day[3], 2)));
            }
            return StubServer.rows(rows);
        });
        // WalletDataManager.getAssetsSpotPnl: the spot account's days.
        server.on("GET", SP + "/wallet/daily-pnl", call -> {
            State.User user = call.requireUser();
            JSONArray rows = new JSONArray();
            for (double[] day : days(user, Balances.SPOT, 30)) {
                rows.put(obj("collectTime", (long) day[0], "endUsdtVal", round(day[1], 2),
                        "beginUsdtValue", round(day[1] - day[4] - day[2] + day[3], 2),
                        "dailyTransferIn", round(day[2], 2), "dailyTransferOut", round(day[3], 2),
                        "pnlUsdtValue", round(day[4], 2), "pnlUsdValue", round(day[4], 2), "finishFlag", day[5]));
            }
            return StubServer.rows(rows);
        });

        // SpotOrderApi.getFunds: the spot funds flow, filtered by fund types, currencies and time.
        server.on("GET", SP + "/funds", call -> {
            State.User user = call.requireUser();
            Set<String> types = csv(call.param("fundTypes", ""));
            return page(call, filterFlow(user, call, row -> types.isEmpty() || types.contains(row.optString("fundType"))));
        });
        // SpotOrderApi.getFundsByGroup: the "others" group, every fund type outside the named ones.
        StubServer.Route others = call -> {
            State.User user = call.requireUser();
            return page(call, filterFlow(user, call, row -> !NAMED_FUND_TYPES.contains(row.optString("fundType"))));
        };
        server.on("GET", SP + "/funds/by-group", others);
    }

    /** Fund types that have a page of their own; the rest form the "others" group. */
    static final Set<String> NAMED_FUND_TYPES = new LinkedHashSet<>(Arrays.asList("DepositIncrease", "DepositInSite",
            "WithdrawConsumeFreeze", "WithdrawInSite", "WalletConversionIncrease", "WalletConversionDecrease",
            "MarginToWalletIncrease", "WalletToMarginDecrease", "SpotBuy", "SpotSell", "ChannelBuyIncrease",
            "ChannelSellDecrease"));
    static final Set<String> EXTERNAL_IN = new LinkedHashSet<>(Arrays.asList("DepositIncrease", "ChannelBuyIncrease"));
    static final Set<String> EXTERNAL_OUT = new LinkedHashSet<>(Arrays.asList("WithdrawConsumeFreeze", "ChannelSellDecrease"));

    private List<JSONObject> filterFlow(State.User user, StubServer.Call call, java.util.function.Predicate<JSONObject> type) {
        Set<String> currencies = csv(call.param("currencies", ""));
        Set<String> status = csv(call.param("statusList", ""));
        List<JSONObject> list = new ArrayList<>();
        // Funds rows are booked changes: they all count as succeeded.
        if (!status.isEmpty() && !matchesStatus("Succeeded", "Succeeded", status)) {
            return list;
        }
        for (JSONObject row : balances.flow(user)) {
            if (type.test(row) && (currencies.isEmpty() || currencies.contains(row.optString("currency"))) && inTime(call, row)) {
                list.add(row);
            }
        }
        return list;
    }

    /**
     * Per UTC day, oldest first (the last is today): {start, end value in USDT, value in, value
     * out, pnl, finished}. Holdings at a day's end are today's balances less the changes made
     * after it, valued at that day's closing prices; "in"/"out" are deposits and withdrawals (and
     * for one account, transfers between the accounts).
     */
    private List<double[]> days(State.User user, String account, int displayDays) {
        List<JSONObject> changes = balances.changes(user);
        Map<String, Double> holdings = new HashMap<>();
        if (account == null || Balances.SPOT.equals(account)) {
            for (SpotRoutes.Balance b : SpotRoutes.account(state, user).balances.values()) {
                holdings.merge(b.currency, b.balance, Double::sum);
            }
        }
        if (account == null || Balances.PERP.equals(account)) {
            for (Balances.Balance b : balances.account(user, Balances.PERP).values()) {
                holdings.merge(b.currency, b.total, Double::sum);
            }
        }
        long now = System.currentTimeMillis();
        long today = now / DAY * DAY;
        long first = today;
        for (JSONObject change : changes) {
            first = Math.min(first, change.optLong("createTime") / DAY * DAY);
        }
        List<double[]> days = new ArrayList<>();
        int next = 0;
        // Walk back from now, undoing the changes made after each day's end.
        for (long start = today; start >= first; start -= DAY) {
            long end = start == today ? now : start + DAY;
            while (next < changes.size() && changes.get(next).optLong("createTime") >= end) {
                undo(holdings, changes.get(next++), account);
            }
            double value = 0;
            for (Map.Entry<String, Double> h : holdings.entrySet()) {
                value += h.getValue() * priceAt(h.getKey(), end);
            }
            double in = 0, out = 0;
            for (JSONObject change : changes) {
                long t = change.optLong("createTime");
                if (t >= start && t < end && (account == null || account.equals(change.optString("account")))) {
                    String type = change.optString("fundType");
                    double usdt = Math.abs(change.optDouble("changeAmount")) * priceAt(change.optString("currency"), t);
                    boolean moveIn = account != null && "MarginToWalletIncrease".equals(type)
                            || Balances.PERP.equals(account) && "WalletToMarginDecrease".equals(type) && change.optDouble("changeAmount") > 0;
                    boolean moveOut = account != null && "WalletToMarginDecrease".equals(type) && Balances.SPOT.equals(account)
                            || Balances.PERP.equals(account) && "MarginToWalletIncrease".equals(type) && change.optDouble("changeAmount") < 0;
                    if (EXTERNAL_IN.contains(type) || moveIn) {
                        in += usdt;
                    } else if (EXTERNAL_OUT.contains(type) || moveOut) {
                        out += usdt;
                    }
                }
            }
            days.add(0, new double[]{start, value, in, out, 0, start < today ? 1 : 0});
        }
        for (int i = 0; i < days.size(); i++) {
            double[] day = days.get(i);
            double begin = i == 0 ? 0 : days.get(i - 1)[1];
            day[4] = day[1] - begin - day[2] + day[3];
        }
        return displayDays > 0 && days.size() > displayDays ? days.subList(days.size() - displayDays, days.size()) : days;
    }

    private static void undo(Map<String, Double> holdings, JSONObject change, String account) {
        if (account == null || account.equals(change.optString("account"))) {
            holdings.merge(change.optString("currency"), -change.optDouble("changeAmount"), Double::sum);
        }
    }

    /** USDT price of a currency at a time: the close of its spot pair's candle then, else today's. */
    double priceAt(String currency, long timeMs) {
        Market.Currency c = market.currencies.get(currency);
        if (c == null || c.stable) {
            return 1;
        }
        Market.Pair pair = market.pair("s" + currency + "USDT");
        if (pair != null && !pair.minutes.isEmpty()) {
            long seconds = timeMs / 1000;
            for (int i = pair.minutes.size() - 1; i >= 0; i--) {
                if (pair.minutes.get(i).time <= seconds) {
                    return pair.minutes.get(i).close;
                }
            }
            return pair.minutes.get(0).open;
        }
        return market.usd(currency);
    }

    // ---- deposits ------------------------------------------------------------------------------

    private void registerDeposits(StubServer server) {
        // UserProfileManager.getChainSettings: {currency: [networks]} for one currency, or all.
        server.on("GET", SP + "/chain/cfg/chain-settings", call -> {
            String currency = call.param("currency", "");
            JSONObject result = new JSONObject();
            for (Chain chain : CHAINS) {
                if (currency.isEmpty() || currency.equals(chain.currency)) {
                    JSONArray list = result.optJSONArray(chain.currency);
                    if (list == null) {
                        list = new JSONArray();
                        StubServer.put(result, chain.currency, list);
                    }
                    list.put(chain.json(market));
                }
            }
            return result;
        });

        // WalletRequestManager.getDepositAddressList: a bare array; the first address is made on first use.
        server.on("GET", SP + "/deposits/address-list", call -> {
            State.User user = call.requireUser();
            Chain chain = chain(call.requireParam("currency"), call.requireParam("chainName"));
            return new JSONArray(records.depositAddresses(user, chain));
        });
        // WalletRequestManager.requestNewDepositAddress: another address, up to the network's count.
        server.on("GET", SP + "/deposits/new-address", call -> {
            State.User user = call.requireUser();
            Chain chain = chain(call.requireParam("currency"), call.requireParam("chainName"));
            if (records.depositAddresses(user, chain).size() >= chain.addressCount) {
                throw error(DEPOSIT_ADDRESS_LIMIT, obj("max", chain.addressCount));
            }
            return records.newDepositAddress(user, chain, false);
        });
        // WalletRequestManager.setDefaultDepositAddress: the one default of its currency and network.
        server.on("POST", SP + "/deposits/default-flag", call -> {
            State.User user = call.requireUser();
            JSONObject address = find(records.user(user).depositAddresses, Integer.parseInt(call.requireParam("ID")));
            for (JSONObject other : records.user(user).depositAddresses) {
                if (other.optString("currency").equals(address.optString("currency"))
                        && other.optString("chainName").equals(address.optString("chainName"))) {
                    other.put("defaultFlag", other == address);
                }
            }
            return true;
        });
        // WalletRequestManager.getDepositHistory
        server.on("GET", SP + "/deposits", call -> {
            State.User user = call.requireUser();
            return page(call, filter(records.user(user).deposits, call));
        });
        // WalletRequestManager.getDepositDetail
        server.on("GET", SP + "/deposits/deposit-detail", call -> {
            State.User user = call.requireUser();
            return find(records.user(user).deposits, Integer.parseInt(call.requireParam("ID")));
        });

        // WalletRequestManager.getDepositLimit: the new-account deposit bonus, open for a week
        // after sign-up until the first deposit of the user's own.
        server.on("GET", UM + "/deposit-bonus/limited-time", call -> {
            State.User user = call.requireUser();
            long registered = AccountRoutes.of(state).profile(user).createTime;
            boolean deposited = !records.user(user).deposits.isEmpty();
            boolean available = !deposited && System.currentTimeMillis() - registered < 7 * DAY;
            return obj("currency", "USDT", "bonusAmountLimit", 100, "style", "NewUser", "available", available,
                    "hasDeposited", deposited, "registerTime", registered,
                    "availableBonusAmount", available ? "100" : "0");
        });
        // UserManager.getDepositBonusPrivilege (the deposit page's bonus hint): the same offer.
        server.on("GET", UM + "/bonus/has-deposit-bonus-privilege", call -> {
            State.User user = call.requireUser();
            boolean available = records.user(user).deposits.isEmpty()
                    && System.currentTimeMillis() - AccountRoutes.of(state).profile(user).createTime < 7 * DAY;
            return obj("hasDepositBonusPrivilege", available, "amount", available ? "100" : "0", "name", "New user deposit bonus");
        });
    }

    // ---- withdrawals ---------------------------------------------------------------------------

    static final long REVIEW_MS = 60_000;
    static final long BROADCAST_MS = 30_000;

    private void registerWithdrawals(StubServer server) {
        // WithdrawManager.getBalanceFee: what can be withdrawn of the currency on the network.
        server.on("GET", SP + "/withdraws/balance-fee", call -> {
            State.User user = call.requireUser();
            String currency = call.requireParam("currency");
            Chain chain = chain(currency, call.requireParam("chainName"));
            AccountRoutes.Profile profile = syncUsed(user);
            double available = balances.spotAvailable(user, currency);
            double daily = remaining(profile.dailyWithdrawAmount, profile.dailyUsedAmount);
            double monthly = remaining(profile.monthlyWithdrawAmount, profile.monthlyUsedAmount);
            double max = Math.min(chain.withdrawMax, Math.min(daily, monthly) / market.usd(currency));
            return obj("availableBalance", available, "allAvailableBalance", available,
                    "dailyAvailableBalance", round(daily, 2), "monthlyAvailableBalance", round(monthly, 2),
                    "dailyLimit", profile.dailyWithdrawAmount, "monthlyLimit", profile.monthlyWithdrawAmount,
                    "minAmount", chain.withdrawMin, "maxAmount", round(Math.max(0, max), chain.decimal),
                    "fee", false, "ration", false, "fixedFee", true);
        });

        // WithdrawManager.checkWithdrawAddress: the address (and tag) must fit the network.
        server.on("POST", SP + "/withdraws/check-withdraw-address", call -> {
            State.User user = call.requireUser();
            String chainName = call.requireParam("chainName");
            String address = call.requireParam("address");
            String tag = call.param("tag", "");
            boolean valid = false;
            for (Chain chain : CHAINS) {
                if (chain.chainName.equals(chainName) && address.matches(chain.addressRegex)
                        && (tag.isEmpty() || chain.tagPolicy != 0 && tag.matches(chain.tagRegex))) {
                    valid = true;
                }
            }
            if (!valid) {
                throw error(INVALID_ADDRESS);
            }
            records.user(user).checkedAddress = obj("chainName", chainName, "address", address, "tag", tag);
            return true;
        });

        // WithdrawManager.confirmWithdraw: checks the withdrawal before any code is asked for.
        server.on("POST", SP + "/withdraws/confirm-withdraw", call -> {
            State.User user = call.requireUser();
            checkWithdrawal(user, call);
            return true;
        });

        // WithdrawManager.sendWithdrawEmail: mails a code that confirms this withdrawal.
        server.on("POST", SP + "/withdraws/send-withdraw-email", call -> {
            State.User user = call.requireUser();
            String code = String.format("%06d", records.random.nextInt(1_000_000));
            records.user(user).pendingWithdrawal = obj("code", code, "address", call.requireParam("withdrawAddress"),
                    "amount", call.requireParam("amount"), "fee", call.param("fee", "0"),
                    "currencyCode", call.requireParam("currencyCode"), "expires", System.currentTimeMillis() + 10 * 60_000L);
            AccountRoutes.of(state).outbox.add(new AccountRoutes.Mail(user.email, "Withdraw", code));
            return true;
        });

        // WithdrawManager.createWithdrawV2: confirmed by the mailed code (or a passkey, or an
        // address-book address verified by its tag under the whitelist), locks amount + fee; the
        // record then moves on by itself (see advance).
        server.on("POST", SP + "/withdraws/v2/create-withdraw", call -> {
            State.User user = call.requireUser();
            Wallet wallet = records.user(user);
            AccountRoutes.Profile profile = AccountRoutes.of(state).profile(user);
            Chain chain = checkWithdrawal(user, call);
            JSONObject book = bookAddress(profile, call);
            String address;
            if (Boolean.parseBoolean(call.param("authByPasskey", "false")) && !profile.passkeys.isEmpty()) {
                address = book != null ? book.optString("address") : wallet.checkedAddress == null ? "" : wallet.checkedAddress.optString("address");
            } else if (Boolean.parseBoolean(call.param("verifyTag", "false")) && book != null
                    && book.optBoolean("verifyTag") && profile.whitelist) {
                address = book.optString("address");
            } else {
                // The mailed code, and the authenticator's code where one is bound (the app keeps
                // the user on the form for these two errors).
                JSONObject pending = wallet.pendingWithdrawal;
                if (pending == null || !pending.optString("code").equals(call.param("emailCode", ""))
                        || pending.optLong("expires") < System.currentTimeMillis()
                        || Math.abs(pending.optDouble("amount") - Double.parseDouble(call.requireParam("amount"))) > 1e-9) {
                    throw AccountRoutes.error(AccountRoutes.MAIL_CODE_FAILED);
                }
                if (profile.totpBound()) {
                    AccountRoutes.checkTotp(profile, call.param("otpCode"));
                }
                address = pending.optString("address");
                wallet.pendingWithdrawal = null;
            }
            if (address.isEmpty() || !address.matches(chain.addressRegex)) {
                throw error(INVALID_ADDRESS);
            }
            double amount = number(call, "amount");
            double fee = number(call, "fee");
            balances.spotLock(user, chain.currency, round(amount + fee, 8), true);
            long now = System.currentTimeMillis();
            String tag = call.param("tag", "");
            // The withdrawal's address entry: the book's that it names, else the user's entry for
            // the address (book, then recent), else a new one, kept as a recent address; with
            // saveAddress=1 an address not in the book gets a new book entry. Recent addresses
            // are listed newest first; binding tells whether one is in the book (the app offers
            // to add those that are not).
            JSONObject entry = book != null ? book : addressEntry(profile, address, chain.chainName, tag);
            boolean save = "1".equals(call.param("saveAddress"));
            boolean created = entry == null || save && !profile.addresses.contains(entry);
            if (created) {
                entry = obj("ID", AccountRoutes.of(state).nextAddressId++, "userID", user.id, "address", address,
                        "currency", chain.currency, "currencyCode", market.currencies.get(chain.currency).id,
                        "chain", chain.chainName, "network", chain.network, "chainDisplayName", chain.displayName,
                        "chainID", chain.chainId, "tag", tag, "remark", call.param("remark", ""), "verifyTag", false,
                        "binding", save, "networkUnavailable", false, "isDelete", 0, "createTime", now, "updateTime", now);
                if (save) {
                    profile.addresses.add(entry);
                }
            }
            if (!profile.addresses.contains(entry)) {
                profile.recentAddresses.remove(entry);
                profile.recentAddresses.add(0, entry);
            }
            JSONObject withdrawal = obj("ID", records.nextId++, "userID", user.id, "userId", user.id,
                    "currency", chain.currency, "currencyCode", market.currencies.get(chain.currency).id,
                    "chain", chain.chainName, "chainID", chain.chainId, "chainId", chain.chainId,
                    "chainDisplayName", chain.displayName, "network", chain.network, "amount", amount, "fee", fee,
                    "address", address, "tag", tag, "addressID", entry.optInt("ID"),
                    "createAddress", created, "txHash", "", "status", "PendingReview", "displayStatus", "Processing",
                    "createTime", now, "updateTime", now, "submittedAt", now, "confirmations", 0,
                    "finalizedConfirmations", chain.confirmations, "estimatedTime", chain.minutes,
                    "convertUsdtAmount", StartRoutes.num(round(amount * market.usd(chain.currency), 2)),
                    "email", user.email, "nickName", profile.nickName, "memberLevel", 0, "type", "Withdraw");
            wallet.withdrawals.add(0, withdrawal);
            syncUsed(user);
            return withdrawal;
        });

        // WithdrawManager.getWithdrawHistory / getWithdrawDetail
        server.on("GET", SP + "/withdraws", call -> {
            State.User user = call.requireUser();
            String chainName = call.param("chainName", "");
            List<JSONObject> list = filter(records.user(user).withdrawals, call);
            list.removeIf(row -> !chainName.isEmpty() && !chainName.equals(row.optString("chain")));
            return page(call, list);
        });
        // binding tells whether the address is in the book now (the record offers to add it if not).
        server.on("GET", SP + "/withdraws/withdraw-detail", call -> {
            State.User user = call.requireUser();
            JSONObject withdrawal = find(records.user(user).withdrawals, Integer.parseInt(call.requireParam("ID")));
            AccountRoutes.Profile profile = AccountRoutes.of(state).profile(user);
            JSONObject entry = addressEntry(profile, withdrawal.optString("address"), withdrawal.optString("chain"), withdrawal.optString("tag"));
            StubServer.put(withdrawal, "binding", entry != null && profile.addresses.contains(entry));
            return withdrawal;
        });
        // WithdrawManager.cancelWithdraw: only while under review; the lock is released.
        server.on("POST", SP + "/withdraws/cancel-withdraw", call -> {
            State.User user = call.requireUser();
            JSONObject withdrawal = find(records.user(user).withdrawals, Integer.parseInt(call.requireParam("ID")));
            String status = withdrawal.optString("status");
            if (!"PendingReview".equals(status) && !"PendingEmailConfirmation".equals(status)) {
                throw error(WITHDRAW_NOT_CANCELLABLE);
            }
            long now = System.currentTimeMillis();
            StubServer.put(withdrawal, "status", "Cancelled");
            StubServer.put(withdrawal, "displayStatus", "Cancelled");
            StubServer.put(withdrawal, "cancelledAt", now);
            StubServer.put(withdrawal, "updateTime", now);
            balances.spotUnlock(user, withdrawal.optString("currency"),
                    round(withdrawal.optDouble("amount") + withdrawal.optDouble("fee"), 8), true, null);
            syncUsed(user);
            return true;
        });
    }

    /** Checks a withdrawal's network, amount, fee, balance and limits; returns its network. */
    private Chain checkWithdrawal(State.User user, StubServer.Call call) throws StubServer.ApiException {
        int currencyCode = Integer.parseInt(call.requireParam("currencyCode"));
        int chainId = Integer.parseInt(call.requireParam("chainID"));
        Chain chain = null;
        for (Chain c : CHAINS) {
            if (c.chainId == chainId && market.currencies.get(c.currency).id == currencyCode) {
                chain = c;
            }
        }
        if (chain == null) {
            throw error(WITHDRAW_INVALID);
        }
        double amount = number(call, "amount");
        double fee = number(call, "fee");
        if (fee + 1e-12 < chain.fixedFee) {
            throw error(WITHDRAW_FEE_INVALID);
        }
        double total = round(amount + fee, 8);
        if (total + 1e-12 < chain.withdrawMin) {
            throw error(WITHDRAW_BELOW_MIN, obj("amount", StartRoutes.num(chain.withdrawMin)));
        }
        if (total > chain.withdrawMax + 1e-12) {
            throw error(WITHDRAW_INVALID);
        }
        if (balances.spotAvailable(user, chain.currency) + 1e-12 < total) {
            throw error(WITHDRAW_INSUFFICIENT);
        }
        AccountRoutes.Profile profile = syncUsed(user);
        double usdt = amount * market.usd(chain.currency);
        if (usdt > remaining(profile.dailyWithdrawAmount, profile.dailyUsedAmount) + 1e-9) {
            throw error(DAILY_LIMIT_EXCEEDED);
        }
        if (usdt > remaining(profile.monthlyWithdrawAmount, profile.monthlyUsedAmount) + 1e-9) {
            throw error(MONTHLY_LIMIT_EXCEEDED);
        }
        return chain;
    }

    /** The address-book entry the call names by withdrawAddressID, or null. */
    private static JSONObject bookAddress(AccountRoutes.Profile profile, StubServer.Call call) {
        String id = call.param("withdrawAddressID");
        for (JSONObject address : profile.addresses) {
            if (id != null && String.valueOf(address.optInt("ID")).equals(id)) {
                return address;
            }
        }
        return null;
    }

    /** The user's entry (address book first, then recent addresses) for the address on the network with the tag, or null. */
    private static JSONObject addressEntry(AccountRoutes.Profile profile, String address, String chainName, String tag) {
        for (List<JSONObject> list : Arrays.asList(profile.addresses, profile.recentAddresses)) {
            for (JSONObject entry : list) {
                if (entry.optString("address").equals(address) && entry.optString("chain").equals(chainName)
                        && entry.optString("tag").equals(tag)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /** A limit less the amount used; a negative limit means none. */
    private static double remaining(double limit, double used) {
        return limit < 0 ? Double.MAX_VALUE / 4 : Math.max(0, limit - used);
    }

    /** Sets the profile's used withdrawal amounts (USDT, last day and last 30 days) from the withdrawals. */
    private AccountRoutes.Profile syncUsed(State.User user) {
        AccountRoutes.Profile profile = AccountRoutes.of(state).profile(user);
        Wallet wallet = records.user(user);
        profile.dailyUsedAmount = round(withdrawnUsdt(wallet, DAY), 2);
        profile.monthlyUsedAmount = round(withdrawnUsdt(wallet, 30 * DAY), 2);
        return profile;
    }

    /** USDT value of the withdrawals not cancelled or failed in the last period. */
    private double withdrawnUsdt(Wallet wallet, long period) {
        long since = System.currentTimeMillis() - period;
        double sum = 0;
        for (JSONObject w : wallet.withdrawals) {
            if (w.optLong("createTime") >= since && !FAILED.contains(w.optString("status"))) {
                sum += w.optDouble("amount") * market.usd(w.optString("currency"));
            }
        }
        return sum;
    }

    // ---- transfers -----------------------------------------------------------------------------

    static final int PERP_TO_SPOT = 20005;
    static final int SPOT_TO_PERP = 20006;

    private void registerTransfers(StubServer server) {
        // WalletRequestManager.transferSpotPerp: moves available funds between the accounts.
        server.on("POST", SP + "/transfers/transfer-spot-perp", call -> {
            State.User user = call.requireUser();
            String currency = call.requireParam("currency");
            String op = call.requireParam("moveOp");
            double amount;
            try {
                amount = number(call, "amount");
            } catch (StubServer.ApiException e) {
                throw error(TRANSFER_ZERO);
            }
            if (!settlesPerps(currency)) {
                throw error(TRANSFER_NOT_SUPPORTED);
            }
            boolean toPerp;
            if ("OP_SPOT_TO_PERP".equals(op)) {
                toPerp = true;
            } else if ("OP_PERP_TO_SPOT".equals(op)) {
                toPerp = false;
            } else {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "Unknown moveOp: " + op);
            }
            if (toPerp) {
                balances.take(user, Balances.SPOT, currency, amount, "WalletToMarginDecrease");
                balances.add(user, Balances.PERP, currency, amount, "WalletToMarginDecrease");
            } else {
                if (!(balances.of(user, Balances.PERP, currency).available() + 1e-12 >= amount)) {
                    throw error(INSUFFICIENT_BALANCE);
                }
                balances.add(user, Balances.PERP, currency, -amount, "MarginToWalletIncrease");
                balances.add(user, Balances.SPOT, currency, amount, "MarginToWalletIncrease");
            }
            long now = System.currentTimeMillis();
            int id = records.nextId++;
            int code = market.currencies.get(currency).id;
            records.user(user).transfers.add(0, obj("ID", id, "currencyCode", code, "currency", currency, "amount", amount,
                    "bizCode", toPerp ? SPOT_TO_PERP : PERP_TO_SPOT, "status", "Succeeded", "displayStatus", "Succeeded",
                    "createTime", now, "updateTime", now));
            balances.changed(user, Balances.SPOT);
            balances.changed(user, Balances.PERP);
            return obj("amount", amount, "currency", code, "currencyName", currency, "linkKey", String.valueOf(id),
                    "side", toPerp ? 1 : 2, "status", 1, "userId", user.id);
        });
        // WalletRequestManager.getTransferHistory
        server.on("GET", SP + "/transfers", call -> {
            State.User user = call.requireUser();
            Set<String> codes = csv(call.param("bizCodes", ""));
            List<JSONObject> list = filter(records.user(user).transfers, call);
            list.removeIf(row -> !codes.isEmpty() && !codes.contains(String.valueOf(row.optInt("bizCode"))));
            return page(call, list);
        });
    }

    /** Currencies that a perpetual settles in, so that a derivatives account of them exists. */
    private boolean settlesPerps(String currency) {
        for (Market.Pair pair : market.pairs.values()) {
            if (!pair.spot && pair.settle.equals(currency)) {
                return true;
            }
        }
        return false;
    }

    // ---- converts ------------------------------------------------------------------------------

    /** The spread a market convert's price gives away; limit prices are the mid price. */
    static final double CONVERT_SPREAD = 0.001;
    static final double SMALL_FEE_RATE = 0.02;
    static final long QUOTE_MS = 15_000;
    static final String[] CONVERT_ORDER = {"USDT", "USDC", "BTC", "ETH", "SOL", "XRP", "DOGE"};
    static final Map<String, Long> TIME_LEFT = new LinkedHashMap<>();

    static {
        TIME_LEFT.put("OneHour", 3_600_000L);
        TIME_LEFT.put("OneDay", DAY);
        TIME_LEFT.put("ThreeDays", 3 * DAY);
        TIME_LEFT.put("SevenDays", 7 * DAY);
        TIME_LEFT.put("ThirtyDays", 30 * DAY);
    }

    private void registerConverts(StubServer server) {
        // ConvertApi.fetchSupportedCurrencies: limits of 5 to 200,000 USD; favourites first.
        StubServer.Route supported = call -> {
            State.User user = call.user();
            Set<String> favorites = user == null ? new LinkedHashSet<>() : records.user(user).favorites;
            JSONArray list = new JSONArray();
            List<String> order = new ArrayList<>(favorites);
            for (String code : CONVERT_ORDER) {
                if (!order.contains(code)) {
                    order.add(code);
                }
            }
            for (String code : order) {
                double usd = market.usd(code);
                list.put(obj("currency", code, "currencyFavorite", favorites.contains(code), "autoTransferEnable", false,
                        "lowerLimit", ceil(5 / usd, precision(code)), "upperLimit", floor(200_000 / usd, precision(code))));
            }
            return obj("sortCurrencyList", list, "sortCurrencies", new JSONArray(Arrays.asList(CONVERT_ORDER)));
        };
        server.on("GET", SP + "/exchanges/supported-currencies", supported);
        server.on("GET", SP + "/exchanges/public/supported-currencies", supported);
        server.on("POST", SP + "/exchanges/currency/add-favorite", call -> {
            records.user(call.requireUser()).favorites.add(convertCurrency(call.requireParam("currency")));
            return true;
        });
        server.on("POST", SP + "/exchanges/currency/delete-favorite", call -> {
            records.user(call.requireUser()).favorites.remove(call.requireParam("currency"));
            return true;
        });

        // ConvertApi.fetchExchangeQuote: the price of one fromCurrency in toCurrency and the other
        // side of the requested amount; market quotes are held by their code for create-exchange.
        StubServer.Route quote = call -> {
            String from = convertCurrency(call.requireParam("fromCurrency"));
            String to = convertCurrency(call.requireParam("toCurrency"));
            String requestCurrency = call.param("requestCurrency", from);
            if (from.equals(to)) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "Choose two different currencies");
            }
            double requestAmount = number(call, "requestAmount");
            boolean limit = "Limit".equals(call.param("type"));
            double price = market.usd(from) / market.usd(to) * (limit ? 1 : 1 - CONVERT_SPREAD);
            double fromAmount, toAmount;
            if (requestCurrency.equals(from)) {
                fromAmount = requestAmount;
                toAmount = floor(requestAmount * price, precision(to));
            } else {
                toAmount = requestAmount;
                fromAmount = ceil(requestAmount / price, precision(from));
            }
            String code = records.state.newToken();
            State.User user = call.user();
            records.quotes.put(code, obj("from", from, "to", to, "fromAmount", fromAmount, "toAmount", toAmount,
                    "price", price, "expires", System.currentTimeMillis() + QUOTE_MS, "userId", user == null ? 0 : user.id));
            return obj("code", code, "conversionPrice", priceText(price, to),
                    "responseAmount", StartRoutes.num(requestCurrency.equals(from) ? toAmount : fromAmount), "timeOut", QUOTE_MS);
        };
        server.on("GET", SP + "/exchanges/quote", quote);
        server.on("GET", SP + "/exchanges/public/quote", quote);

        // ConvertApi.createExchange: executes a quote of this user while it holds.
        server.on("POST", SP + "/exchanges/create-exchange", call -> {
            State.User user = call.requireUser();
            JSONObject q = records.quotes.remove(call.requireParam("code"));
            if (q == null || q.optLong("expires") < System.currentTimeMillis() || q.optInt("userId") != user.id
                    || !q.optString("from").equals(call.param("fromCurrency")) || !q.optString("to").equals(call.param("toCurrency"))) {
                throw error(QUOTE_EXPIRED);
            }
            String from = q.optString("from"), to = q.optString("to");
            double fromAmount = q.optDouble("fromAmount"), toAmount = q.optDouble("toAmount");
            checkConvertLimits(from, fromAmount);
            balances.take(user, Balances.SPOT, from, fromAmount, "WalletConversionDecrease");
            balances.add(user, Balances.SPOT, to, toAmount, "WalletConversionIncrease");
            JSONObject exchange = exchange(user, from, to, fromAmount, toAmount, q.optDouble("price"), "Market", "Succeeded", "", 0);
            return exchange;
        });

        // ConvertApi.createLimitExchange: locks fromAmount until the market reaches the price
        // (quote currency per one entryCurrency), the order is cancelled, or it expires.
        server.on("POST", SP + "/exchanges/create-limit-exchange", call -> {
            State.User user = call.requireUser();
            String from = convertCurrency(call.requireParam("fromCurrency"));
            String to = convertCurrency(call.requireParam("toCurrency"));
            String base = call.requireParam("entryCurrency");
            if (from.equals(to) || !base.equals(from) && !base.equals(to)) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "Invalid currency pair");
            }
            double fromAmount = number(call, "fromAmount");
            double planPrice = number(call, "planConversionPrice");
            Long timeLeft = TIME_LEFT.get(call.requireParam("timeLeftType"));
            if (timeLeft == null) {
                throw new StubServer.ApiException(StubServer.BAD_PARAM, "Unknown timeLeftType");
            }
            checkConvertLimits(from, fromAmount);
            // Price of one fromCurrency in toCurrency at the plan price.
            double price = base.equals(from) ? planPrice : 1 / planPrice;
            double toAmount = floor(fromAmount * price, precision(to));
            balances.spotLock(user, from, fromAmount, false);
            JSONObject exchange = exchange(user, from, to, fromAmount, toAmount, price, "Limit", "Matching",
                    call.requireParam("timeLeftType"), System.currentTimeMillis() + timeLeft);
            exchange.put("planConversionPrice", StartRoutes.num(planPrice)).put("entryCurrency", base);
            return exchange;
        });
        // ConvertApi.cancelExchange: an open limit convert; its lock is released.
        server.on("POST", SP + "/exchanges/cancel-exchange", call -> {
            State.User user = call.requireUser();
            JSONObject exchange = find(records.user(user).exchanges, Integer.parseInt(call.requireParam("ID")));
            if (!"Matching".equals(exchange.optString("status"))) {
                throw error(EXCHANGE_NOT_CANCELLABLE);
            }
            closeLimit(user, exchange, "Cancelled");
            return true;
        });
        // WalletRequestManager.getConvertHistory
        server.on("GET", SP + "/exchanges", call -> {
            State.User user = call.requireUser();
            Set<String> currencies = csv(call.param("currencies", ""));
            List<JSONObject> list = filter(records.user(user).exchanges, call);
            list.removeIf(row -> !currencies.isEmpty() && !currencies.contains(row.optString("fromCurrencyName"))
                    && !currencies.contains(row.optString("toCurrencyName")));
            return page(call, list);
        });

        // Small balances into USDT: config, quotes (2% fee), and the exchange of the quotes.
        server.on("GET", SP + "/exchanges/small-exchange-config", call ->
                obj("filterCurrencyOfSmall", arr("USDT"), "maxSingleAmountOfSmall", 10, "maxTotalAmountOfSmall", 100));
        server.on("POST", SP + "/exchanges/small-quote", call -> {
            State.User user = call.requireUser();
            JSONArray requests = call.body.optJSONArray("quoteRequests");
            JSONArray quotes = new JSONArray();
            double total = 0;
            for (int i = 0; requests != null && i < requests.length(); i++) {
                JSONObject request = requests.getJSONObject(i);
                String from = convertCurrency(request.optString("fromCurrency"));
                double amount = Double.parseDouble(request.optString("requestAmount", "0"));
                double usdt = amount * market.usd(from);
                total += usdt;
                if ("USDT".equals(from) || !(amount > 0) || usdt > 10 + 1e-9 || total > 100 + 1e-9) {
                    throw error(EXCHANGE_TOO_HIGH, obj("max", "10", "currency", "USDT"));
                }
                if (balances.spotAvailable(user, from) + 1e-12 < amount) {
                    throw error(INSUFFICIENT_BALANCE);
                }
                double price = market.usd(from) / market.usd("USDT");
                double gross = amount * price;
                double fee = round(gross * SMALL_FEE_RATE, 6);
                double response = floor(gross - fee, 4);
                String code = records.state.newToken();
                records.quotes.put(code, obj("from", from, "to", "USDT", "fromAmount", amount, "toAmount", response,
                        "price", price, "expires", System.currentTimeMillis() + QUOTE_MS * 4, "userId", user.id, "fee", fee));
                quotes.put(obj("fromCurrency", from, "toCurrency", "USDT", "requestAmount", amount, "responseAmount", response,
                        "conversionPrice", priceText(price, "USDT"), "fee", fee, "feeRate", SMALL_FEE_RATE, "code", code,
                        "convertUsdtFee", fee, "scale", precision(from), "timeOut", QUOTE_MS * 4));
            }
            return obj("quoteSmallVos", quotes);
        });
        server.on("POST", SP + "/exchanges/small-exchange", call -> {
            State.User user = call.requireUser();
            JSONArray requests = call.body.optJSONArray("smallRequests");
            JSONArray succeeded = new JSONArray();
            JSONArray failed = new JSONArray();
            for (int i = 0; requests != null && i < requests.length(); i++) {
                JSONObject request = requests.getJSONObject(i);
                JSONObject q = records.quotes.remove(request.optString("code"));
                if (q == null || q.optInt("userId") != user.id || q.optLong("expires") < System.currentTimeMillis()
                        || balances.spotAvailable(user, q.optString("from")) + 1e-12 < q.optDouble("fromAmount")) {
                    failed.put(obj("fromCurrency", request.optString("fromCurrency"), "reason", q == null ? "Quote expired" : "Insufficient balance"));
                    continue;
                }
                String from = q.optString("from");
                double fromAmount = q.optDouble("fromAmount"), toAmount = q.optDouble("toAmount");
                balances.take(user, Balances.SPOT, from, fromAmount, "WalletConversionDecrease");
                balances.add(user, Balances.SPOT, "USDT", toAmount, "WalletConversionIncrease");
                JSONObject exchange = exchange(user, from, "USDT", fromAmount, toAmount, q.optDouble("price"), "Small", "Succeeded", "", 0);
                exchange.put("fee", q.optDouble("fee")).put("convertUsdtFee", q.optDouble("fee"));
                succeeded.put(exchange);
            }
            return obj("succeedList", succeeded, "failedList", failed);
        });
    }

    private String convertCurrency(String code) throws StubServer.ApiException {
        if (!Arrays.asList(CONVERT_ORDER).contains(code)) {
            throw new StubServer.ApiException(StubServer.BAD_PARAM, "Not convertible: " + code);
        }
        return code;
    }

    private void checkConvertLimits(String currency, double amount) throws StubServer.ApiException {
        double usd = amount * market.usd(currency);
        if (usd < 5 - 1e-9) {
            throw error(EXCHANGE_TOO_LOW, obj("min", StartRoutes.num(ceil(5 / market.usd(currency), precision(currency))), "currency", currency));
        }
        if (usd > 200_000 + 1e-9) {
            throw error(EXCHANGE_TOO_HIGH, obj("max", StartRoutes.num(floor(200_000 / market.usd(currency), precision(currency))), "currency", currency));
        }
    }

    /** Records a convert: the row the history lists and the answer ConvertSuccessActivity shows. */
    private JSONObject exchange(State.User user, String from, String to, double fromAmount, double toAmount, double price,
                                String type, String status, String timeLeftType, long deadline) {
        // left/right: the pair as the app's currency order has it (the later one is the base).
        List<String> order = Arrays.asList(CONVERT_ORDER);
        boolean fromIsBase = order.indexOf(from) > order.indexOf(to);
        long now = System.currentTimeMillis();
        JSONObject exchange = obj("ID", records.nextId++, "fromUserID", user.id, "fromCurrencyName", from, "toCurrencyName", to,
                "fromAmount", StartRoutes.num(fromAmount), "toAmount", StartRoutes.num(toAmount),
                "conversionPrice", priceText(price, to), "leftCurrency", fromIsBase ? from : to, "rightCurrency", fromIsBase ? to : from,
                "status", status, "type", type, "tag", type, "timeLeftType", timeLeftType, "deadline", deadline,
                "fee", 0, "convertUsdtFee", 0, "createTime", now, "updateTime", now);
        records.user(user).exchanges.add(0, exchange);
        return exchange;
    }

    private void closeLimit(State.User user, JSONObject exchange, String status) {
        String from = exchange.optString("fromCurrencyName");
        double fromAmount = Double.parseDouble(exchange.optString("fromAmount"));
        if ("Succeeded".equals(status)) {
            balances.spotUnlock(user, from, fromAmount, false, "WalletConversionDecrease");
            balances.add(user, Balances.SPOT, exchange.optString("toCurrencyName"), Double.parseDouble(exchange.optString("toAmount")),
                    "WalletConversionIncrease");
        } else {
            balances.spotUnlock(user, from, fromAmount, false, null);
        }
        StubServer.put(exchange, "status", status);
        StubServer.put(exchange, "updateTime", System.currentTimeMillis());
    }

    // ---- fiat payments -------------------------------------------------------------------------

    /** Payment channels of the stand-in: name, fee rate, minimum fee in USD, pay ways. */
    static final String[][] CHANNELS = {{"CardPay", "0.025", "2", "Visa,Mastercard"}, {"BankPay", "0.01", "5", "SEPA,Wire"}};
    static final double FIAT_MIN_USD = 20, FIAT_MAX_USD = 20_000;
    static final String[] FIAT_CRYPTOS = {"USDT", "USDC", "BTC", "ETH", "SOL"};

    private void registerPayments(StubServer server) {
        // ChannelOrderApi.fetchCryptoConfig: per crypto the fiats, per fiat the cryptos.
        server.on("GET", SP + "/payment/view/currency-config", call -> {
            JSONObject cryptoConfig = new JSONObject(), fiatConfig = new JSONObject();
            JSONArray fiats = new JSONArray(market.fiats.keySet());
            for (String crypto : FIAT_CRYPTOS) {
                StubServer.put(cryptoConfig, crypto, fiats);
            }
            for (String fiat : market.fiats.keySet()) {
                StubServer.put(fiatConfig, fiat, new JSONArray(Arrays.asList(FIAT_CRYPTOS)));
            }
            return obj("cryptoConfig", cryptoConfig, "fiatConfig", fiatConfig);
        });

        // ChannelOrderApi.fetchChannelList: each channel's price and the other side of the amount.
        StubServer.Route channels = call -> {
            JSONArray list = new JSONArray();
            for (String[] channel : CHANNELS) {
                String name = call.param("channelName", "");
                if (name.isEmpty() || name.equals(channel[0])) {
                    list.put(channelQuote(channel, call));
                }
            }
            return obj("channels", list);
        };
        server.on("GET", SP + "/payment/channel-list", channels);
        server.on("GET", SP + "/payment/public/channel-list", channels);

        // ChannelOrderApi.createBuyOrder: the order waits for the payment at the channel's page.
        server.on("POST", SP + "/payment/order-to-buy", call -> createFiatOrder(call, true));
        server.on("POST", SP + "/payment/order-to-sell", call -> createFiatOrder(call, false));
        server.on("GET", SP + "/payment/order-one", call -> {
            State.User user = call.requireUser();
            String id = call.requireParam("orderId");
            for (JSONObject order : records.user(user).fiatOrders) {
                if (order.optString("orderId").equals(id)) {
                    return order;
                }
            }
            throw new StubServer.ApiException(StubServer.BAD_PARAM, "No such order");
        });
        server.on("GET", SP + "/payment/order", call -> {
            State.User user = call.requireUser();
            String crypto = call.param("crypto", "");
            String direction = call.param("direction", "");
            Set<String> status = csv(call.param("status", ""));
            long start = Long.parseLong(call.param("startDate", "0")), end = Long.parseLong(call.param("endDate", "0"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject order : records.user(user).fiatOrders) {
                long t = order.optLong("createTime");
                if ((crypto.isEmpty() || crypto.equals(order.optString("crypto"))) && (direction.isEmpty() || direction.equals(order.optString("direction")))
                        && (status.isEmpty() || matchesStatus(order.optString("status"), order.optString("status"), status))
                        && (start <= 0 || t >= start) && (end <= 0 || t <= end)) {
                    list.add(order);
                }
            }
            return page(call, list);
        });
        // The channel's checkout page that submitUrl opens (stands in for the payment provider).
        server.on("GET", SP + "/payment/public/checkout", call -> {
            String id = call.requireParam("orderId");
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody("<html><body><h3>Payment</h3><p>Order " + id.replaceAll("[^0-9A-Za-z-]", "")
                            + "</p><p>The payment is confirmed automatically.</p></body></html>");
        });
    }

    /** A channel's answer for the asked crypto, fiat and amount (either side). */
    private JSONObject channelQuote(String[] channel, StubServer.Call call) throws StubServer.ApiException {
        String crypto = call.requireParam("crypto");
        String fiat = call.requireParam("fiat");
        boolean buy = !"Sell".equals(call.param("direction"));
        Market.Fiat f = market.fiats.get(fiat);
        if (f == null || !Arrays.asList(FIAT_CRYPTOS).contains(crypto)) {
            throw new StubServer.ApiException(StubServer.BAD_PARAM, "Not offered: " + crypto + "/" + fiat);
        }
        double price = round(market.usd(crypto) * f.perUsd, 2);
        double rate = Double.parseDouble(channel[1]);
        double minFee = Double.parseDouble(channel[2]) * f.perUsd;
        double fiatAmount, cryptoAmount, fee;
        String fiatText = call.param("fiatAmount", ""), cryptoText = call.param("cryptoAmount", "");
        int cp = precision(crypto);
        if (!fiatText.isEmpty()) {
            fiatAmount = Double.parseDouble(fiatText);
            fee = Math.max(minFee, fiatAmount * rate);
            cryptoAmount = floor(Math.max(0, buy ? fiatAmount - fee : fiatAmount + fee) / price, cp);
        } else {
            cryptoAmount = cryptoText.isEmpty() ? 1 : Double.parseDouble(cryptoText);
            double gross = cryptoAmount * price;
            fee = Math.max(minFee, gross * rate);
            fiatAmount = round(buy ? gross + fee : Math.max(0, gross - fee), 2);
        }
        fee = round(fee, 2);
        return obj("channelName", channel[0], "crypto", crypto, "fiat", fiat, "price", StartRoutes.num(price),
                "fiatQuota", obj("min", round(FIAT_MIN_USD * f.perUsd, 2), "max", round(FIAT_MAX_USD * f.perUsd, 2)),
                "cryptoQuota", obj("min", ceil(FIAT_MIN_USD / market.usd(crypto), cp), "max", floor(FIAT_MAX_USD / market.usd(crypto), cp)),
                "supportPayWay", new JSONArray(Arrays.asList(channel[3].split(","))), "supportPayWayImage", new JSONArray(),
                "fiatAmount", StartRoutes.num(fiatAmount), "cryptoAmount", StartRoutes.num(cryptoAmount),
                "priceWithFee", cryptoAmount > 0 ? StartRoutes.num(round(fiatAmount / cryptoAmount, 2)) : StartRoutes.num(price),
                "feeByFiat", StartRoutes.num(fee), "feeByCrypto", StartRoutes.num(floor(fee / price, cp)));
    }

    private JSONObject createFiatOrder(StubServer.Call call, boolean buy) throws Exception {
        State.User user = call.requireUser();
        String channelName = call.requireParam("channelName");
        String[] channel = null;
        for (String[] c : CHANNELS) {
            if (c[0].equals(channelName)) {
                channel = c;
            }
        }
        if (channel == null) {
            throw new StubServer.ApiException(StubServer.BAD_PARAM, "No such channel");
        }
        JSONObject quote = channelQuote(channel, call);
        Market.Fiat fiat = market.fiats.get(quote.optString("fiat"));
        double fiatAmount = Double.parseDouble(quote.optString("fiatAmount"));
        double cryptoAmount = Double.parseDouble(quote.optString("cryptoAmount"));
        double usd = fiatAmount / fiat.perUsd;
        if (usd < FIAT_MIN_USD - 1e-9 || usd > FIAT_MAX_USD + 1e-9 || !(cryptoAmount > 0)) {
            throw error(FIAT_AMOUNT_OUT_OF_RANGE);
        }
        String crypto = quote.optString("crypto");
        if (!buy) {
            balances.spotLock(user, crypto, cryptoAmount, false);
        }
        long now = System.currentTimeMillis();
        int id = records.nextId++;
        String orderId = "FO" + now + id;
        JSONObject address = records.depositAddresses(user, chains(crypto).get(0)).get(0);
        JSONObject order = obj("id", id, "orderId", orderId, "channelName", channelName, "direction", buy ? "Buy" : "Sell",
                "status", "Submitted", "crypto", crypto, "cryptoPlanAmount", cryptoAmount, "fiat", quote.optString("fiat"),
                "fiatPlanAmount", quote.optString("fiatAmount"), "fiatAmount", quote.optString("fiatAmount"),
                "price", quote.optString("price"), "priceWithFee", quote.optString("priceWithFee"),
                "fiatFee", quote.optString("feeByFiat"), "currencyFee", quote.optString("feeByCrypto"), "createTime", now);
        records.user(user).fiatOrders.add(0, order);
        return obj("channelName", channelName, "fiat", order.optString("fiat"), "crypto", crypto, "price", order.optString("price"),
                "accountReferenceId", String.valueOf(user.id), "fiatAmount", order.optString("fiatAmount"),
                "planCurrencyAmount", StartRoutes.num(cryptoAmount), "walletAddress", address.optString("address"), "txHash", "",
                "orderId", orderId, "feeByFiat", order.optString("fiatFee"), "feeByCurrency", order.optString("currencyFee"),
                "priceWithFee", order.optString("priceWithFee"),
                "submitUrl", call.base() + SP + "/payment/public/checkout?orderId=" + orderId);
    }

    // ---- time ----------------------------------------------------------------------------------

    static final long FIAT_PAY_MS = 5_000, FIAT_SETTLE_MS = 15_000;

    /**
     * Once a second: withdrawals leave review, are broadcast and succeed (spending the locked
     * funds); limit converts fill when the market reaches their price, or expire; fiat orders are
     * paid and settle.
     */
    private void advance() {
        long now = System.currentTimeMillis();
        for (Map.Entry<Integer, Wallet> entry : records.all().entrySet()) {
            State.User user = state.users.get(entry.getKey());
            if (user == null) {
                continue;
            }
            Wallet wallet = entry.getValue();
            for (JSONObject w : wallet.withdrawals) {
                long age = now - w.optLong("createTime");
                String status = w.optString("status");
                Chain chain = null;
                for (Chain c : chains(w.optString("currency"))) {
                    if (c.chainName.equals(w.optString("chain"))) {
                        chain = c;
                    }
                }
                if ("PendingReview".equals(status) && age >= REVIEW_MS) {
                    StubServer.put(w, "status", "Processing");
                    StubServer.put(w, "displayStatus", "Confirming");
                    StubServer.put(w, "auditedAt", now);
                    StubServer.put(w, "broadcastedAt", now);
                    StubServer.put(w, "txHash", chars(records.random, "0123456789abcdef", 64));
                    StubServer.put(w, "updateTime", now);
                } else if ("Processing".equals(status) && age >= REVIEW_MS + BROADCAST_MS) {
                    StubServer.put(w, "status", "Succeeded");
                    StubServer.put(w, "displayStatus", "Succeeded");
                    StubServer.put(w, "confirmations", chain == null ? 1 : chain.confirmations);
                    StubServer.put(w, "succeedAt", now);
                    StubServer.put(w, "updateTime", now);
                    balances.spotUnlock(user, w.optString("currency"), round(w.optDouble("amount") + w.optDouble("fee"), 8),
                            true, "WithdrawConsumeFreeze");
                } else if ("Processing".equals(status) && chain != null) {
                    long confirmed = (age - REVIEW_MS) * chain.confirmations / BROADCAST_MS;
                    StubServer.put(w, "confirmations", (int) Math.min(chain.confirmations, confirmed));
                }
            }
            for (JSONObject exchange : wallet.exchanges) {
                if (!"Matching".equals(exchange.optString("status"))) {
                    continue;
                }
                String from = exchange.optString("fromCurrencyName"), to = exchange.optString("toCurrencyName");
                double market = this.market.usd(from) / this.market.usd(to);
                double plan = Double.parseDouble(exchange.optString("toAmount")) / Double.parseDouble(exchange.optString("fromAmount"));
                if (market >= plan) {
                    closeLimit(user, exchange, "Succeeded");
                } else if (now >= exchange.optLong("deadline")) {
                    closeLimit(user, exchange, "Expired");
                }
            }
            for (JSONObject order : wallet.fiatOrders) {
                long age = now - order.optLong("createTime");
                String status = order.optString("status");
                if ("Submitted".equals(status) && age >= FIAT_PAY_MS) {
                    StubServer.put(order, "status", "Processing");
                } else if ("Processing".equals(status) && age >= FIAT_SETTLE_MS) {
                    StubServer.put(order, "status", "Succeeded");
                    double amount = order.optDouble("cryptoPlanAmount");
                    if ("Buy".equals(order.optString("direction"))) {
                        balances.add(user, Balances.SPOT, order.optString("crypto"), amount, "ChannelBuyIncrease");
                    } else {
                        balances.spotUnlock(user, order.optString("crypto"), amount, false, "ChannelSellDecrease");
                    }
                }
            }
        }
    }

    // ---- helpers -------------------------------------------------------------------------------

    static final Set<String> PENDING = new LinkedHashSet<>(Arrays.asList("PendingEmailConfirmation", "PendingReview",
            "Processing", "Confirming", "Unlocking", "Submitted", "Matching", "Pending"));
    static final Set<String> SUCCEEDED = new LinkedHashSet<>(Arrays.asList("Succeeded", "Completed", "Success"));
    static final Set<String> FAILED = new LinkedHashSet<>(Arrays.asList("Canceled", "Cancelled", "Rejected", "Failed",
            "Expired", "TransactionFailed"));

    /** A status filter holds exact statuses or the app's groups "Pending", "Success", "Failed". */
    static boolean matchesStatus(String status, String displayStatus, Set<String> filter) {
        for (String f : filter) {
            if (f.equals(status) || f.equals(displayStatus)
                    || "Pending".equals(f) && PENDING.contains(status)
                    || "Success".equals(f) && SUCCEEDED.contains(status)
                    || "Failed".equals(f) && FAILED.contains(status)) {
                return true;
            }
        }
        return false;
    }

    /** Rows matching the call's statusList, currencies and start/end. */
    private static List<JSONObject> filter(List<JSONObject> rows, StubServer.Call call) {
        Set<String> status = csv(call.param("statusList", ""));
        Set<String> currencies = csv(call.param("currencies", ""));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : rows) {
            String currency = row.optString("currency", null);
            if ((status.isEmpty() || matchesStatus(row.optString("status"), row.optString("displayStatus"), status))
                    && (currencies.isEmpty() || currency == null || currencies.contains(currency)) && inTime(call, row)) {
                list.add(row);
            }
        }
        return list;
    }

    private static boolean inTime(StubServer.Call call, JSONObject row) {
        long start = Long.parseLong(call.param("start", "0")), end = Long.parseLong(call.param("end", "0"));
        long t = row.optLong("createTime");
        return (start <= 0 || t >= start) && (end <= 0 || t <= end);
    }

    /** {"total", "rows"} of the call's page (pageNumber from 1, pageSize). */
    private static JSONObject page(StubServer.Call call, List<JSONObject> rows) {
        int size = Math.max(1, Integer.parseInt(call.param("pageSize", "20")));
        int number = Math.max(1, Integer.parseInt(call.param("pageNumber", "1")));
        JSONArray page = new JSONArray();
        for (int i = (number - 1) * size; i < rows.size() && i < number * size; i++) {
            page.put(rows.get(i));
        }
        return obj("total", rows.size(), "rows", page);
    }

    private static JSONObject find(List<JSONObject> rows, int id) throws StubServer.ApiException {
        for (JSONObject row : rows) {
            if (row.optInt("ID") == id) {
                return row;
            }
        }
        throw new StubServer.ApiException(StubServer.BAD_PARAM, "Not found: " + id);
    }

    static Set<String> csv(String text) {
        Set<String> set = new LinkedHashSet<>();
        for (String part : text.split(",")) {
            if (!part.trim().isEmpty()) {
                set.add(part.trim());
            }
        }
        return set;
    }

    /** A positive amount parameter; anything else is refused. */
    static double number(StubServer.Call call, String name) throws StubServer.ApiException {
        try {
            double value = Double.parseDouble(call.requireParam(name).replace(',', '.'));
            if (value > 0 && !Double.isInfinite(value)) {
                return value;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new StubServer.ApiException(StubServer.BAD_PARAM, "Invalid " + name);
    }

    /** The currency's value precision, as the product config serves it. */
    int precision(String code) {
        Market.Currency c = market.currencies.get(code);
        return c == null || c.stable ? 2 : Math.min(8, c.qtyPrecision + 2);
    }

    /** A price in the quote currency with enough digits (at least 6 significant). */
    String priceText(double price, String quote) {
        int digits = Math.max(precision(quote), (int) Math.ceil(6 - Math.log10(Math.max(price, 1e-12))));
        return StartRoutes.num(round(price, Math.min(12, Math.max(0, digits))));
    }

    static double round(double value, int decimals) {
        return java.math.BigDecimal.valueOf(value).setScale(decimals, java.math.RoundingMode.HALF_UP).doubleValue();
    }

    static double floor(double value, int decimals) {
        return java.math.BigDecimal.valueOf(value).setScale(decimals, java.math.RoundingMode.FLOOR).doubleValue();
    }

    static double ceil(double value, int decimals) {
        return java.math.BigDecimal.valueOf(value).setScale(decimals, java.math.RoundingMode.CEILING).doubleValue();
    }
}
