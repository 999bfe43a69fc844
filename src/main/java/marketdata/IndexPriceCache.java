/*
 * Holds the latest index price model per currency in a concurrent map. updateIndexPrice stores an
 * incoming model only when its currency is new or its indexPrice differs from the stored one. It
 * returns whether the stored entry changed.
 */
package marketdata;

import com.dravadex.pro.manager.ws.market.indexprice.IndexPriceModel;

import java.util.concurrent.ConcurrentHashMap;

public class IndexPriceCache {
	
	public ConcurrentHashMap<String, IndexPriceModel> prices = new ConcurrentHashMap<String, IndexPriceModel>();

	public IndexPriceModel getIndexPrice(String ccy) {
		return prices.get(ccy);
	}
	
	public boolean updateIndexPrice(IndexPriceModel price) {
		IndexPriceModel indexPrice = prices.get(price.currency);
		if (indexPrice != null) {
			if (price.indexPrice != indexPrice.indexPrice) {
				prices.put(price.currency, price);
				return true;
			} else {
				return false;
			}
		} else {
			prices.put(price.currency, price);
			return true;
		}
	}
}
