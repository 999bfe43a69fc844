package currency;

import app.config.cache.MarketInfoCache;
import app.util.StringUtils;

/**
 * Formats an amount of a currency (fees, values) at that currency's value precision, with
 * thousands separators.
 */
public class CurrencyValueFormatter {

    /**
     * An empty or unknown currency is shown with 2 decimals, e.g. ("USDT", 1234.5) gives
     * "1,234.50" when USDT's value precision is 2.
     */
    public static String formatValue(String currency, double value) {
        int precision = MarketInfoCache.getInstance().getCurrencyValuePrecision(currency);
        return StringUtils.formatRoundedWithSeparators(value, precision);
    }
}
