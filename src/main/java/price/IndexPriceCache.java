/*
 * Thread-safe map of the latest index price per currency. updatePrice returns true only when it
 * stores an entry, either for a new currency or for a different indexPrice, and false when the
 * price is equal.
 */
package price;

import com.dravadex.pro.manager.ws.market.indexprice.IndexPriceModel;

import java.util.concurrent.ConcurrentHashMap;

public class IndexPriceCache {
    public ConcurrentHashMap<String, IndexPriceModel> prices = new ConcurrentHashMap<>();

    public IndexPriceModel getPrice(String currency) {
        return prices.get(currency);
    }

    public boolean updatePrice(IndexPriceModel indexPriceModel) {
        IndexPriceModel old = prices.get(indexPriceModel.currency);
        if (old != null) {
            if (indexPriceModel.indexPrice != old.indexPrice) {
                prices.put(indexPriceModel.currency, indexPriceModel);
                return true;
            }
        } else {
            prices.put(indexPriceModel.currency, indexPriceModel);
            return true;
        }
        return false;
    }
}
