/*
 * Fetches one page of filled order history for perpetual contracts or for spot, using fixed
 * filters: filledFlag true, orderStatus Filled,Canceled and 20 per page. Each method resolves its
 * endpoint path through DomainConfig, sends the parameters with HttpRequests.get and adapts the
 * JsonResponseCallback to the caller's RequestCallback. The two methods differ only in path and in
 * how the JSON body is parsed.
 */
package app.trade;

import com.dravadex.pro.bean.trade.ContractHistoryOrderList;
import com.dravadex.pro.bean.trade.TSpotOrderHistory;
import com.dravadex.pro.network.exception.DravadexException;

import java.util.HashMap;
import java.util.Map;

import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.net.HttpRequests;
import app.util.JsonUtils;
import logging.AppLog;

public class OrderHistoryApi {
    public static OrderHistoryApi INSTANCE;

    public static synchronized OrderHistoryApi getInstance() {
        if (INSTANCE == null) {
            synchronized (OrderHistoryApi.class) {
                INSTANCE = new OrderHistoryApi();
            }
        }
        return INSTANCE;
    }

    public void getContractFillOrders(int page, RequestCallback<ContractHistoryOrderList> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("filledFlag", "true");
        // Only the page number varies per call; the status filter and page size are constants.
        params.put("pageNumber", String.valueOf(page));
        params.put("pageSize", "20");
        params.put("orderStatus", "Filled,Canceled");
        AppLog.debug("getContractFillOrder -- " + params);
        String url = DomainConfig.resolveApiUrl("/service-perpetual/perp-trading/order");
        DomainConfig.buildQueryString(params);
        // parseData turns the body into the model, and onSuccess then hands that model to the
        // caller.
        HttpRequests.get(url, params, new JsonResponseCallback<ContractHistoryOrderList>() {

            @Override
            public void onError(DravadexException exception) {
                callback.onError(exception);
            }

            // The count argument is dropped; callers receive only the parsed list.
            @Override
            public void onSuccess(ContractHistoryOrderList data, int count) {
                callback.onSuccess(data);
            }

            @Override
            public ContractHistoryOrderList parseData(String jsonString) {
                ContractHistoryOrderList orders = new ContractHistoryOrderList();
                orders.parseJson(jsonString);
                return orders;
            }
        }); }

    public void getSpotFillOrders(int page, RequestCallback<TSpotOrderHistory> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("filledFlag", "true");
        params.put("pageNumber", String.valueOf(page));
        params.put("pageSize", "20");
        params.put("orderStatus", "Filled,Canceled");
        AppLog.debug("getContractFillOrder -- " + params);
        String url = DomainConfig.resolveApiUrl("/service-spot/spot-trading/order");
        DomainConfig.buildQueryString(params);
        HttpRequests.get(url, params, new JsonResponseCallback<TSpotOrderHistory>() {

            @Override
            public void onError(DravadexException exception) {
                callback.onError(exception);
            }

            @Override
            public void onSuccess(TSpotOrderHistory data, int count) {
                callback.onSuccess(data);
            }

            @Override
            public TSpotOrderHistory parseData(String jsonString) {
                // Deserializes with JsonUtils, then calls calcExtraMemberValue on the result, so
                // that step runs for every page before onSuccess passes the object on.
                TSpotOrderHistory orders = JsonUtils.fromJson(jsonString, TSpotOrderHistory.class);
                orders.calcExtraMemberValue();
                return orders;
            }
        });
    }
}
