/*
 * Shows the spot wallet page: a top bar with funds and history shortcuts above a WalletAdapter
 * list of currency assets, bonus wallets, a banner and totals. The search keyword and the
 * zero-balance toggle come back from the adapter's FilterListener. Every refresh reads them from
 * fields to filter FundService and MessageService data. EventBus events drive refreshes: asset
 * events are throttled to one per 800 ms unless the list is empty, and bonus events rebuild only
 * the bonus section. Registration happens during construction and is paired with
 * unregisterEventBus.
 */
package com.dravadex.pro.ui.main.wallet.page.spot;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.bean.home.HomeBannerResp;
import com.dravadex.pro.bean.wallet.AssetsSpotPNLData;
import com.dravadex.pro.manager.wallet.WalletDataManager;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.item.CurrencyAssetModel;
import com.dravadex.pro.manager.ws.message.BonusWalletModel;
import com.dravadex.pro.manager.ws.message.MessageService;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.ui.main.spot.page.SpotHistoryActivity;
import com.dravadex.pro.ui.main.wallet.BaseWalletTab;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsTabActivity;
import com.dravadex.pro.view.base.CommonTopBar;

import app.callback.RequestCallback;
import app.config.cache.MarketInfoCache;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.thread.ThreadUtils;
import app.util.DateUtils;
import event.UiEvent;
import app.wallet.assets.ChangeListener;
import app.wallet.assets.FilterListener;
import app.wallet.assets.WalletAdapter;

import alert.UserManagerProvider;

import bean.FlagHolder;
import bean.RefreshEvent;
import bean.TextBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 资产tab下的现货资产页
 */
public class WalletSpotFragment extends BaseWalletTab {
    public RecyclerView recyclerView;
    public WalletAdapter assetAdapter;
    public android.widget.ImageView rightImageView;
    public android.widget.ImageView rightImageView2;
    /**
     * Read once from ConfigManager at construction.
     */
    public boolean hideAmounts = false;
    public Context context;
    /**
     * When false, only assets worth more than 1.0 USDT are listed.
     */
    public boolean showAllAssets = true;
    /**
     * Uppercased before matching; an empty value turns the keyword filter off.
     */
    public String searchKeyword = "";
    /**
     * Time of the last accepted asset event, used for the 800 ms throttle in onUIEvent.
     */
    public long lastRefreshTime = 0;

    public WalletSpotFragment(Context context) {
        super(context);
        this.context = context;
        // The layout must be inflated before initViews, which looks up the top bar and recycler
        // view by ID.
        inflate(context, ResourceIdsB.layout_wallet_spot, this);
        hideAmounts = ConfigManager.getInstance().isAssetsHidden();
        initViews();
    }

    private void getDailyPnl() {
        WalletDataManager.getInstance().getAssetsSpotPnl(new RequestCallback<List<AssetsSpotPNLData.SpotPnlRow>>() {

            @Override
            public void onError(DravadexException e) {

            }

            @Override
            public void onSuccess(List<AssetsSpotPNLData.SpotPnlRow> dataList) {
                AssetsSpotPNLData.SpotPnlRow pnlRow_1 = null;
                AssetsSpotPNLData.SpotPnlRow pnlRow_2 = null;
                // Both dates are formatted in UTC, and yesterday is taken as now minus 24 hours.
                // At 00:30 UTC, for instance, that gives the previous calendar day.
                String yesterday = DateUtils.formatUtcDate(System.currentTimeMillis() - 24 * 3600 * 1000, "yyyy-MM-dd");
                String today = DateUtils.formatUtcDate(System.currentTimeMillis(), "yyyy-MM-dd");
                // Stops scanning as soon as rows for both days have been found.
                for (AssetsSpotPNLData.SpotPnlRow row : dataList) {
                    if (row.getCollectDate().equals(yesterday)) pnlRow_1 = row;
                    if (row.getCollectDate().equals(today)) pnlRow_2 = row;
                    if (pnlRow_1 != null && pnlRow_2 != null) break;
                }

                // Totals are updated only when both rows are present; errors or a missing day
                // leave the current figures in place.
                if (pnlRow_1 != null && pnlRow_2 != null) {
                    // Uses yesterday's closing USDT value adjusted by today's transfers. An end
                    // value of 100, out 10 and in 5 gives 100 - 10 + 5 = 95.
                    double pnlUsdt = pnlRow_1.getEndUsdtVal() - pnlRow_2.getDailyTransferOut() + pnlRow_2.getDailyTransferIn();
                    assetAdapter.updateTotalAssets(pnlUsdt);
                    assetAdapter.updateAvailable(FundService.getInstance().getTotalUsdt());
                }
            }
        });
    }

    private void initViews() {
        // Pairs with unregisterEventBus; until that is called, the bus keeps delivering events to
        // this view.
        EventBus.getDefault().register(this);

        // 初始化顶部栏
        CommonTopBar statusBar = findViewById(ResourceIds.top_bar);
        rightImageView = statusBar.getRightImageView();
        rightImageView2 = statusBar.getRightImageView2();

        rightImageView.setOnClickListener(this::onFundsClick);
        rightImageView2.setOnClickListener(this::onHistoryClick);

        // 初始化RecyclerView和Adapter
        recyclerView = findViewById(ResourceIds.recycler_view);
        // The adapter starts empty and is filled by refreshAssets at the end of this method.
        assetAdapter = new WalletAdapter(context, new ArrayList<>(), recyclerView);

        // 设置RecyclerView的LayoutManager
        recyclerView.setLayoutManager(new DravadexLinearLayoutManager(context));
        recyclerView.setAdapter(assetAdapter);
        // 设置RecyclerView的ItemAnimator为null
        recyclerView.setItemAnimator(null);

        // Each filter change stores the new state in a field and rebuilds both the asset and bonus
        // lists through refreshAll.
        assetAdapter.setListener(new FilterListener() {
            @Override
            public void onFilterChanged(String keyword) {
                searchKeyword = keyword;
                refreshAll();
            }

            @Override
            public void onZeroToggled(boolean show) {
                showAllAssets = show;
                refreshAll();
            }
        });
        // A value reported by the adapter opens the asset detail screen with that value passed
        // through unchanged.
        assetAdapter.setClickListener(new ChangeListener() {
            @Override
            public void onValueChanged(String value) {
                AssetDetailActivity.start(context, value);
            }
        });
        refreshAssets();
    }

    private void onFundsClick(View view) {
        // Opens the funds tabs at index 0 and records a click event.
        FundsTabActivity.start(this.context, 0);
        PointReporter.getInstance().trackButtonClick("wallet_spot_funds", "wallet");
    }

    private void onHistoryClick(View view) {
        SpotHistoryActivity.startWithSource(context, "from_wallet");
        PointReporter.getInstance().trackButtonClick("wallet_spot_history", "wallet");
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    public void onPageVisible(boolean visible) {
        // Daily PnL is fetched only when the page becomes visible.
        if (visible) getDailyPnl();
    }

    /**
     * Rebuilds only the bonus section, matching the keyword against each item's currency or
     * display currency, both uppercased.
     */
    public final void filterBonusWallets() {
        String keyword = searchKeyword;
        // For example, "usd" becomes "USD" and matches currency "USDT". TextUtils.isEmpty maps an
        // empty or null keyword to null, which disables filtering.
        String filterKeyword = !TextUtils.isEmpty(keyword) ? keyword.toUpperCase() : null;

        // BonusWallet verilerini al ve filtrele
        List<BonusWalletModel.BonusWalletItem> bonusWallets = MessageService.getInstance().getItems();
        List<BonusWalletModel.BonusWalletItem> filteredBonusWallets = new ArrayList<>();

        for (BonusWalletModel.BonusWalletItem item : bonusWallets) {
            boolean shouldInclude = true;

            if (filterKeyword != null) {
                boolean matchesKeyword = item.currency.toUpperCase().contains(filterKeyword) ||
                                       item.displayCurrency.toUpperCase().contains(filterKeyword);
                shouldInclude = matchesKeyword;
            }

            if (shouldInclude) {
                filteredBonusWallets.add(item);
            }
        }

        // Sadece bonus wallet verilerini güncelle ve yenile
        assetAdapter.setBonusItems(filteredBonusWallets);
        assetAdapter.refresh();
    }

    public final void refreshBonusWallets() {
        // Runs only while the list is idle, not computing layout and not layout-suppressed. A
        // skipped refresh waits for the next event.
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && 
            !recyclerView.isComputingLayout() && !recyclerView.isLayoutSuppressed()) {
            filterBonusWallets();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextBean msg) {
        // A TextBean with text "spot" scrolls the list back to the top; getText() must be
        // non-null.
        if (msg.getText().equals("spot")) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {

    }

    /**
     * With no thread mode set, EventBus delivers this on the posting thread. Any non-null
     * FlagHolder triggers a full adapter reload.
     */
    @Subscribe
    public void onUIEvent(FlagHolder holder) {
        if (holder != null) {
            assetAdapter.reloadAll();
        }
    }

    /**
     * Rebuilds both the currency asset list and the bonus list from current service data, then
     * refreshes the adapter once.
     */
    public final void refreshAll() {
        // 获取所有资产数据
        ArrayList<CurrencyAssetModel> records = FundService.getInstance().getCurrencyAssets(true);
        ArrayList<CurrencyAssetModel> wallets = new ArrayList<>();
        String keyword = searchKeyword;
        String filterKeyword = !TextUtils.isEmpty(keyword) ? keyword.toUpperCase() : null;

        for (CurrencyAssetModel item : records) {
            boolean shouldInclude = true;

            if (filterKeyword != null) {
                // Matches either the currency code or the coin name from MarketInfoCache, both
                // uppercased.
                boolean matchesKeyword = item.currency.toUpperCase().contains(filterKeyword) ||
                                       MarketInfoCache.getInstance().getCoinName(item.currency).toUpperCase().contains(filterKeyword);
                shouldInclude = matchesKeyword;
            }

            if (shouldInclude) {
                if (showAllAssets) {
                    wallets.add(item);
                } else {
                    // The check is strictly greater than 1.0, so an asset worth exactly 1.0 USDT
                    // is hidden when zero balances are toggled off.
                    if (item.balanceUSDT > 1.0) {
                        wallets.add(item);
                    }
                }
            }
        }

        // BonusWallet verilerini al ve filtrele
        List<BonusWalletModel.BonusWalletItem> bonusWallets = MessageService.getInstance().getItems();
        List<BonusWalletModel.BonusWalletItem> filteredBonusWallets = new ArrayList<>();

        for (BonusWalletModel.BonusWalletItem item : bonusWallets) {
            boolean shouldInclude = true;

            if (filterKeyword != null) {
                boolean matchesKeyword = item.currency.toUpperCase().contains(filterKeyword) ||
                                       item.displayCurrency.toUpperCase().contains(filterKeyword);
                shouldInclude = matchesKeyword;
            }

            if (shouldInclude) {
                filteredBonusWallets.add(item);
            }
        }

        // Adapter'a tüm verileri set et
        assetAdapter.setCurrencyAssets(wallets);
        assetAdapter.setBonusItems(filteredBonusWallets);
        assetAdapter.refresh();
    }

    /**
     * Applies the same asset filtering as refreshAll but leaves the adapter's current bonus items
     * as they are.
     */
    public final void refreshAssetsWithoutBonus() {
        ArrayList<CurrencyAssetModel> records = FundService.getInstance().getCurrencyAssets(true);
        ArrayList<CurrencyAssetModel> wallets = new ArrayList<>();
        String keyword = searchKeyword;
        String filterKeyword = !TextUtils.isEmpty(keyword) ? keyword.toUpperCase() : null;

        for (CurrencyAssetModel item : records) {
            boolean shouldInclude = true;

            if (filterKeyword != null) {
                boolean matchesKeyword = item.currency.toUpperCase().contains(filterKeyword) ||
                                       MarketInfoCache.getInstance().getCoinName(item.currency).toUpperCase().contains(filterKeyword);
                shouldInclude = matchesKeyword;
            }

            if (shouldInclude) {
                if (showAllAssets) {
                    wallets.add(item);
                } else {
                    if (item.balanceUSDT > 1.0) {
                        wallets.add(item);
                    }
                }
            }
        }


        assetAdapter.setCurrencyAssets(wallets);
        assetAdapter.refresh();
    }

    public final void refreshAssets() {
        // Uses the same idle and layout guard as refreshBonusWallets; when it fails, neither the
        // total nor the list is updated.
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && 
            !recyclerView.isComputingLayout() && !recyclerView.isLayoutSuppressed()) {
            
            if (assetAdapter != null) {
                // The available total is posted to the main thread, while the list rebuild below
                // runs on the calling thread.
                ThreadUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        assetAdapter.updateAvailable(FundService.getInstance().getTotalUsdt());
                    }
                });
            }
            
            refreshAssetsWithoutBonus();
        }
    }

    public void setHomeBannerResp(HomeBannerResp resp) {
        if (assetAdapter != null) {
            assetAdapter.setBanner(resp);
        }
    }

    @Subscribe
    public void onUIEvent(UiEvent event) {
        if (event.name.equalsIgnoreCase("_ui_event_spot_wallet") ||
                event.name.equalsIgnoreCase("_ui_event_total_asset_")) {
            // Refreshes when the list has no assets yet or at least 800 ms have passed. Events at
            // 0, 500 and 900 ms refresh at 0 and 900 only. The timestamp is stored even if
            // refreshAssets then skips because of scrolling or layout.
            if (assetAdapter.hasNoCurrencyAssets() || (System.currentTimeMillis() - lastRefreshTime) >= 800) {
                lastRefreshTime = System.currentTimeMillis();
                refreshAssets();
            }
        } else if(event.name.equalsIgnoreCase("UI_EVENT_BONUS_WALLET")) {
            if(assetAdapter != null) {
                // Bonus events rebuild only the bonus section, subject to the same scroll and
                // layout guard.
                refreshBonusWallets();
            }
        }
    }
}
