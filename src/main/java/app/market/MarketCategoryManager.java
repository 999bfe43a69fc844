/*
 * Keeps the market's category tree and the hot spot and perpetual symbol lists for the current
 * domain, loaded over HTTP. Category JSON is cached in the default preferences under a per-domain
 * key. The constructor parses that cache first and goes to the network only when it is empty.
 * After that, loadCategories refetches at most once an hour after a network parse. The two content
 * requests share one symbol set and one retry counter, and the getters split that set with
 * SymbolUtils.
 */
package app.market;

import com.dravadex.pro.manager.ws.market.item.MarketCategoryModel;
import com.dravadex.pro.network.exception.DravadexException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.ApiPaths;
import app.config.DomainConfig;
import app.net.HttpRequests;
import app.prefs.PrefsRegistry;
import symbol.SymbolUtils;
import app.util.JsonUtils;
import app.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketCategoryManager {
    // 单例
    private static volatile MarketCategoryManager instance;
    private MarketCategoryModel category;
    /**
     * Maps each currency category name to its symbol list; parseCategory only adds or overwrites
     * entries and never clears the map, so names from earlier responses stay.
     */
    private HashMap<String, List<String>> categoryMap = new HashMap<>();
    /**
     * Set only by a network parse; a cache parse leaves it at 0, so the first loadCategories after
     * starting from cache always goes to the network.
     */
    private long lastUpdateTime = 0;
    /**
     * Shared by both content keys and reset to 0 whenever a content response reaches parseData.
     */
    private int retryCount = 0;
    private Set<String> symbols = new HashSet<>();

    public static MarketCategoryManager getInstance() {
        if (instance == null) {
            synchronized (MarketCategoryManager.class) {
                if (instance == null) {
                    instance = new MarketCategoryManager();
                }
            }
        }
        return instance;
    }

    private MarketCategoryManager() {
        // 加载缓存数据
        this.retryCount = 0;
        // The key carries the domain name, so each domain reads and writes its own cache entry; an
        // empty default means nothing is cached yet.
        String cachedData = PrefsRegistry.getDefaultPrefs().getString(getCacheKey(),"");
        if(cachedData.isEmpty()){
            loadCategories(null);
        }else{
            parseCategory(cachedData,true);
        }
    }

    /**
     * Fires all three requests without waiting on each other; the category request is answered
     * from memory instead when a network parse happened within the last hour.
     */
    public void refresh(){
        loadContentSymbols(true);
        loadContentSymbols(false);
        loadCategories(null);
    }

    public void loadCategories(RequestCallback<MarketCategoryModel> callback) {
        // 1000 * 60 * 60 ms is one hour, measured from the last network parse, not from a cache
        // parse.
        if (category != null && System.currentTimeMillis() - lastUpdateTime < 1000 * 60 * 60) {
            if(callback != null){
                callback.onSuccess(category);
            }
            return;
        }
        HttpRequests.get(DomainConfig.resolveApiUrl(ApiPaths.currencyCategoriesPath), new JsonResponseCallback<MarketCategoryModel>() {
            @Override
            public void onError(DravadexException e) {
                if(callback != null) {
                    // 优先返回缓存数据
                    if (category != null) {
                        callback.onSuccess(category);
                        return;
                    }
                    callback.onError(e);
                }
            }

            @Override
            public void onSuccess(MarketCategoryModel result, int status) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public MarketCategoryModel parseData(String json) {
                MarketCategoryModel category = parseCategory(json,false);
                if(category != null && !json.isEmpty()){
                    PrefsRegistry.getDefaultPrefs().putString(getCacheKey(),json);
                }
                return category;
            }
        });
    }

    /**
     * Posts the content key for one market; all handling of the response happens in parseData, and
     * onSuccess does nothing.
     */
    public void loadContentSymbols(boolean isSpot){
        String path = ApiPaths.contentPath;
        HashMap<String,String> params = new HashMap<>();
        params.put("contentKey",isSpot? "HOT_SPOT_SYMBOL":"HOT_PERP_SYMBOL");
        HttpRequests.post(DomainConfig.resolveApiUrl(path), params, new JsonResponseCallback(){
            @Override
            public void onError(DravadexException e) {
                // One counter serves both content keys. Each failure below three resends only
                // the content request for this key.
                retryCount++;
                if(retryCount < 3){
                    loadContentSymbols(isSpot);
                }
            }

            @Override
            public void onSuccess(Object result, int status) {
            }

            @Override
            public Object parseData(String json) {
                // Any response that reaches parsing clears the shared retry budget for both keys,
                // not just this one.
                retryCount = 0;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray array = jsonObject.optJSONArray("rows");
                    // A response without rows leaves the set untouched; with rows, even an empty
                    // array, this market's old symbols are removed first.
                    if(array != null){
                        symbols.removeIf(s -> isSpot ? SymbolUtils.isSpotSymbol(s) : SymbolUtils.isFuturesSymbol(s));
                        for(int i=0;i<array.length();i++){
                            JSONObject item = array.getJSONObject(i);
                            String symbol = item.optString("symbol");
                            if(StringUtils.isNotBlank(symbol)){
                                // Both content keys feed one set; each key replaces its own
                                // symbols, and the getters split it with SymbolUtils.
                                symbols.add(symbol);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON surfaces as an unchecked exception from parseData; symbols
                    // removed or added before the failure stay as they are.
                    throw new RuntimeException(e);
                }
                return json;
            }
        });
    }

    // 过滤特定类型的分类
    private void filterCategories(MarketCategoryModel category) {
        // Walks upper categories, then their sub-categories, pruning each sub-category's list of
        // category names in place.
        if (category == null || category.upperCategories == null) return;

        for (MarketCategoryModel.UpperCategories item : category.upperCategories) {
            if (item == null || item.categories == null) continue;

            for (MarketCategoryModel.Categories subCategory : item.categories) {
                if (subCategory == null || subCategory.categories == null) continue;

                // 移除没有币种的分类
                subCategory.categories.removeIf(s -> isUnknownCategory(s));
            }
        }
    }

    /**
     * Returns the list held in categoryMap itself, not a copy; a null or unknown name gets a fresh
     * empty list and triggers loadCategories so a later call can find it.
     */
    public List<String> getCategorySymbols(String category){
        if(category != null && categoryMap.containsKey(category)){
            return categoryMap.get(category);
        }else{
            loadCategories(null);
            return new ArrayList<>();
        }
    }

    private String getCacheKey() {
        return DomainConfig.getDomainName()+"dravadex_market_category";
    }

    public List<String> getSpotSymbols() {
        List<String> result = new ArrayList<>();
        for (String symbol : symbols) {
            if (SymbolUtils.isSpotSymbol(symbol)) {
                result.add(symbol);
            }
        }
        return result;
    }

    public List<String> getSymbolsEndingWith(String suffix){
        List<String> result = new ArrayList<>();
        for (String symbol : symbols) {
            // Only spot symbols are matched, so a perpetual symbol with the same suffix is left
            // out.
            if (SymbolUtils.isSpotSymbol(symbol) && symbol.endsWith(suffix)) {
                result.add(symbol);
            }
        }
        return result;
    }

    public List<String> getFuturesSymbols() {
        List<String> result = new ArrayList<>();
        for (String symbol : symbols) {
            if (SymbolUtils.isFuturesSymbol(symbol)) {
                result.add(symbol);
            }
        }
        return result;
    }

    public boolean containsSymbol(String symbol){
        return symbols.contains(symbol);
    }

    private boolean isUnknownCategory(String item){
        // Names in this fixed list are always kept; any other name counts as unknown when
        // categoryMap has no list for it or an empty one.
        List<String> predictions = Arrays.asList("All", "Gainers", "Hot", "New", "Losers");
        if(predictions.contains(item)){
            return false;
        }
        List<String> symbols = categoryMap.get(item);
        return symbols == null || symbols.isEmpty();
    }

    private MarketCategoryModel parseCategory(String json,boolean isCache){
        try {
            // This local shadows the field; this.category is assigned only after the map is filled
            // and the tree pruned, so any exception leaves the field unchanged.
            MarketCategoryModel category = JsonUtils.fromJson(json, MarketCategoryModel.class);
            if(category != null){
                if(!isCache){
                    lastUpdateTime = System.currentTimeMillis();
                }
                // The map must be filled before filterCategories runs, because isUnknownCategory
                // looks names up in categoryMap.
                for(MarketCategoryModel.CurrencyCategories currency:category.currencyCategories){
                    categoryMap.put(currency.name,currency.currencies);
                }
                filterCategories(category);
                this.category = category;
            }
            return category;
        } catch (Exception e) {
            return null;
        }
    }
}
