/*
 * Keeps the latest index price per symbol in a concurrent map. getIndexPrice returns null for any
 * symbol never stored.
 */
package market.price;

import com.dravadex.pro.manager.ws.market.indexprice.IndexPriceModel;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 指数缓存
 */
public class IndexPriceCache {
    public ConcurrentHashMap<String, IndexPriceModel> prices = new ConcurrentHashMap<>();

    public IndexPriceModel getIndexPrice(String symbol) {
        return prices.get(symbol);
    }
}
