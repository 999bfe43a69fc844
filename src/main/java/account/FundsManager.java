/*
 * Derives account totals and filtered views over the orders, positions and accounts held in an
 * AccountState instance. JSON updates enter through the update methods, which hand the data to the
 * store; only updateAccount then runs recalculateAccounts. That method converts each currency
 * account to USDT values with spot prices, rebuilds the per-currency asset and contract-account
 * maps, and stores equity, balance, available and used totals in public fields. Order and position
 * queries scan the store's time-sorted order list or delegate to the store, and position totals
 * are summed afresh on each call.
 */
package account;

import android.text.TextUtils;

import com.dravadex.pro.manager.ws.funds.aop.item.TAccountModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TPosInfoModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;
import com.dravadex.pro.manager.ws.funds.item.ContractCurrencyAccount;
import com.dravadex.pro.manager.ws.funds.item.CurrencyAssetModel;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.market.MarketListManager;

import app.util.NumberFormatUtils;

import org.json.JSONObject;

public class FundsManager {

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // public
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    public TContractOrderModel findTpSlOrder(boolean isTakeProfit, String posId) {
        // Returns the first match in the sequence getOrdersSortedByTime yields; a take-profit
        // order matches only when isTakeProfit is true and a stop-loss order only when it is
        // false, so an order that is neither never matches.
        for (TContractOrderModel order : fundsStore.getOrdersSortedByTime()) {
            if (order.positionID.equals(posId) && ((order.isTakeProfitOrder() && isTakeProfit) || (order.isStopLossOrder() && !isTakeProfit))) {
                return order;
            }
        }
        return null;
    }

    public double getTotalBalance() {
        return totalBalance;
    }

    public double getTotalEquityBtc() {
        return totalEquityBtc;
    }

    public double getTotalEquityUsdt() {
        return totalEquityUsdt;
    }

    public double getTotalPosBalance() {
        // Overwrites the public totalPosBalance field on each call as a side effect;
        // totalOrderCost and totalPosCost below follow the same pattern.
        totalPosBalance = 0;
        for (TPositionModel position : getPositions()) {
            totalPosBalance += position.posBalance;
        }
        return totalPosBalance;
    }

    public double getTotalOrderCost() {
        totalOrderCost = 0;
        for (TPositionModel position : getPositions()) {
            totalOrderCost += position.orderCost;
        }
        return totalOrderCost;
    }

    public double getTotalPosCost() {
        totalPosCost = 0;
        for (TPositionModel position : getPositions()) {
            totalPosCost += position.posCost;
        }
        return totalPosCost;
    }

    public double calcTotalUnrealizedPnl() {
        // Resets and refills the totalUnrealizedPnl field, so the field holds the result of the
        // latest call only.
        totalUnrealizedPnl = 0;
        for (TPositionModel pos : getPositions()) {
            ContractListItemModel contract = MarketListManager.getInstance().getContractItem(pos.symbol);
            // Positions whose symbol has no contract item in the market list are skipped and add
            // nothing.
            if (contract == null) {
                continue;
            }
            // Called before unrealizedPnL is read; its return value is not used.
            pos.getUPNLByPrice(contract.markPrice);
            // Inverse positions have their PnL scaled by the mark price before summing, e.g. a PnL
            // of 0.01 at a mark price of 30000 adds 300; other positions add their PnL as is.
            if (pos.isInverse) {
                totalUnrealizedPnl += pos.unrealizedPnL * contract.markPrice;
            } else {
                totalUnrealizedPnl += pos.unrealizedPnL;
            }
        }
        return totalUnrealizedPnl;
    }

    public double getTotalUsedBalance() {
        return totalUsedBalance;
    }

    public final double getUnrealizedPnlByCurrency(String currency) {
        // A null or empty currency yields 0 without scanning.
        if (TextUtils.isEmpty(currency)) {
            return 0;
        }
        double unrealizedPnl = 0;
        for (TPositionModel pos : fundsStore.getOpenPositions()) {
            // Only positions with a positive size count, unlike getCurrencyUnrealizedPnl, which
            // sums every open position of the currency.
            if (currency.equals(pos.currency) && pos.size > 0) {
                unrealizedPnl += pos.unrealizedPnL;
            }
        }
        return unrealizedPnl;
    }

    public void updateAccount(JSONObject data) {
        if (data == null) {
            return;
        }
        // Only account updates trigger recalculateAccounts; the order and position updates below
        // do not, so the cached totals pick up new position PnL only on the next account update or
        // an explicit recalculate call.
        fundsStore.updateAccounts(data);
        recalculateAccounts();
    }

    public void updateOrders(JSONObject data) {
        if (data == null) {
            return;
        }
        fundsStore.updateOrders(data);
    }

    public void updatePosInfo(JSONObject data) {
        if (data == null) {
            return;
        }
        fundsStore.updatePosInfo(data);
    }

    public void updatePositions(JSONObject data) {
        if (data == null) {
            return;
        }
        fundsStore.updatePositions(data);
    }

    public String updatePositionSymbol(JSONObject data) {
        // Null input returns an empty string instead of reaching the store.
        if (data == null) {
            return "";
        }
        return fundsStore.updatePositionSymbol(data);
    }

    public final void updateCurrencyAsset(String currency, double assets, double assetsUSDT, double balance, double balanceUSDT) {
        // Creates the entry on the first sight of a currency, then overwrites all four values, so
        // repeated calls for one currency keep a single entry.
        CurrencyAssetModel asset = currencyAssets.get(currency);
        if (asset == null) {
            asset = CurrencyAssetModel.create(currency);
            currencyAssets.put(currency, asset);
        }
        asset.balance = balance;
        asset.assets = assets;
        asset.balanceUSDT = balanceUSDT;
        asset.assetsUSDT = assetsUSDT;
    }

    public final void updateContractAccount(String currency, double assets, double assetsUSDT, double unrealisedPnl, double unrealisedPnlUSDT) {
        // Same create-then-overwrite pattern as updateCurrencyAsset, keyed by currency in
        // contractAccounts.
        ContractCurrencyAccount account = contractAccounts.get(currency);
        if (account == null) {
            account = ContractCurrencyAccount.create(currency);
            contractAccounts.put(currency, account);
        }
        account.assets = assets;
        account.unrealisedPnl = unrealisedPnl;
        account.assetsUsdValues = assetsUSDT;
        account.unrealisedPnlUsdValues = unrealisedPnlUSDT;
    }

    public synchronized void recalculateAccounts() {
        // Works on the store's copy of the accounts; with none, it returns before clearing
        // anything, so the previous maps and totals stay in place.
        HashMap<String, TAccountModel> accounts = fundsStore.copyAccounts();
        if (accounts.isEmpty()) {
            return;
        }
        // Both maps are rebuilt from scratch, so a currency that no longer has an account drops
        // out of them.
        currencyAssets.clear();
        contractAccounts.clear();


        double totalEquityBtc = 0.0;
        double totalEquityUsdt = 0.0;
        double totalBalance = 0.0;
        double totalAvailable = 0.0;

        // sum of the USDT values of all non-BTC accounts
        double totalEquityBtc2 = 0.0;
        // Fetched once and used for every BTC conversion in the loop and for the final BTC equity.
        double price_spot_btc = MarketListManager.getInstance().getSpotPrice("BTC");
        // Reset before the loop because the loop adds to the field itself rather than to a local.
        totalUsedBalance = 0;
        for (TAccountModel account : accounts.values()) {
            // Sums positions with positive size in this account's currency, as they stand in the
            // store now.
            double unrealizedPnl = getUnrealizedPnlByCurrency(account.currency);
            double assets, assets_usd_val;

            double unrealizedPnl_usd_val;
            double balance, balance_usd_val;
            double totalBalance_usd_val, available_usd_val, usedBalance_usd_val;

            // BTC amounts are converted with the BTC spot price, and the BTC balance also goes
            // straight into the BTC-unit equity total.
            if (account.currency.equals("BTC")) {
                balance = account.accountBalance;

                totalEquityBtc += balance;

                assets = balance + unrealizedPnl;
                assets_usd_val = NumberFormatUtils.multiply2(assets, price_spot_btc);
                balance_usd_val = NumberFormatUtils.multiply2(balance, price_spot_btc);
                unrealizedPnl_usd_val = NumberFormatUtils.multiply2(unrealizedPnl, price_spot_btc);

                // btc usd
                totalBalance_usd_val = NumberFormatUtils.multiply2(account.totalBalance, price_spot_btc);
                available_usd_val = NumberFormatUtils.multiply2(account.available, price_spot_btc);
                usedBalance_usd_val = NumberFormatUtils.multiply2(account.usedBalance, price_spot_btc);

            } else if (account.currency.equals("USDT")) {
                // USDT amounts serve as their own USDT values, with no price lookup.
                balance = account.accountBalance;
                balance_usd_val = balance;
                unrealizedPnl_usd_val = unrealizedPnl;

                totalBalance_usd_val = account.totalBalance;
                available_usd_val = account.available;
                usedBalance_usd_val = account.usedBalance;

                assets = balance + unrealizedPnl;
                assets_usd_val = assets;
            } else {
                // Any other currency is converted with its own spot price.
                double spotPrice = MarketListManager.getInstance().getSpotPrice(account.currency);
                balance = account.accountBalance;

                assets = balance + unrealizedPnl;
                assets_usd_val = NumberFormatUtils.multiply2(assets, spotPrice);
                balance_usd_val = NumberFormatUtils.multiply2(balance, spotPrice);
                unrealizedPnl_usd_val = NumberFormatUtils.multiply2(unrealizedPnl, spotPrice);

                totalBalance_usd_val = NumberFormatUtils.multiply2(account.totalBalance, spotPrice);
                available_usd_val = NumberFormatUtils.multiply2(account.available, spotPrice);
                usedBalance_usd_val = NumberFormatUtils.multiply2(account.usedBalance, spotPrice);
            }

            this.updateCurrencyAsset(account.currency, assets, assets_usd_val, balance, balance_usd_val);
            this.updateContractAccount(account.currency, assets, assets_usd_val, unrealizedPnl, unrealizedPnl_usd_val);
            // BTC equity collects the BTC balance plus BTC PnL in BTC units, while every other
            // account contributes its USDT asset value to totalEquityBtc2 for conversion after the
            // loop.
            if (account.currency.equals("BTC")) {
                totalEquityBtc += unrealizedPnl;
            } else {
                totalEquityBtc2 += assets_usd_val;
            }
            totalEquityUsdt += assets_usd_val;
            totalBalance += totalBalance_usd_val;
            totalAvailable += available_usd_val;

            this.totalUsedBalance += usedBalance_usd_val;
        }
        // Converts the non-BTC USDT value to BTC and adds the BTC-unit part: with a BTC balance of
        // 1, BTC PnL of 0.1 and a USDT account holding 500 at a BTC price of 20000, the result is
        // 1.1 + 500 / 20000 = 1.125.
        if (price_spot_btc != 0) {
            totalEquityBtc2 = totalEquityBtc + NumberFormatUtils.divide2(totalEquityBtc2, price_spot_btc);
        } else {
            // Without a BTC price the non-BTC accounts cannot be converted, so only the BTC
            // account's own equity is kept.
            totalEquityBtc2 = totalEquityBtc;
        }

        this.totalEquityUsdt = totalEquityUsdt;
        // The field receives the combined value from totalEquityBtc2, not the BTC-only local sum.
        this.totalEquityBtc = totalEquityBtc2;
        this.totalBalance = totalBalance;
        this.totalAvailable = totalAvailable;
    }

    public void reset() {
        // The store is cleared when present, and the maps and the totals set by
        // recalculateAccounts are zeroed; the position and order totals are recomputed by their
        // getters on each call anyway.
        if (fundsStore != null) {
            fundsStore.clear();
        }
        currencyAssets.clear();
        contractAccounts.clear();
        totalUsedBalance = 0;
        totalBalance = 0;
        totalEquityUsdt = 0;
        totalEquityBtc = 0;
        totalAvailable = 0;
    }

    public synchronized TAccountModel getAccount(String currency) {
        return fundsStore.getAccount(currency);
    }

    public synchronized ArrayList<TContractOrderModel> getActiveOrders() {
        ArrayList<TContractOrderModel> activeOrders = new ArrayList<>();
        for (TContractOrderModel order : fundsStore.getOrdersSortedByTime()) {
            // Conditional orders count as active here even when isActiveOrder is false.
            if (order.isActiveOrder() || order.isContractConditionalOrder()) {
                activeOrders.add(order);
            }
        }
        return activeOrders;
    }

    public synchronized ArrayList<TContractOrderModel> getActiveOrdersBySymbol(String symbol) {
        ArrayList<TContractOrderModel> activeOrders = new ArrayList<>();
        // A null or empty symbol returns an empty list without scanning.
        if (TextUtils.isEmpty(symbol)) {
            return activeOrders;
        }

        for (TContractOrderModel order : fundsStore.getOrdersSortedByTime()) {
            if (symbol.equals(order.symbol) && (order.isActiveOrder() || order.isContractConditionalOrder())) {
                activeOrders.add(order);
            }
        }
        return activeOrders;
    }

    public List<TContractOrderModel> getUnDealLimitOrders(String symbol) {
        List<TContractOrderModel> list = new ArrayList<>();
        // A null or empty symbol leaves the list empty.
        if (!TextUtils.isEmpty(symbol)) {
            for (TContractOrderModel order : fundsStore.getOrdersSortedByTime()) {
                if (symbol.equals(order.symbol) && order.isUnDealLimitOrder()) {
                    list.add(order);
                }
            }
        }
        return list;
    }

    public TContractOrderModel getActiveOrderById(String orderId) {
        for (TContractOrderModel order : fundsStore.getOrdersSortedByTime()) {
            // orderId must be non-null since equals is called on it; only active or conditional
            // orders can match.
            if (orderId.equals(order.orderID) && (order.isActiveOrder() || order.isContractConditionalOrder())) {
                return order;
            }
        }
        return null;
    }

    public double getTotalAvailable() {
        return totalAvailable;
    }

    public int getBonusIdBySymbol(String symbol) {
        return fundsStore.getBonusId(symbol);
    }

    public synchronized ArrayList<TContractOrderModel> getConditionalOrders(String symbol, String posSide) {
        ArrayList<TContractOrderModel> activeOrders = new ArrayList<>();
        if (TextUtils.isEmpty(symbol)) {
            return activeOrders;
        }

        for (TContractOrderModel order : fundsStore.getOrdersSortedByTime()) {
            // posSide must be non-null, as equals is called on it.
            if (order.symbol.equals(symbol)
                    && posSide.equals(order.posSide)
                    && order.isContractConditionalOrder()) {
                activeOrders.add(order);
            }
        }
        return activeOrders;
    }

    public synchronized ArrayList<TContractOrderModel> getPartStopLossOrders(String symbol, String posId) {
        ArrayList<TContractOrderModel> orders = new ArrayList<>();
        if (TextUtils.isEmpty(symbol)) {
            return orders;
        }

        for (TContractOrderModel order : fundsStore.getOrdersSortedByTime()) {
            if (order.symbol.equals(symbol)
                    && posId.equals(order.positionID)
                    && order.isPartStopLossOrder() && order.orderQty > 0) {
                orders.add(order);
            }
        }
        return orders;
    }

    public synchronized ArrayList<TContractOrderModel> getPartTakeProfitOrders(String symbol, String posId) {
        ArrayList<TContractOrderModel> orders = new ArrayList<>();
        if (TextUtils.isEmpty(symbol)) {
            return orders;
        }

        for (TContractOrderModel order : fundsStore.getOrdersSortedByTime()) {
            // Same filter as getPartStopLossOrders, applied to partial take-profit orders.
            if (order.symbol.equals(symbol)
                    && posId.equals(order.positionID)
                    && order.isPartTakeProfitOrder() && order.orderQty > 0) {
                orders.add(order);
            }
        }
        return orders;
    }

    public synchronized CurrencyAssetModel getCurrencyAsset(String currency) {
        return currencyAssets.get(currency);
    }

    public synchronized HashSet<String> getCurrencies() {
        // Returns a copy of the keys, so callers can iterate while recalculateAccounts clears and
        // refills the map.
        return new HashSet<>(currencyAssets.keySet());
    }

    public double getPosBalanceByCurrency(String currency) {
        double balance = 0.0;
        for (TPositionModel position : getPositions()) {
            // Each position needs a non-null currency here; a null argument matches no position.
            if (position.currency.equals(currency)) {
                balance += position.posBalance;
            }
        }
        return balance;
    }

    public synchronized List<TPositionModel> getPositions() {
        return fundsStore.getOpenPositions();
    }

    public List<TPositionModel> getPositionsBySymbol(String symbol) {
        return fundsStore.getPositionsBySymbol(symbol);
    }

    /**
     * The one-way or hedged position of a symbol on one side ("Merged", "Long", "Short").
     */
    public TPositionModel getPosition(String symbol, String posSide) {
        return fundsStore.getSinglePosition(symbol, posSide);
    }

    public TPositionModel getLatestMultiPosition(String symbol) {
        return fundsStore.getLatestMultiPosition(symbol);
    }

    public List<TPositionModel> getPositionList(String symbol, String posSide) {
        return fundsStore.getPositionList(symbol, posSide);
    }

    public TContractOrderModel getOrderById(String symbol, String orderId) {
        // Open orders are checked before fills, so an id present in both resolves to the open
        // order.
        Map<String, TContractOrderModel> orders = fundsStore.getOpenOrders();
        if (orders.containsKey(orderId)) {
            return orders.get(orderId);
        }

        Map<String, TContractOrderModel> fillOrders = fundsStore.getFills();
        if (fillOrders.containsKey(orderId)) {
            return fillOrders.get(orderId);
        }
        return null;
    }

    public TContractOrderModel getOrderByPositionId(String positionId) {
        for (TContractOrderModel order : fundsStore.getOrdersSortedByTime()) {
            // Returns the first order linked to the position, of any type or state.
            if (order.positionID.equals(positionId)) {
                return order;
            }
        }
        return null;
    }

    public TPosInfoModel getPosInfo(String currency, String symbol) {
        return fundsStore.getPosInfo(currency, symbol);
    }

    public String getPosMode(String symbol) {
        return fundsStore.getPosMode(symbol);
    }

    /**
     * A multi-mode position of a symbol by its position id.
     */
    public TPositionModel findPosition(String symbol, String positionId) {
        return fundsStore.getMultiPosition(symbol, positionId);
    }

    public double getCurrencyUnrealizedPnl(String currency) {
        double unrealizedPnl = 0.0;
        for (TPositionModel position : getPositions()) {
            // Unlike getUnrealizedPnlByCurrency, positions of any size are summed here.
            if (position.currency.equals(currency)) {
                unrealizedPnl += position.unrealizedPnL;
            }
        }
        return unrealizedPnl;
    }



    /**
     * Written by recalculateAccounts and zeroed by reset.
     */
    public double totalEquityBtc = 0.0;
    public double totalEquityUsdt = 0.0;
    public double totalAvailable = 0.0;
    public double totalBalance = 0.0;
    /**
     * Overwritten by their getter or calc methods on each call.
     */
    public double totalPosCost = 0.0;
    public double totalPosBalance = 0.0;
    public double totalUnrealizedPnl = 0.0;
    public double totalOrderCost = 0.0;
    public double totalUsedBalance = 0.0;

    /**
     * Rebuilt on each recalculateAccounts run that finds accounts, keyed by currency code.
     */
    public final HashMap<String, ContractCurrencyAccount> contractAccounts = new HashMap<>();
    public final HashMap<String, CurrencyAssetModel> currencyAssets = new HashMap<>();

    /**
     * Holds the raw accounts, orders and positions that every query here reads.
     */
    public AccountState fundsStore = new AccountState();
}
