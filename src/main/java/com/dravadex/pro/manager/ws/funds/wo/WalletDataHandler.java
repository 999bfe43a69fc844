/*
 * Turns the cached wallet and open-order data into what screens read: per-currency asset entries,
 * wallet totals in USDT and BTC, and sorted or filtered order lists. Wallet messages go to the
 * cache, and then calcAssets4Wallet rebuilds mWoMap and both totals from scratch. Order messages
 * only update the cache, and order lists are built from a fresh copy on each call. Most methods
 * are synchronized on this handler, so a rebuild and a read of mWoMap or the totals do not
 * interleave. getSpotLimitOrderListBySymbol, getSpotOrderByID and getWalletItems are not
 * synchronized and read only through the cache's map copies.
 */
package com.dravadex.pro.manager.ws.funds.wo;

import android.text.TextUtils;

import androidx.annotation.Keep;

import app.market.MarketListManager;

import app.util.NumberFormatUtils;

import com.dravadex.pro.manager.trade.model.TSpotOrderModel;
import com.dravadex.pro.manager.ws.funds.item.CurrencyAssetModel;
import com.dravadex.pro.manager.ws.funds.wo.item.WOWalletModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Wallet order data processing
 */
@Keep
public class WalletDataHandler {

    /**
     * Derived per-currency entries, rebuilt on each wallet message; only currencies that pass the
     * balance and price checks in calcAssets4Wallet appear here.
     */
    private final HashMap<String, CurrencyAssetModel> mWoMap = new HashMap<>();
    private final WalletDataCache mWalletDataCache = new WalletDataCache();
    private double mTotalWalletBTC = 0;
    private double mTotalWalletUSDT = 0;

    // 更新缓存数据
    private synchronized void updateWoMap(String currency, double btcValue, double usdValue, WOWalletModel model) {
        CurrencyAssetModel item = mWoMap.get(currency);
        if (item == null) {
            item = CurrencyAssetModel.create(currency);
        }
        item.balance = btcValue;
        item.assets = btcValue;
        item.balanceUSDT = usdValue; // USDT value
        item.assetsUSDT = usdValue;

        item.available = model.available;
        item.availableStr = model.availableStr;
        item.locked = model.locked;

        mWoMap.put(currency, item);
    }

    /**
     * Clears mWoMap first, so a currency whose balance fell to zero disappears instead of keeping
     * its last value. All holdings are summed in USDT and only then converted to a BTC total.
     */
    public synchronized void calcAssets4Wallet() {
        mWoMap.clear();
        double totalBTC = 0.0d;
        double totalUSDT = 0.0d;

        Map<String, WOWalletModel> walletItems = mWalletDataCache.getWalletItems();

        Collection<WOWalletModel> allValues = walletItems.values();
        for (WOWalletModel model : allValues) {
            String currency = model.currency;
            double balance = model.balance; // 币种balance
            double indexPrice = MarketListManager.getInstance().getSpotIndexPrice(currency);

            // BTC always counts toward totalBTC, but it gets a map entry only when both its
            // balance and its index price are positive. totalBTC equals the BTC balance at this
            // point, because only this branch adds to it and each currency appears once.
            if (currency.equals("BTC")) {
                totalBTC += balance;
                if (balance > 0 && indexPrice > 0d) {
                    double value = NumberFormatUtils.multiply2(totalBTC, indexPrice);
                    totalUSDT = totalUSDT + value;
                    updateWoMap(currency, model.balance, value, model);
                }
            } else {
                // A non-BTC currency with zero or negative balance is skipped entirely. One
                // without an index price still gets an entry, valued from an index price of 0.
                if (balance > 0) {
                    if (currency.equals("USDT")) {
                        // USDT is counted one to one, with no price lookup.
                        totalUSDT += model.balance;
                        updateWoMap(currency, balance, balance, model);
                    } else {
                        double value = NumberFormatUtils.multiply2(balance, indexPrice);
                        totalUSDT += value;
                        updateWoMap(currency, balance, value, model);
                    }
                }
            }
        }

        // Example: BTC 0.5 at 60000 adds 30000, 1000 USDT adds 1000, and ETH 2 at 3000 adds 6000.
        // totalUSDT is then 37000 and totalBTC becomes 37000 / 60000 ≈ 0.6167. Without a BTC
        // price, totalBTC stays the BTC balance alone.
        double btcPrice = MarketListManager.getInstance().getSpotIndexPrice("BTC");
        if (btcPrice > 0) {
            totalBTC = NumberFormatUtils.divide2(totalUSDT, btcPrice);
        }

        mTotalWalletBTC = totalBTC;
        mTotalWalletUSDT = totalUSDT;

    }


    public synchronized void clearCache() {
        this.mWalletDataCache.clearCache();

        this.mWoMap.clear();
        this.mTotalWalletBTC = 0;
        this.mTotalWalletUSDT = 0;
    }

    /**
     * Newest first: the order with the larger time sorts earlier, and equal times compare as 0.
     */
    public synchronized ArrayList<TSpotOrderModel> getAllSpotOrderList() {
        HashMap<String, TSpotOrderModel> openOrders = mWalletDataCache.getOpenOrders();
        ArrayList<TSpotOrderModel> list = new ArrayList<>(openOrders.values());
        Collections.sort(list, new Comparator<TSpotOrderModel>() {
            @Override
            public int compare(TSpotOrderModel o1, TSpotOrderModel o2) {
                if (o1.time == o2.time) {
                    return 0;
                }
                return (o1.time - o2.time) > 0 ? -1 : 1;
            }
        });
        return list;
    }

    public synchronized CurrencyAssetModel getCurrencyAssetModel(String currency) {
        return this.mWoMap.get(currency);
    }

    public synchronized HashSet<String> getCurrencyMap() {
        return new HashSet<>(mWoMap.keySet());
    }

    /**
     * A null or empty symbol gives an empty list. Otherwise it keeps every open order with a
     * matching symbol, in the copied map's iteration order.
     */
    public List<TSpotOrderModel> getSpotLimitOrderListBySymbol(String symbol) {
        List<TSpotOrderModel> list = new ArrayList<>();
        if (TextUtils.isEmpty(symbol)) {
            return list;
        }
        List<TSpotOrderModel> temp = new ArrayList<>(mWalletDataCache.getOpenOrders().values());
        for (TSpotOrderModel model : temp) {
            if (symbol.equals(model.symbol)) {
                list.add(model);
            }
        }
        return list;
    }

    /**
     * Returns null when the ID is not among the open orders.
     */
    public TSpotOrderModel getSpotOrderByID(String orderID) {
        HashMap<String, TSpotOrderModel> orders = mWalletDataCache.getOpenOrders();
        if (orders == null) {
            return null;
        }
        if (orders.containsKey(orderID)) {
            return orders.get(orderID);
        }
        return null;
    }

    /**
     * Builds the same newest-first order by insertion. Each order goes before the first entry with
     * a smaller time, so equal times land after the ones already placed. A null symbol matches
     * nothing.
     */
    public synchronized ArrayList<TSpotOrderModel> getSpotOrderList(String symbol) {
        ArrayList<TSpotOrderModel> dst = new ArrayList<>();
        HashMap<String, TSpotOrderModel> map = mWalletDataCache.getOpenOrders();
        Collection<TSpotOrderModel> values = map.values();
        for (TSpotOrderModel model : values) {
            if (model.symbol.equals(symbol)) {
                int index = -1;
                for (int i = 0; i < dst.size(); i++) {
                    TSpotOrderModel item =dst.get(i);
                    if (model.time > item.time) {
                        index = i;
                        break;
                    }
                }
                if (index < 0) {
                    dst.add(model);
                } else {
                    dst.add(index, model);
                }
            }
        }
        return dst;
    }

    public synchronized double getTotalWalletBTC() {
        return mTotalWalletBTC;
    }

    public synchronized double getTotalWalletUSDT() {
        return mTotalWalletUSDT;
    }

    /**
     * Only entries with a positive balance are returned.
     */
    public synchronized ArrayList<CurrencyAssetModel> getWalletHaveBalance() {
        ArrayList<CurrencyAssetModel> newList = new ArrayList<>();
        Collection<CurrencyAssetModel> allValues = this.mWoMap.values();
        for (CurrencyAssetModel model : allValues) {
            if (model.balance > 0) {
                newList.add(model);
            }
        }
        return newList;
    }

    public synchronized WOWalletModel getWalletItem(String currencyName) {
        Map<String, WOWalletModel> walletItems = mWalletDataCache.getWalletItems();
        return walletItems.get(currencyName);
    }

    public Map<String, WOWalletModel> getWalletItems() {
        return mWalletDataCache.getWalletItems();
    }

    public synchronized void handleWoOrder(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        mWalletDataCache.handleWoOrder(jsonObject);
    }

    /**
     * Each wallet message triggers a full recalculation under the same lock, so synchronized
     * readers of mWoMap and the totals see the state either before this message or after it.
     */
    public synchronized void handleWoWallet(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        mWalletDataCache.handleWoWalletData(jsonObject);
        calcAssets4Wallet();
    }

}
