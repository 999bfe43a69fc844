package stub;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SplittableRandom;

/**
 * The stand-in's market: currencies with a USD price that moves on each {@link #step}, the spot and
 * perpetual pairs priced from them, one-minute candles (7 days of history, then live; older candles
 * are computed from the symbol and time, see {@link #pastCandle}), recent trades, and fiat rates. Everything that the pairs, tickers, order books, candles and ticks served
 * to the app show is read from here.
 */
public final class Market {

    public static final class Currency {
        public final String code;
        public final String name;
        public final int id;
        /** Price in USD; stablecoins stay at 1. */
        public double usd;
        public final boolean stable;
        public final String category;
        public final int pricePrecision;
        public final int qtyPrecision;
        public final double usdVolumePerMinute;
        public final long maxSupply;
        public final long circulatingSupply;
        public final String releaseDate;
        /** USD closes of the past minutes, oldest first; used to build the pairs' candle history. */
        double[] history;

        Currency(String code, String name, int id, double usd, String category, int pricePrecision, int qtyPrecision,
                 double usdVolumePerMinute, long maxSupply, long circulatingSupply, String releaseDate) {
            this.code = code;
            this.name = name;
            this.id = id;
            this.usd = usd;
            this.stable = "Stablecoin".equals(category);
            this.category = category;
            this.pricePrecision = pricePrecision;
            this.qtyPrecision = qtyPrecision;
            this.usdVolumePerMinute = usdVolumePerMinute;
            this.maxSupply = maxSupply;
            this.circulatingSupply = circulatingSupply;
            this.releaseDate = releaseDate;
        }
    }

    public static final class Fiat {
        public final String code;
        public final String sign;
        public final String name;
        /** Units of this fiat per USD. */
        public double perUsd;

        Fiat(String code, String sign, String name, double perUsd) {
            this.code = code;
            this.sign = sign;
            this.name = name;
            this.perUsd = perUsd;
        }
    }

    public static final class Candle {
        /** Start of the candle, epoch seconds. */
        public final long time;
        public double open, high, low, close, volume, turnover;

        Candle(long time, double open) {
            this.time = time;
            this.open = this.high = this.low = this.close = open;
        }
    }

    public static final class Trade {
        public final long id;
        public final boolean buy;
        public final double price;
        public final double size;
        /** Epoch nanoseconds, as the trade feed carries them. */
        public final long nanos;

        Trade(long id, boolean buy, double price, double size, long nanos) {
            this.id = id;
            this.buy = buy;
            this.price = price;
            this.size = size;
            this.nanos = nanos;
        }
    }

    public static final class Pair {
        public final String symbol;
        public final boolean spot;
        public final String base;
        public final String quote;
        /** Settlement currency of a perpetual: the quote (linear) or the base (inverse). */
        public final String settle;
        public final int code;
        public final int pricePrecision;
        public final int qtyPrecision;
        public final double priceTick;
        public final double qtyTick;
        public final double minPrice;
        public final double maxPrice;
        public final double maxQty;
        public final boolean hot;
        public final long listTime;

        public double last;
        public double index;
        public double mark;
        /** Perpetual premium over the index; it drives last, mark and the funding rate. */
        double premium;
        public double fundingRate;

        /** One-minute candles, oldest first; the last one is the live candle. */
        public final ArrayList<Candle> minutes = new ArrayList<>();
        /** Recent trades, oldest first. */
        public final ArrayDeque<Trade> trades = new ArrayDeque<>();

        Pair(String symbol, boolean spot, Currency base, String quote, String settle, int code, boolean hot, long listTime,
             double startPrice) {
            this.symbol = symbol;
            this.spot = spot;
            this.base = base.code;
            this.quote = quote;
            this.settle = settle;
            this.code = code;
            this.hot = hot;
            this.listTime = listTime;
            this.pricePrecision = base.pricePrecision;
            this.qtyPrecision = inverse() ? 0 : base.qtyPrecision;
            this.priceTick = Math.pow(10, -pricePrecision);
            this.qtyTick = Math.pow(10, -qtyPrecision);
            this.minPrice = priceTick;
            this.maxPrice = round(startPrice * 100, pricePrecision);
            this.maxQty = inverse() ? 1_000_000 : round(1_000_000 / startPrice, qtyPrecision);
        }

        /** A perpetual settled in its base currency (coin-margined). */
        public boolean inverse() {
            return !spot && !quote.equals(settle);
        }
    }

    /** One minute's candle step and how many minutes of history are kept. */
    static final int MINUTE = 60;
    static final int HISTORY_MINUTES = 7 * 24 * 60;
    static final int MAX_TRADES = 100;

    public final Map<String, Currency> currencies = new LinkedHashMap<>();
    public final Map<String, Pair> pairs = new LinkedHashMap<>();
    public final Map<String, Fiat> fiats = new LinkedHashMap<>();

    private final Random random = new Random(20240601L);
    private long nextTradeId = 1;

    Market() {
        long now = System.currentTimeMillis();
        addCurrency(new Currency("BTC", "Bitcoin", 1, 64250, "Layer 1", 1, 5, 2_000_000, 21_000_000, 19_700_000, "2009-01-03"));
        addCurrency(new Currency("ETH", "Ethereum", 2, 3420, "Layer 1", 2, 4, 1_200_000, 0, 120_000_000, "2015-07-30"));
        addCurrency(new Currency("SOL", "Solana", 3, 148.5, "Layer 1", 2, 2, 400_000, 0, 460_000_000, "2020-03-16"));
        addCurrency(new Currency("XRP", "XRP", 4, 0.5234, "Payments", 4, 0, 150_000, 100_000_000_000L, 55_000_000_000L, "2012-06-02"));
        addCurrency(new Currency("DOGE", "Dogecoin", 5, 0.15321, "Meme", 5, 0, 120_000, 0, 144_000_000_000L, "2013-12-06"));
        addCurrency(new Currency("USDT", "Tether USD", 6, 1, "Stablecoin", 4, 2, 0, 0, 110_000_000_000L, "2014-10-06"));
        addCurrency(new Currency("USDC", "USD Coin", 7, 1, "Stablecoin", 4, 2, 0, 0, 33_000_000_000L, "2018-09-26"));

        long listed = now - 400L * 24 * 3600 * 1000;
        int code = 1001;
        for (String[] p : new String[][]{{"BTC", "USDT", "hot"}, {"ETH", "USDT", "hot"}, {"SOL", "USDT", "hot"},
                {"XRP", "USDT", ""}, {"DOGE", "USDT", ""}, {"BTC", "USDC", ""}, {"ETH", "USDC", ""}}) {
            addPair("s" + p[0] + p[1], true, p[0], p[1], p[1], code++, !p[2].isEmpty(), listed);
        }
        code = 2001;
        for (String[] p : new String[][]{{"BTC", "USDT", "hot"}, {"ETH", "USDT", "hot"}, {"SOL", "USDT", "hot"},
                {"XRP", "USDT", ""}, {"DOGE", "USDT", ""}, {"BTC", "USDC", ""}, {"ETH", "USDC", ""}}) {
            addPair(p[0] + p[1], false, p[0], p[1], p[1], code++, !p[2].isEmpty(), listed);
        }
        addPair("cBTCUSD", false, "BTC", "USD", "BTC", code++, false, listed);
        addPair("cETHUSD", false, "ETH", "USD", "ETH", code, false, listed);

        addFiat(new Fiat("USD", "$", "US Dollar", 1));
        addFiat(new Fiat("EUR", "€", "Euro", 0.924));
        addFiat(new Fiat("GBP", "£", "British Pound", 0.791));
        addFiat(new Fiat("JPY", "¥", "Japanese Yen", 151.3));
        addFiat(new Fiat("KRW", "₩", "South Korean Won", 1371.5));
        addFiat(new Fiat("TRY", "₺", "Turkish Lira", 32.41));
        addFiat(new Fiat("BRL", "R$", "Brazilian Real", 5.06));
        addFiat(new Fiat("INR", "₹", "Indian Rupee", 83.35));

        buildHistory(now);
    }

    private void addCurrency(Currency currency) {
        currencies.put(currency.code, currency);
    }

    private void addFiat(Fiat fiat) {
        fiats.put(fiat.code, fiat);
    }

    private void addPair(String symbol, boolean spot, String base, String quote, String settle, int code, boolean hot, long listTime) {
        Currency b = currencies.get(base);
        pairs.put(symbol, new Pair(symbol, spot, b, quote, settle, code, hot, listTime, b.usd / usd(quote)));
    }

    /** USD price of a currency code; "USD" itself is 1. */
    public double usd(String code) {
        Currency currency = currencies.get(code);
        return currency == null ? 1 : currency.usd;
    }

    /** The pair with this symbol (ignoring case), or null. */
    public Pair pair(String symbol) {
        if (symbol == null) {
            return null;
        }
        for (Pair pair : pairs.values()) {
            if (pair.symbol.equalsIgnoreCase(symbol)) {
                return pair;
            }
        }
        return null;
    }

    /**
     * The pair a derived symbol is priced from: the pair itself, else the pair whose symbol, or
     * base and quote joined, is the longest part of the given one (index and mark symbols such as
     * ".BTCUSDT" or ".BTCUSDT_MARK"; a symbol match wins a tie), else null.
     */
    public Pair pricingPair(String symbol) {
        Pair exact = pair(symbol);
        if (exact != null || symbol == null) {
            return exact;
        }
        Pair best = null;
        double bestLength = 0;
        for (Pair pair : pairs.values()) {
            double length = symbol.contains(pair.symbol) ? pair.symbol.length()
                    : symbol.contains(pair.base + pair.quote) ? (pair.base + pair.quote).length() - 0.5 : 0;
            if (length > bestLength) {
                best = pair;
                bestLength = length;
            }
        }
        return best;
    }

    // ---- history -------------------------------------------------------------------------------

    /** Walks each currency's USD price back from today's, then builds each pair's minute candles. */
    private void buildHistory(long nowMs) {
        for (Currency currency : currencies.values()) {
            double[] closes = new double[HISTORY_MINUTES];
            closes[HISTORY_MINUTES - 1] = currency.usd;
            for (int i = HISTORY_MINUTES - 1; i > 0; i--) {
                closes[i - 1] = currency.stable ? 1 : closes[i] * Math.exp(-0.0012 * random.nextGaussian());
            }
            currency.history = closes;
        }
        long lastMinute = nowMs / 1000 / MINUTE * MINUTE;
        for (Pair pair : pairs.values()) {
            Currency base = currencies.get(pair.base);
            Currency quote = currencies.get(pair.quote);
            double prevClose = 0;
            for (int i = 0; i < HISTORY_MINUTES; i++) {
                double close = round(base.history[i] / (quote == null ? 1 : quote.history[i]), pair.pricePrecision);
                double open = i == 0 ? close : prevClose;
                Candle candle = new Candle(lastMinute - (long) (HISTORY_MINUTES - 1 - i) * MINUTE, open);
                candle.close = close;
                candle.high = round(Math.max(open, close) * (1 + Math.abs(random.nextGaussian()) * 0.0004), pair.pricePrecision);
                candle.low = round(Math.min(open, close) * (1 - Math.abs(random.nextGaussian()) * 0.0004), pair.pricePrecision);
                double usdVolume = base.usdVolumePerMinute * (0.4 + random.nextDouble()) * (pair.spot ? 0.3 : 1);
                // Volume counts base units (contracts of 1 USD for coin-margined pairs); turnover
                // counts the other side.
                candle.volume = pair.inverse() ? Math.round(usdVolume) : round(usdVolume / base.history[i], pair.qtyPrecision);
                candle.turnover = pair.inverse() ? round(usdVolume / close, 4) : round(candle.volume * close, 2);
                pair.minutes.add(candle);
                prevClose = close;
            }
            pair.index = pair.last = pair.mark = prevClose;
            pair.fundingRate = 0.0001;
            // The last half minute's trades, one a second, around the last price.
            for (int i = 30; i > 0; i--) {
                double price = round(prevClose + pair.priceTick * (random.nextInt(5) - 2), pair.pricePrecision);
                addTrade(pair, new Trade(nextTradeId++, random.nextBoolean(), price, tradeSize(pair), (nowMs - i * 1000L) * 1_000_000L));
            }
        }
    }

    // ---- live ----------------------------------------------------------------------------------

    /**
     * Moves the market on by one tick: currency prices take a random step, every pair is repriced,
     * trades happen at the new prices and go into the live candle.
     */
    public void step(long nowMs) {
        for (Currency currency : currencies.values()) {
            if (!currency.stable) {
                currency.usd *= Math.exp(0.0004 * random.nextGaussian());
            }
        }
        for (Fiat fiat : fiats.values()) {
            if (!fiat.code.equals("USD")) {
                fiat.perUsd *= Math.exp(0.00003 * random.nextGaussian());
            }
        }
        long minute = nowMs / 1000 / MINUTE * MINUTE;
        for (Pair pair : pairs.values()) {
            double previous = pair.last;
            pair.index = currencies.get(pair.base).usd / usd(pair.quote);
            if (pair.spot) {
                pair.last = round(pair.index, pair.pricePrecision);
                pair.mark = pair.last;
            } else {
                // The premium reverts to zero; funding follows it, within +-0.375%.
                pair.premium = pair.premium * 0.9 + 0.0001 * random.nextGaussian();
                pair.last = round(pair.index * (1 + pair.premium), pair.pricePrecision);
                pair.mark = round(pair.index * (1 + pair.premium / 2), pair.pricePrecision);
                pair.fundingRate = Math.max(-0.00375, Math.min(0.00375, 0.0001 + pair.premium / 8));
            }
            Candle live = liveCandle(pair, minute);
            int count = 1 + random.nextInt(3);
            for (int i = 0; i < count; i++) {
                double price = round(pair.last + pair.priceTick * (random.nextInt(5) - 2), pair.pricePrecision);
                double size = tradeSize(pair);
                addTrade(pair, new Trade(nextTradeId++, pair.last >= previous, price, size, nowMs * 1_000_000L + i));
                live.volume = round(live.volume + size, pair.qtyPrecision);
                live.turnover = pair.inverse() ? round(live.turnover + size / price, 4) : round(live.turnover + size * price, 2);
                live.high = Math.max(live.high, price);
                live.low = Math.min(live.low, price);
            }
            live.high = Math.max(live.high, pair.last);
            live.low = Math.min(live.low, pair.last);
            live.close = pair.last;
        }
    }

    /** The candle of the given minute; candles of any minutes skipped since the last are added flat. */
    private Candle liveCandle(Pair pair, long minute) {
        Candle last = pair.minutes.get(pair.minutes.size() - 1);
        while (last.time < minute) {
            last = new Candle(last.time + MINUTE, last.close);
            pair.minutes.add(last);
        }
        while (pair.minutes.size() > HISTORY_MINUTES) {
            pair.minutes.remove(0);
        }
        return last;
    }

    private double tradeSize(Pair pair) {
        double usdSize = currencies.get(pair.base).usdVolumePerMinute / 200 * (0.1 + random.nextDouble());
        return pair.inverse() ? Math.max(1, Math.round(usdSize)) : Math.max(pair.qtyTick, round(usdSize / pair.index, pair.qtyPrecision));
    }

    private void addTrade(Pair pair, Trade trade) {
        pair.trades.addLast(trade);
        while (pair.trades.size() > MAX_TRADES) {
            pair.trades.removeFirst();
        }
    }

    // ---- reads ---------------------------------------------------------------------------------

    /** Open, high, low, volume and turnover of the last 24 hours: {open, high, low, volume, turnover}. */
    public double[] stats24h(Pair pair) {
        List<Candle> minutes = pair.minutes;
        int from = Math.max(0, minutes.size() - 24 * 60);
        double open = minutes.get(from).open, high = 0, low = Double.MAX_VALUE, volume = 0, turnover = 0;
        for (int i = from; i < minutes.size(); i++) {
            Candle c = minutes.get(i);
            high = Math.max(high, c.high);
            low = Math.min(low, c.low);
            volume += c.volume;
            turnover += c.turnover;
        }
        return new double[]{open, high, low, round(volume, pair.qtyPrecision), round(turnover, 4)};
    }

    /**
     * Candles of the given length in seconds (a multiple of 60), newest first, at most limit of
     * them, merged from the minute candles; the first is the live one.
     */
    public List<Candle> candles(Pair pair, int seconds, int limit) {
        List<Candle> out = new ArrayList<>();
        Candle bucket = null;
        for (int i = pair.minutes.size() - 1; i >= 0 && out.size() <= limit; i--) {
            Candle m = pair.minutes.get(i);
            long start = m.time / seconds * seconds;
            if (bucket == null || bucket.time != start) {
                bucket = new Candle(start, m.open);
                bucket.close = m.close;
                bucket.low = m.low;
                out.add(bucket);
            }
            // Walking backwards, each older minute moves the bucket's open back.
            bucket.open = m.open;
            bucket.high = Math.max(bucket.high, m.high);
            bucket.low = Math.min(bucket.low, m.low);
            bucket.volume = round(bucket.volume + m.volume, pair.qtyPrecision);
            bucket.turnover = round(bucket.turnover + m.turnover, 4);
        }
        // The oldest bucket may be cut short by the history's start; drop it when over the limit.
        return out.size() > limit ? out.subList(0, limit) : out;
    }

    /**
     * A candle of the given length in seconds from before the kept minutes, computed from the symbol
     * and its start alone: the price drifts away from the oldest kept open along waves of its own,
     * so each candle's close is the next one's open.
     */
    public Candle pastCandle(Pair pair, long start, int seconds) {
        Candle c = new Candle(start, pastPrice(pair, start));
        c.close = pastPrice(pair, start + seconds);
        SplittableRandom r = new SplittableRandom(pair.symbol.hashCode() * 31L + start + 1);
        c.high = round(Math.max(c.open, c.close) * (1 + r.nextDouble() * 0.002), pair.pricePrecision);
        c.low = round(Math.min(c.open, c.close) * (1 - r.nextDouble() * 0.002), pair.pricePrecision);
        double usdVolume = currencies.get(pair.base).usdVolumePerMinute * seconds / MINUTE * (0.4 + r.nextDouble()) * (pair.spot ? 0.3 : 1);
        c.volume = pair.inverse() ? Math.round(usdVolume) : round(usdVolume / (c.close * usd(pair.quote)), pair.qtyPrecision);
        c.turnover = pair.inverse() ? round(usdVolume / c.close, 4) : round(c.volume * c.close, 2);
        return c;
    }

    private double pastPrice(Pair pair, long time) {
        Candle oldest = pair.minutes.get(0);
        return round(oldest.open * Math.exp(wave(pair, time) - wave(pair, oldest.time)), pair.pricePrecision);
    }

    /** Log-price offset at a time: slow and fast waves with phases of the symbol's own, and noise. */
    private static double wave(Pair pair, long time) {
        int phase = pair.symbol.hashCode() % 1000;
        return 0.12 * Math.sin(time / 900_000.0 + phase) + 0.04 * Math.sin(time / 50_000.0 + 2 * phase)
                + 0.01 * Math.sin(time / 4_000.0 + 3 * phase) + 0.003 * (new SplittableRandom(pair.symbol.hashCode() * 31L + time).nextDouble() - 0.5);
    }

    /**
     * Order book around the last price: levels of {price, size}, asks ascending then bids
     * descending, each side count levels deep, spaced by about 0.01% of the price.
     */
    public double[][][] book(Pair pair, int count) {
        double spacing = spacing(pair);
        double usdDepth = currencies.get(pair.base).usdVolumePerMinute / 50;
        double[][] asks = new double[count][];
        double[][] bids = new double[count][];
        for (int i = 0; i < count; i++) {
            double ask = round(pair.last + spacing * (i + 1), pair.pricePrecision);
            double bid = round(pair.last - spacing * (i + 1), pair.pricePrecision);
            asks[i] = new double[]{ask, levelSize(pair, usdDepth, i)};
            bids[i] = new double[]{Math.max(pair.priceTick, bid), levelSize(pair, usdDepth, i)};
        }
        return new double[][][]{asks, bids};
    }

    /** Distance between order book levels, and from the last price to the best bid and ask. */
    public double spacing(Pair pair) {
        return Math.max(pair.priceTick, round(pair.last * 0.0001, pair.pricePrecision));
    }

    private double levelSize(Pair pair, double usdDepth, int level) {
        double usd = usdDepth * (0.2 + random.nextDouble()) * (1 + level * 0.15);
        return pair.inverse() ? Math.round(usd) : Math.max(pair.qtyTick, round(usd / pair.index, pair.qtyPrecision));
    }

    static double round(double value, int decimals) {
        double scale = Math.pow(10, decimals);
        return Math.round(value * scale) / scale;
    }
}
