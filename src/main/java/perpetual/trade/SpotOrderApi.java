/*
 * Sends the spot trading REST calls: placing limit, market and conditional orders, cancelling one
 * or all orders, modifying an order, paging order and trade history, and reading funds and
 * currency info. The three create methods first build the shared fields with buildOrderParams and
 * then add type-specific fields. They log to the analytics sinks and trackTradeInitiated, POST to
 * /spot/orders, and on success pass the parsed reply to the caller and then store it through
 * setLastOrder. Every call is asynchronous, and each parseData shapes the raw reply into the typed
 * value that onSuccess receives. lastOrder is the only field that changes after construction.
 */
package perpetual.trade;

import android.os.Bundle;
import android.text.TextUtils;

import com.dravadex.pro.bean.trade.SpotInfoModel;
import com.dravadex.pro.bean.trade.TCancelOrderResp;
import com.dravadex.pro.bean.trade.TSpotOrderHistory;
import com.dravadex.pro.bean.wallet.AssetFundsModel;
import com.dravadex.pro.common.constant.trade.OrderTradeType;
import com.dravadex.pro.manager.trade.model.SpotOrderResp;
import com.dravadex.pro.manager.trade.model.BraviBexList;
import com.dravadex.pro.manager.trade.model.TSpotOrderModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;

import app.analytics.BrazeEventLogger;
import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.firebase.FirebaseManager;
import app.net.HttpRequests;
import app.trade2.OrderParams;
import app.ui.ImageLoader;
import app.util.JsonUtils;
import app.util.NumberFormatUtils;
import logging.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpotOrderApi {
    /**
     * Read once, when the class loads, from AppLog.isEnabled().
     */
    public static final boolean DEBUG = AppLog.isEnabled();
    public final String TAG = getClass().getSimpleName();
    /**
     * Latest order returned by a successful create call; null until the first one succeeds, and a
     * failed request leaves the earlier value in place.
     */
    public SpotOrderResp lastOrder;

    public SpotOrderApi() {
    }

    /**
     * 现货创建条件单，根据买卖方向(isBuy) 与 triggerAboveMarket 的组合判断为止盈还是止损条件单
     */
    public void createSpotConditionOrder(OrderParams params, RequestCallback<SpotOrderResp> callback) {
        // Chosen from tradeType and the two flags before any parameters are built; any tradeType
        // other than Market, limit included, takes the limit branch below.
        String ordType;
        if (params.tradeType.equals(OrderTradeType.Market)) {
            // isBuy picks the side (true is Buy, see buildOrderParams). triggerAboveMarket then
            // picks stop or if-touched, and the mapping is mirrored between the sides. For
            // example, Buy with triggerAboveMarket=false gives MarketIfTouched, while Sell with
            // triggerAboveMarket=false gives StopMarket.
            if (params.isBuy) {//买侧
                if (params.triggerAboveMarket) {
                    ordType = "StopMarket";//"止损市价";
                } else {
                    ordType = "MarketIfTouched";//"止盈市价";
                }
            } else {// 卖侧
                if (params.triggerAboveMarket) {
                    ordType = "MarketIfTouched";//"止盈市价";
                } else {
                    ordType = "StopMarket";//"止损市价";
                }
            }
        } else {
            // Same mirrored mapping as the market branch, with limit types: Buy above market gives
            // StopLimit, Sell above market gives LimitIfTouched.
            if (params.isBuy) {
                if (params.triggerAboveMarket) {
                    ordType = "StopLimit";//"止损限价";
                } else {
                    ordType = "LimitIfTouched";//"止盈限价";
                }
            } else {
                if (params.triggerAboveMarket) {
                    ordType = "LimitIfTouched";//"止盈限价";
                } else {
                    ordType = "StopLimit";//"止损限价";
                }
            }
        }
        HashMap<String, Object> postParams = buildOrderParams(params);
        // price is put for every conditional type, including StopMarket and MarketIfTouched, taken
        // from params.price.
        postParams.put("price", NumberFormatUtils.formatPlainTrimmed(params.price));
        postParams.put("ordType", ordType);
        // Conditional orders fire on the last traded price; the plain limit and market orders
        // below send UNSPECIFIED instead.
        postParams.put("trigger", "ByLastPrice");
        postParams.put("timeInForce", params.timeInForce);
        // The trigger level comes from triggerPrice, separate from the limit price above.
        postParams.put("stopPrice", NumberFormatUtils.formatPlainTrimmed(params.triggerPrice));

        // The logging, analytics and tracking steps all run before the POST is sent, so they
        // record the attempt even when the request later fails.
        AppLog.debug("createSpotConditionOrder -- " + postParams);
        FirebaseManager.getInstance().logEventWithValue("place_order", postParams.toString());
        PointReporter.getInstance().trackPostRequest(DomainConfig.resolveApiUrl("/spot/orders"), postParams);
        trackTradeInitiated(postParams);
        HttpRequests.post(DomainConfig.resolveApiUrl("/spot/orders"), postParams, new JsonResponseCallback<SpotOrderResp>() {
            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(SpotOrderResp data, int code) {
                // The caller's callback runs before lastOrder is updated, so code inside it still
                // sees the previous order.
                callback.onSuccess(data);
                setLastOrder(SpotOrderApi.this, data);
            }

            @Override
            public SpotOrderResp parseData(String response) {
                return JsonUtils.fromJson(response, SpotOrderResp.class);
            }
        });
    }

    /**
     * 现货创建限价单
     */
    public void createSpotLimitOrder(OrderParams params, RequestCallback<SpotOrderResp> callback) {
        // Shares buildOrderParams with the other create methods, then adds the limit price and the
        // caller's timeInForce.
        HashMap<String, Object> postParams = buildOrderParams(params);
        postParams.put("price", NumberFormatUtils.formatPlainTrimmed(params.price));
        postParams.put("ordType", "Limit");
        // No stop price is put for a plain limit order, so the trigger is UNSPECIFIED.
        postParams.put("trigger", "UNSPECIFIED");
        postParams.put("timeInForce", params.timeInForce);
        AppLog.debug("createSpotLimitOrder -- " + postParams);
        FirebaseManager.getInstance().logEventWithValue("place_order", postParams.toString());
        PointReporter.getInstance().trackPostRequest(DomainConfig.resolveApiUrl("/spot/orders"), postParams);
        trackTradeInitiated(postParams);
        HttpRequests.post(DomainConfig.resolveApiUrl("/spot/orders"), postParams, new JsonResponseCallback<SpotOrderResp>() {
            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(SpotOrderResp data, int code) {
                callback.onSuccess(data);
                setLastOrder(SpotOrderApi.this, data);
            }

            @Override
            public SpotOrderResp parseData(String response) {
                return JsonUtils.fromJson(response, SpotOrderResp.class);
            }
        });
    }

    /**
     * 现货创建市价单
     */

    public void createSpotMarketOrder(OrderParams params, RequestCallback<SpotOrderResp> callback) {
        // No price key is put, so trackTradeInitiated records the price of a market order as an
        // empty string.
        HashMap<String, Object> postParams = buildOrderParams(params);
        postParams.put("ordType", "Market");
        postParams.put("trigger", "UNSPECIFIED");
        // Forced to ImmediateOrCancel whatever params.timeInForce holds.
        postParams.put("timeInForce", "ImmediateOrCancel");
        AppLog.debug("createSpotMarketOrder -- " + postParams);
        FirebaseManager.getInstance().logEventWithValue("place_order", postParams.toString());
        PointReporter.getInstance().trackPostRequest(DomainConfig.resolveApiUrl("/spot/orders"), postParams);
        trackTradeInitiated(postParams);
        HttpRequests.post(DomainConfig.resolveApiUrl("/spot/orders"), postParams, new JsonResponseCallback<SpotOrderResp>() {
            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(SpotOrderResp data, int code) {
                callback.onSuccess(data);
                setLastOrder(SpotOrderApi.this, data);
            }

            @Override
            public SpotOrderResp parseData(String response) {
                return JsonUtils.fromJson(response, SpotOrderResp.class);
            }
        });
    }


    /**
     * 现货历史委托
     *
     * @param pageNum    页码
     */
    public void getHistoryOrders(OrderQuery orderQuery, int pageNum, RequestCallback<TSpotOrderHistory> callback) {
        // The empty-string defaults of OrderQuery are put as they are, so unset filters go out as
        // empty values.
        HashMap<String, String> params = new HashMap<>();
        params.put("symbol", orderQuery.symbol);
        params.put("side", orderQuery.side);
        params.put("ordTypes", orderQuery.ordTypes);
        params.put("ordStatus", orderQuery.ordStatus);
        params.put("pageNum", String.valueOf(pageNum));
        // Page size is fixed at 20; pageNum is passed through unchanged.
        params.put("pageSize", "20");
        // A bound of 0 or less is left out, so the default OrderQuery asks for an unbounded time
        // range.
        if (orderQuery.startTime > 0) {
            params.put("start", orderQuery.startTime + "");
        }
        if (orderQuery.endTime > 0) {
            params.put("end", orderQuery.endTime + "");
        }
        AppLog.debug("getHistoryOrders -- " + params);
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-spot/spot-trading/order"), params, new JsonResponseCallback<TSpotOrderHistory>() {
            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(TSpotOrderHistory data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public TSpotOrderHistory parseData(String response) {
                // Derived fields are filled in here, during parsing, so the caller receives them
                // already computed.
                TSpotOrderHistory orderList = JsonUtils.fromJson(response, TSpotOrderHistory.class);
                orderList.calcExtraMemberValue();
                return orderList;
            }
        });
    }

    /**
     * 现货成交单
     */
    public void getHistoryTrades(OrderQuery orderQuery, int pageNum, RequestCallback<BraviBexList> callback) {
        // Builds the same query as getHistoryOrders but sends it to the trade path and parses a
        // BraviBexList.
        HashMap<String, String> params = new HashMap<>();
        params.put("symbol", orderQuery.symbol);
        params.put("side", orderQuery.side);
        params.put("ordTypes", orderQuery.ordTypes);
        params.put("ordStatus", orderQuery.ordStatus);
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", "20");
        if (orderQuery.startTime > 0) {
            params.put("start", orderQuery.startTime + "");
        }
        if (orderQuery.endTime > 0) {
            params.put("end", orderQuery.endTime + "");
        }
        AppLog.debug("getHistoryTrades -- " + params);
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-spot/spot-trading/trade"), params, new JsonResponseCallback<BraviBexList>() {
            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(BraviBexList data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public BraviBexList parseData(String response) {
                BraviBexList tradeList = JsonUtils.fromJson(response, BraviBexList.class);
                // Extra values are computed before the list reaches onSuccess.
                tradeList.calcExtraValue();
                return tradeList;
            }
        });
    }

    /**
     * Puts the fields that every create request shares. Example: isBuy false with sizeInQuote
     * false gives side Sell, qtyType ByBase and the formatted size under baseQty, with no quoteQty
     * key.
     */
    public final HashMap<String, Object> buildOrderParams(OrderParams orderParams) {
        String size = NumberFormatUtils.formatPlainTrimmed(orderParams.size);
        HashMap<String, Object> params = new HashMap<>();
        params.put("symbol", orderParams.symbol);
        // A fresh client id is drawn on each call, so every create request carries its own
        // clOrdID.
        params.put("clOrdID", ImageLoader.randomUuid());
        params.put("side", orderParams.isBuy ? "Buy" : "Sell");
        // sizeInQuote picks how the size is expressed. Exactly one of quoteQty (ByQuote) or baseQty
        // (ByBase) is put, never both.
        params.put("qtyType", orderParams.sizeInQuote ? "ByQuote" : "ByBase");
        if (orderParams.sizeInQuote) {
            params.put("quoteQty", size);
        } else {
            params.put("baseQty", size);
        }
        return params;
    }


    /**
     * Cancels one order: symbol and orderID travel in the URL query and the DELETE has a null
     * body.
     */
    public void cancelSpotOrder(String symbol, String orderID, RequestCallback<String> callback) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("symbol", symbol);
        paramsMap.put("orderID", orderID);
        AppLog.debug("cancelSpotOrder -- " + paramsMap);
        String url = HttpRequests.buildUrl(DomainConfig.resolveApiUrl("/spot/orders"), paramsMap);
        FirebaseManager.getInstance().logEventWithValue("cancel_order", paramsMap.toString());
        PointReporter.getInstance().trackEventWithStrings("cancel_order_spot", paramsMap);
        HttpRequests.delete(url, null, new JsonResponseCallback<TCancelOrderResp>() {
            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(TCancelOrderResp data, int code) {
                // The order_cancelled analytics event is sent only after the server replies with
                // success.
                Bundle bundle = new Bundle();
                bundle.putString("asset_type", "spot");
                FirebaseManager.getInstance().logEventWithUser("order_cancelled", bundle);
                // The caller receives the orderID from the parsed reply, not the one passed in.
                callback.onSuccess(data.orderID);
            }

            @Override
            public TCancelOrderResp parseData(String response) {
                return JsonUtils.fromJson(response, TCancelOrderResp.class);
            }
        });
    }

    /**
     * Cancels open orders through cancel-all, optionally narrowed to one symbol.
     */
    public void cancelAllSpotOrders(String symbol, RequestCallback<Boolean> callback) {
        Map<String, String> paramsMap = new HashMap<>();
        // TextUtils.isEmpty is true for null and for an empty string, so in both cases the URL
        // carries no symbol.
        if (!TextUtils.isEmpty(symbol)) {
            paramsMap.put("symbol", symbol);
        }
        String url = HttpRequests.buildUrl(DomainConfig.resolveApiUrl("/spot/orders/cancel-all"), paramsMap);
        AppLog.debug("cancelSpotOrder -- " + paramsMap);
        FirebaseManager.getInstance().logEventWithValue("cancel_order", paramsMap.toString());
        PointReporter.getInstance().trackEventWithStrings("cancel_all_spot", paramsMap);
        HttpRequests.delete(url, null, new JsonResponseCallback<Boolean>() {
            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(Boolean data, int code) {
                // The reply body is never read: parseData returns true and the caller always gets
                // true on success.
                callback.onSuccess(true);
            }

            @Override
            public Boolean parseData(String response) {
                return true;
            }
        });
    }

    // 修改现货订单
    public void modifyOrder(TSpotOrderModel order, double newStopPx, double newPrice, double newSize, RequestCallback<Boolean> callback) {
        // Sends only the fields being changed, in the query string of a PUT.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("orderID", order.orderID);
        paramsMap.put("origClOrdID", order.clOrdID);
        // Each modification gets a new clOrdID, and origClOrdID carries the order's current one to
        // link the two.
        paramsMap.put("clOrdID", ImageLoader.randomUuid());
        paramsMap.put("symbol", order.symbol);
        // Each of the three values is put only when above 0. Example: newStopPx 0, newPrice 25.5
        // and newSize 0 send only price, leaving the stop price and size out of the request.
        if (newStopPx > 0) {
            paramsMap.put("stopPrice", NumberFormatUtils.formatPlainTrimmed(newStopPx));
        }
        if (newPrice > 0) {
            paramsMap.put("price", NumberFormatUtils.formatPlainTrimmed(newPrice));
        }
        if (newSize > 0) {
            // The key follows how the order was sized, so a base-sized order gets baseQty and any
            // other gets quoteQty.
            paramsMap.put(order.isByBase() ? "baseQty" : "quoteQty", NumberFormatUtils.formatPlainTrimmed(newSize));
        }
        AppLog.debug("modifyOrder -- " + paramsMap);
        String url = DomainConfig.resolveApiUrl("/spot/orders");
        String queryString = DomainConfig.buildQueryString(paramsMap);
        PointReporter.getInstance().trackEventWithStrings("modify_order_spot", paramsMap);
        HttpRequests.put(url + queryString, new JsonResponseCallback<Object>() {

            @Override
            public void onSuccess(Object data, int code) {
                // parseData hands back the raw reply string, so the caller gets true whenever that
                // string is non-null.
                callback.onSuccess(data != null);
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }

            @Override
            public Object parseData(String response) {
                return response;
            }
        });
    }

    /**
     * 现货资产
     */
    public void getFunds(String account, String currency, String fundTypes, long startTime, long endTime, int pageNumber, int pageSize, RequestCallback<ArrayList<AssetFundsModel>> callback) {
        // Pages the spot funds records filtered by fund types, currency and optional time bounds.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("fundTypes", fundTypes);
        // The single currency argument is sent under the plural key currencies.
        paramsMap.put("currencies", currency);
        paramsMap.put("pageSize", String.valueOf(pageSize));
        paramsMap.put("pageNumber", String.valueOf(pageNumber));

        if (startTime > 0) {
            paramsMap.put("start", startTime + "");
        }
        if (endTime > 0) {
            paramsMap.put("end", endTime + "");
        }
        // "All States" acts as no filter: it, null and empty all leave out statusList, and any
        // other value is sent as statusList.
        if (!TextUtils.isEmpty(account) && !account.equals("All States")) {
            paramsMap.put("statusList", account);
        }
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-spot/funds"), paramsMap, new JsonResponseCallback<ArrayList<AssetFundsModel>>() {
            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(ArrayList<AssetFundsModel> data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public ArrayList<AssetFundsModel> parseData(String response) {
                // Reads the rows array by hand and maps each element with JsonUtils; a reply
                // without rows yields an empty list.
                ArrayList<AssetFundsModel> result = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray rows = jsonObject.optJSONArray("rows");
                    if (rows != null) {
                        for (int i = 0; i < rows.length(); i++) {
                            // Each row is converted back to its JSON text, and an unreadable
                            // element becomes an empty string, before being mapped to an
                            // AssetFundsModel.
                            AssetFundsModel fundsModel = JsonUtils.fromJson(rows.optString(i, ""), AssetFundsModel.class);
                            result.add(fundsModel);
                        }
                    }
                } catch (Exception e) {
                    // unparsable response: return the rows read so far
                }
                return result;
            }
        });
    }

    /**
     * Same request as getFunds, but with fundGroup fixed to others in place of fundTypes, sent to
     * the by-group path.
     */
    public void getFundsByGroup(String account, String currency, long startTime, long endTime, int pageNumber, int pageSize, RequestCallback<ArrayList<AssetFundsModel>> callback) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("fundGroup", "others");
        paramsMap.put("currencies", currency);
        paramsMap.put("pageSize", String.valueOf(pageSize));
        paramsMap.put("pageNumber", String.valueOf(pageNumber));

        if (startTime > 0) {
            paramsMap.put("start", startTime + "");
        }
        if (endTime > 0) {
            paramsMap.put("end", endTime + "");
        }
        if (!TextUtils.isEmpty(account) && !account.equals("All States")) {
            paramsMap.put("statusList", account);
        }
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-spot/funds/by-group"), paramsMap, new JsonResponseCallback<ArrayList<AssetFundsModel>>() {
            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(ArrayList<AssetFundsModel> data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public ArrayList<AssetFundsModel> parseData(String response) {
                // Same row mapping as getFunds: no rows gives an empty list, and a parse failure
                // keeps the rows read so far.
                ArrayList<AssetFundsModel> result = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray rows = jsonObject.optJSONArray("rows");
                    if (rows != null) {
                        for (int i = 0; i < rows.length(); i++) {
                            AssetFundsModel fundsModel = JsonUtils.fromJson(rows.optString(i, ""), AssetFundsModel.class);
                            result.add(fundsModel);
                        }
                    }
                } catch (Exception e) {
                    // unparsable response: return the rows read so far
                }
                return result;
            }
        });
    }


    /**
     * Fetches currency details from the public content endpoint, keyed by CURRENCY_INFO and the
     * currency.
     */
    public void getSpotInfo(String currency, RequestCallback<SpotInfoModel> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("contentKey", "CURRENCY_INFO");
        params.put("currency", currency);
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-content/public/content/params"), params, new JsonResponseCallback<SpotInfoModel>() {

            @Override
            public void onSuccess(SpotInfoModel data, int code) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(DravadexException error) {
                callback.onError(error);
            }

            @Override
            public SpotInfoModel parseData(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray rows = jsonObject.optJSONArray("rows");
                    // Only the first row is used, and calculate() runs on it before it is
                    // returned; an empty rows array makes parseData return null.
                    if (rows.length() > 0) {
                        SpotInfoModel fundsModel = JsonUtils.fromJson(rows.optString(0, ""), SpotInfoModel.class);
                        fundsModel.calculate();
                        return fundsModel;
                    }
                    return null;
                } catch (JSONException e) {
                    // A malformed reply is rethrown unchecked instead of being turned into an
                    // error callback here.
                    throw new RuntimeException(e);
                }
            }
        });
    }


    /**
     * Sends the same five fields to Firebase and Braze. A missing key is read as an empty string,
     * so amount is empty for ByBase orders, because only quoteQty is read, and price is empty for
     * market orders.
     */
    public final void trackTradeInitiated(HashMap<String, Object> params) {
        Bundle param = new Bundle();
        param.putString("trade_type", Objects.requireNonNull(params.getOrDefault("side", "")).toString());
        param.putString("pair", Objects.requireNonNull(params.getOrDefault("symbol", "")).toString());
        param.putString("order_type", Objects.requireNonNull(params.getOrDefault("ordType", "")).toString());
        param.putString("amount", Objects.requireNonNull(params.getOrDefault("quoteQty", "")).toString());
        param.putString("price", Objects.requireNonNull(params.getOrDefault("price", "")).toString());
        FirebaseManager.getInstance().logEventWithUser("trade_initiated", param);

        Map<String, Object> braze = new HashMap<>();
        braze.put("trade_type", Objects.requireNonNull(params.getOrDefault("side", "")).toString());
        braze.put("pair", Objects.requireNonNull(params.getOrDefault("symbol", "")).toString());
        braze.put("order_type", Objects.requireNonNull(params.getOrDefault("ordType", "")).toString());
        braze.put("amount", Objects.requireNonNull(params.getOrDefault("quoteQty", "")).toString());
        braze.put("price", Objects.requireNonNull(params.getOrDefault("price", "")).toString());
        BrazeEventLogger.getInstance().logEvent("trade_initiated".toString(), braze);
    }

    /**
     * Static with an explicit instance so the anonymous callbacks can pass SpotOrderApi.this; it
     * runs after the caller's onSuccess.
     */
    public static void setLastOrder(SpotOrderApi api, SpotOrderResp resp) {
        api.lastOrder = resp;
    }
}
