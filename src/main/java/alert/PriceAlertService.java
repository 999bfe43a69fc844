/*
 * Wraps the server's alert-configuration endpoints for price spikes (price-sp-config), price
 * alerts (price-alert-config) and funding rates (funding-rate-config), using POST to create, GET
 * to read, PUT to update and DELETE to remove. Each method builds a parameter map, resolves the
 * endpoint with DomainConfig.resolveApiUrl, sends it through HttpRequests and adapts a
 * JsonResponseCallback to the caller's RequestCallback. In that adapter, parseData turns the
 * response text into the delivered type, onSuccess forwards the result without the code, and
 * onError forwards the exception. The only shared state is the singleton instance, and the methods
 * need no call order among themselves.
 */
package alert;

import android.text.TextUtils;
import android.util.ArrayMap;

import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.net.HttpRequests;
import app.util.JsonUtils;

import com.dravadex.pro.manager.user.model.AlertData;
import com.dravadex.pro.manager.user.model.AlertSpikeInfo;
import com.dravadex.pro.network.exception.DravadexException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 价格警报和资金费率配置请求
 */
public class PriceAlertService {
    /**
     * volatile makes a fully constructed instance visible to threads that read this field outside
     * the lock in getInstance.
     */
    public static volatile PriceAlertService instance;

    public static PriceAlertService getInstance() {
        // The unlocked first check skips synchronization once the singleton exists, so later calls
        // only read the field.
        if (instance == null) {
            synchronized (PriceAlertService.class) {
                // Re-checked under the lock because two threads can both see null at the first
                // check, and only the first to enter may create the object.
                if (instance == null) {
                    instance = new PriceAlertService();
                }
            }
        }
        return instance;
    }

    /**
     * Deletes the flash-crash alert with this id (AlertActivity.deleteSpike).
     *
     * @param id
     */
    public void deleteSpikeConfig(long id, RequestCallback<String> callback) {
        // ID travels in the request body here. deletePriceAlertConfig puts it in the URL
        // query string instead.
        HashMap<String, String> params = new HashMap<>();
        String api = DomainConfig.resolveApiUrl("/service-content/price-sp-config");
        // The long is turned into its decimal text, so id 42 is sent as "42", because the map
        // holds only strings.
        params.put("ID", id + "");
        HttpRequests.delete(api, params, new JsonResponseCallback<String>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(String data, int code) {
                // The status code is dropped, so callers receive only the body text.
                callback.onSuccess(data);
            }

            @Override
            public String parseData(String data) {
                // No parsing: the raw response text is what onSuccess and the caller receive.
                return data;
            }
        });
    }

    /**
     * Deletes the price alert with this id (AlertSettingActivity.onRowClick).
     *
     * @param id id
     */
    public void deletePriceAlertConfig(int id, RequestCallback<String> callback) {
        // Left empty, so this DELETE carries no body parameters and the id goes only in the URL.
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("ID", id + "");

        // The text from buildQueryString is appended directly after the resolved path, so the ID
        // travels in the URL rather than in params.
        String api = DomainConfig.resolveApiUrl("/service-content" +
                "/price-alert-config") +
                DomainConfig.buildQueryString(queryParams);
        HttpRequests.delete(api, params, new JsonResponseCallback<String>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(String data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public String parseData(String data) {
                return data;
            }
        });
    }

    /**
     * Deletes every price alert of one tradeType (AlertSettingActivity.deleteAllAlerts); the
     * answer reaches the callback as raw JSON text.
     */
    public void deleteAllPriceAlertConfigs(String tradeType, RequestCallback<String> callback) {
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> queryParams = new HashMap<>();
        // tradeType scopes the bulk delete on the "/all" path; it is sent in the query string, as
        // the id is in deletePriceAlertConfig.
        queryParams.put("tradeType", tradeType);
        String api = DomainConfig.resolveApiUrl("/service-content" +
                "/price-alert-config/all") +
                DomainConfig.buildQueryString(queryParams);
        HttpRequests.delete(api, params, new JsonResponseCallback<String>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(String data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public String parseData(String data) {
                return data;
            }
        });
    }


    /**
     * Deletes the funding-rate alert with this id (AlertActivity.deleteFunding).
     *
     * @param id id
     */
    public void deleteFundingRateConfig(long id, RequestCallback<String> callback) {
        HashMap<String, String> params = new HashMap<>();
        String api = DomainConfig.resolveApiUrl("/service-content/funding-rate-config");
        // Like deleteSpikeConfig, this sends the ID as a body parameter rather than in the URL.
        params.put("ID", id + "");
        HttpRequests.delete(api, params, new JsonResponseCallback<String>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(String data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public String parseData(String data) {
                return data;
            }
        });
    }

    /**
     * Reads the flash-crash alert of a symbol, parsed into AlertSpikeInfo.
     */
    public void querySpikeInfoBySymbol(String symbol, RequestCallback<AlertSpikeInfo> callback) {
        // Capacity 2 holds the single symbol entry without resizing.
        HashMap<String, String> params = new HashMap<>(2);
        params.put("symbol", symbol);
        String api = DomainConfig.resolveApiUrl("/service-content/price-sp-config");
        HttpRequests.get(api, params, new JsonResponseCallback<AlertSpikeInfo>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(AlertSpikeInfo data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public AlertSpikeInfo parseData(String data) {
                // The response is mapped by JsonUtils.fromJson into one AlertSpikeInfo object.
                return JsonUtils.fromJson(data, AlertSpikeInfo.class);
            }
        });
    }

    /**
     * Fetches the price alerts of one tradeType and delivers them grouped by symbol, with each
     * symbol's rows ordered newest createTime first.
     */
    public void queryAlertRowsByTradeType(String tradeType, RequestCallback<ArrayMap<String,
            ArrayList<AlertData.AlertRow>>> callback) {
        HashMap<String, String> params = new HashMap<>();
        String api = DomainConfig.resolveApiUrl("/service-content" +
                "/price-alert-config");
        params.put("tradeType", tradeType);
        HttpRequests.get(api, params, new JsonResponseCallback<ArrayMap<String,
                ArrayList<AlertData.AlertRow>>>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(ArrayMap<String, ArrayList<AlertData.AlertRow>> data,
                                  int code) {
                callback.onSuccess(data);
            }

            @Override
            public ArrayMap<String, ArrayList<AlertData.AlertRow>> parseData(String data) {
                // The whole response is read as one AlertData, and only its rows are used below.
                AlertData results = JsonUtils.fromJson(data, AlertData.class);
                ArrayMap<String, ArrayList<AlertData.AlertRow>> map = new ArrayMap<>();
                // Groups the rows by symbol: for rows BTC(t=1), ETH(t=2), BTC(t=3) the map becomes
                // BTC → [t=1, t=3] and ETH → [t=2] before sorting.
                for (AlertData.AlertRow row : results.getRows()) {
                    String key = row.getSymbol();
                    // The first row of a symbol creates its list, and later rows with the same
                    // symbol append to that list in response order.
                    if (map.containsKey(key)) {
                        map.get(key).add(row);
                    } else {
                        ArrayList<AlertData.AlertRow> list = new ArrayList<>();
                        list.add(row);
                        map.put(key, list);
                    }
                }
                // Lists are sorted in place through the references held in the map, so nothing has
                // to be put back.
                for (String key : map.keySet()) {
                    ArrayList<AlertData.AlertRow> list = map.get(key);
                    // Groups with a single row are already in order and skip the sort.
                    if (list != null && list.size() >= 2) {
                        // Collections.sort is stable, so rows with equal createTime keep their
                        // response order; in the example BTC becomes [t=3, t=1].
                        Collections.sort(list, new Comparator<AlertData.AlertRow>() {
                            @Override
                            public int compare(AlertData.AlertRow o1,
                                               AlertData.AlertRow o2) {
                                // Sorts in descending order. For createTime 100 as o1 and 300 as
                                // o2 this returns a positive value, so the 300 row comes first.
                                return Long.compare(o2.getCreateTime(), o1.getCreateTime());
                            }
                        });
                    }
                }
                // Android's ArrayMap does not keep insertion order, so the order of symbols in the
                // result does not follow the response.
                return map;
            }
        });
    }

    /**
     * 根据symbol查询
     *
     * @param symbol
     */
    public void queryFundingRateInfoBySymbol(String symbol, RequestCallback<AlertSpikeInfo> callback) {
        // Reads the funding-rate alert of a symbol, and the response is parsed into the same
        // AlertSpikeInfo type that the spike query uses.
        HashMap<String, String> params = new HashMap<>();
        params.put("symbol", symbol);
        String api = DomainConfig.resolveApiUrl("/service-content/funding-rate-config");
        HttpRequests.get(api, params, new JsonResponseCallback<AlertSpikeInfo>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(AlertSpikeInfo data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public AlertSpikeInfo parseData(String data) {
                return JsonUtils.fromJson(data, AlertSpikeInfo.class);
            }
        });
    }

    /**
     * 更新价格提醒配置
     *
     * @param symbol      symbol
     * @param amplitude   值
     * @param id          id
     * @param callback
     */
    public void updateSpikeConfig(long id, String amplitude, String symbol,
                                  RequestCallback<AlertSpikeInfo> callback) {
        // Object values are allowed here, so the ID below keeps its numeric type instead of being
        // turned into text as in the delete calls.
        HashMap<String, Object> params = new HashMap<>(2);
        String api = DomainConfig.resolveApiUrl("/service-content/price-sp-config");
        params.put("amplitude", amplitude);
        params.put("symbol", symbol);
        // ID selects which existing spike config the PUT changes, while amplitude and symbol carry
        // the new values.
        params.put("ID", id);
        HttpRequests.put(api, params, new JsonResponseCallback<AlertSpikeInfo>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(AlertSpikeInfo data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public AlertSpikeInfo parseData(String data) {
                // The server's reply is parsed into AlertSpikeInfo and handed to the caller.
                return JsonUtils.fromJson(data, AlertSpikeInfo.class);
            }
        });
    }

    /**
     * 更新资费提醒配置
     *
     * @param symbol      symbol
     * @param amplitude   值
     * @param id          id
     * @param callback
     */
    public void updateFundingRateConfig(long id, String amplitude, String symbol,
                                        RequestCallback<AlertSpikeInfo> callback) {
        // Same request shape as updateSpikeConfig, sent to the funding-rate endpoint.
        HashMap<String, Object> params = new HashMap<>(2);
        String api = DomainConfig.resolveApiUrl("/service-content/funding-rate-config");
        params.put("amplitude", amplitude);
        params.put("symbol", symbol);
        params.put("ID", id);
        HttpRequests.put(api, params, new JsonResponseCallback<AlertSpikeInfo>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(AlertSpikeInfo data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public AlertSpikeInfo parseData(String data) {
                return JsonUtils.fromJson(data, AlertSpikeInfo.class);
            }
        });
    }

    /**
     * 创建插针提醒配置
     *
     * @param symbol    symbol
     * @param amplitude 值
     */
    public void createSpikeConfig(String amplitude, String symbol,
                                  RequestCallback<AlertSpikeInfo> callback) {
        // No ID is sent, so the POST creates a new spike config, and the reply is parsed as
        // AlertSpikeInfo.
        HashMap<String, Object> params = new HashMap<>(2);
        String api = DomainConfig.resolveApiUrl("/service-content/price-sp-config");
        params.put("amplitude", amplitude);
        params.put("symbol", symbol);
        HttpRequests.post(api, params, new JsonResponseCallback<AlertSpikeInfo>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(AlertSpikeInfo data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public AlertSpikeInfo parseData(String data) {
                return JsonUtils.fromJson(data, AlertSpikeInfo.class);
            }
        });
    }

    /**
     * 创建价格提醒配置
     *
     * @param symbol    symbol
     * @param amplitude 值
     * @param price     价格
     */
    public void createPriceAlertConfig(String amplitude, String symbol, String price,
                                       String transactionType, boolean repeatTime,
                                       String priceAlertType,
                                       RequestCallback<String> callback) {
        HashMap<String, Object> params = new HashMap<>();
        String api = DomainConfig.resolveApiUrl("/service-content/price-alert-config");
        // All values except repeatAlert go into the body as given, without checks for null or
        // empty text.
        params.put("symbol", symbol);
        params.put("price", price);
        params.put("transactionType", transactionType);
        // The boolean parameter repeatTime is sent under the key "repeatAlert".
        params.put("repeatAlert", repeatTime);
        // TextUtils.isEmpty is true for both null and "", so in either case the amplitude key is
        // left out instead of being sent empty.
        if (!TextUtils.isEmpty(amplitude)) {
            params.put("amplitude", amplitude);
        }
        // priceAlertType is put last but is always present, whether or not amplitude was added.
        params.put("priceAlertType", priceAlertType);
        HttpRequests.post(api, params, new JsonResponseCallback<String>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(String data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public String parseData(String data) {
                // The creation reply is passed on as raw text, unlike the spike and funding-rate
                // creators, which parse it.
                return data;
            }
        });
    }

    /**
     * 创建资费配置
     *
     * @param symbol    symbol
     * @param amplitude 值
     * @param callback
     */
    public void createFundingRateConfig(String amplitude, String symbol,
                                        RequestCallback<AlertSpikeInfo> callback) {
        // Creates a funding-rate alert from amplitude and symbol alone, with no ID, so the server
        // assigns one.
        HashMap<String, Object> params = new HashMap<>(2);
        String api = DomainConfig.resolveApiUrl("/service-content/funding-rate-config");
        params.put("amplitude", amplitude);
        params.put("symbol", symbol);
        HttpRequests.post(api, params, new JsonResponseCallback<AlertSpikeInfo>() {
            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess(AlertSpikeInfo data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public AlertSpikeInfo parseData(String data) {
                // The created config comes back parsed as AlertSpikeInfo, the same type that
                // queryFundingRateInfoBySymbol delivers.
                return JsonUtils.fromJson(data, AlertSpikeInfo.class);
            }
        });
    }

}
