/*
 * Wraps four wallet GET calls behind one shared instance: hot symbol lists, hot currency items,
 * daily asset snapshots and spot profit-and-loss rows. Each method builds a query map, reports the
 * resolved URL and params to PointReporter, then passes an anonymous JsonResponseCallback to
 * HttpRequests.get. That callback's parseData turns the response text into the result type, and
 * its onSuccess and onError forward to the caller's RequestCallback, dropping the integer code.
 * Calls keep no request state between them; the only shared field is the lazily built instance.
 */
package com.dravadex.pro.manager.wallet;

import com.dravadex.pro.bean.wallet.AssetsDailyModel;
import com.dravadex.pro.bean.wallet.AssetsSpotPNLData;
import com.dravadex.pro.bean.wallet.HotCurrencyData;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.ApiPaths;
import app.config.DomainConfig;
import app.net.HttpRequests;
import app.util.JsonUtils;
import app.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletDataManager {

    /**
     * Volatile so that a thread seeing a non-null instance also sees it fully constructed, which
     * the unlocked first check in getInstance relies on.
     */
    public static volatile WalletDataManager instance;

    public static WalletDataManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check under the class lock stops two threads that both saw null from each building
        // one.
        if (instance == null) {
            synchronized (WalletDataManager.class) {
                if (instance == null) {
                    instance = new WalletDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取热门币种
     */
    public void getHotSymbols(boolean isSport, final RequestCallback<ArrayList<String>> callback) {
        // Filled inside parseData and handed to the callback as the result, so symbols keep the
        // order of the response rows.
        final ArrayList<String> symbols = new ArrayList<>();
        String url = ApiPaths.contentPath;
        HashMap<String, String> params = new HashMap<>();
        // The flag picks one of two content keys, spot or perpetual, and both go to the same
        // content endpoint.
        params.put("contentKey", isSport ? "HOT_SPOT_SYMBOL" : "HOT_PERP_SYMBOL");
        // Reports the same resolved URL and params that the request below sends, before that
        // request is made.
        PointReporter.getInstance().trackRequestWithParams(DomainConfig.resolveApiUrl(url), params, "get");
        HttpRequests.get(DomainConfig.resolveApiUrl(url), params, new JsonResponseCallback<ArrayList<String>>() {
            @Override
            public ArrayList<String> parseData(String text) {
                try {
                    JSONObject result = new JSONObject(text);
                    // A missing or non-array rows field gives null here, so the call still
                    // succeeds, with an empty list.
                    JSONArray rows = result.optJSONArray("rows");
                    if (rows != null) {
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject item = rows.getJSONObject(i);
                            String symbol = item.optString("symbol");
                            // Rows with an absent, empty or whitespace-only symbol are dropped, so
                            // rows [{symbol:"BTC"},{},{symbol:" "}] give just ["BTC"].
                            if (StringUtils.isNotBlank(symbol)) {
                                symbols.add(symbol);
                            }
                        }
                    }
                    return symbols;
                } catch (JSONException e) {
                    // Malformed JSON or a row that is not an object escapes parseData as an
                    // unchecked exception wrapping the JSONException.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(ArrayList<String> data, int code) {
                callback.onSuccess(data);
            }
        });
    }

    /**
     * Uses the same content endpoint as getHotSymbols, but the caller supplies the key and the
     * whole body is mapped onto HotCurrencyData, whose rows are returned without filtering.
     */
    public void getHotCurrencies(String contentKey, final RequestCallback<List<HotCurrencyData.HotCurrencyItem>> callback) {
        String url = ApiPaths.contentPath;
        HashMap<String, String> params = new HashMap<>();
        params.put("contentKey", contentKey);
        PointReporter.getInstance().trackRequestWithParams(DomainConfig.resolveApiUrl(url), params, "get");
        HttpRequests.get(DomainConfig.resolveApiUrl(url), params, new JsonResponseCallback<List<HotCurrencyData.HotCurrencyItem>>() {
            @Override
            public List<HotCurrencyData.HotCurrencyItem> parseData(String text) {
                HotCurrencyData hotCurrencyData = JsonUtils.fromJson(text, HotCurrencyData.class);
                return hotCurrencyData.getRows();
            }

            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(List<HotCurrencyData.HotCurrencyItem> data, int code) {
                callback.onSuccess(data);
            }
        });
    }

    public void getAssetsDaily(int displayDays, final RequestCallback<List<AssetsDailyModel.AssetsDailyItem>> callback) {
        HashMap<String, String> params = new HashMap<>();
        // The day count is sent as its decimal string, so 7 becomes "7".
        params.put("displayDays", displayDays + "");
        String dailyUrl = "/service-spot/wallet/daily-snapshot";
        String url = DomainConfig.resolveApiUrl(dailyUrl);
        PointReporter.getInstance().trackRequestWithParams(url, params, "get");
        HttpRequests.get(url, params, new JsonResponseCallback<List<AssetsDailyModel.AssetsDailyItem>>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(List<AssetsDailyModel.AssetsDailyItem> data, int code) {
                // Sorts in place, ascending by collectTime, before delivery; comparing with < and
                // > rather than subtracting cannot overflow. Times 300, 100, 200 arrive as 100,
                // 200, 300, and equal times keep their parsed order because Collections.sort is
                // stable.
                Collections.sort(data, (o1, o2) -> {
                    if (o1.getCollectTime() > o2.getCollectTime()) {
                        return 1;
                    } else if (o1.getCollectTime() < o2.getCollectTime()) {
                        return -1;
                    } else {
                        return 0;
                    }
                });
                callback.onSuccess(data);
            }

            @Override
            public List<AssetsDailyModel.AssetsDailyItem> parseData(String text) {

                // Starts empty, so a body without rows, or with an empty rows array, still reaches
                // onSuccess as an empty list.
                List<AssetsDailyModel.AssetsDailyItem> list = new ArrayList<>();
                try {
                    JSONObject result = new JSONObject(text);
                    JSONArray rows = result.optJSONArray("rows");
                    if (rows != null && rows.length() > 0) {
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject item = rows.getJSONObject(i);
                            // Each row is re-serialized and mapped on its own, which lets calExtra
                            // run on every item before it joins the list.
                            AssetsDailyModel.AssetsDailyItem model = JsonUtils.fromJson(item.toString(), AssetsDailyModel.AssetsDailyItem.class);
                            model.isFinished();
                            // Runs at parse time for each item, so whatever calExtra sets on the
                            // item is in place before the sort and before the caller sees it.
                            model.calExtra();
                            list.add(model);
                        }
                    }

                    return list;
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });

    }


    /**
     * Takes no inputs; the empty map is still passed to both the reporter and the request.
     */
    public void getAssetsSpotPnl(final RequestCallback<List<AssetsSpotPNLData.SpotPnlRow>> callback) {
        HashMap<String, String> params = new HashMap<>();
        String dailyUrl = "/service-spot/wallet/daily-pnl";
        String url = DomainConfig.resolveApiUrl(dailyUrl);
        PointReporter.getInstance().trackRequestWithParams(url, params, "get");
        HttpRequests.get(url, params, new JsonResponseCallback<List<AssetsSpotPNLData.SpotPnlRow>>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(List<AssetsSpotPNLData.SpotPnlRow> data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public List<AssetsSpotPNLData.SpotPnlRow> parseData(String text) {
                AssetsSpotPNLData assetsSpotPNLData = JsonUtils.fromJson(text, AssetsSpotPNLData.class);
                // The result is what getValue returns on the mapped body, passed on as it is, with
                // no sorting or filtering.
                return assetsSpotPNLData.getValue();
            }
        });
    }
}
