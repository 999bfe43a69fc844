/*
 * Holds trading content config fetched from the content API by contentKey: fiat symbol names and
 * position-reversed rates, position-mode items, trade limits grouped by symbol, and a closed-PnL
 * time. Each fetch parses the response into these fields inside parseData and saves the raw string
 * to default preferences. Those keys carry the current user id, except for fiat symbols.
 * loadFromStorage and loadFiatSymbols can then rebuild the same state without a network call.
 * fetchAllConfigs runs the three non-fiat fetches with no callbacks, and MarketInfoCache schedules
 * it periodically.
 */
package app.config.cache;

import android.text.TextUtils;

import com.dravadex.pro.manager.config.item.TFeeTimeConfigModel;
import com.dravadex.pro.manager.config.item.TPosModeConfigModel;
import com.dravadex.pro.manager.config.item.TTradeLimitModel;
import com.dravadex.pro.network.exception.DravadexException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.ApiPaths;
import app.config.DomainConfig;
import app.net.HttpRequests;
import app.prefs.PrefsRegistry;
import app.util.AssetUtils;
import app.util.DateUtils;
import app.util.JsonUtils;
import app.util.StringUtils;

import alert.UserManagerProvider;

import bean.TradeBannerUpdateEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易配置缓存
 * 专注于基础配置数据的读取、解析与存储管理
 */
public class TradingConfigCache {
    public static volatile TradingConfigCache instance;

    // --- 数据存储 ---
    public List<TPosModeConfigModel.PosModeConfigItem> posModeItems = new ArrayList<>();
    /**
     * Each limit item is listed under every symbol in its comma-separated symbol field, so one
     * item can appear in several lists.
     */
    public HashMap<String, List<TTradeLimitModel.TradeLimitItem>> tradeLimitsBySymbol = new HashMap<>();
    public HashMap<String, String> fiatSymbolNames = new HashMap<>();
    /**
     * Holds the positionReversed value for each currency, filled in the same pass as
     * fiatSymbolNames.
     */
    public HashMap<String, Double> positionReversedRates = new HashMap<>();
    /**
     * Time value read from the first GLOBAL_TIME_CONFIG row; it stays 0 until fetched or restored.
     */
    public long closedPnlListTime = 0L;

    public static TradingConfigCache getInstance() {
        if (instance == null) {
            synchronized (TradingConfigCache.class) {
                if (instance == null) instance = new TradingConfigCache();
            }
        }
        return instance;
    }

    // --- 核心单元 1：法币符号与汇率管理 ---

    public void fetchFiatSymbols(String contentKey, RequestCallback<String> callback) {
        // Fills the maps from saved preferences or the bundled asset before the request, so
        // lookups already work while it is in flight.
        loadFiatSymbols(""); // 初始化加载
        HashMap<String, String> params = new HashMap<>();
        params.put("contentKey", contentKey);
        HttpRequests.get(
            DomainConfig.resolveApiUrl(ApiPaths.contentPath),
            params,
            new JsonResponseCallback<String>() {
                @Override
                public String parseData(String data) {
                    // A blank response keeps the values already loaded. A non-blank one is parsed
                    // before it is saved, so a parse exception skips the save.
                    if (!StringUtils.isBlank(data)) {
                        loadFiatSymbols(data);
                        PrefsRegistry.getDefaultPrefs().putString("fiat_symbol_string", data);
                    }
                    // The parsed value handed back is always an empty string; the response data is
                    // consumed here instead.
                    return "";
                }
                @Override
                public void onSuccess(String res, int code) { callback.onSuccess(res); }
                @Override
                public void onError(DravadexException e) { callback.onError(e); }
            }
        );
    }

    public final void loadFiatSymbols(String jsonStr) {
        try {
            // Blank input falls back first to the saved string and then to the bundled
            // fiat_symbol.json asset.
            if (StringUtils.isBlank(jsonStr)) {
                jsonStr = PrefsRegistry.getDefaultPrefs().getString("fiat_symbol_string", "");
                if (StringUtils.isBlank(jsonStr)) jsonStr = AssetUtils.readAssetText("fiat_symbol.json");
            }
            if (StringUtils.isBlank(jsonStr)) return;

            // Rows are merged into the existing maps without clearing them, so currencies absent
            // from a new response keep their old values. A missing field throws JSONException,
            // which is rethrown as RuntimeException, and rows read before it stay added.
            JSONObject json = new JSONObject(jsonStr);
            JSONArray rows = json.getJSONArray("rows");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                String currency = row.getString("currency");
                String symbol = row.getString("symbol");
                double reversed = row.getDouble("positionReversed");
                fiatSymbolNames.put(currency, symbol);
                positionReversedRates.put(currency, reversed);
            }
        } catch (JSONException e) { throw new RuntimeException(e); }
    }

    /**
     * An empty map gives an empty string; otherwise a currency with no entry gives null.
     */
    public String getFiatSymbol(String cur) { return fiatSymbolNames.isEmpty() ? "" : fiatSymbolNames.get(cur); }
    /**
     * An empty map gives 0; otherwise a currency with no entry gives null.
     */
    public Double getFiatReversedRate(String cur) { return positionReversedRates.isEmpty() ? Double.valueOf(0D) : positionReversedRates.get(cur); }

    // --- 核心单元 2：持仓模式配置管理 ---

    public void fetchPosModeConfig(RequestCallback<TPosModeConfigModel> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("contentKey", "POSITION_MODE");
        HttpRequests.get(
            DomainConfig.resolveApiUrl(ApiPaths.contentPath),
            params,
            new JsonResponseCallback<TPosModeConfigModel>() {
                @Override
                public TPosModeConfigModel parseData(String data) {
                    try {
                        // Parsing replaces posModeItems before the user lookup, so the items
                        // update even if saving then fails. Any exception makes parseData return
                        // null.
                        TPosModeConfigModel model = parsePosModeJson(data);
                        int uid = UserManagerProvider.getInstance().getUserStateInfo().userId;
                        PrefsRegistry.getDefaultPrefs().putString("key_trade_pos_mode" + uid, data);
                        return model;
                    } catch (Exception e) { return null; }
                }
                @Override
                public void onSuccess(TPosModeConfigModel res, int code) { if (callback != null) callback.onSuccess(res); }
                @Override
                public void onError(DravadexException e) { if (callback != null) callback.onError(e); }
            }
        );
    }

    public List<TPosModeConfigModel.PosModeConfigItem> getPosModeItems() { return posModeItems; }

    public final TPosModeConfigModel parsePosModeJson(String data) {
        if (TextUtils.isEmpty(data)) return null;
        TPosModeConfigModel model = JsonUtils.fromJson(data, TPosModeConfigModel.class);
        // posModeItems is only replaced when the model and its rows are non-null, so an empty or
        // unparsable payload keeps the current items.
        if (model != null && model.rows != null) {
            posModeItems.clear();
            posModeItems.addAll(model.rows);
        }
        return model;
    }

    // --- 核心单元 3：交易限额与费率时间配置 ---

    public void fetchTradeLimitBanner(RequestCallback<TTradeLimitModel> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("contentKey", "TRADING_BANNER");
        HttpRequests.get(
            DomainConfig.resolveApiUrl(ApiPaths.contentPath),
            params,
            new JsonResponseCallback<TTradeLimitModel>() {
                @Override
                public TTradeLimitModel parseData(String data) {
                    try {
                        // Limits are rebuilt before the raw string is saved under the user id key
                        // that loadFromStorage reads.
                        TTradeLimitModel model = parseTradeLimitJson(data);
                        int uid = UserManagerProvider.getInstance().getUserStateInfo().userId;
                        PrefsRegistry.getDefaultPrefs().putString("key_trade_limit_banner" + uid, data);
                        return model;
                    } catch (Exception e) { return null; }
                }
                @Override
                public void onSuccess(TTradeLimitModel res, int code) {
                    if (callback != null) callback.onSuccess(res);
                    // The banner event is posted after the callback, even when the callback is
                    // null (as it is from fetchAllConfigs) and even when parseData returned null.
                    EventBus.getDefault().post(new TradeBannerUpdateEvent());
                }
                @Override
                public void onError(DravadexException e) { if (callback != null) callback.onError(e); }
            }
        );
    }

    public void fetchFeeTimeConfig(RequestCallback<TFeeTimeConfigModel> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("contentKey", "GLOBAL_TIME_CONFIG");
        HttpRequests.get(
            DomainConfig.resolveApiUrl(ApiPaths.contentPath),
            params,
            new JsonResponseCallback<TFeeTimeConfigModel>() {
                @Override
                public TFeeTimeConfigModel parseData(String data) {
                    try {
                        TFeeTimeConfigModel model = JsonUtils.fromJson(data, TFeeTimeConfigModel.class);
                        // Only the first row's closedPnlListTime is used, and only a non-empty row
                        // list updates the field and its saved copy.
                        if (model != null && model.rows != null && !model.rows.isEmpty()) {
                            closedPnlListTime = model.rows.get(0).closedPnlListTime;
                            int uid = UserManagerProvider.getInstance().getUserStateInfo().userId;
                            PrefsRegistry.getDefaultPrefs().putLong("KEY_CLOSE_PNL_TIME" + uid, closedPnlListTime);
                        }
                        return model;
                    } catch (Exception e) { return null; }
                }
                @Override
                public void onSuccess(TFeeTimeConfigModel res, int code) { if (callback != null) callback.onSuccess(res); }
                @Override
                public void onError(DravadexException e) { if (callback != null) callback.onError(e); }
            }
        );
    }

    /**
     * Formats closedPnlListTime, which is 0 before any fetch or restore.
     */
    public String getTodayLabel() { return DateUtils.formatDate(closedPnlListTime, "MMMM dd, yyyy"); }

    /**
     * Gives null for a symbol that no limit item lists.
     */
    public List<TTradeLimitModel.TradeLimitItem> getTradeLimits(String symbol) { return tradeLimitsBySymbol.get(symbol); }

    public final TTradeLimitModel parseTradeLimitJson(String data) {
        if (TextUtils.isEmpty(data)) return null;
        TTradeLimitModel model = JsonUtils.fromJson(data, TTradeLimitModel.class);
        if (model != null && model.rows != null) {
            // The map is cleared and rebuilt only when rows are present.
            tradeLimitsBySymbol.clear();
            for (TTradeLimitModel.TradeLimitItem item : model.rows) {
                // Example: symbol "A,B" adds the item to both the A and B lists. split keeps
                // spaces, so "A, B" would use the key " B".
                for (String s : item.symbol.split(",")) {
                    List<TTradeLimitModel.TradeLimitItem> list = tradeLimitsBySymbol.get(s);
                    if (list == null) {
                        list = new ArrayList<>();
                        tradeLimitsBySymbol.put(s, list);
                    }
                    list.add(item);
                }
            }
        }
        return model;
    }

    // --- 生命周期管理 ---

    public void fetchAllConfigs() {
        // Starts the three requests independently with null callbacks, which each of these fetches
        // checks before use.
        fetchFeeTimeConfig(null);
        fetchPosModeConfig(null);
        fetchTradeLimitBanner(null);
    }

    public void loadFromStorage() {
        // Restoring uses the same per-user keys the fetches write, so it only finds data saved
        // under the current user id. Empty strings make both parse methods return without changing
        // state, and a missing time restores 0.
        int uid = UserManagerProvider.getInstance().getUserStateInfo().userId;
        parsePosModeJson(PrefsRegistry.getDefaultPrefs().getString("key_trade_pos_mode" + uid, ""));
        parseTradeLimitJson(PrefsRegistry.getDefaultPrefs().getString("key_trade_limit_banner" + uid, ""));
        closedPnlListTime = PrefsRegistry.getDefaultPrefs().getLong("KEY_CLOSE_PNL_TIME" + uid, 0L);
    }
}
