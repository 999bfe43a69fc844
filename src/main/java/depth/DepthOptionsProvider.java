package depth;

import com.dravadex.pro.manager.config.item.BaseProduct;

import app.config.cache.MarketInfoCache;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The price levels that an order book can be merged to: the product's price tick and its 10x,
 * 100x and 1000x multiples, smallest first, as plain decimal strings (e.g. "0.1", "1", "10",
 * "100").
 */
public class DepthOptionsProvider {
    private static final int LEVELS = 4;

    /**
     * Empty while the product of the symbol is not known yet (its config has not loaded) or has
     * no tick size.
     */
    public static List<String> getOptions(String symbol, boolean isSpot) {
        List<String> options = new ArrayList<>();
        BaseProduct product = isSpot
                ? MarketInfoCache.getInstance().getSpotPairProduct(symbol)
                : MarketInfoCache.getInstance().getPerpetualProduct(symbol);
        if (product == null || !(product.priceTickSize > 0)) {
            return options;
        }
        BigDecimal level = BigDecimal.valueOf(product.priceTickSize);
        for (int i = 0; i < LEVELS; i++) {
            options.add(level.stripTrailingZeros().toPlainString());
            level = level.multiply(BigDecimal.TEN);
        }
        return options;
    }
}
