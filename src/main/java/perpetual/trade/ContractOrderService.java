/*
 * Sends perpetual-contract trading requests over HTTP: placing, modifying, closing and cancelling
 * orders, changing leverage, margin, position mode and position names, and reading paged order,
 * trade and closed-PnL histories. Each method resolves an endpoint through DomainConfig, usually
 * logs the parameters and reports them to PointReporter or Firebase, then makes one asynchronous
 * call whose anonymous JsonResponseCallback parses the raw body and forwards the result or the
 * DravadexException to the caller's RequestCallback. No per-request state is kept on the instance,
 * so one service object can serve many calls. For write calls whose body is not needed, parseData
 * returns a constant or the raw string, and success is reported as true.
 */
package perpetual.trade;

import android.os.Bundle;

import com.dravadex.pro.bean.trade.ContractHistoryOrderList;
import com.dravadex.pro.bean.trade.ContractPnlOrderList;
import com.dravadex.pro.bean.trade.ContractTradeOrderList;
import com.dravadex.pro.bean.trade.TCreateContractResp;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;

import java.util.HashMap;
import java.util.Map;

import app.callback.JsonResponseCallback;
import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.config.cache.MarketInfoCache;
import app.firebase.FirebaseManager;
import app.net.HttpRequests;
import app.util.JsonUtils;
import logging.AppLog;
import ui2.DravadexSnackbar;

/**
 * 合约交易接口
 */
public class ContractOrderService {
    /**
     * Computed per instance from the runtime class, so a subclass would carry its own simple name.
     */
    public final String tag = getClass().getSimpleName();
    /**
     * Read once when the class loads; later changes to the AppLog setting are not reflected here.
     */
    public static final boolean DEBUG = AppLog.isEnabled();

    /**
     * 创建合约订单
     */
    public void createOrder(Map<String, Object> params, RequestCallback<TCreateContractResp> requestCallback ) {
        // The whole parameter map is written to the log through its toString.
        AppLog.debug("createOrder -- " + params);
        // Reported before the request is sent, so the analytics event is recorded even when the
        // order later fails.
        PointReporter.getInstance().trackPostRequest(DomainConfig.resolveApiUrl("/perpetual/orders"), params);
        // The full parameter map is sent as one string value of the "place_order" event.
        FirebaseManager.getInstance().logEventWithValue("place_order", params.toString());
        // createOrder, modifyOrder and closeOrder share this endpoint; create and close use POST
        // and modify uses PUT, so the parameter map decides what a POST does.
        HttpRequests.post(DomainConfig.resolveApiUrl("/perpetual/orders"), params,
                new JsonResponseCallback<TCreateContractResp>() {
                    @Override
                    public void onError(DravadexException exception) {
                        // The caller is notified first and then a snackbar shows the server's
                        // message; of all these methods, only createOrder shows an error itself.
                        requestCallback.onError(exception);
                        DravadexSnackbar.showError(exception.errorMsg);
                    }

                    @Override
                    public void onSuccess(TCreateContractResp data, int errorCode) {
                        // errorCode is ignored on success; only the parsed response reaches the
                        // caller.
                        requestCallback.onSuccess(data);
                    }

                    @Override
                    public TCreateContractResp parseData(String rawData) {
                        // The response body is mapped straight onto TCreateContractResp through
                        // JsonUtils.
                        return JsonUtils.fromJson(rawData, TCreateContractResp.class);
                    }
                });

    }

    /**
     * 修改合约订单
     */
    public void modifyOrder(Map<String, Object> params, RequestCallback<Boolean> requestCallback ) {
        AppLog.debug("modifyOrder -- " + params);
        // The URL is resolved once and used both for the analytics report and for the request.
        String path = DomainConfig.resolveApiUrl("/perpetual/orders");
        PointReporter.getInstance().trackPostRequest(path, params);
        // PUT to the orders endpoint is what makes this a modification rather than a new order.
        HttpRequests.put(path, params,
                new JsonResponseCallback<Boolean>() {
                    @Override
                    public void onError(DravadexException exception) {
                        requestCallback.onError(exception);

                    }

                    @Override
                    public void onSuccess(Boolean data, int errorCode) {
                        requestCallback.onSuccess(data);
                    }

                    @Override
                    public Boolean parseData(String rawData) {
                        // The body is discarded; any response that reaches parsing is turned into
                        // true, so the caller never receives false from this method.
                        return true;
                    }
                });

    }

    /**
     * 获取订单历史列表
     */
    public void getOrderHistory(OrderQuery query, int currPage, RequestCallback<ContractHistoryOrderList> requestCallback ) {
        // A raw map: every value is a String except symbols, which is passed as query.symbol
        // stands.
        HashMap params = new HashMap<>();
        params.put("symbols", query.symbol);
        // currPage is sent as given; this method does not check whether it starts at 0 or 1.
        params.put("pageNumber", String.valueOf(currPage));
        // The page size is fixed at 20, so a caller that pages by currPage gets at most 20 rows
        // per page.
        params.put("pageSize", "20");
        // Times are converted with String.valueOf, so a start of 0 is sent as "0" rather than left
        // out.
        params.put("start", String.valueOf(query.startTime));
        params.put("end", String.valueOf(query.endTime));
        // Type and status filters are sent as the text that String.valueOf produces for them.
        params.put("orderTypes", String.valueOf(query.ordTypes));
        params.put("orderStatus", String.valueOf(query.ordStatus));

        AppLog.debug("getOrderHistory -- " + params);
        // History reads are GET requests under the service-perpetual prefix, not under the
        // /perpetual trading path.
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-perpetual/perp-trading/order"), params,
                new JsonResponseCallback<ContractHistoryOrderList>() {

                    @Override
                    public void onError(DravadexException exception) {
                        requestCallback.onError(exception);
                    }

                    @Override
                    public void onSuccess(ContractHistoryOrderList data, int errorCode) {
                        requestCallback.onSuccess(data);
                    }

                    @Override
                    public ContractHistoryOrderList parseData(String rawData) {
                        // The list object parses its own JSON instead of going through JsonUtils.
                        ContractHistoryOrderList data = new ContractHistoryOrderList();
                        data.parseJson(rawData);
                        return data;
                    }
                });
    }

    /**
     * 人工平仓
     */
    public void closeOrder(Map<String, Object> params, String bk, RequestCallback<Boolean> requestCallback) {
        // The URL is resolved once and reused for the report and the request.
        String path = DomainConfig.resolveApiUrl("/perpetual/orders");
        AppLog.debug("closeOrder -- " + params);
        PointReporter.getInstance().trackPostRequest(path, params);
        // Logged under "close_order" with the whole map, so close and create can be told apart in
        // Firebase.
        FirebaseManager.getInstance().logEventWithValue("close_order", params.toString());
        // Closing is a POST to the same endpoint as createOrder; only the contents of params set
        // the two apart.
        HttpRequests.post(path, params,
                new JsonResponseCallback<Boolean>() {
                    @Override
                    public void onError(DravadexException exception) {
                        String errorMsg = exception.errorMsg;
                        // Server code 2054 gets a message that depends on the side: posSide "Long"
                        // needs a close price above the liquidation price, and any other value,
                        // including a missing posSide, gets the "lower" wording. Example: code
                        // 2054 with posSide "Short" produces the "must be lower" text.
                        if (exception.errorCode == 2054) {
                            // The constant is on the left, so a missing posSide gives false
                            // instead of a NullPointerException.
                            if ("Long".equals(params.get("posSide"))) {
                                exception.errorMsg = "Invalid order price. The close price must be higher than the liquidation price.";
                            } else {
                                exception.errorMsg = "Invalid order price. The close price must be lower than the liquidation price.";
                            }
                        }
                        // The exception is forwarded with its message possibly rewritten; no
                        // snackbar is shown here.
                        requestCallback.onError(exception);
                    }

                    @Override
                    public void onSuccess(Boolean data, int errorCode) {
                        requestCallback.onSuccess(data);
                    }

                    @Override
                    public Boolean parseData(String rawData) {
                        return true;
                    }
                });

    }

    /**
     * 取消委托单
     */
    public void cancelOrder(Map<String, String> params, RequestCallback<Boolean> requestCallback ) {
        AppLog.debug("cancelOrder -- " + params);
        // The map type is String to String because the values are encoded into the URL query
        // instead of a request body.
        PointReporter.getInstance().trackEventWithStrings("cancel_order_perps", params);
        FirebaseManager.getInstance().logEventWithValue("cancel_order", params.toString());
        // The parameters go into the URL because the DELETE below is sent with a null body.
        String url = HttpRequests.buildUrl(DomainConfig.resolveApiUrl("/perpetual/orders"), params);
        HttpRequests.delete(url,null,
                new JsonResponseCallback<Boolean>() {
                    @Override
                    public void onError(DravadexException exception) {
                        requestCallback.onError(exception);
                    }

                    @Override
                    public void onSuccess(Boolean data, int errorCode) {
                        // The "order_cancelled" event is logged only after the server confirms,
                        // and before the caller is notified.
                        Bundle bundle = new Bundle();
                        bundle.putString("asset_type","futures");
                        FirebaseManager.getInstance().logEventWithUser("order_cancelled", bundle);
                        requestCallback.onSuccess(data);
                    }

                    @Override
                    public Boolean parseData(String rawData) {
                        return true;
                    }
                });

    }


    /**
     * 取消所有委托单
     */
    public void cancelAllOrders(String symbol, RequestCallback<Boolean> requestCallback ) {
        // Cancel-all uses its own path, not the single-order endpoint with different parameters.
        String path = DomainConfig.resolveApiUrl("/perpetual/orders/cancel-all");
        HashMap<String, String> params = new HashMap<>();
        params.put("symbol", symbol);
        // cancelAllOrdType is always sent as "1"; the caller only picks the symbol.
        params.put("cancelAllOrdType", "1");
        String url = HttpRequests.buildUrl(path, params);
        // The logged string is the full URL, query included, not the parameter map.
        AppLog.debug("cancelAllOrder -- " + url);
        PointReporter.getInstance().trackEventWithStrings("cancelAll_order_perps", params);
        HttpRequests.delete(url,null,
                new JsonResponseCallback<Boolean>() {
                    @Override
                    public void onError(DravadexException exception) {
                        requestCallback.onError(exception);
                    }

                    @Override
                    public void onSuccess(Boolean data, int errorCode) {
                        // The literal true is passed instead of data, although parseData already
                        // yields true.
                        requestCallback.onSuccess(true);
                    }

                    @Override
                    public Boolean parseData(String rawData) {
                        return true;
                    }
                });

    }

    /**
     * 修改合约倍数
     */
    public void updateContractLeverage(Map<String, Object> params, RequestCallback<Boolean> requestCallback ) {
        String path = DomainConfig.resolveApiUrl("/perpetual/positions/leverage");
        AppLog.debug("updateContractLeverage -- " + params);
        // The relative path is reported here, where the other methods report the resolved URL, so
        // these analytics entries look different.
        PointReporter.getInstance().trackPostRequest("/perpetual/positions/leverage", params);
        HttpRequests.put(path, params,
                new JsonResponseCallback<Object>() {
                    @Override
                    public void onError(DravadexException exception) {
                        requestCallback.onError(exception);

                    }

                    @Override
                    public void onSuccess(Object data, int errorCode) {
                        requestCallback.onSuccess(true);
                    }

                    @Override
                    public Object parseData(String rawData) {
                        return rawData;
                    }
                });

    }

    /**
     * 修改持仓信息
     */
    public void modifyPositionName(Map<String, Object> params, RequestCallback<Boolean> requestCallback) {
        String path = DomainConfig.resolveApiUrl("/perpetual/positions/display-name");
        AppLog.debug("modifyPositionName -- " + params);
        // Reported as a named event with the parameters as extras, not as a tracked POST.
        PointReporter.getInstance().trackEventWithExtras("update_position_name", params);
        HttpRequests.put(path, params,
                new JsonResponseCallback<Object>() {
                    @Override
                    public void onError(DravadexException exception) {
                        requestCallback.onError(exception);
                    }

                    @Override
                    public void onSuccess(Object data, int errorCode) {
                        requestCallback.onSuccess(true);
                    }

                    @Override
                    public Object parseData(String rawData) {
                        return rawData;
                    }
                });
    }

    /**
     * @desc 获取历史持仓 (分页)
     */
    public void getPnlOrderHistory(OrderQuery query, int currPage, RequestCallback<ContractPnlOrderList> requestCallback) {
        HashMap params = new HashMap<>();
        params.put("symbols", query.symbol);
        // currencies is derived from the symbol through the market cache's display name, so both
        // filters follow the same query.symbol.
        params.put("currencies", MarketInfoCache.getInstance().getCoinDisplayName(query.symbol));
        params.put("pageNumber", String.valueOf(currPage));
        params.put("pageSize", "20");
        params.put("start", String.valueOf(query.startTime));
        params.put("end", String.valueOf(query.endTime));
        AppLog.debug("getPnlOrderHistory -- " + params);
        // Closed-PnL history has its own endpoint but uses the same paging and time keys as the
        // order history.
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-perpetual/perp-trading/closed-pnl"), params,
                new JsonResponseCallback<ContractPnlOrderList>() {
                    @Override
                    public void onError(DravadexException exception) {
                        requestCallback.onError(exception);
                    }

                    @Override
                    public void onSuccess(ContractPnlOrderList data, int errorCode) {
                        requestCallback.onSuccess(data);
                    }

                    @Override
                    public ContractPnlOrderList parseData(String rawData) {
                        ContractPnlOrderList data = new ContractPnlOrderList();
                        data.parseJson(rawData);
                        return data;
                    }
                });
    }

    /**
     * @desc 持仓成交记录
     */
    public void getPositionTradeRecords(OrderQuery query, RequestCallback<ContractPnlOrderList> requestCallback) {
        HashMap params = new HashMap<>();
        // The position id is read from query.timeInForce and sent as text.
        params.put("positionId", String.valueOf(query.timeInForce));
        AppLog.debug("getPositionTradeRecords -- " + params);
        // This call has no paging parameters; the endpoint is queried for one position.
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-perpetual/perp-trading/closed-pnl/position"), params,
                new JsonResponseCallback<ContractPnlOrderList>() {
                    @Override
                    public void onError(DravadexException exception) {
                        requestCallback.onError(exception);
                    }

                    @Override
                    public void onSuccess(ContractPnlOrderList data, int errorCode) {
                        requestCallback.onSuccess(data);
                    }

                    @Override
                    public ContractPnlOrderList parseData(String rawData) {
                        ContractPnlOrderList data = new ContractPnlOrderList();
                        data.parseJson(rawData);
                        return data;
                    }
                });
    }

    /**
     * @desc 成交纪录 (分页)
     */
    public void getTradeHistory(OrderQuery query, int currPage, RequestCallback<ContractTradeOrderList> requestCallback) {
        HashMap params = new HashMap<>();
        // tradeTypes is put in without String.valueOf, unlike orderTypes in getOrderHistory, so
        // its original type reaches HttpRequests.
        params.put("tradeTypes", query.ordTypes);
        params.put("symbols", query.symbol);
        params.put("currencies", MarketInfoCache.getInstance().getCoinDisplayName(query.symbol));
        params.put("pageNumber", String.valueOf(currPage));
        params.put("pageSize", "20");
        params.put("start", String.valueOf(query.startTime));
        params.put("end", String.valueOf(query.endTime));
        AppLog.debug("getTradeHistory -- " + params);
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-perpetual/perp-trading/trade"), params,
                new JsonResponseCallback<ContractTradeOrderList>() {
                    @Override
                    public void onError(DravadexException exception) {
                        requestCallback.onError(exception);
                    }

                    @Override
                    public void onSuccess(ContractTradeOrderList data, int errorCode) {
                        requestCallback.onSuccess(data);
                    }

                    @Override
                    public ContractTradeOrderList parseData(String rawData) {
                        ContractTradeOrderList data = new ContractTradeOrderList();
                        data.parseJson(rawData);
                        return data;
                    }
                });
    }

    /**
     * @desc 委托成交记录
     */
    public void getOrderTradeRecords(OrderQuery query, RequestCallback<ContractTradeOrderList> requestCallback) {
        HashMap params = new HashMap<>();
        // orderId comes from query.timeInForce and orderCreateTime from query.startTime, both sent
        // as text.
        params.put("orderId", String.valueOf(query.timeInForce));
        params.put("orderCreateTime", String.valueOf(query.startTime));
        AppLog.debug("getOrderTradeRecords -- " + params);
        HttpRequests.get(DomainConfig.resolveApiUrl("/service-perpetual/perp-trading/trade/order"), params,
                new JsonResponseCallback<ContractTradeOrderList>() {
                    @Override
                    public void onError(DravadexException exception) {
                        requestCallback.onError(exception);
                    }

                    @Override
                    public void onSuccess(ContractTradeOrderList data, int errorCode) {
                        requestCallback.onSuccess(data);
                    }

                    @Override
                    public ContractTradeOrderList parseData(String rawData) {
                        ContractTradeOrderList data = new ContractTradeOrderList();
                        data.parseJson(rawData);
                        return data;
                    }
                });
    }

    /**
     * 切换仓位模式
     */
    public void switchPositionMode(String posMode, String targetPosMode, RequestCallback<Boolean> requestCallback ) {
        String path = DomainConfig.resolveApiUrl("/perpetual/positions/switch-pos-mode");
        Map params = new HashMap<>();
        // The posMode argument is sent under the key "symbol"; the mode to switch to travels as
        // targetPosMode.
        params.put("symbol",posMode);
        params.put("targetPosMode",targetPosMode);
        AppLog.debug("switchPosMode -- " + params);
        // Reported with the resolved URL, like the other PUT calls that use trackPostRequest.
        PointReporter.getInstance().trackPostRequest(path, params);
        HttpRequests.put(path, params,
                new JsonResponseCallback<Object>() {
                    @Override
                    public void onError(DravadexException exception) {
                        requestCallback.onError(exception);
                    }

                    @Override
                    public void onSuccess(Object data, int errorCode) {
                        requestCallback.onSuccess(true);
                    }

                    @Override
                    public Object parseData(String rawData) {
                        return rawData;
                    }
                });

    }

    /**
     * 全仓逐仓 调整保证金
     */
    public void changeMargin(Map<String,Object> params, RequestCallback<Boolean> requestCallback ) {

        // One endpoint handles margin changes for both cross and isolated positions; which one is
        // meant lies in params.
        String path = DomainConfig.resolveApiUrl("/perpetual/positions/margin");
        AppLog.debug("changeMargin -- " + params);
        PointReporter.getInstance().trackPostRequest(path, params);
        HttpRequests.put(path, params,
                new JsonResponseCallback<Object>() {
                    @Override
                    public void onError(DravadexException exception) {
                        requestCallback.onError(exception);
                    }

                    @Override
                    public void onSuccess(Object data, int errorCode) {
                        // Success is reduced to true; the raw body returned by parseData is not
                        // passed on.
                        requestCallback.onSuccess(true);
                    }

                    @Override
                    public Object parseData(String rawData) {
                        return rawData;
                    }
                });
    }
}
