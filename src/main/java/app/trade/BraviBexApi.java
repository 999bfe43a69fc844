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

/**
 * Facade over one SpotOrderApi. Methods forward their arguments unchanged and answer through the
 * callback.
 */
public class BraviBexApi {
    public static BraviBexApi INSTANCE;

    public SpotOrderApi spotHttpClient;

    public BraviBexApi() {
        spotHttpClient = new SpotOrderApi();
    }

    /**
     * Lazily creates one shared instance; the method-level lock covers concurrent first calls.
     */
    public static synchronized BraviBexApi getInstance() {
        if (INSTANCE == null) {
            synchronized (BraviBexApi.class) {
                INSTANCE = new BraviBexApi();
            }
        }
        return INSTANCE;
    }

    public void cancelSpotOrder(String platform, RequestCallback<Boolean> callback) {
        spotHttpClient.cancelAllSpotOrders(platform, callback);
    }

    public void getSpotOrderNo(String clientOrderNo, String platform, RequestCallback<String> callback) {
        spotHttpClient.cancelSpotOrder(clientOrderNo, platform, callback);
    }

    public void getSpotAssetFunds(String coin, String type, String platform, long startTime, long endTime, int pageNum, int pageSize, RequestCallback<ArrayList<AssetFundsModel>> callback) {
        spotHttpClient.getFunds(coin, type, platform, startTime, endTime, pageNum, pageSize, callback);
    }

    public void getSpotAssetFundsByCoin(String coin, String platform, long startTime, long endTime, int pageNum, int pageSize, RequestCallback<ArrayList<AssetFundsModel>> callback) {
        spotHttpClient.getFundsByGroup(coin, platform, startTime, endTime, pageNum, pageSize, callback);
    }

    /**
     * The callback is raw, so its result type is not checked here.
     */
    public void getSpotSymbolInfo(String symbol, RequestCallback callback) {
        spotHttpClient.getSpotInfo(symbol, callback);
    }

    public void placeSpotOrder(TSpotOrderModel model, double price, double tradeAmount, double state, RequestCallback<Boolean> callback) {
        spotHttpClient.modifyOrder(model, price, tradeAmount, state, callback);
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

    public void getSpotOpenOrders(OrderQuery query, int pageSize, RequestCallback<TSpotOrderHistory> callback) {
        spotHttpClient.getHistoryOrders(query, pageSize, callback);
    }

    public void getSpotTrades(OrderQuery query, int pageSize, RequestCallback<BraviBexList> callback) {
        spotHttpClient.getHistoryTrades(query, pageSize, callback);
    }
}
