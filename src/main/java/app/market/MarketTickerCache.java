/*
 * Holds the latest market ticker models for contract and spot symbols and turns them into list
 * items. The parse methods read a payload whose rows are arrays described by its keys field, and
 * keep rows whose symbol has a product config. For rows the config allows in the market, they fill
 * in currencies, store the model in the keyed maps and the ordered lists, and post one batch
 * event. getFavoriteItems and getItemsForSymbols read those maps, using a bare placeholder item
 * for any symbol that has no ticker yet.
 */
package app.market;

import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.manager.ws.market.item.SpotListItemModel;

import app.config.cache.MarketInfoCache;
import app.prefs.PrefsRegistry;
import alert.UserManagerProvider;
import json.JsonMapper;
import symbol.SymbolUtils;
import event.UiEvent;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketTickerCache {
    /**
     * Latest model per symbol, replaced on every parse that shows the symbol; read when building
     * favorite items.
     */
    public HashMap<String, ContractListItemModel> contractCache = new HashMap<>();
    public HashMap<String, SpotListItemModel> spotCache = new HashMap<>();
    /**
     * Filled by JsonMapper.readKeys from the payload's keys field and then used to parse every
     * contract row; when it ends up empty, no rows are parsed.
     */
    public List<String> contractSymbols = new ArrayList<>();
    public List<String> spotSymbols = new ArrayList<>();
    /**
     * Same models as contractCache in first-seen order; CopyOnWriteArrayList lets readers iterate
     * while parses update it.
     */
    public CopyOnWriteArrayList<ContractListItemModel> contractList = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<SpotListItemModel> spotList = new CopyOnWriteArrayList<>();

    /**
     * Order follows the favorites list. A symbol appears only when its product config exists and
     * allows favorites; then the cached ticker is used, or a placeholder holding just the symbol
     * and isSpot when no ticker has arrived.
     */
    public synchronized ArrayList<ProductItemModel> getFavoriteItems(boolean isSpot) {
        ArrayList<ProductItemModel> items = new ArrayList<>();
        List<String> symbols;
        // Logged-in users read FavoriteManager's snapshot; logged-out users read the preference
        // list directly.
        if (UserManagerProvider.getInstance().isLoggedIn()) {
            symbols = FavoriteManager.getInstance().getSymbolsCopy();
        } else {
            symbols = PrefsRegistry.getDefaultPrefs().getStringList("favourites_symbols");
        }

        if (isSpot) {
            for (String symbol : symbols) {
                if (SymbolUtils.isSpot(symbol)) {
                    BaseProduct itemConfig = MarketInfoCache.getInstance().getSpotPairProduct(symbol);
                    if (spotCache.containsKey(symbol)) {
                        if (itemConfig != null && itemConfig.isCanShowInFavor()) {
                            items.add(spotCache.get(symbol));
                        }
                    } else if (itemConfig != null && itemConfig.isCanShowInFavor()) {
                        SpotListItemModel spotListItemModel = new SpotListItemModel();
                        spotListItemModel.symbol = symbol;
                        spotListItemModel.isSpot = true;
                        items.add(spotListItemModel);
                    }
                }
            }
        } else {
            for (String symbol : symbols) {
                if (SymbolUtils.isContract(symbol)) {
                    BaseProduct itemConfig = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
                    if (contractCache.containsKey(symbol)) {
                        if (itemConfig != null && itemConfig.isCanShowInFavor()) {
                            items.add(contractCache.get(symbol));
                        }
                    } else if (itemConfig != null && itemConfig.isCanShowInFavor()) {
                        ContractListItemModel listItemModel = new ContractListItemModel();
                        listItemModel.symbol = symbol;
                        listItemModel.isSpot = false;
                        items.add(listItemModel);
                    }
                }
            }
        }
        return items;
    }

    /**
     * Same item rules as getFavoriteItems, but over a given list mixing both kinds; any symbol not
     * classed as spot is looked up as a perpetual. Null or empty input gives a new empty list.
     */
    public ArrayList<ProductItemModel> getItemsForSymbols(List<String> symbols) {
        if (symbols == null || symbols.isEmpty()) {
            return new ArrayList<>();
        }
        ArrayList<ProductItemModel> items = new ArrayList<>();
        for (String symbol : symbols) {
            if (SymbolUtils.isSpot(symbol)) {
                BaseProduct itemConfig = MarketInfoCache.getInstance().getSpotPairProduct(symbol);
                if (spotCache.containsKey(symbol)) {
                    if (itemConfig != null && itemConfig.isCanShowInFavor()) {
                        items.add(spotCache.get(symbol));
                    }
                } else if (itemConfig != null && itemConfig.isCanShowInFavor()) {
                    SpotListItemModel spotListItemModel = new SpotListItemModel();
                    spotListItemModel.symbol = symbol;
                    spotListItemModel.isSpot = true;
                    items.add(spotListItemModel);
                }
            } else {
                BaseProduct itemConfig = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
                if (contractCache.containsKey(symbol)) {
                    if (itemConfig != null && itemConfig.isCanShowInFavor()) {
                        items.add(contractCache.get(symbol));
                    }
                } else if (itemConfig != null && itemConfig.isCanShowInFavor()) {
                    ContractListItemModel listItemModel = new ContractListItemModel();
                    listItemModel.symbol = symbol;
                    listItemModel.isSpot = false;
                    items.add(listItemModel);
                }
            }
        }
        return items;
    }

    /**
     * Returns only tickers shown in the market; a null payload returns an empty list without an
     * event.
     */
    public List<ContractListItemModel> parseContractTickers(JSONObject json) {
        List<ContractListItemModel> tickers = new ArrayList<>();

        if (json != null) {
            JsonMapper.readKeys(json, contractSymbols, "keys");
            JSONArray tickersArray = json.optJSONArray("tickers");

            if (tickersArray != null && !contractSymbols.isEmpty()) {
                for (int i = 0; i < tickersArray.length(); i++) {
                    JSONArray item = tickersArray.optJSONArray(i);
                    ContractListItemModel model = JsonMapper.parse(item, contractSymbols, ContractListItemModel.class);
                    if (model != null) {
                        model.calculate();
                        String symbol = model.symbol;
                        // Rows with a blank symbol or no perpetual config are skipped and change
                        // no state.
                        if (symbol == null || symbol.isEmpty()) {
                            continue;
                        }

                        BaseProduct itemConfig = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
                        if (itemConfig == null) {
                            continue;
                        }

                        // Rows the config hides from the market are dropped without caching; shown
                        // ones get currency names from the config before being stored.
                        if (itemConfig.isCanShowInMarket()) {
                            model.baseCurrency = itemConfig.baseCurrency;
                            model.quoteCurrency = itemConfig.quoteCurrency;
                            contractCache.put(symbol, model);
                            upsertContract(contractList, model);
                            tickers.add(model);
                        }
                    }
                }
            }
            // One event carries the whole batch, and none is posted when nothing was shown.
            if (!tickers.isEmpty()) {
                EventBus.getDefault().post(new UiEvent<>("_ui_event_perp_24h_", tickers));
            }
        }

        return tickers;
    }

    /**
     * Unlike parseContractTickers, the return value holds every row with a spot config, hidden or
     * not, while the event and caches get only shown ones; e.g. two configured rows with one
     * hidden return two models but the event carries one.
     */
    public List<SpotListItemModel> parseSpotTickers(JSONObject json) {
        List<SpotListItemModel> tickers = new ArrayList<>();
        if (json == null) {
            return tickers;
        }
        JsonMapper.readKeys(json, spotSymbols, "keys");

        JSONArray tickersArray = json.optJSONArray("tickers");
        List<SpotListItemModel> parsed = new ArrayList<>();

        if (tickersArray != null && !spotSymbols.isEmpty()) {
            for (int i = 0; i < tickersArray.length(); i++) {
                JSONArray item = tickersArray.optJSONArray(i);
                SpotListItemModel model = JsonMapper.parse(item, spotSymbols, SpotListItemModel.class);
                if (model != null) {
                    model.calculate();
                    String symbol = model.symbol;
                    if (symbol == null || symbol.isEmpty()) {
                        continue;
                    }

                    BaseProduct itemConfig = MarketInfoCache.getInstance().getSpotPairProduct(symbol);
                    if (itemConfig == null) {
                        continue;
                    }

                    // Added before the visibility check, so hidden models are returned without
                    // currency fields set.
                    parsed.add(model);

                    if (itemConfig.isCanShowInMarket()) {
                        model.baseCurrency = itemConfig.baseCurrency;
                        model.quoteCurrency = itemConfig.quoteCurrency;
                        upsertSpot(spotList, model);
                        spotCache.put(symbol, model);
                        tickers.add(model);
                    }
                }
            }
        }
        if (!tickers.isEmpty()) {
            EventBus.getDefault().post(new UiEvent<>("_ui_event_spot_24h_", tickers));
        }
        return parsed;
    }

    /**
     * Linear scan by symbol: a match is replaced in place so the row keeps its position, otherwise
     * the model is appended. Each ticker costs a pass over the list, and each set on a
     * CopyOnWriteArrayList copies it.
     */
    public final void upsertContract(List<ContractListItemModel> list, ContractListItemModel symbol) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).symbol.equals(symbol.symbol)) {
                list.set(i, symbol);
                return;
            }
        }
        list.add(symbol);
    }

    /**
     * Same replace-or-append rule as upsertContract, for spot models.
     */
    public final void upsertSpot(List<SpotListItemModel> list, SpotListItemModel symbol) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).symbol.equals(symbol.symbol)) {
                list.set(i, symbol);
                return;
            }
        }
        list.add(symbol);
    }
}
