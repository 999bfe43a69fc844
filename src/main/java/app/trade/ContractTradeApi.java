/*
 * Forwards perpetual-contract order and position requests to one ContractOrderService, passing
 * parameter maps and callbacks through unchanged, so results arrive only through the callback.
 * getInstance lazily creates a shared instance, while the public constructor still allows separate
 * ones.
 */
package app.trade;

import com.dravadex.pro.bean.trade.ContractHistoryOrderList;
import com.dravadex.pro.bean.trade.ContractPnlOrderList;
import com.dravadex.pro.bean.trade.ContractTradeOrderList;
import com.dravadex.pro.bean.trade.TCreateContractResp;

import java.util.Map;

import app.callback.RequestCallback;
import perpetual.trade.ContractOrderService;
import perpetual.trade.OrderQuery;

public class ContractTradeApi {
    public static ContractTradeApi INSTANCE;
    public ContractOrderService httpClient;

    public ContractTradeApi() {
        httpClient = new ContractOrderService();
    }

    /**
     * Synchronized on the class, so concurrent first calls create one instance; later calls return
     * it.
     */
    public static synchronized ContractTradeApi getInstance() {
        if (INSTANCE == null) {
            synchronized (ContractTradeApi.class) {
                INSTANCE = new ContractTradeApi();
            }
        }
        return INSTANCE;
    }

    public void cancelAllContractOrders(String symbol, RequestCallback<Boolean> callback) {
        httpClient.cancelAllOrders(symbol, callback);
    }

    /**
     * The map's keys and values go straight to the service; nothing is validated or added here.
     */
    public void cancelContractOrder(Map<String, String> params, RequestCallback<Boolean> callback) {
        httpClient.cancelOrder(params, callback);
    }

    public void changePositionMargin(Map<String, Object> params, RequestCallback<Boolean> callback) {
        httpClient.changeMargin(params, callback);
    }

    /**
     * source is passed alongside the map as its own argument to closeOrder.
     */
    public void closePosition(Map<String, Object> params, String source, RequestCallback<Boolean> callback) {
        httpClient.closeOrder(params, source, callback);
    }

    public void getContractHistoryOrders(OrderQuery query, int pageNumber, RequestCallback<ContractHistoryOrderList> callback) {
        httpClient.getOrderHistory(query, pageNumber, callback);
    }

    /**
     * Unpaged: this calls getOrderTradeRecords, while getContractTradeOrdersPage calls
     * getTradeHistory with a page number; both produce a ContractTradeOrderList.
     */
    public void getContractTradeOrders(OrderQuery query, RequestCallback<ContractTradeOrderList> callback) {
        httpClient.getOrderTradeRecords(query, callback);
    }

    public void getContractPnlOrders(OrderQuery query, int pageNumber, RequestCallback<ContractPnlOrderList> callback) {
        httpClient.getPnlOrderHistory(query, pageNumber, callback);
    }

    /**
     * Calls getPositionTradeRecords rather than a PnL-named service call, and unlike
     * getContractPnlOrders it takes no page number.
     */
    public void getContractPnlSummary(OrderQuery query, RequestCallback<ContractPnlOrderList> callback) {
        httpClient.getPositionTradeRecords(query, callback);
    }

    public void getContractTradeOrdersPage(OrderQuery query, int pageNumber, RequestCallback<ContractTradeOrderList> callback) {
        httpClient.getTradeHistory(query, pageNumber, callback);
    }

    public void modifyContractOrder(Map<String, Object> params, RequestCallback<Boolean> callback) {
        httpClient.modifyOrder(params, callback);
    }

    public void setPositionDisplayName(Map<String, Object> params, RequestCallback<Boolean> callback) {
        httpClient.modifyPositionName(params, callback);
    }

    public void createContractOrder(Map<String, Object> params, RequestCallback<TCreateContractResp> callback) {
        httpClient.createOrder(params, callback);
    }

    /**
     * Besides cancelAllContractOrders, this is the only method here that takes plain strings
     * instead of a map.
     */
    public void switchPositionMode(String symbol, String targetPosMode, RequestCallback<Boolean> callback) {
        httpClient.switchPositionMode(symbol, targetPosMode, callback);
    }

    public void updateLeverage(Map<String, Object> params, RequestCallback<Boolean> callback) {
        httpClient.updateContractLeverage(params, callback);
    }
}
