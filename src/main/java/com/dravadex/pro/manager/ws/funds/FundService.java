/*
 * Gathers the user's spot wallet and contract account data from websocket messages and serves
 * queries and USDT/BTC totals over them. startListening registers onMessage on a dedicated looper
 * thread. Each wallet, account, position or order message goes to walletHandler (spot) or
 * contractStore (contract), and a UiEvent is posted so screens can refresh. Wallet, account and
 * position messages also call updateTotals. Type-200 authentication results drive retries and, on
 * success, the account subscriptions. Through EventBus, registered in the constructor, index-price
 * events revalue holdings at most every 1200 ms, and a logged-out status clears both stores.
 */
package com.dravadex.pro.manager.ws.funds;

import account.FundsManager;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.dravadex.pro.manager.trade.model.TSpotOrderModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TAccountModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TPosInfoModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;
import com.dravadex.pro.manager.ws.funds.item.CurrencyAssetModel;
import com.dravadex.pro.manager.ws.funds.wo.WalletDataHandler;
import com.dravadex.pro.manager.ws.funds.wo.item.WOWalletModel;
import com.dravadex.pro.manager.ws.message.MessageService;
import com.dravadex.pro.ui.login_sign.LoginActivity;

import app.config.cache.MarketInfoCache;

import event.UiEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import logging.AppLog;

import logon.LogonStatusEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import app.rpc.TypedMessage;

import alert.UserManagerProvider;

import app.websocket.MessageListener;
import app.websocket.SocketManager;

public class FundService implements MessageListener {

    public static volatile FundService instance;

    /**
     * Double-checked locking: the volatile field makes sure a thread that sees a non-null instance
     * outside the lock sees it fully constructed.
     */
    public static FundService getInstance() {
        if (instance == null) {
            synchronized (FundService.class) {
                if (instance == null) {
                    instance = new FundService();
                }
            }
        }
        return instance;
    }

    //================= WO Data ==============================
    public double totalEquity = 0; // 现货 + 合约 USDT 总值
    public double totalBtc = 0; // BTC 计价总值
    /**
     * Spot wallet value in USDT, set by updateTotals from walletHandler.
     */
    public double totalUsdt = 0;

    /**
     * Spot wallet and spot-order store, fed by message types 330 and 331 and read by the spot
     * query methods.
     */
    public final WalletDataHandler walletHandler;

    public List<TPositionModel> getMultiPositions(String symbol) {
        return this.contractStore.getPositionList(symbol, "Multi");
    }

    /**
     * Returns null for an empty or null batchId or symbol, so contractStore is only asked with
     * both keys present.
     */
    public TContractOrderModel getContractOrder(String batchId, String symbol){
        if(TextUtils.isEmpty(batchId) || TextUtils.isEmpty(symbol)){
            return null;
        }
        return this.contractStore.getOrderById(symbol, batchId);
    }

    public TContractOrderModel getContractOrderById(String orderId){
        return this.contractStore.getActiveOrderById(orderId);
    }

    //================= Swap Data ===========================
    public TPosInfoModel getPosInfo(String symbol, String positionId){
        return this.contractStore.getPosInfo(symbol, positionId);
    }

    public double getNetValue(String symbol){
        return this.contractStore.getPosBalanceByCurrency(symbol);
    }

    public String getPositionMode(String symbol) {
        return this.contractStore.getPosMode(symbol);
    }
    /**
     * OneWay reads the "Merged" position and ignores the position argument; Hedged uses the
     * caller's key; any other mode, null included, falls back to "Multi". For example, position
     * "Long" under OneWay still returns the "Merged" entry.
     */
    public TPositionModel getPositionForMode(String symbol, String position) {
        String mode = getPositionMode(symbol);
        if("OneWay".equals(mode)) {
            return this.contractStore.getPosition(symbol, "Merged");
        } else if("Hedged".equals(mode)) {
            return this.contractStore.getPosition(symbol, position);
        }
        return this.contractStore.getPosition(symbol, "Multi");
    }

    /**
     * Linear scan over all positions that returns the first one matching both symbol and
     * positionID; empty arguments or no match give null.
     */
    public TPositionModel findPosition(String symbol, String positionId){
        if (TextUtils.isEmpty(symbol) || TextUtils.isEmpty(positionId)) {
            return null;
        }
        for (TPositionModel position : this.contractStore.getPositions()) {
            if (symbol.equals(position.symbol)) {
                if (positionId.equals(position.positionID)) {
                    return position;
                }
            }
        }
        return null;
    }

    public double getPnl(String symbol){
        // 计算总pnl
        return this.contractStore.getCurrencyUnrealizedPnl(symbol);
    }

    // 汇总现货或合约各币种资产
    public ArrayList<CurrencyAssetModel> getCurrencyAssets(boolean isSpot) {
        ArrayList<CurrencyAssetModel> ret = new ArrayList<>();
        // names tracks every currency already in ret, placeholders included, so the market-wide
        // tail below skips them.
        ArrayList<String> names = new ArrayList<>();
        // The set comes from a HashSet, so the starting order of ret is unspecified; only the spot
        // branch sorts it afterwards.
        HashSet<String> currencies = getAllCurrencies();
        for(String currency : currencies){
            CurrencyAssetModel assetModel;
            if(isSpot){
                assetModel = walletHandler.getCurrencyAssetModel(currency);
            } else {
                assetModel = contractStore.getCurrencyAsset(currency);
            }
            if(assetModel == null){
                continue;
            }
            CurrencyAssetModel copy = CurrencyAssetModel.create(assetModel);
            ret.add(copy);
            names.add(copy.currency);
        }

        // 币币列表时，按用户持仓量排序，其他情况仅补充默认币种
        if(isSpot){
            //把ETH BTC USDT元素放前面
            CurrencyAssetModel currencyAssetModel = findCurrency(ret, "ETH");
            // Each found or placeholder coin is inserted at index 0, so after the three steps the
            // front of the list reads USDT, BTC, ETH.
            if(currencyAssetModel != null){
                ret.remove(currencyAssetModel);
                ret.add(0, currencyAssetModel);
            } else {
                ret.add(0, CurrencyAssetModel.create("ETH"));
                names.add(0, "ETH");
            }
            currencyAssetModel = findCurrency(ret, "BTC");
            if(currencyAssetModel != null){
                ret.remove(currencyAssetModel);
                ret.add(0, currencyAssetModel);
            } else {
                ret.add(0, CurrencyAssetModel.create("BTC"));
                names.add(0, "BTC");
            }
            currencyAssetModel = findCurrency(ret, "USDT");
            if(currencyAssetModel != null){
                ret.remove(currencyAssetModel);
                ret.add(0, currencyAssetModel);
            } else {
                ret.add(0, CurrencyAssetModel.create("USDT"));
                names.add(0, "USDT");
            }

            // Sorts by balanceUSDT, largest first. Collections.sort is stable, so entries with
            // equal balances keep the USDT, BTC, ETH front order set above.
            Collections.sort(ret, (t, t1) -> {
                if (t.balanceUSDT > t1.balanceUSDT) {
                    return -1;
                } else if(t.balanceUSDT < t1.balanceUSDT) {
                    return 1;
                } else {
                    return 0;
                }
            });

            // 再按字母顺序追加尚未包含的币种
            ArrayList<String> currencyAllList = MarketInfoCache.getInstance().getAllCurrencyNames();
            Collections.sort(currencyAllList, (t, t1) -> t.compareTo(t1));
            // Market currencies not yet in ret are appended after the held ones, in alphabetical
            // order.
            for (String currency : currencyAllList) {
                if (!names.contains(currency)) {
                    ret.add(CurrencyAssetModel.create(currency));
                }
            }
        } else {
            // The contract branch does not sort; it only inserts missing coins at index 0, so when
            // all three are missing the front reads BTC, ETH, USDT.
            if(findCurrency(ret, "USDT") == null){
                ret.add(0, CurrencyAssetModel.create("USDT"));
            }

            if(findCurrency(ret, "ETH") == null){
                ret.add(0, CurrencyAssetModel.create("ETH"));
            }

            if(findCurrency(ret, "BTC") == null){
                ret.add(0, CurrencyAssetModel.create("BTC"));
            }
        }

        return ret;
    }

    public List<TSpotOrderModel> getSpotLimitOrders(String symbol) {
        return walletHandler.getSpotLimitOrderListBySymbol(symbol);
    }

    public TSpotOrderModel getSpotOrder(String orderId){
        return walletHandler.getSpotOrderByID(orderId);
    }

    public ArrayList<TSpotOrderModel> getSpotOrders(String symbol) {
        return walletHandler.getSpotOrderList(symbol);
    }
    //================= Data Query ========================

    public double getTotalUsdt() {
        return totalUsdt;
    }

    //================= Swap Data ================================
    public double contractEquity = 0; // 合约权益（USDT）
    public double contractMargin = 0;
    public double contractProfit = 0;
    public double contractRisk = 0;
    public double contractFee = 0;
    public double availableMargin = 0;
    public double spotHoldings = 0;
    public double unrealizedPnl = 0;
    public final FundsManager contractStore;

    public TContractOrderModel getTpSlOrder(boolean isTakeProfit, String positionId){
        return this.contractStore.findTpSlOrder(isTakeProfit, positionId);
    }

    public double getTotalBtc() {
        return totalBtc;
    }

    /**
     * 现货与合约账户总值，另加 MessageService 的余额
     */
    public double getTotalEquity() {
        // The MessageService balance is added at read time and not stored in totalEquity, so the
        // value posted by updateTotals leaves it out.
        return totalEquity + MessageService.getInstance().getTotalBalance();
    }

    public double getAvailableMargin(boolean isCalculate){
        if(isCalculate){
            // With isCalculate true the value is recomputed from contractStore and stored;
            // otherwise the value from the last updateTotals or calculation is returned.
            availableMargin = this.contractStore.calcTotalUnrealizedPnl();
        }
        return availableMargin;
    }

    // ===== login
    public long lastSpotUpdate = 0;
    public long lastContractUpdate = 0;
    public boolean walletLoaded = false;
    public boolean orderLoaded = false;
    public boolean contractLoaded = false;

    /**
     * Counts failed authentication results other than 0 and 1; it is reset only when
     * authentication succeeds.
     */
    public int authRetries = 0;
    public boolean authorized = false;
    public boolean isAuthorized() {
        return authorized;
    }

    /**
     * A Handler built with no arguments binds to the Looper of the constructing thread, so the
     * first getInstance call must happen on a thread that has one.
     */
    public Handler mainHandler = new Handler();
    //================= Data Query ========================

    public List<CurrencyAssetModel> getWalletBalances() {
        return walletHandler.getWalletHaveBalance();
    }

    public WOWalletModel getWalletByCoin(String coin){
        return walletHandler.getWalletItem(coin);
    }

    public boolean isSpotLoaded() {
        return walletLoaded;
    }
    public boolean isMultiMode(String symbol) {
        return "Multi".equals(this.contractStore.getPosMode(symbol));
    }
    public boolean isOneWayMode(String symbol) {
        return "OneWay".equals(this.contractStore.getPosMode(symbol));
    }
    public boolean isContractLoaded() {
        return contractLoaded;
    }

    public FundService() {
        walletHandler = new WalletDataHandler();
        contractStore = new FundsManager();
        // Registration makes onUIEvent receive index-price and logon-status events.
        EventBus.getDefault().register(this);
    }

    public void startListening() {
        HandlerThread looperThread = new HandlerThread("FundService");
        looperThread.start();

        int[] messageTypes = new int[] {200, 330, 331, 350, 353, 351, 354, 352};
        SocketManager.getInstance().getDispatcher().registerListenerOn(this, "FundService", messageTypes, looperThread.getLooper());
    }

    /**
     * true always re-authenticates; false does so only when the socket reports itself
     * unauthorized.
     */
    public void requestRefresh(boolean isRequest) {
        if(isRequest){
            SocketManager.getInstance().authenticate();
        } else {
            if(SocketManager.getInstance().isUnauthorized()){
                SocketManager.getInstance().authenticate();
            }
        }
    }

    /**
     * Returns the first model whose currency equals coin exactly (case-sensitive), or null.
     */
    public final CurrencyAssetModel findCurrency(ArrayList<CurrencyAssetModel> wallets, String coin) {
        for(CurrencyAssetModel model : wallets){
            if(model.currency.equals(coin)){
                return model;
            }
        }
        return null;
    }

    public final void updateTotals(){
        // Uses the same monitor as the synchronized clearAll, so totals are never computed while
        // the stores are being reset.
        synchronized (this) {
            totalUsdt = walletHandler.getTotalWalletUSDT();
            spotHoldings = this.contractStore.getTotalAvailable();

            contractEquity = this.contractStore.getTotalEquityUsdt();
            contractMargin = this.contractStore.getTotalBalance();
            contractProfit = this.contractStore.getTotalPosCost();
            contractRisk = this.contractStore.getTotalPosBalance();
            contractFee = this.contractStore.getTotalOrderCost();
            availableMargin = this.contractStore.calcTotalUnrealizedPnl();
            unrealizedPnl = this.contractStore.getTotalUsedBalance();
            // totalEquity is spot USDT plus contract equity; totalBtc sums the spot and contract
            // BTC valuations.
            totalEquity = totalUsdt + contractEquity;
            totalBtc = walletHandler.getTotalWalletBTC() + this.contractStore.getTotalEquityBtc();

            EventBus.getDefault().post(new UiEvent<>("_ui_event_total_asset_", totalEquity));
        }
    }

    public synchronized void clearAll(){
        this.walletHandler.clearCache();
        this.contractStore.reset();
    }

    @Override
    public void onMessage(TypedMessage message) {
        if(message.type == 200) {
            // Authentication results are ignored while no user is logged in.
            if (UserManagerProvider.getInstance().isLoggedIn()) {
                final int retval = (int) message.value;
                AppLog.debug("USER_AUTH === " + retval);
                if (retval == 0) {
                    authRetries = 0;
                    authorized = true;
                    // 认证成功后订阅账户数据
                    SocketManager.getInstance().subscribeAopNow();
                    SocketManager.getInstance().subscribeSpotUser();
                } else if(retval == 1){
                    // Result 1 retries after 5 seconds and does not count toward the retry limit.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SocketManager.getInstance().authenticate();
                        }
                    }, 5000);
                } else { // 其他结果：重试
                    // Other results retry after 12 seconds while the count is 5 or less; the sixth
                    // failure in a row (authRetries 6) restarts the login screen instead.
                    authRetries = authRetries + 1;
                    AppLog.debug("authUser, retrying = " + authRetries);
                    if(authRetries <= 5){
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SocketManager.getInstance().authenticate();
                            }
                        }, 12000);
                    } else {
                        LoginActivity.restartLogin();
                    }
                }
                // Every non-zero result marks the session unauthorized and posts
                // LogonStatusEvent(false), including the case that restarts login.
                if (retval != 0) {
                    authorized = false;
                    EventBus.getDefault().post(new LogonStatusEvent(authorized));
                }
            }
        } else if (message.type == 330) {
            JSONObject jsonObject = (JSONObject) message.value;
            walletHandler.handleWoWallet(jsonObject);
            // Set only after the wallet data has been handled, so isSpotLoaded turns true once a
            // wallet message has been applied.
            walletLoaded = true;
            //计算总价值
            updateTotals();
            EventBus.getDefault().post(new UiEvent<>("_ui_event_spot_wallet", message.type));
        } else if (message.type == 331) {
            JSONObject jsonObject = (JSONObject) message.value;
            walletHandler.handleWoOrder(jsonObject);
            EventBus.getDefault().post(new UiEvent<>("_ui_event_spot_order", message.type));
        } else if (message.type == 350) {
            this.contractStore.updateAccount((JSONObject)message.value);
            // Account messages set orderLoaded; contractLoaded is set only by position messages
            // (351), after their totals are recomputed.
            orderLoaded = true;
            updateTotals();
            EventBus.getDefault().post(new UiEvent<>("_ui_event_perp_account_", ""));
        } else if (message.type == 351) {
            this.contractStore.updatePositions((JSONObject)message.value);
            updateTotals();
            contractLoaded = true;
            EventBus.getDefault().post(new UiEvent<>("_ui_event_perp_position_", ""));
        } else if (message.type == 352) {
            // Order (352) and position-info (353) updates do not recompute totals; the next wallet,
            // account, position or index-price update does.
            this.contractStore.updateOrders((JSONObject)message.value);
            EventBus.getDefault().post(new UiEvent<>("_ui_event_perp_order_", ""));
        } else if (message.type == 353) {
            this.contractStore.updatePosInfo((JSONObject)message.value);
        } else if (message.type == 101) {
            clearAll();
        } else if (message.type == 354) {
            JSONObject jsonObject = (JSONObject) message.value;
            // Unlike type 351, the event carries the result of updatePositionSymbol as its data,
            // not an empty string.
            EventBus.getDefault().post(new UiEvent<>("_ui_event_perp_position_", this.contractStore.updatePositionSymbol(jsonObject)));
        }
    }

    /**
     * Scans the full spot list, placeholders included, so a market currency with no holdings still
     * yields a model; null only if tokenName is in neither source.
     */
    public CurrencyAssetModel getCurrencyAsset(String tokenName) {
        List<CurrencyAssetModel> models = getCurrencyAssets(true);
        for (CurrencyAssetModel assetModel : models){
            if (assetModel.currency.equals(tokenName)){
                return assetModel;
            }
        }
        return null;
    }

    @Subscribe
    public void onUIEvent(UiEvent event) {
        if (event.name.equalsIgnoreCase("_ui_event_spot_index_price_")) {
            // Spot holdings are revalued and totals recomputed at most every 1200 ms, and the
            // timestamp is updated only when a recalculation runs.
            if(System.currentTimeMillis() - lastSpotUpdate > 1200) {
                walletHandler.calcAssets4Wallet();
                updateTotals();
                lastSpotUpdate = System.currentTimeMillis();
            }
        } else if (event.name.equalsIgnoreCase("_ui_event_perp_index_price_")) {
            if(System.currentTimeMillis() - lastContractUpdate > 1200) {
                contractStore.recalculateAccounts();
                updateTotals();
                lastContractUpdate = System.currentTimeMillis();
            }
        } else if (event.name.equalsIgnoreCase("UI_EVENT_LOGON_STATUS_CHANGE")) {
            // The cast needs a Boolean payload; only a logged-out state (false) clears the stores,
            // and true is ignored.
            boolean state = (boolean)event.data;
            if(!state){
                clearAll();
            }
        }
    }

    public void onSymbolUpdate(String instrumentID, String price) {
    }

    public int getPositionCount(String symbol) {
        return this.contractStore.getBonusIdBySymbol(symbol);
    }

    /**
     * Adds every entry of assetMap into currencies; duplicates collapse because the target is a
     * HashSet.
     */
    public final void copySet(HashSet<String> assetMap, HashSet<String> currencies) {
        for(String currency : assetMap) {
            currencies.add(currency);
        }
    }

    public List<TContractOrderModel> getOrders(String instrumentId){
        return this.contractStore.getUnDealLimitOrders(instrumentId);
    }

    public List<TContractOrderModel> getOpenOrders(String contractType, String instrumentID) {
        return this.contractStore.getConditionalOrders(contractType, instrumentID);
    }

    public List<TContractOrderModel> getPartStopLossOrders(String instrumentId, String positionId) {
        return this.contractStore.getPartStopLossOrders(instrumentId, positionId);
    }

    public List<TContractOrderModel> getPartTakeProfitOrders(String instrumentId, String positionId) {
        return this.contractStore.getPartTakeProfitOrders(instrumentId, positionId);
    }

    public ArrayList<TContractOrderModel> getContractOrders() {
        return this.contractStore.getActiveOrders();
    }

    public ArrayList<TContractOrderModel> getContractOrdersBySymbol(String symbol) {
        return this.contractStore.getActiveOrdersBySymbol(symbol);
    }

    public TContractOrderModel getFirstContractOrder(String positionId) {
        if(TextUtils.isEmpty(positionId)) return null;

        return this.contractStore.getOrderByPositionId(positionId);
    }

    /**
     * Union of spot and contract currencies, each name present once.
     */
    public HashSet<String> getAllCurrencies() {
        HashSet<String> ret = new HashSet<>();
        copySet(walletHandler.getCurrencyMap(), ret);
        copySet(this.contractStore.getCurrencies(), ret);
        return ret;
    }

    public ArrayList<TSpotOrderModel> getAllSpotOrders() {
        return walletHandler.getAllSpotOrderList();
    }

    public TAccountModel getAccount(String settleType) {
        return this.contractStore.getAccount(settleType);
    }

    public TPositionModel getPositionBySymbol(String symbol) {
        return this.contractStore.getLatestMultiPosition(symbol);
    }

    public TPositionModel getPositionById(String symbol, String positionId) {
        return this.contractStore.findPosition(symbol, positionId);
    }

    public List<TPositionModel> getAllPositions() {
        return this.contractStore.getPositions();
    }

    public List<TPositionModel> getPositions(String symbol) {
        // An empty or null symbol returns all positions instead of an empty list.
        if(TextUtils.isEmpty(symbol)) {
            return this.contractStore.getPositions();
        } else {
            return this.contractStore.getPositionsBySymbol(symbol);
        }
    }

    public double getContractEquity() {
        return contractEquity;
    }
}
