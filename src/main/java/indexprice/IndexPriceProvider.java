/*
 * Keeps index prices in three caches and answers lookups by falling back to the spot cache,
 * returning 0 when no price is found. The two update methods store prices keyed by each symbol's
 * coin alias. Each posts a UI event on the default EventBus only when some cache update reports a
 * change.
 */
package indexprice;

import app.config.cache.MarketInfoCache;
import com.dravadex.pro.manager.ws.market.indexprice.IndexPriceModel;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.manager.ws.market.item.SpotListItemModel;

import price.IndexPriceCache;

import event.UiEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class IndexPriceProvider {

    public final IndexPriceCache perpIndexSource = new IndexPriceCache();
    public final IndexPriceCache contractIndexSource = new IndexPriceCache();
    public final IndexPriceCache spotIndexSource = new IndexPriceCache();

    public double getIndexPrice(String coin) {
        IndexPriceModel model;

        // A coin is treated as listed when the cache's name list holds it, trimmed, with a leading
        // dot; listed coins read the perp cache and others read the contract cache.
        if (MarketInfoCache.getInstance().getAllCoinNames().contains("." + coin.trim()))
            model = perpIndexSource.getPrice(coin);
        else
            model = contractIndexSource.getPrice(coin);

        // Either first lookup falls back to the spot cache, and a coin missing there too yields 0.
        if (model == null) {

            model = spotIndexSource.getPrice(coin);

            if (model == null) return 0;
        }

        return model.indexPrice;
    }

    public double getIndexPriceByName(String coin) {
        IndexPriceModel model;
        // Unlike getIndexPrice, the name is matched as given, with no dot or trim, and a miss has
        // no second fallback.
        if (MarketInfoCache.getInstance().getAllCoinNames().contains(coin))
            model = perpIndexSource.getPrice(coin);
        else
            model = spotIndexSource.getPrice(coin);

        if (model == null) return 0;

        return model.indexPrice;
    }

    public void updateContractIndexPrices(List<ContractListItemModel> contractList) {
        boolean changed = false;
        // An empty list leaves changed false, so no event is posted.
        String lastAlias = "";

        // Each item is stored under its coin alias. The notification after the loop carries the
        // alias of the final item and is sent when any item changed the cache.
        for (ContractListItemModel contract : contractList) {
            String alias = MarketInfoCache.getInstance().getCoinAlias(contract.symbol);
            lastAlias = alias;
            IndexPriceModel model = new IndexPriceModel(alias, contract.indexPrice);

            changed |= contractIndexSource.updatePrice(model);
        }

        if (changed) EventBus.getDefault().post(new UiEvent<>("_ui_event_perp_index_price_", lastAlias));
    }

    public void updateSpotIndexPrices(List<SpotListItemModel> spotMarketList) {
        boolean changed = false;
        String lastAlias = "";

        for (SpotListItemModel item : spotMarketList) {
            String alias = MarketInfoCache.getInstance().getCoinAlias(item.symbol);
            lastAlias = alias;
            IndexPriceModel model = new IndexPriceModel(alias, item.indexPrice);
            changed |= spotIndexSource.updatePrice(model);
        }

        // The spot event name marks this notification as coming from the spot side.
        if (changed) EventBus.getDefault().post(new UiEvent<>("_ui_event_spot_index_price_", lastAlias));
    }
}
