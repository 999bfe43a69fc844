/*
 * Keeps per-symbol price series for the watchlist sparklines in memory and in the preferences file
 * "dravadex_symbol_trend", one JSON list per symbol key. The single instance loads every stored
 * series when it is created. fetchTrends requests series for a batch of symbols, and its parseData
 * step writes each non-empty result to both stores. getTrend returns a cached series with its last
 * point replaced by the latest market price.
 */
package com.dravadex.pro.ui.main.home.watchlist;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;

import com.google.gson.reflect.TypeToken;

import app.config.cache.MarketInfoCache;
import app.callback.IndexedCallback;
import app.callback.JsonResponseCallback;
import app.config.DomainConfig;
import app.market.MarketListManager;
import app.net.HttpRequests;
import app.prefs.Preferences;
import app.prefs.PrefsRegistry;
import app.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 负责自选币种走势数据的缓存与更新。
 */
public class SymbolTrendCache {

    /** 记录最近一次请求走势的时间戳，用于限制请求频率。 */
    public long lastFetchTime = 0;
    /** 标记当前是否有正在请求的走势接口。 */
    public boolean fetching = false;
    /** symbol -> 折线图数据。 */
    public Map<String, List<Double>> cache =  new HashMap<>();

    public static SymbolTrendCache instance;

    /**
     * 在构造时读取本地缓存的走势数据。
     */
    public SymbolTrendCache(){
        // Each key is a symbol and each value a JSON array of doubles; entries with an empty key
        // or value are skipped.
        Preferences pref = PrefsRegistry.getSpPrefs("dravadex_symbol_trend");
        List<String> keys = pref.getKeys();
        if (keys != null && !keys.isEmpty()) {
            for (String key : keys) {
                String text = pref.getString(key, "");
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(text)) {
                    Gson gson = new Gson();
                    cache.put(key, gson.fromJson(text, new TypeToken<List<Double>>(){}.getType()));
                }
            }
        }
    }

    public static SymbolTrendCache getInstance() {
        // 懒加载单例。
        if(instance == null){
            instance = new SymbolTrendCache();
        }
        return instance;
    }

    /**
     * 返回指定币种的走势点位。
     * 点位多于一个时，用最新价格替换最后一个点。
     */
    public List<Double> getTrend(String symbol){
        // Returns null for an unknown symbol, and a single-point series is returned without the
        // price update.
        List<Double> trends = cache.get(symbol);
        if(null != trends && trends.size() > 1){
            double lastPrice = 0;
            // The product type decides whether the spot or the contract last price is used; a
            // price of zero or below leaves the stored point as it is.
            if(MarketInfoCache.getInstance().isSpotProduct(symbol)){
                lastPrice = MarketListManager.getInstance().getSpotLastPrice(symbol);
            }else{
                lastPrice = MarketListManager.getInstance().getContractLastPrice(symbol);
            }
            if(lastPrice > 0) {
                // Writes into the cached list itself, so the new price stays in memory for later
                // calls but is not saved to preferences.
                trends.set(trends.size() - 1, lastPrice);
            }
        }
        return trends;
    }

    /** 检查缓存中是否已经包含所有需要的币种。 */
    public final boolean hasAllSymbols(List<String> symbols) {
        // An empty symbol list returns true.
        for (String symbol : symbols) {
            if (!cache.containsKey(symbol)) {
                return false;
            }
        }
        return true;
    }

    public void fetchTrends(List<String> symbols, IndexedCallback<Boolean> callback) {
        // Returns without calling the callback, so an empty request gets no result.
        if(null==symbols || symbols.isEmpty()){
            return;
        }
        if(fetching && ( (System.currentTimeMillis()-lastFetchTime) < TimeUnit.HOURS.toMillis(1) )&&hasAllSymbols(symbols)){
            // 同时满足正在请求、时间未过期且缓存齐全，直接回调成功。
            callback.onResult(true,0);
            return;
        }
        fetching = true;
        // Recorded before sending, so the one-hour window counts from the start of the request.
        lastFetchTime = System.currentTimeMillis();

        String url = DomainConfig.resolveApiUrl("/service-market-data/public/trend?");
        for (String s : symbols) {
            url+="symbols="+s+"&";
        }
        // Each symbol becomes a repeated parameter followed by "&", and this cut removes the last
        // one: [BTC, ETH] gives "...trend?symbols=BTC&symbols=ETH".
        url = url.substring(0,url.length()-1);
        PointReporter.getInstance().trackRequestWithType(url,"get");
        HttpRequests.get(url, new JsonResponseCallback<SymbolTrendModel>() {
            @Override
            public void onError(DravadexException e) {
                if(null!=callback){
                    // 接口异常统一回调失败。
                    callback.onResult(false,0);
                }
                // fetching is cleared on both outcomes, so the next fetchTrends call is not
                // treated as in flight.
                fetching = false;
            }

            @Override
            public void onSuccess(SymbolTrendModel symbolTrendModel, int code) {
                if(null!=callback){
                    callback.onResult(true,0);
                }
                fetching = false;
            }

            @Override
            public SymbolTrendModel parseData(String data) {
                SymbolTrendModel model = JsonUtils.fromJson(data, SymbolTrendModel.class);
                Gson gson = new Gson();
                // Symbols that come back with no prices keep their earlier series in memory and in
                // preferences.
                for (SymbolTrendModel.SymbolTrendItem item : model.trends) {
                    if (item.prices != null && !item.prices.isEmpty()) {
                        cache.put(item.symbol, item.prices);
                        // 持久化到本地。
                        PrefsRegistry.getSpPrefs("dravadex_symbol_trend").putString(item.symbol, gson.toJson(item.prices));
                    }
                }
                return model;
            }
        });
    }
}
