/*
 * Keeps the live spot wallet balances and open spot orders fed by websocket messages, keyed by
 * currency and by order ID. handleWoOrder and handleWoWalletData each take one message. A
 * "snapshot" clears the matching maps and reads a fresh column-key list. An "incremental" applies
 * rows using the key list saved by the last snapshot, so a snapshot must arrive before incremental
 * rows can map to fields. Readers get copies of the maps through getOpenOrders and getWalletItems.
 */
package com.dravadex.pro.manager.ws.funds.wo;

import androidx.annotation.Keep;

import account.OrderDelayCache;

import json.JsonMapper;

import com.dravadex.pro.manager.trade.model.TSpotOrderModel;
import com.dravadex.pro.manager.ws.funds.wo.item.WOWalletModel;
import com.dravadex.pro.manager.ws.funds.wo.item.WSSpotFillOrderModel;
import com.dravadex.pro.manager.ws.funds.wo.item.WSSpotOrderModel;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import order.notice.OrderNotices;

import org.json.JSONArray;
import org.json.JSONObject;

@Keep
public class WalletDataCache {

    /**
     * Raw order rows by order ID, written in step with activeOrders, which holds the display
     * models that callers read.
     */
    private final Map<String, WSSpotOrderModel> openOrders = new ConcurrentHashMap<>();

    private final Map<String, WSSpotOrderModel> closedOrders = new ConcurrentHashMap<>();

    private final Map<String, WSSpotOrderModel> fillOrders = new ConcurrentHashMap<>();

    private final Map<String, TSpotOrderModel> activeOrders = new ConcurrentHashMap<>();

    /**
     * One entry per currency; a later row for the same currency replaces the earlier one.
     */
    private final Map<String, WOWalletModel> walletItems = new ConcurrentHashMap<>();

    /**
     * Column names for wallet rows, set by a wallet snapshot and reused for every incremental
     * wallet message after it.
     */
    public List<String> wkeyList = new ArrayList<>();
    /**
     * Column names for order rows, taken from the snapshot's "orderKeys" field and reused for
     * incremental order messages.
     */
    public List<String> okeyList = new ArrayList<>();
    public String symbol;
    public String type;
    public long sequence;
    private long timestamp;

    /**
     * Applies one order message: rows under "closed" drop the order from both order maps, and rows
     * under "open" put it back with fresh fields.
     */
    private void parseOrder(List<String> keys, JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        JSONArray closeJSONArray = jsonObject.optJSONArray("closed");
        JSONArray openJSONArray = jsonObject.optJSONArray("open");
        JSONArray orderJSONArray = jsonObject.optJSONArray("fills");
        if (orderJSONArray != null) {
            for (int i = 0; i < orderJSONArray.length(); i++) {
                JSONArray array = orderJSONArray.optJSONArray(i);
                WSSpotFillOrderModel orderModel = new WSSpotFillOrderModel();
                orderModel.parse(array);
            }
        }
        // Closed rows run before open rows, so an order ID present in both lists of one message
        // ends up open.
        if (closeJSONArray != null) {
            for (int i = 0; i < closeJSONArray.length(); i++) {
                JSONArray array = closeJSONArray.optJSONArray(i);
                WSSpotOrderModel model = JsonMapper.parse(array, keys, WSSpotOrderModel.class);
                // Rows the mapper cannot turn into a model are skipped without touching the maps.
                if (model == null) {
                    continue;
                }
                String orderId = model.orderID;
                openOrders.remove(orderId);
                activeOrders.remove(orderId);
            }
        }

        if (openJSONArray != null) {
            for (int i = 0; i < openJSONArray.length(); i++) {
                JSONArray array = openJSONArray.optJSONArray(i);
                WSSpotOrderModel model = JsonMapper.parse(array, keys, WSSpotOrderModel.class);
                if (model == null) {
                    continue;
                }
                String orderId = model.orderID;
                openOrders.remove(orderId);
                activeOrders.remove(orderId);

                // Wraps the raw row as the display model handed out by getOpenOrders.
                TSpotOrderModel item = new TSpotOrderModel(model);
                // Zero fee placeholder in the order's fee currency
                item.execFee = "0.00000000" + " " + model.feeCurrency;
                activeOrders.put(orderId, item);

                openOrders.put(orderId, model);
            }
        }
    }

    /**
     * Wallet rows come under "wallets"; each is run through calc so that its locked, available and
     * USDT values match current prices before it is stored.
     */
    private void parseWallet(List<String> keys, JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("wallets");
        if (jsonArray == null) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONArray array = jsonArray.optJSONArray(i);
            WOWalletModel model = JsonMapper.parse(array, keys, WOWalletModel.class);
            if (model == null) {
                continue;
            }
            model.calc();
            walletItems.put(model.currency, model);
        }
    }

    /**
     * Empties wallets and open orders and also the secondary delay cache. The key lists are kept,
     * so incremental messages after a clear still map with the old keys.
     */
    public void clearCache() {
        walletItems.clear();
        openOrders.clear();
        activeOrders.clear();
        OrderDelayCache.clearSecondary();
    }

    /**
     * Returns a new map holding the same model objects: callers can change the map without
     * touching the cache, but edits to a model are shared.
     */
    public HashMap<String, TSpotOrderModel> getOpenOrders() {
        return new HashMap<>(activeOrders);
    }

    public HashMap<String, WOWalletModel> getWalletItems() {
        return new HashMap<>(walletItems);
    }

    public void handleWoOrder(JSONObject jsonObject) {
        // timestamp and type are recorded for every message, including types other than snapshot
        // and incremental, which change nothing else.
        this.timestamp = jsonObject.optLong("timestamp", 0);
        this.type = jsonObject.optString("type", "");
        String type = jsonObject.optString("type", "");
        if (type.equals("snapshot")) {
            // clear cache
            openOrders.clear();
            activeOrders.clear();

            // Keys are read before parsing so that this snapshot's own rows use them.
            JsonMapper.readKeys(jsonObject, okeyList, "orderKeys");
            parseOrder(okeyList, jsonObject);
        } else if (type.equals("incremental")) {
            parseOrder(okeyList, jsonObject);
            // Incremental order changes are also passed on to order notices with the same key
            // list; snapshots are not.
            OrderNotices.handleSpotOrders(jsonObject, okeyList);
        }
    }

    public void handleWoWalletData(JSONObject jsonObject) {
        this.timestamp = jsonObject.optLong("timestamp", 0);
        this.type = jsonObject.optString("type", "");
        // An absent "type" becomes "" and matches neither branch, so the message only updates
        // timestamp and type.
        if (type.equals("snapshot")) {
            walletItems.clear();
            JsonMapper.readKeys(jsonObject, wkeyList, "keys");
            parseWallet(wkeyList, jsonObject);
        } else if (type.equals("incremental")) {
            parseWallet(wkeyList, jsonObject);
        }
    }
}
