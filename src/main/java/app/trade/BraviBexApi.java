/*
 * Forwards spot-trading requests to one SpotOrderApi, passing each argument and the callback
 * through unchanged, so results arrive only through the callback. getInstance lazily creates a
 * shared instance; the public constructor still allows separate ones, each with its own
 * SpotOrderApi. Only submitSpotOrder adds logic, choosing among three order-creation calls.
 */
package app.trade;

import com.dravadex.pro.bean.trade.TSpotOrderHistory;
import com.dravadex.pro.bean.wallet.AssetFundsModel;
import com.dravadex.pro.common.constant.trade.OrderTradeType;
import com.dravadex.pro.manager.trade.model.SpotOrderResp;
import com.dravadex.pro.manager.trade.model.BraviBexList;
import com.dravadex.pro.manager.trade.model.TSpotOrderModel;

import java.util.ArrayList;

import app.callback.RequestCallback;
import app.trade2.OrderParams;
import perpetual.trade.OrderQuery;
import perpetual.trade.SpotOrderApi;

public class BraviBexApi {
    /**
     * Set by the first getInstance call and returned by every later one.
     */
    public static BraviBexApi INSTANCE;

    public SpotOrderApi spotHttpClient;

    public BraviBexApi() {
        spotHttpClient = new SpotOrderApi();
    }

    /**
     * The method is synchronized on the class, so concurrent first calls create only one instance.
     */
    public static synchronized BraviBexApi getInstance() {
        if (INSTANCE == null) {
            synchronized (BraviBexApi.class) {
                INSTANCE = new BraviBexApi();
            }
        }
        return INSTANCE;
    }

    public void cancelAllSpotOrders(String symbol, RequestCallback<Boolean> callback) {
        spotHttpClient.cancelAllSpotOrders(symbol, callback);
    }

    public void cancelSpotOrder(String symbol, String orderID, RequestCallback<String> callback) {
        spotHttpClient.cancelSpotOrder(symbol, orderID, callback);
    }

    /**
     * Passes fundTypes to getFunds; the ByCoin variant below calls getFundsByGroup and takes no
     * fund types. The time range and paging go through as given.
     */
    public void getSpotAssetFunds(String account, String currency, String fundTypes, long startTime, long endTime, int pageNumber, int pageSize, RequestCallback<ArrayList<AssetFundsModel>> callback) {
        spotHttpClient.getFunds(account, currency, fundTypes, startTime, endTime, pageNumber, pageSize, callback);
    }

    public void getSpotAssetFundsByCoin(String account, String currency, long startTime, long endTime, int pageNumber, int pageSize, RequestCallback<ArrayList<AssetFundsModel>> callback) {
        spotHttpClient.getFundsByGroup(account, currency, startTime, endTime, pageNumber, pageSize, callback);
    }

    /**
     * Raw RequestCallback: the result type is set by getSpotInfo, not checked here.
     */
    public void getSpotSymbolInfo(String currency, RequestCallback callback) {
        spotHttpClient.getSpotInfo(currency, callback);
    }

    /**
     * The existing order model is passed with the new stop price, price and size together, so
     * callers supply all three even when changing one.
     */
    public void modifySpotOrder(TSpotOrderModel order, double newStopPx, double newPrice, double newSize, RequestCallback<Boolean> callback) {
        spotHttpClient.modifyOrder(order, newStopPx, newPrice, newSize, callback);
    }

    /**
     * conditional is checked first, so a conditional order always goes to the condition-order call whatever
     * its tradeType. Otherwise tradeType must be non-null. Types other than Market and Limit send
     * nothing, and the callback is never called.
     */
    public void submitSpotOrder(OrderParams params, RequestCallback<SpotOrderResp> callback) {
        if (params.conditional) {
            spotHttpClient.createSpotConditionOrder(params, callback);
            return;
        }

        if (params.tradeType.equals(OrderTradeType.Market)) {
            spotHttpClient.createSpotMarketOrder(params, callback);
        } else if (params.tradeType.equals(OrderTradeType.Limit)) {
            spotHttpClient.createSpotLimitOrder(params, callback);
        }
    }

    /**
     * pageNum is passed as given; getSpotTrades below uses getHistoryTrades with the same query
     * and paging arguments.
     */
    public void getSpotHistoryOrders(OrderQuery query, int pageNum, RequestCallback<TSpotOrderHistory> callback) {
        spotHttpClient.getHistoryOrders(query, pageNum, callback);
    }

    public void getSpotTrades(OrderQuery query, int pageNum, RequestCallback<BraviBexList> callback) {
        spotHttpClient.getHistoryTrades(query, pageNum, callback);
    }
}
