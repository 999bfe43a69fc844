/*
 * Builds the derivatives wallet list: every currency in the market cache that allows transfers to
 * the perpetual account, paired with its account from FundService, then filtered and sorted. The
 * list is rebuilt from scratch and handed to the adapter whenever the adapter's search box or
 * zero-balance toggle changes, and whenever the throttled loader runs after the view becomes
 * visible. EventBus delivers scroll-to-top, adapter-refresh and rate-limited UI events.
 * Registration happens in the constructor, so release() must be called when the view is discarded
 * to unregister and stop the loader.
 */
package com.dravadex.pro.ui.main.wallet.page.derivative;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.home2.CurrencyAccount;
import app.home2.WalletAdapter;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.config.cache.MarketInfoCache;
import app.wallet.assets.FilterListener;
import alert.UserManagerProvider;
import bean.FlagHolder;
import bean.RefreshEvent;
import bean.TextBean;
import com.dravadex.pro.bean.home.HomeBannerResp;
import com.dravadex.pro.manager.config.item.Currencies;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TAccountModel;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.ui.main.spot.page.SpotOrderHistoryActivity;
import com.dravadex.pro.ui.main.wallet.BaseWalletTab;
import com.dravadex.pro.view.base.CommonTopBar;
import workthread.ThrottledTask;

import event.UiEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WalletDerivativesFragment extends BaseWalletTab {

    /**
     * When false, only accounts with accountBalance above zero are listed; the adapter flips it
     * through onZeroToggled.
     */
    public boolean showAll = true;
    public Context context;
    public CommonTopBar topBar;
    public RecyclerView recyclerView;
    /**
     * Empty means no filter; otherwise it is matched case-insensitively against both the currency
     * code and the coin name.
     */
    public String searchKey = "";

    // 衍生品钱包适配器
    public WalletAdapter adapter;
    /**
     * Time of the last UiEvent that got past the 500 ms gate in onUIEvent.
     */
    public long lastEventTime = 0;
    /**
     * Created during field initialisation, before the constructor body, so it already exists when
     * onVisibilityChanged or release run.
     */
    public WalletContractLoader contractLoader = new WalletContractLoader();

    //是否开通衍生品
    public boolean perpEnabled = false;

    public WalletDerivativesFragment(Context context) {
        super(context);
        this.context = context;
        View.inflate(context, ResourceIdsB.fragmentWalletDerivatives, this);
        // Registered before initViews, so events may arrive as soon as the views and adapter
        // exist; release() undoes this.
        EventBus.getDefault().register(this);

        // Read once at construction and not refreshed anywhere in this class.
        perpEnabled = UserManagerProvider.getInstance().isPerpEnabled();

        initViews();
    }

    private void initViews() {
        topBar = findViewById(ResourceIds.walletTopBar);
        topBar.getRightImageView().setOnClickListener(this::onFuturesFundsClick);
        recyclerView = findViewById(ResourceIds.walletRecyclerView);

        recyclerView.setLayoutManager(new DravadexLinearLayoutManager(context));

        //适配器
        adapter = new WalletAdapter(context, recyclerView);
        recyclerView.setAdapter(adapter);
        // With no item animator, rows swapped by repeated full-list submissions redraw directly.
        recyclerView.setItemAnimator(null);

        // Each callback stores the new setting and rebuilds the list from the cache instead of
        // filtering the rows already shown.
        adapter.setListener(new FilterListener() {
            @Override
            public void onFilterChanged(String search) {
                searchKey = search;
                submitWalletList(getWalletList());
            }

            @Override
            public void onZeroToggled(boolean show) {
                showAll = show;
                submitWalletList(getWalletList());
            }
        });

        List<CurrencyAccount> list = getWalletList();
        submitWalletList(list);
    }

    /**
     * Walks the cached currencies, keeps those with enableTransfer2Perp, applies the search and
     * zero-balance filters, and returns the result sorted by net USD value.
     */
    private List<CurrencyAccount> getWalletList() {

        List<CurrencyAccount> list = new ArrayList<>();

        List<Currencies> currenciesList = MarketInfoCache.getInstance().getAllCurrencies();
        String searchStr;
        // Both the key and the compared names are upper-cased, so "btc" matches "BTC"; an empty
        // key becomes null, meaning "match everything".
        if (!TextUtils.isEmpty(this.searchKey)) {
            searchStr = this.searchKey.toUpperCase();
        } else {
            searchStr = null;
        }

        for (Currencies currencies : currenciesList) {
            if (currencies != null && currencies.enableTransfer2Perp) {
                TAccountModel accountModel = FundService.getInstance().getAccount(currencies.currency);
                // A currency with no account still gets a row, backed by a placeholder model with
                // netUsdValue 0.
                if (accountModel == null) {
                    accountModel = new TAccountModel();
                    accountModel.currency = currencies.currency;
                    accountModel.netUsdValue = 0;
                }

                // The showAll test is the same for the unfiltered and the search-matched branches;
                // a balance of exactly 0 or below is hidden when showAll is false.
                if (searchStr == null) {

                    if (showAll) {
                        CurrencyAccount currencyAccount = new CurrencyAccount(currencies, accountModel);
                        list.add(currencyAccount);
                    } else {
                        if (accountModel.accountBalance > 0) {
                            CurrencyAccount currencyAccount = new CurrencyAccount(currencies, accountModel);
                            list.add(currencyAccount);
                        }
                    }

                } else if (currencies.currency.toUpperCase().contains(searchStr) ||
                        MarketInfoCache.getInstance().getCoinName(currencies.currency).toUpperCase().contains(searchStr)) {

                    if (showAll) {
                        CurrencyAccount currencyAccount = new CurrencyAccount(currencies, accountModel);
                        list.add(currencyAccount);
                    } else {
                        if (accountModel.accountBalance > 0) {
                            CurrencyAccount currencyAccount = new CurrencyAccount(currencies, accountModel);
                            list.add(currencyAccount);
                        }
                    }

                }

            }
        }

        // Descending by netUsdValue using only the sign of the difference, so fractional gaps are
        // not lost to an int cast: values 5.0, 12.5 and 0 sort as 12.5, 5.0, 0. Collections.sort
        // is stable, so ties keep cache order.
        Collections.sort(list, new Comparator<CurrencyAccount>() {
            @Override
            public int compare(CurrencyAccount o1, CurrencyAccount o2) {
                double delta = o2.netUsdValue - o1.netUsdValue;
                if (delta == 0) {
                    return 0;
                }

                return delta > 0 ? 1 : -1;
            }
        });

        return list;
    }

    /**
     * 合约资金，跳转SpotOrderHistoryActivity
     */
    private void onFuturesFundsClick(View view) {
        SpotOrderHistoryActivity.start(context);
        //埋点
        PointReporter.getInstance().trackButtonClick("wallet_futures_funds", "wallet");
    }

    /**
     * Unregisters from EventBus, stops the loader and cancels any pending run.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        contractLoader.stop();
        contractLoader.cancelScheduled();
    }

    /**
     * Only a visible state starts the loader; becoming hidden does nothing here.
     */
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            contractLoader.start();
        }
    }

    /**
     * Replaces the adapter's whole list; both the filter callbacks and the loader go through here.
     */
    public final void submitWalletList(List<CurrencyAccount> accountList) {
        adapter.setAccounts(accountList);
    }

    /**
     * Delivered on the main thread; only the text "futures" scrolls the list to the first row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextBean ignored) {
        //收到futures消息时滚动到顶部
        if (ignored.getText().equals("futures")) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {

    }

    /**
     * With no threadMode, EventBus uses POSTING and calls this on the poster's thread; any
     * non-null flag refreshes the adapter.
     */
    @Subscribe
    public void onUIEvent(FlagHolder flagHolder) {
        if (flagHolder != null) {
            adapter.refresh();
        }
    }

    /**
     * No-op while the adapter is not yet created.
     */
    public void setHomeBannerResp(HomeBannerResp resp) {
        if (adapter != null) {
            adapter.updateBanner(resp);
        }
    }

    /**
     * Also delivered on the poster's thread. Events within 500 ms of the last accepted one are
     * dropped: accepted at t=1000, an event at 1300 is ignored and one at 1500 passes, since
     * 1500-1000 is not below 500.
     */
    @Subscribe
    public void onUIEvent(UiEvent event) {
        if ((System.currentTimeMillis() - lastEventTime) < 500)
            return;

        lastEventTime = System.currentTimeMillis();

        if (event.name.equalsIgnoreCase("_ui_event_total_asset_") ||
                event.name.equalsIgnoreCase("_ui_event_tick_price")) {


        } else if (event.name.equalsIgnoreCase("_ui_event_perp_24h_")) {

        }

    }

    /**
     * ThrottledTask built with a name and a 1000 ms value; doWork pushes the rebuilt list to the
     * adapter itself and returns an empty list, which onResult does not use.
     */
    public class WalletContractLoader extends ThrottledTask<List<CurrencyAccount>> {
        public WalletContractLoader() {
            super("WalletContractLoader", 1000L);
        }

        @Override
        public List<CurrencyAccount> doWork() {
            List<CurrencyAccount> list = getWalletList();
            submitWalletList(list);

            return new ArrayList<>();
        }

        @Override
        public void onResult(List<CurrencyAccount> result) {

        }
    }

}
