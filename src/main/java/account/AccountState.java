/*
 * Keeps the client's copy of a trading account, fed by socket messages: balances per currency,
 * open orders and fills, position info, and positions split into single and multi-position maps.
 * Each update method reads the message type. On "snapshot" it clears the matching maps and reloads
 * the column key list that later rows, sent as JSON arrays, are mapped against through JsonMapper.
 * Other accepted types merge rows into the same maps. Position parsing reads the current active
 * orders, so the take-profit, stop-loss and trailing-stop fields on positions come from orders
 * already parsed by updateOrders. The getters build new filtered or sorted lists from these
 * concurrent maps.
 */
package account;

import android.text.TextUtils;

import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.ws.funds.aop.item.TAccountModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TPosInfoModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;
import com.dravadex.pro.point.PointReporter;

import json.JsonMapper;

import order.OrderStatuses;

import order.notice.OrderNotices;

import settings.TradeSymbolSettings;

import app.config.cache.MarketInfoCache;

import app.util.NumberFormatUtils;
import app.util.StringUtils;

import app.websocket.SocketManager;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountState {
    /**
     * Type string of the most recent message handled; updateAccounts, updatePosInfo, updateOrders
     * and updatePositions each overwrite it, so it reflects only the last call.
     */
    public String messageType;
    /**
     * Timestamp of the last account, order or position message, 0 when absent; updatePosInfo
     * leaves it unchanged.
     */
    public long timestamp;
    /**
     * Column names read from snapshot messages; JsonMapper.parse is given the matching list for
     * every row array of that kind.
     */
    public List<String> accountKeys = new ArrayList<>();
    public List<String> positionKeys = new ArrayList<>();
    public List<String> orderKeys = new ArrayList<>();
    public List<String> fillKeys = new ArrayList<>();
    public List<String> posInfoKeys = new ArrayList<>();
    /**
     * Accounts keyed by currency code, which is looked up through a product's settle coin.
     */
    public Map<String, TAccountModel> accounts = new ConcurrentHashMap<>();
    /**
     * Open orders keyed by clOrdID; parseOrders updates ordersBySymbol and openOrderList alongside
     * this map with the same order objects.
     */
    public Map<String, TContractOrderModel> openOrders = new ConcurrentHashMap<>();
    /**
     * Fills keyed by clOrdID; only a snapshot or clear() empties it, so fills from incremental
     * messages accumulate.
     */
    public Map<String, TContractOrderModel> fills = new ConcurrentHashMap<>();
    /**
     * Keyed by symbol followed directly by posSide, with no separator.
     */
    public Map<String, TPosInfoModel> posInfos = new ConcurrentHashMap<>();
    /**
     * Non-multi positions keyed by symbol + posSide; a later row for the same key replaces the
     * earlier one.
     */
    public Map<String, TPositionModel> singlePositions = new ConcurrentHashMap();
    /**
     * Multi-mode positions grouped under symbol + posSide and then by positionID, so one symbol
     * and side can hold several positions.
     */
    public Map<String, Map<String, TPositionModel>> multiPositions = new ConcurrentHashMap();
    /**
     * Last posMode seen per symbol in position rows; getPosMode prefers it over the account
     * default.
     */
    public Map<String, String> posModes = new ConcurrentHashMap();
    public Map<String, Map<String, TContractOrderModel>> ordersBySymbol = new ConcurrentHashMap();
    /**
     * Flat list of openOrders' values, rebuilt at the end of every parseOrders call.
     */
    public List<TContractOrderModel> openOrderList = new ArrayList(3);

    /**
     * On a snapshot the accounts map is emptied and the key list reloaded from "keys" before rows
     * are parsed; any other type merges rows into the existing map.
     */
    public void updateAccounts(JSONObject json) {
        this.timestamp = json.optLong("timestamp", 0);
        this.messageType = json.optString("type", "");
        if (this.messageType.equals("snapshot")) {
            this.accounts.clear();
            JsonMapper.readKeys(json, this.accountKeys, "keys");
        }
        parseAccounts(json);
    }

    public void updatePosInfo(JSONObject json) {
        this.messageType = json.optString("type", "");
        if (this.messageType.equals("snapshot")) {
            this.posInfos.clear();
            JsonMapper.readKeys(json, this.posInfoKeys, "keys");
        }

        JSONArray jsonArray = json.optJSONArray("posInfo");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray posInfoItem = jsonArray.optJSONArray(i);
                TPosInfoModel posInfo = JsonMapper.parse(posInfoItem, this.posInfoKeys, TPosInfoModel.class);
                // A later row with the same symbol and side replaces the earlier one.
                this.posInfos.put(posInfo.symbol + posInfo.posSide, posInfo);
            }
        }
    }

    /**
     * Message types other than snapshot and incremental only update timestamp and messageType.
     */
    public void updateOrders(JSONObject json) {
        this.timestamp = json.optLong("timestamp", 0);
        this.messageType = json.optString("type", "");
        if (this.messageType.equals("snapshot")) {
            this.ordersBySymbol.clear();
            this.openOrders.clear();
            this.openOrderList.clear();
            this.fills.clear();
            // Orders and fills use separate key lists, read from "orderKeys" and "fillKeys".
            JsonMapper.readKeys(json, this.orderKeys, "orderKeys");
            JsonMapper.readKeys(json, this.fillKeys, "fillKeys");
            parseOrders(json);
        } else if (this.messageType.equals("incremental")) {
            // The notice handler gets a copy of the open orders taken before parseOrders changes
            // them, so it sees the state as it was before this message.
            OrderNotices.handleContractOrders(json, new HashMap<>(this.openOrders), this.orderKeys);
            parseOrders(json);
        }
    }

    /**
     * Handles a position query reply: the key list is read from "positionKeys" only when none is
     * known yet, and rows go through applyPositions with fromSocket true. Returns the symbol of
     * the last row that parsed, or "" when there is no positions array or no row parsed.
     */
    public String updatePositionSymbol(JSONObject json) {
        if (this.positionKeys.isEmpty()) {
            JsonMapper.readKeys(json, this.positionKeys, "positionKeys");
        }
        TPositionModel lastModel = applyPositions(json, true, false);
        if (lastModel == null) {
            return "";
        }
        return lastModel.symbol;
    }

    public void updatePositions(JSONObject json) {
        this.timestamp = json.optLong("timestamp", 0);
        this.messageType = json.optString("type", "");
        boolean isSnapshot = this.messageType.equals("snapshot");
        if (isSnapshot) {
            this.singlePositions.clear();
            this.multiPositions.clear();
            this.posModes.clear();
            JsonMapper.readKeys(json, this.positionKeys, "keys");
            // After clearing, a fresh position query is sent for the current symbol; its reply is
            // handled by updatePositionSymbol.
            SocketManager.getInstance().queryPosition(TradeSymbolSettings.getCurrentSymbol());
        }
        // fromSocket is false here, so multi-mode rows from this message are stored in their
        // groups.
        applyPositions(json, false, isSnapshot);
    }

    /**
     * Empties the primary delay cache and the account, order and position maps; the key lists,
     * posInfos and openOrderList are left as they are.
     */
    public void clear() {
        OrderDelayCache.clearPrimary();
        this.accounts.clear();
        this.openOrders.clear();
        this.fills.clear();
        this.ordersBySymbol.clear();
        this.singlePositions.clear();
        this.multiPositions.clear();
        this.posModes.clear();
    }

    public TAccountModel getAccount(String currency) {
        if (currency == null || currency.isEmpty()) {
            return null;
        }
        return this.accounts.get(currency);
    }

    /**
     * Filters getOrdersSortedByTime, so the result keeps newest-first order; conditional contract
     * orders are included even when they are not active.
     */
    public ArrayList<TContractOrderModel> getActiveOrders() {
        ArrayList<TContractOrderModel> activeOrders = new ArrayList();
        for (TContractOrderModel order : getOrdersSortedByTime()) {
            if (order.isActiveOrder() || order.isContractConditionalOrder()) {
                activeOrders.add(order);
            }
        }
        return activeOrders;
    }

    /**
     * Shallow copy: the map is new but the TAccountModel objects are shared with this state.
     */
    public HashMap<String, TAccountModel> copyAccounts() {
        return new HashMap(this.accounts);
    }

    /**
     * Returns a new list in every case, empty when there are no single positions; changing it does
     * not change the map.
     */
    public final ArrayList<TPositionModel> getSinglePositionList() {
        Map<String, TPositionModel> map = this.singlePositions;
        if (map == null || map.size() <= 0) {
            return new ArrayList();
        }
        return new ArrayList(this.singlePositions.values());
    }

    /**
     * Looks up the account of the symbol's settle coin; returns 0 for a blank symbol or when no
     * such account exists.
     */
    public int getBonusId(String symbol) {
        if (!StringUtils.isBlank(symbol)) {
            TAccountModel account = getAccount(MarketInfoCache.getInstance().getSettleCoin(symbol));
            if (account != null) {
                return account.bonusID;
            }
        }
        return 0;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, TContractOrderModel> getFills() {
        return this.fills;
    }

    /**
     * Collects positions with size above zero from both the single and multi maps, so positions of
     * size 0 are left out, then sorts them newest first.
     */
    public List<TPositionModel> getOpenPositions() {
        List<TPositionModel> openPositions = new ArrayList();
        Iterator<TPositionModel> singleIterator = getSinglePositionList().iterator();
        while (singleIterator.hasNext()) {
            TPositionModel position = singleIterator.next();
            if (position.size > 0.0d) {
                openPositions.add(position);
            }
        }
        if (!this.multiPositions.isEmpty()) {
            Iterator<Map<String, TPositionModel>> groupIterator = this.multiPositions.values().iterator();
            while (groupIterator.hasNext()) {
                Iterator<TPositionModel> positionIterator = groupIterator.next().values().iterator();
                while (positionIterator.hasNext()) {
                    TPositionModel position = positionIterator.next();
                    if (position.size > 0.0d) {
                        openPositions.add(position);
                    }
                }
            }
        }
        // Orders by createdTimeNs descending: for 5 versus 9 the comparator returns 1, so the
        // position created at 9 comes first.
        Collections.sort(openPositions, new Comparator<TPositionModel>() {
            public int compare(TPositionModel lhs, TPositionModel rhs) {
                if (lhs.createdTimeNs == rhs.createdTimeNs) {
                    return 0;
                }
                return lhs.createdTimeNs < rhs.createdTimeNs ? 1 : -1;
            }
        });
        return openPositions;
    }

    /**
     * Same filter and newest-first order as getOpenPositions, limited to one symbol; symbol must
     * not be null, because equals is called on it.
     */
    public List<TPositionModel> getPositionsBySymbol(String symbol) {
        List<TPositionModel> positions = new ArrayList();
        for (TPositionModel position : getSinglePositionList()) {
            if (symbol.equals(position.symbol) && position.size > 0.0d) {
                positions.add(position);
            }
        }
        if (!this.multiPositions.isEmpty()) {
            Iterator<Map<String, TPositionModel>> groupIterator = this.multiPositions.values().iterator();
            while (groupIterator.hasNext()) {
                Iterator<TPositionModel> positionIterator = groupIterator.next().values().iterator();
                while (positionIterator.hasNext()) {
                    TPositionModel position = positionIterator.next();
                    if (symbol.equals(position.symbol) && position.size > 0.0d) {
                        positions.add(position);
                    }
                }
            }
        }
        Collections.sort(positions, new Comparator<TPositionModel>() {
            public int compare(TPositionModel lhs, TPositionModel rhs) {
                if (lhs.createdTimeNs == rhs.createdTimeNs) {
                    return 0;
                }
                return lhs.createdTimeNs < rhs.createdTimeNs ? 1 : -1;
            }
        });
        return positions;
    }

    /**
     * Only the group stored under symbol + "Multi" is searched, which holds rows whose posSide is
     * "Multi"; returns null when that group is missing or positionId is empty.
     */
    public TPositionModel getMultiPosition(String symbol, String positionId) {
        Map map = this.multiPositions.get(symbol + "Multi");
        if (map == null || TextUtils.isEmpty(positionId)) {
            return null;
        }
        return (TPositionModel) map.get(positionId);
    }

    /**
     * Takes the entry with the greatest createdTimeNs. getPositionList already sorts newest first,
     * so the first element wins and ties keep it; returns null when the group is missing or empty.
     */
    public TPositionModel getLatestMultiPosition(String symbol) {
        List<TPositionModel> positionList = getPositionList(symbol, "Multi");
        if (positionList == null || positionList.isEmpty()) {
            return null;
        }
        TPositionModel res = positionList.get(0);
        for (TPositionModel model : positionList) {
            if (res.createdTimeNs < model.createdTimeNs) {
                res = model;
            }
        }
        return res;
    }

    /**
     * Unlike getOpenPositions, entries of size 0 are kept (size >= 0). The list is new and sorted
     * newest first, and it is empty when the group does not exist.
     */
    public List<TPositionModel> getPositionList(String symbol, String posSide) {
        List<TPositionModel> list = new ArrayList<>();
        String sb = symbol + posSide;
        if (this.multiPositions.containsKey(sb)) {
            for (TPositionModel value : this.multiPositions.get(sb).values()) {
                if (value.size >= 0.0d) {
                    list.add(value);
                }
            }
        }
        Collections.sort(list, new Comparator<TPositionModel>() {
            public int compare(TPositionModel lhs, TPositionModel rhs) {
                if (lhs.createdTimeNs == rhs.createdTimeNs) {
                    return 0;
                }
                return lhs.createdTimeNs < rhs.createdTimeNs ? 1 : -1;
            }
        });
        return list;
    }

    /**
     * Sorts a snapshot of openOrders by actionTimeNs descending: a positive difference lhs - rhs
     * returns -1, which puts the later order first.
     */
    public ArrayList<TContractOrderModel> getOrdersSortedByTime() {
        ArrayList<TContractOrderModel> orders = new ArrayList(this.openOrders.values());
        Collections.sort(orders, new Comparator<TContractOrderModel>() {
            public int compare(TContractOrderModel lhs, TContractOrderModel rhs) {
                if (lhs.actionTimeNs == rhs.actionTimeNs) {
                    return 0;
                }
                return lhs.actionTimeNs - rhs.actionTimeNs > 0 ? -1 : 1;
            }
        });
        return orders;
    }

    public Map<String, TContractOrderModel> getOpenOrders() {
        return this.openOrders;
    }

    /**
     * Returns null when no posInfo row for that symbol and side has been received.
     */
    public TPosInfoModel getPosInfo(String symbol, String posSide) {
        return this.posInfos.get(symbol + posSide);
    }

    /**
     * Falls back in order to the mode last seen for this symbol, then the default mode of the
     * settle coin's account, then "Hedged" when the symbol is blank or nothing is known.
     */
    public String getPosMode(String symbol) {
        if (!StringUtils.isBlank(symbol)) {
            if (this.posModes.containsKey(symbol)) {
                return this.posModes.get(symbol);
            }
            TAccountModel account = getAccount(MarketInfoCache.getInstance().getSettleCoin(symbol));
            if (account != null) {
                return account.defaultPosMode;
            }
        }
        return "Hedged";
    }

    /**
     * Returns null for a blank symbol. posSide is appended as is, so a null posSide gives a key
     * ending in "null".
     */
    public TPositionModel getSinglePosition(String symbol, String posSide) {
        if (StringUtils.isBlank(symbol)) {
            return null;
        }
        String key = symbol + posSide;
        return this.singlePositions.get(key);
    }

    /**
     * Rows that are not arrays are skipped; each account runs calculate() before it is stored
     * under its currency, replacing any earlier entry.
     */
    public final void parseAccounts(JSONObject json) {
        JSONArray jsonArray = json.optJSONArray("accounts");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray accountItem = jsonArray.optJSONArray(i);
                if (accountItem != null) {
                    TAccountModel account = JsonMapper.parse(accountItem, this.accountKeys, TAccountModel.class);
                    account.calculate();
                    this.accounts.put(account.currency, account);
                }
            }
        }
    }

    /**
     * Closed rows are handled before open rows, so an order listed in both ends up open.
     */
    public final void parseOrders(JSONObject json) {
        JSONArray open = json.optJSONArray("open");
        JSONArray closed = json.optJSONArray("closed");
        if (closed != null) {
            for (int i = 0; i < closed.length(); i++) {
                TContractOrderModel order = JsonMapper.parse(closed.optJSONArray(i), this.orderKeys, TContractOrderModel.class);
                if (order != null) {
                    order.calculate();
                    // Balance-transfer actions and rejected modifications never touch the maps; a
                    // closed row with a non-zero errorCode leaves the open order in place.
                    if (!order.action.equals("TransferAccBalance")) {
                        if (!OrderStatuses.isRejectedModification(order.execStatus)) {
                            if (order.errorCode == 0) {
                                this.openOrders.remove(order.clOrdID);
                                Map<String, TContractOrderModel> map = this.ordersBySymbol.get(order.symbol);
                                if (map != null) {
                                    map.remove(order.clOrdID);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (open != null) {
            for (int i = 0; i < open.length(); i++) {
                TContractOrderModel order = JsonMapper.parse(open.optJSONArray(i), this.orderKeys, TContractOrderModel.class);
                if (order != null) {
                    order.calculate();
                    if (!order.action.equals("TransferAccBalance")) {
                        if (!OrderStatuses.isRejectedModification(order.execStatus)) {
                            // Replaces any stored order with the same clOrdID, so openOrders and
                            // ordersBySymbol keep pointing at the same object.
                            this.openOrders.put(order.clOrdID, order);
                            Map<String, TContractOrderModel> map = this.ordersBySymbol.get(order.symbol);
                            if (map == null) {
                                map = new HashMap();
                                this.ordersBySymbol.put(order.symbol, map);
                            }
                            map.put(order.clOrdID, order);
                        }
                    }
                }
            }
        }
        // Rebuilt after both removals and additions so the list matches openOrders exactly.
        this.openOrderList.clear();
        this.openOrderList.addAll(this.openOrders.values());
        JSONArray jsonArray = json.optJSONArray("fills");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                TContractOrderModel order = JsonMapper.parse(jsonArray.optJSONArray(i), this.fillKeys, TContractOrderModel.class);
                // Fills without a clOrdID are dropped, since that ID is the map key.
                if (order != null && !TextUtils.isEmpty(order.clOrdID)) {
                    this.fills.put(order.clOrdID, order);
                }
            }
        }
    }

    /**
     * Parses position rows, stores them, then copies take-profit, stop-loss and trailing-stop
     * details onto each model from active orders with the same positionID. With fromSocket true,
     * new multi-mode rows are stored only when a matching order exists and size is at most 0,
     * while deletions apply either way. Returns the last row that parsed, or null when the
     * positions array is missing or empty.
     */
    public final TPositionModel applyPositions(JSONObject json, boolean fromSocket, boolean isSnapshot) {
        TPositionModel rowModel;
        // Read once before the loop, so every row is matched against the orders as they stood when
        // the call began.
        List<TContractOrderModel> activeOrders = getActiveOrders();
        JSONArray jsonArray = json.optJSONArray("positions");
        if (jsonArray == null) {
            return null;
        }
        PointReporter.getInstance().trackEventData("positions_received_handled", "snapShot = " + isSnapshot + "; fromQuery = " + fromSocket + "; positionArr = " + jsonArray.length());
        TPositionModel lastModel = null;
        if (jsonArray.length() > 0) {
            int i = 0;
            while (i < jsonArray.length()) {
                JSONArray positionItem = jsonArray.optJSONArray(i);
                TPositionModel positionModel = JsonMapper.parse(positionItem, this.positionKeys, TPositionModel.class);
                // An unparsable row keeps the previous result as the return value.
                if (positionModel == null) {
                    rowModel = lastModel;
                } else {
                    positionModel.calculate();
                    positionModel.isFromSocket = true;
                    positionModel.lastUpdateTime = System.currentTimeMillis();
                    // Recorded before the Multi-side check, so getPosMode sees the mode of every
                    // parsed row.
                    this.posModes.put(positionModel.symbol, positionModel.posMode);
                    // A row in Multi mode whose posSide is not "Multi" is neither stored nor
                    // enriched, but it still becomes the returned model.
                    if ("Multi".equals(positionModel.posMode) && !"Multi".equals(positionModel.posSide)) {
                        rowModel = positionModel;
                    } else {
                        String key = positionModel.symbol + positionModel.posSide;
                        // isMultiMode ignores case, whereas the check above compares "Multi"
                        // exactly.
                        boolean multiMode = isMultiMode(positionModel.posMode);
                        if (multiMode) {
                            Map<String, TPositionModel> map = this.multiPositions.get(key);
                            if (map == null) {
                                map = new ConcurrentHashMap();
                                this.multiPositions.put(key, map);
                            }
                            // Deleted positions are removed from the group even for query replies;
                            // the group map itself stays, possibly empty.
                            if (positionModel.isDelete()) {
                                map.remove(positionModel.positionID);
                            } else if (!fromSocket) {
                                map.put(positionModel.positionID, positionModel);
                            }
                        } else {
                            this.singlePositions.put(key, positionModel);
                        }

                        // Without a product entry the enrichment is skipped, but the row has
                        // already been stored above.
                        BaseProduct spotProduct = MarketInfoCache.getInstance().getPerpetualProduct(positionModel.symbol);
                        if (spotProduct == null) {
                            rowModel = positionModel;
                        } else {
                            int pricePrecision = spotProduct.pricePrecision;
                            for (TContractOrderModel order : activeOrders) {
                                if (order.positionID.equals(positionModel.positionID)) {
                                    if (order.isTakeProfitOrder()) {
                                        positionModel.takeProfit = order.stopPrice;
                                        // The trigger price is snapped to the tick size and
                                        // precision, and the number is parsed back from that
                                        // string so takeProfit matches takeProfitStr.
                                        String roundedTakeProfit = NumberFormatUtils.formatMultiple(positionModel.takeProfit, spotProduct.priceTickSize, pricePrecision);
                                        positionModel.takeProfitStr = StringUtils.addThousandsSeparators(roundedTakeProfit);
                                        positionModel.takeProfit = NumberFormatUtils.parseBigDecimal(roundedTakeProfit);
                                        positionModel.takeProfitOrderId = order.orderID;
                                        positionModel.takeProfitClOrdId = order.clOrdID;
                                        // An empty trigger is shown as "ByLastPrice", while
                                        // tpPriceType keeps the raw, possibly empty, value.
                                        positionModel.tpTrigger = order.trigger.isEmpty() ? "ByLastPrice" : order.trigger;
                                        positionModel.tpPriceType = order.trigger;
                                        positionModel.tpOrderType = order.isConditionLimitOrder() ? "Limit" : "Market";
                                    }
                                    if (order.isStopLossOrder()) {
                                        positionModel.stopLoss = order.stopPrice;
                                        // Same snapping as for take profit, so stopLoss equals the
                                        // number shown in stopLossStr.
                                        String roundedStopLoss = NumberFormatUtils.formatMultiple(positionModel.stopLoss, spotProduct.priceTickSize, pricePrecision);
                                        positionModel.stopLossStr = StringUtils.addThousandsSeparators(roundedStopLoss);
                                        positionModel.stopLoss = NumberFormatUtils.parseBigDecimal(roundedStopLoss);
                                        positionModel.stopLossOrderId = order.orderID;
                                        positionModel.stopLossClOrdId = order.clOrdID;
                                        positionModel.slTrigger = order.trigger.isEmpty() ? "ByLastPrice" : order.trigger;
                                        positionModel.slPriceType = order.trigger;
                                        positionModel.slOrderType = order.isConditionLimitOrder() ? "Limit" : "Market";
                                    }
                                    if (order.isTrailingStopOrder()) {
                                        positionModel.pegOffsetValue = order.pegOffsetPrice;
                                        positionModel.trailingStopOrderId = order.orderID;
                                        positionModel.trailingStopClOrdId = order.clOrdID;
                                        positionModel.pegPriceType = order.pegPriceType;
                                        positionModel.trailingTriggerPrice = order.stopPrice;
                                        positionModel.trailingTriggerPriceStr = StringUtils.formatRoundedWithSeparators(positionModel.trailingTriggerPrice, pricePrecision);
                                        // The offset is shown unsigned; trailingStopStr joins
                                        // offset and trigger price as "offset/trigger".
                                        positionModel.pegOffsetValueStr = StringUtils.formatRoundedWithSeparators(Math.abs(positionModel.pegOffsetValue), pricePrecision);
                                        positionModel.trailingStopStr = positionModel.pegOffsetValueStr + "/" + positionModel.trailingTriggerPriceStr;
                                    }
                                    // For query replies, a multi position with size 0 or less is
                                    // stored here, once for each matching order, because the
                                    // earlier put was skipped.
                                    if (fromSocket && multiMode && positionModel.size <= 0.0d) {
                                        Map<String, TPositionModel> map = this.multiPositions.get(key);
                                        if (map != null) {
                                            map.put(positionModel.positionID, positionModel);
                                        }
                                    }
                                }
                            }
                            rowModel = positionModel;
                        }
                    }
                }
                i++;
                lastModel = rowModel;
            }
        }
        return lastModel;
    }

    /**
     * Case-insensitive; null counts as not multi.
     */
    public final boolean isMultiMode(String posMode) {
        if (posMode == null || !posMode.equalsIgnoreCase("Multi")) {
            return false;
        }
        return true;
    }
}
