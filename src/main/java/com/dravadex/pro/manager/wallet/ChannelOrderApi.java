/*
 * Wraps the payment buy and sell backend calls behind one shared instance: each public method
 * builds a query or body map, reports the request to PointReporter, then sends it through
 * HttpRequests with a JsonResponseCallback. That callback's parseData turns the response text into
 * a model or list, onSuccess hands the parsed value to the caller's RequestCallback and drops the
 * request id, and onError forwards the DravadexException unchanged. No state is kept between
 * calls, so the methods can be called in any order, and the caller's callback is the only channel
 * for results.
 */
package com.dravadex.pro.manager.wallet;

import com.dravadex.pro.bean.wallet.BuyChannelsConfig;
import com.dravadex.pro.bean.wallet.BuyCryptoConfig;
import com.dravadex.pro.bean.wallet.BuyOrderData;
import com.dravadex.pro.bean.wallet.BuyOrderInfoData;
import com.dravadex.pro.bean.wallet.ChannelConfigData;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;

import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.ApiPaths;
import app.config.DomainConfig;
import app.net.HttpRequests;
import app.util.JsonUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buy/sell channel and payment order API requests.
 */
public class ChannelOrderApi {

    /**
     * Lazily created singleton; volatile makes the fully built object visible to other threads
     * under the double-checked locking in getInstance.
     */
    public static volatile ChannelOrderApi instance;

    /**
     * Checks once without the lock for the fast path, then again inside the class lock, so two
     * threads racing on first use still create only one instance.
     */
    public static ChannelOrderApi getInstance() {
        if (instance == null) {
            synchronized (ChannelOrderApi.class) {
                if (instance == null) {
                    instance = new ChannelOrderApi();
                }
            }
        }
        return instance;
    }

    // ---- Fetch Channel Configs ----

    public void fetchChannelConfigs(String contentKey, final RequestCallback<List<ChannelConfigData>> callback) {
        String url = ApiPaths.contentPath;
        HashMap<String, String> params = new HashMap<>();
        params.put("contentKey", contentKey);
        // The tracker receives the same resolved URL and map that the request sends, so the
        // reported parameters match the real request; every method below follows this order.
        PointReporter.getInstance().trackRequestWithParams(DomainConfig.resolveApiUrl(url), params, "get");
        HttpRequests.get(DomainConfig.resolveApiUrl(url), params, new JsonResponseCallback<List<ChannelConfigData>>() {
            @Override
            public List<ChannelConfigData> parseData(String data) {
                // Each element of the rows array is turned back into a string with optString and
                // mapped on its own into a ChannelConfigData, keeping server order; an empty array
                // gives an empty list.
                List<ChannelConfigData> channelConfigList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray rowsArray = jsonObject.optJSONArray("rows");
                    for (int j = 0; j < rowsArray.length(); j++) {
                        channelConfigList.add(JsonUtils.fromJson(rowsArray.optString(j), ChannelConfigData.class));
                    }
                    return channelConfigList;
                } catch (JSONException e) {
                    // This override declares no checked exceptions, so malformed JSON is rethrown
                    // as an unchecked exception.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onSuccess(List<ChannelConfigData> beans, int requestId) {
                // requestId is not passed on; callers only see the parsed value.
                callback.onSuccess(beans);
            }

            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }
        });
    }

    // ---- Fetch Order Info ----

    public void fetchOrderInfo(String orderId, final RequestCallback<BuyOrderInfoData> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        // Single-order lookup by id; the whole response body maps straight to one
        // BuyOrderInfoData.
        String apiUrl = "/service-spot/payment/order-one";
        PointReporter.getInstance().trackRequestWithParams(DomainConfig.resolveApiUrl(apiUrl), params, "get");
        HttpRequests.get(DomainConfig.resolveApiUrl(apiUrl), params, new JsonResponseCallback<BuyOrderInfoData>() {
            @Override
            public BuyOrderInfoData parseData(String data) {
                return JsonUtils.fromJson(data, BuyOrderInfoData.class);
            }

            @Override
            public void onSuccess(BuyOrderInfoData beans, int requestId) {
                callback.onSuccess(beans);
            }

            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }
        });
    }

    // ---- Fetch Channel List ----

    public void fetchChannelList(boolean isPrivate, String channelName, String crypto, String cryptoAmount,
                                 String direction, String fiat, String fiatAmount, String type,
                                 final RequestCallback<BuyChannelsConfig> callback) {
        // crypto, direction, fiat and type are always put into the map, while channelName,
        // cryptoAmount and fiatAmount are added only when not blank. For example channelName ""
        // and fiatAmount "100" send crypto, direction, fiat, fiatAmount and type.
        HashMap<String, String> params = new HashMap<>();
        params.put("crypto", crypto);
        if (!StringUtils.isBlank(channelName)) {
            params.put("channelName", channelName);
        }
        if (!StringUtils.isBlank(cryptoAmount)) {
            params.put("cryptoAmount", cryptoAmount);
        }
        params.put("direction", direction);
        params.put("fiat", fiat);
        if (!StringUtils.isBlank(fiatAmount)) {
            params.put("fiatAmount", fiatAmount);
        }
        params.put("type", type);
        // isPrivate picks the private path over the public one; both take the same parameters and
        // parse into the same BuyChannelsConfig.
        String apiUrl = isPrivate ? "service-spot/payment/channel-list" : "service-spot/payment/public/channel-list";
        String url = DomainConfig.resolveApiUrl(apiUrl);
        PointReporter.getInstance().trackRequestWithParams(url, params, "get");
        HttpRequests.get(url, params, new JsonResponseCallback<BuyChannelsConfig>() {
            @Override
            public BuyChannelsConfig parseData(String data) {
                return JsonUtils.fromJson(data, BuyChannelsConfig.class);
            }

            @Override
            public void onSuccess(BuyChannelsConfig beans, int requestId) {
                callback.onSuccess(beans);
            }

            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }
        });
    }

    // ---- Fetch Order List ----

    public void fetchOrderList(String crypto, long startDate, long endDate, String status, String direction,
                               String pageNum, String pageSize,
                               final RequestCallback<ArrayList<BuyOrderInfoData>> callback) {
        HashMap<String, String> params = new HashMap<>();
        // Every filter is optional: blank strings are left out, and a date of zero or less means
        // no bound. With startDate 0 and endDate 5000, only endDate "5000" is sent among the
        // dates.
        if (!StringUtils.isBlank(crypto)) {
            params.put("crypto", crypto);
        }
        if (startDate > 0) {
            params.put("startDate", startDate + "");
        }
        if (endDate > 0) {
            params.put("endDate", endDate + "");
        }
        if (!StringUtils.isBlank(status)) {
            params.put("status", status);
        }
        if (!StringUtils.isBlank(direction)) {
            params.put("direction", direction);
        }
        // Paging values are always sent, even when blank; the argument pageNum goes out under the
        // key pageNumber.
        params.put("pageNumber", pageNum);
        params.put("pageSize", pageSize);
        String apiUrl = "/service-spot/payment/order";
        PointReporter.getInstance().trackRequestWithParams(DomainConfig.resolveApiUrl(apiUrl), params, "get");
        HttpRequests.get(DomainConfig.resolveApiUrl(apiUrl), params, new JsonResponseCallback<ArrayList<BuyOrderInfoData>>() {
            @Override
            public ArrayList<BuyOrderInfoData> parseData(String data) {
                ArrayList<BuyOrderInfoData> orderList = new ArrayList<>();
                try {
                    // A missing rows array yields an empty list rather than an error, and any
                    // exception raised while parsing is rethrown unchecked.
                    JSONArray rowsArray = new JSONObject(data).optJSONArray("rows");
                    if (rowsArray != null) {
                        for (int i = 0; i < rowsArray.length(); i++) {
                            orderList.add(JsonUtils.fromJson(rowsArray.optString(i, ""), BuyOrderInfoData.class));
                        }
                    }
                    return orderList;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onSuccess(ArrayList<BuyOrderInfoData> beans, int requestId) {
                callback.onSuccess(beans);
            }

            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }
        });
    }

    // ---- Fetch Crypto Config ----

    public void fetchCryptoConfig(String direction, final RequestCallback<BuyCryptoConfig> callback) {
        HashMap<String, String> params = new HashMap<>();
        // direction is the only parameter, and the whole body maps to one BuyCryptoConfig.
        params.put("direction", direction);
        String apiUrl = "service-spot/payment/view/currency-config";
        PointReporter.getInstance().trackRequestWithParams(DomainConfig.resolveApiUrl(apiUrl), params, "get");
        HttpRequests.get(DomainConfig.resolveApiUrl(apiUrl), params, new JsonResponseCallback<BuyCryptoConfig>() {
            @Override
            public BuyCryptoConfig parseData(String data) {
                return JsonUtils.fromJson(data, BuyCryptoConfig.class);
            }

            @Override
            public void onSuccess(BuyCryptoConfig beans, int requestId) {
                callback.onSuccess(beans);
            }

            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }
        });
    }

    // ---- Create Buy/Sell Order ----

    public void createBuyOrder(boolean isBuy, String channelName, String fiat, String amount, String crypto,
                               final RequestCallback<BuyOrderData> callback) {
        // Object values because post takes a map of Object. The body is built from these
        // keys.
        HashMap<String, Object> params = new HashMap<>();
        // The same amount argument is keyed by side: with isBuy true, amount "50" goes out as
        // fiatAmount "50" to order-to-buy; with false it goes as cryptoAmount "50" to
        // order-to-sell.
        params.put("channelName", channelName);
        params.put("fiat", fiat);
        if (isBuy) {
            params.put("fiatAmount", amount);
        } else {
            params.put("cryptoAmount", amount);
        }
        params.put("crypto", crypto);
        String orderId = isBuy ? "/service-spot/payment/order-to-buy" : "/service-spot/payment/order-to-sell";
        // POST requests are reported with trackPostRequest, which takes the body map instead of a
        // method name.
        PointReporter.getInstance().trackPostRequest(DomainConfig.resolveApiUrl(orderId), params);
        HttpRequests.post(DomainConfig.resolveApiUrl(orderId), params, new JsonResponseCallback<BuyOrderData>() {
            @Override
            public BuyOrderData parseData(String data) {
                return JsonUtils.fromJson(data, BuyOrderData.class);
            }

            @Override
            public void onSuccess(BuyOrderData beans, int requestId) {
                callback.onSuccess(beans);
            }

            @Override
            public void onError(DravadexException e) {
                callback.onError(e);
            }
        });
    }
}
