package symbol;

import app.config.cache.MarketInfoCache;

/**
 * Tells the kinds of symbols apart by their form, and derives the related symbols and coins.
 * <ul>
 * <li>spot: "s" + base + quote, e.g. "sBTCUSDT";</li>
 * <li>coin-margined (inverse) perpetual: "c" + base + "USD", e.g. "cBTCUSD";</li>
 * <li>USDT-margined perpetual: base + "USDT", e.g. "BTCUSDT"; USDC-margined: base + "USDC";</li>
 * <li>index price: "." + the perpetual symbol, e.g. ".BTCUSDT"; mark price: the index form with
 * the suffix "_MARK", e.g. ".BTCUSDT_MARK". Both start with ".".</li>
 * </ul>
 */
public class SymbolUtils {
    private static final String MARK_SUFFIX = "_MARK";
    private static final String[] QUOTES = {"USDT", "USDC", "USD", "BTC", "ETH"};

    public static boolean isSpotSymbol(String symbol) {
        return symbol != null && symbol.length() > 1 && symbol.charAt(0) == 's';
    }

    public static boolean isSpot(String symbol) {
        return isSpotSymbol(symbol);
    }

    /** A mark or index symbol (starting with "."). */
    private static boolean isPriceSymbol(String symbol) {
        return symbol != null && symbol.startsWith(".");
    }

    public static boolean isMarkSymbol(String symbol) {
        return isPriceSymbol(symbol) && symbol.endsWith(MARK_SUFFIX);
    }

    public static boolean isIndexSymbol(String symbol) {
        return isPriceSymbol(symbol) && !symbol.endsWith(MARK_SUFFIX);
    }

    /** Preview kline keys are the mark and index symbols, which have no trades of their own. */
    public static boolean isPreviewSymbol(String symbol) {
        return isPriceSymbol(symbol);
    }

    /** A tradable perpetual symbol: not empty, not spot, not a mark or index symbol. */
    public static boolean isContractSymbol(String symbol) {
        return symbol != null && !symbol.trim().isEmpty() && !isSpotSymbol(symbol) && !isPriceSymbol(symbol);
    }

    public static boolean isContract(String symbol) {
        return isContractSymbol(symbol);
    }

    public static boolean isFuturesSymbol(String symbol) {
        return isContractSymbol(symbol);
    }

    /** A tradable symbol of either market. */
    public static boolean isValidSymbol(String symbol) {
        return isSpotSymbol(symbol) || isContractSymbol(symbol);
    }

    public static boolean isCoinMarginSymbol(String symbol) {
        return isContractSymbol(symbol) && symbol.charAt(0) == 'c';
    }

    public static boolean isCoinMargin(String symbol) {
        return isCoinMarginSymbol(symbol);
    }

    public static boolean isUsdcMarginSymbol(String symbol) {
        return isContractSymbol(symbol) && !isCoinMarginSymbol(symbol) && symbol.endsWith("USDC");
    }

    public static boolean isUsdcMargin(String symbol) {
        return isUsdcMarginSymbol(symbol);
    }

    public static boolean isUsdtMarginSymbol(String symbol) {
        return isContractSymbol(symbol) && !isCoinMarginSymbol(symbol) && symbol.endsWith("USDT");
    }

    /** The symbol without its market prefix ("s", "c") and without a leading ".". */
    private static String bare(String symbol) {
        if (symbol == null) {
            return "";
        }
        String s = symbol.trim();
        if (s.startsWith(".")) {
            s = s.substring(1);
            if (s.endsWith(MARK_SUFFIX)) {
                s = s.substring(0, s.length() - MARK_SUFFIX.length());
            }
        }
        if (s.length() > 1 && (s.charAt(0) == 's' || s.charAt(0) == 'c')) {
            s = s.substring(1);
        }
        return s;
    }

    public static String quoteCoinOf(String symbol) {
        String s = bare(symbol);
        for (String quote : QUOTES) {
            if (s.length() > quote.length() && s.endsWith(quote)) {
                return quote;
            }
        }
        return "";
    }

    public static String getBaseCurrency(String symbol) {
        String s = bare(symbol);
        String quote = quoteCoinOf(symbol);
        return s.substring(0, s.length() - quote.length());
    }

    public static String getBaseAsset(String symbol) {
        return getBaseCurrency(symbol);
    }

    public static String getBaseSymbol(String symbol) {
        return getBaseCurrency(symbol);
    }

    public static String getBaseCoin(String symbol) {
        return getBaseCurrency(symbol);
    }

    /** The index price symbol of a perpetual; a mark or index symbol gives its index form. */
    public static String toIndexSymbol(String symbol) {
        if (symbol == null || symbol.isEmpty()) {
            return "";
        }
        if (isPriceSymbol(symbol)) {
            return isMarkSymbol(symbol) ? symbol.substring(0, symbol.length() - MARK_SUFFIX.length()) : symbol;
        }
        return "." + symbol;
    }

    public static String toIndexPriceSymbol(String symbol) {
        return toIndexSymbol(symbol);
    }

    /** The mark price symbol of a perpetual. */
    public static String toMarkSymbol(String symbol) {
        if (symbol == null || symbol.isEmpty()) {
            return "";
        }
        if (isMarkSymbol(symbol)) {
            return symbol;
        }
        return toIndexSymbol(symbol) + MARK_SUFFIX;
    }

    public static String toMarkPriceSymbol(String symbol) {
        return toMarkSymbol(symbol);
    }

    public static String markPriceKeyOf(String symbol) {
        return toMarkSymbol(symbol);
    }

    /** The form kept in the search history: the trimmed symbol's display name. */
    public static String formatSymbol(String symbol) {
        if (symbol == null) {
            return "";
        }
        return MarketInfoCache.getInstance().getSymbolDisplayName(symbol.trim());
    }
}
