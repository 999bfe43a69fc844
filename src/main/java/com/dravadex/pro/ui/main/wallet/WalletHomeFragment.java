/*
 * Builds the wallet home tab: a total-equity card with a BTC estimate, a day-over-day change line,
 * spot and futures entries, a banner and an asset history chart. Balances come from the fund,
 * exchange and message services and are drawn by refreshBalances, which the throttled
 * AssetsLoader, the hide-flag event, a delayed retry and refresh events all reach. History has two
 * sources: getDaily keeps a 30-day list in dailyAssets, while loadDailyAssets pulls the selected
 * period from AssetsDailyManager, sets baseValue from yesterday's finished entry and feeds the
 * chart. The view registers itself on EventBus while building its views, so unregisterBus must be
 * called to detach it.
 */
package com.dravadex.pro.ui.main.wallet;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import assets.AssetsDailyManager;
import app.config.cache.MarketInfoCache;
import app.callback.IndexedCallback;
import app.callback.RequestCallback;
import compat.ColorUtil;
import bean.FlagHolder;
import bean.RefreshEvent;
import bean.TextBean;
import app.market.MarketListManager;
import app.prefs.PrefsRegistry;
import app.resources.ColorRes;
import res.DrawableIds;
import com.dravadex.pro.R;
import app.navigation.UrlRouter;
import workthread.ThrottledTask;
import alert.UserManagerProvider;
import app.util.DateUtils;
import app.util.DisplayUtils;
import app.util.NumberFormatUtils;
import app.thread.ThreadUtils;

import com.dravadex.pro.bean.home.HomeBannerResp;
import com.dravadex.pro.bean.wallet.AssetsDailyModel;
import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.wallet.WalletDataManager;
import com.dravadex.pro.manager.ws.funds.ExchangeService;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.message.MessageService;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.runtime.widget.DravadexLoadingView;
import com.dravadex.pro.ui.main.home.assets.PeriodRowView;
import com.dravadex.pro.ui.main.wallet.view.AssetItemView;
import com.dravadex.pro.ui.main.wallet.view.WalletAssetChartView;
import com.dravadex.pro.ui.main.wallet.view.WalletBanner;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WalletHomeFragment extends BaseWalletTab implements View.OnClickListener {

    public Context context;

    public LinearLayout chartContainer;

    public NestedScrollView scrollView;
    public AssetItemView spotItem;

    public AssetItemView futuresItem;
    public TextView totalText;
    public TextView btcText;
    public WalletBanner banner;
    public ImageView hideToggleIcon;
    /**
     * Daily history filled by getDaily; once it is non-empty, getDaily stops refetching and
     * updateAssetsData appends or updates its last point.
     */
    public List<AssetsDailyModel.AssetsDailyItem> dailyAssets = new ArrayList<>();
    /**
     * Day of year of the last successful getDaily; -1 can never match a real day (1 to 366), so
     * the first call always fetches.
     */
    public int lastFetchDay = -1;

    public WalletAssetChartView chartView;
    public DravadexLoadingView loadingView;
    /**
     * Latest total equity; -1 means it has not been read yet, which getDaily and updateAssetsData
     * check before using it as a data point.
     */
    public double assetValue = -1;
    public long lastUpdateTime = 0;
    public boolean loggedIn = false;
    public boolean visible = true;
    public AssetsLoader assetsLoader;
    public String period = PeriodRowView.month;
    public PeriodRowView periodRow;
    public TextView changeText;
    public TextView labelText;
    /**
     * Preferences key under which the chosen chart period is saved and read back in initViews.
     */
    public final String periodKey = "key_home_assets_peroid";
    /**
     * End value of yesterday's finished daily entry, the reference for the change line; -1 until
     * loadDailyAssets finds such an entry.
     */
    public double baseValue = -1;
    public double change = 0;
    public String changePercent = "";

    public boolean initialLoad = true;

    public ImageView trendIcon;

    /**
     * The layout must be inflated before initViews, because initViews looks up its child views;
     * loggedIn is captured once here and not updated later.
     */
    public WalletHomeFragment(Context context) {
        super(context);
        this.context = context;
        inflate(context, R.layout.step, this);
        loggedIn = UserManagerProvider.getInstance().isLoggedIn();
        initViews();
    }


    private void getDaily() {
        // Comparing only the day of year limits getDaily to at most one successful fetch per
        // calendar day.
        int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (!dailyAssets.isEmpty() || dayOfYear == lastFetchDay) {
            return;
        }
        WalletDataManager.getInstance().getAssetsDaily(30, new RequestCallback<List<AssetsDailyModel.AssetsDailyItem>>() {
            @Override
            public void onSuccess(List<AssetsDailyModel.AssetsDailyItem> data) {
                // dailyAssets and data are now the same list, so the data.size() calls below see
                // each removal made through dailyAssets.
                dailyAssets = data;
                lastFetchDay = dayOfYear;
                if (!dailyAssets.isEmpty()) {
                    AssetsDailyModel.AssetsDailyItem last = dailyAssets.get(data.size() - 1);
                    // An unfinished last day is swapped for a synthetic entry holding the current
                    // equity, but only once equity is known (assetValue >= 0); otherwise it is
                    // simply dropped.
                    if (last != null && !last.isFinished()) {
                        dailyAssets.remove(last);
                        if (assetValue >= 0) {
                            AssetsDailyModel.AssetsDailyItem mock = new AssetsDailyModel.AssetsDailyItem();
                            mock.setEndUsdtValNum(assetValue);
                            dailyAssets.add(mock);
                        }
                    }
                    // The entry at size - 2 is checked after the swap above: if unfinished it
                    // takes the current equity when that is positive, and is removed otherwise.
                    if (data.size() - 2 >= 0) {
                        AssetsDailyModel.AssetsDailyItem lastlast = dailyAssets.get(data.size() - 2);
                        if (lastlast != null && !lastlast.isFinished()) {
                            if (assetValue > 0) {
                                lastlast.setEndUsdtValNum(assetValue);
                            } else {
                                dailyAssets.remove(data.size() - 2);
                            }
                        }
                    }
                }

            }

            @Override
            public void onError(DravadexException error) {

            }
        });

    }

    public final void toggleHidden() {
        // The icon is disabled while the stored flag is flipped, so a tap cannot land during the
        // write.
        hideToggleIcon.setEnabled(false);
        boolean hidden = ConfigManager.getInstance().isAssetsHidden();
        ConfigManager.getInstance().setAssetsHidden(!hidden);
        hideToggleIcon.setEnabled(true);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Chart layout is only recomputed when the tab is shown and the chart view exists.
        if (visible && chartView != null){
            chartView.scheduleRecompute();
        }

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        // Scrolls back to the top and restarts the throttled loader, which ends in
        // refreshBalances.
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
        }
        if (assetsLoader != null) {
            assetsLoader.start();
        }
    }

    /**
     * With no threadMode given, EventBus delivers this on the posting thread; any non-null
     * FlagHolder redraws the hide icon and, through updateHideIcon, the balances.
     */
    @Subscribe
    public void onUIEvent(FlagHolder eventIndicator) {
        if (eventIndicator != null) {
            updateHideIcon();
        }
    }

    /**
     * doWork only returns true, so each run of this task comes down to a refreshBalances call in
     * onResult; timing is left to ThrottledTask with the name and 1000 given here.
     */
    public class AssetsLoader extends ThrottledTask<Boolean> {

        public AssetsLoader() {
            super("walletHomeAssetsLoader", 1000);
        }

        @Override
        public Boolean doWork() {
            return true;
        }

        @Override
        public void onResult(Boolean loaded) {
            refreshBalances();
        }
    }

    public void initViews() {
        scrollView = findViewById(R.id.scroll_view);
        totalText = findViewById(R.id.total_value);
        btcText = findViewById(R.id.btc_value);
        banner = findViewById(R.id.wallet_banner);
        spotItem = findViewById(R.id.spot_item);
        futuresItem = findViewById(R.id.futures_item);
        hideToggleIcon = findViewById(R.id.hide_toggle);
        chartView = findViewById(R.id.asset_chart);
        // Chart height keeps a 129:360 ratio to the screen width minus 32dp, in integer math: a
        // 1080 px screen at 3x density gives 1080 - 96 = 984, and 984 * 129 / 360 = 352 px.
        int width = DisplayUtils.getScreenWidthPixels(context) - DisplayUtils.dpToPxIn((float) 32, context);
        chartView.setChartHeight((int) (width * 129 / 360));
        chartContainer = findViewById(R.id.chart_container);
        loadingView = findViewById(R.id.loading_view);
        periodRow = findViewById(R.id.period_row);
        loadingView.setVisibility(GONE);
        changeText = findViewById(R.id.change_text);
        labelText = findViewById(R.id.label_text);
        trendIcon = findViewById(R.id.trend_icon);
        // The saved period, defaulting to month, is restored before binding so the row starts on
        // it; a new pick reloads the chart with UI and is saved.
        period = PrefsRegistry.getDefaultPrefs().getString(periodKey, PeriodRowView.month);
        periodRow.bind(period, new IndexedCallback<String>() {
            @Override
            public void onResult(String selectedPeriod, int position) {
                period = selectedPeriod;
                loadDailyAssets(false, period, true);
                PrefsRegistry.getDefaultPrefs().putString(periodKey, selectedPeriod);
            }
        });
        updateHideIcon();

        hideToggleIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHidden();
            }
        });
        spotItem.setType(true);
        futuresItem.setType(false);
        spotItem.setOnClickListener(this::onSpotClick);
        futuresItem.setOnClickListener(this::onFuturesClick);

        // Registration must come before the first loader start so events posted from then on reach
        // this view; unregisterBus is its counterpart.
        EventBus.getDefault().register(this);
        assetsLoader = new AssetsLoader();
        assetsLoader.start();
        dispatchAssetsUpdate();
    }


    public final void updateHideIcon() {
        boolean assetsNotVisible = ConfigManager.getInstance().isAssetsHidden();
        // Besides swapping the eye icon, this redraws the balances so masked or plain values
        // follow the flag.
        hideToggleIcon.setImageResource(assetsNotVisible ? DrawableIds.eye_closed : DrawableIds.eye_open);
        refreshBalances();
    }

    private void setAssetsUI(double newValue) {
        // Nothing is drawn until the exchange service has a positive price, since formatSigned
        // depends on it.
        if (ExchangeService.getInstance().getPrice() <= 0) return;
        boolean assetsNotVisible = ConfigManager.getInstance().isAssetsHidden();
        double remainFloats = newValue - baseValue;
        change = newValue - baseValue;
        // With no reference value yet (baseValue still -1 or zero), the line shows a zero change
        // marked as a rise with 0.00%.
        if (baseValue<=0){
            remainFloats = 0;
            trendIcon.setVisibility(VISIBLE);
            trendIcon.setImageDrawable(ColorUtil.getDrawable(getContext(), DrawableIds.trend_up));
            changeText.setTextColor(ColorUtil.getColor(getContext(), ColorRes.rise));
            changePercent = "0.00%";

            changeText.setText(!assetsNotVisible ? MessageFormat.format("{0} (+{1})", ExchangeService.getInstance().formatSigned(remainFloats), changePercent) : "∗∗∗∗∗∗∗");
            return;
        }
        // changes below one cent count as no change
        if ((baseValue<0)||(newValue == 0) || Math.abs(remainFloats) <(double)0.01) {
            remainFloats = 0;
            changeText.setTextColor(ColorUtil.getColor(getContext(), ColorRes.neutral));
            changePercent = "(+0.00%)";
            changeText.setText(!assetsNotVisible ? ExchangeService.getInstance().formatSigned(remainFloats) + changePercent : "∗∗∗∗∗∗∗");
            trendIcon.setImageDrawable(ColorUtil.getDrawable(getContext(), DrawableIds.trend_up));
            changeText.setTextColor(ColorUtil.getColor(getContext(), ColorRes.rise));
            return;
        }
        // Percent is change over baseValue: base 1000 and equity 1050 give +50 and 5.00%; equity
        // 950 gives -50 and -5.00%. While hidden, the masked placeholder replaces the text.
        if (change < 0) {
            trendIcon.setVisibility(VISIBLE);
            trendIcon.setImageDrawable(ColorUtil.getDrawable(getContext(), DrawableIds.trend_down));
            changeText.setTextColor(ColorUtil.getColor(getContext(), ColorRes.fall));
            changePercent = baseValue == 0 ? "-100.00%" : NumberFormatUtils.formatFixed((change / baseValue) * 100, 2) + "%";
            changeText.setText(!assetsNotVisible ? MessageFormat.format("{0} ({1})", ExchangeService.getInstance().formatSigned(remainFloats), changePercent) : "∗∗∗∗∗∗∗");
        } else {
            trendIcon.setVisibility(VISIBLE);
            trendIcon.setImageDrawable(ColorUtil.getDrawable(getContext(), DrawableIds.trend_up));
            changeText.setTextColor(ColorUtil.getColor(getContext(), ColorRes.rise));
            changePercent = baseValue == 0 ? "100.00%" : NumberFormatUtils.formatFixed((change / baseValue) * 100, 2) + "%";

            changeText.setText(!assetsNotVisible ? MessageFormat.format("{0} (+{1})", ExchangeService.getInstance().formatSigned(remainFloats), changePercent) : "∗∗∗∗∗∗∗");
        }
    }

    /**
     * Hands updateAssetsData to ThreadUtils.runOnMain rather than running it inline.
     */
    public final void dispatchAssetsUpdate() {
        ThreadUtils.runOnMain(() -> updateAssetsData());
    }

    public final void refreshBalances() {
        // This local copy shadows the loggedIn field, which stays as captured in the constructor.
        boolean loggedIn = UserManagerProvider.getInstance().isLoggedIn();
        spotItem.updateAmounts(!loggedIn);
        futuresItem.updateAmounts(!loggedIn);
        // The hidden flag takes priority over login state; the padding values are raw pixels and
        // are reset to zero on the logged-in path.
        if (ConfigManager.getInstance().isAssetsHidden()) {
            totalText.setText("∗∗∗∗∗∗∗");
            btcText.setText("∗∗∗∗∗∗∗");
            changeText.setText("∗∗∗∗∗∗∗");
            labelText.setPadding(0, 14, 0, 0);
            totalText.setPadding(0, 14, 0, 0);
            changeText.setPadding(0, 6, 0, 0);
        } else if (loggedIn) {
            assetValue = FundService.getInstance().getTotalEquity();
            double btcPrice = MarketListManager.getInstance().getSpotLastPrice("sBTCUSDT");
            // With no positive BTC spot price, a fixed fallback price is used so the division
            // never uses zero or a negative price.
            if (btcPrice <= 0) btcPrice = 100000;
            // The message service's total balance is converted to BTC and added to the fund BTC
            // total: a balance of 5000 at a price of 50000 adds 0.1 BTC.
            double valueUsdt = MessageService.getInstance().getTotalBalance() / btcPrice;
            double totalBtc = FundService.getInstance().getTotalBtc() + valueUsdt;
            String btcAmount = NumberFormatUtils.formatFixedTrimmed(totalBtc, MarketInfoCache.getInstance().getCurrencyDisplayPrecision("BTC"));
            totalText.setText(ExchangeService.getInstance().formatAmount(assetValue));
            btcText.setText(String.format("\u2248 %s %s", btcAmount, "BTC"));
            setAssetsUI(assetValue);
            labelText.setPadding(0, 0, 0, 0);
            changeText.setPadding(0, 0, 0, 0);
            totalText.setPadding(0, 0, 0, 0);
        } else {
            totalText.setText(ExchangeService.getInstance().formatAmount(0));
            btcText.setText("0.00 BTC");
        }
    }

    public void setHomeBannerResp(HomeBannerResp resp) {
        if (this.banner != null) {
            this.banner.setHomeBannerResp(resp);
        }
    }

    /**
     * Both the contract and the spot funds must be loaded before equity figures are used.
     */
    public final boolean isAccountReady() {
        return FundService.getInstance().isContractLoaded() && FundService.getInstance().isSpotLoaded();
    }

    public final void updateAssetsData() {
        assetValue = FundService.getInstance().getTotalEquity();
        // A point is added only when the history has at least two entries and equity is known;
        // below 30 entries the current equity is appended, at 30 or more the last entry is
        // overwritten if it differs.
        if (dailyAssets.size() - 1 > 0 && assetValue >= 0) {
            if (dailyAssets.size() < 30) {
                AssetsDailyModel.AssetsDailyItem item = new AssetsDailyModel.AssetsDailyItem();
                item.setEndUsdtValNum(assetValue);
                dailyAssets.add(item);
            } else {
                if (dailyAssets.get(dailyAssets.size() - 1).getEndUsdtValNum() != assetValue) {
                    dailyAssets.get(dailyAssets.size() - 1).setEndUsdtValNum(assetValue);
                }
            }
        }
        if (isAccountReady()) {
            refreshBalances();
        } else {
            // The no-argument Handler posts to the calling thread's looper, which is the main
            // thread when reached through dispatchAssetsUpdate; the task retries refreshBalances
            // once, one second later, without rechecking readiness.
            new Handler().postDelayed(new RefreshBalancesTask(this), 1000);
        }
        // Both items are updated after the refresh path regardless of readiness.
        spotItem.updateAmounts(false);
        futuresItem.updateAmounts(false);
    }


    public final void onSpotClick(View ignored) {
        // Opens main tab 4 at sub-index 1, then posts a "spot" TextBean and records the click.
        UrlRouter.openMainTabInner(context, 4, 1);
        EventBus.getDefault().post(new TextBean("spot"));
        PointReporter.getInstance().trackButtonClick("wallet_item_spot", "wallet");
    }

    public final void onFuturesClick(View ignored) {
        // Same as the spot click, but at sub-index 2 with a "futures" TextBean.
        UrlRouter.openMainTabInner(context, 4, 2);
        EventBus.getDefault().post(new TextBean("futures"));
        PointReporter.getInstance().trackButtonClick("wallet_item_derivative", "wallet");
    }

    public void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    public final void loadDailyAssets(boolean checkExpired, String requestedPeriod, boolean withUI) {
        // Nothing is fetched while hidden or logged out, so the loading view is never shown in
        // those states.
        if (!visible || !UserManagerProvider.getInstance().isLoggedIn()) {
            return;
        }
        loadingView.setVisibility(VISIBLE);
        AssetsDailyManager.getInstance().fetch(requestedPeriod, checkExpired, new IndexedCallback<Boolean>() {
            @Override
            public void onResult(Boolean success, int index) {
                loadingView.setVisibility(GONE);
                if (success) {
                    List<AssetsDailyModel.AssetsDailyItem> list = AssetsDailyManager.getInstance().getList(requestedPeriod);
                    // With the account not ready or an empty or null list, the chart gets the list
                    // unchanged and no reference value is set.
                    if (!isAccountReady() || list == null || list.size() <= 0) {
                        chartView.setAssets(list);
                        return;
                    }
                    // Yesterday is taken as the UTC date of now minus 24 hours and compared as a
                    // yyyy-MM-dd string with each entry's UTC collect date.
                    String lastDate = DateUtils.formatUtcDate(System.currentTimeMillis() - 1000 * 60 * 60 * 24, "yyyy-MM-dd");
                    Iterator<AssetsDailyModel.AssetsDailyItem> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        AssetsDailyModel.AssetsDailyItem item = iterator.next();
                        item.isFinished();
                        String dailyDateStr = DateUtils.formatUtcDate(item.collectTime, "yyyy-MM-dd");
                        boolean isYesterday = dailyDateStr.equals(lastDate);
                        // A finished entry for yesterday becomes baseValue, and the change line is
                        // redrawn at once against the current equity.
                        if (isYesterday && item.isFinished()) {
                            double value = FundService.getInstance().getTotalEquity();
                            baseValue = item.getEndUsdtValNum();
                            setAssetsUI(value);
                        }
                        if (isAfterToday(item.collectTime)) {
                            iterator.remove();
                        }
                    }
                    // The last remaining entry is turned into today's point, carrying the current
                    // time and equity.
                    if (list.size() > 0) {
                        AssetsDailyModel.AssetsDailyItem today = list.get(list.size() - 1);
                        today.collectTime = System.currentTimeMillis();
                        today.endUsdtValNum = FundService.getInstance().getTotalEquity();
                    } else {
                        // no entries left: build a week of empty days ending with the current equity
                        for (int i = 6; i >= 0; i--) {
                            AssetsDailyModel.AssetsDailyItem empty = new AssetsDailyModel.AssetsDailyItem();
                            Calendar calendar = Calendar.getInstance();
                            calendar.add(Calendar.DAY_OF_YEAR, -i);
                            calendar.set(Calendar.HOUR_OF_DAY, 7);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                            empty.collectTime = calendar.getTimeInMillis();
                            if (i == 0) {
                                empty.endUsdtValNum = FundService.getInstance().getTotalEquity();
                            } else {
                                empty.endUsdtValNum = 0;
                            }
                            list.add(empty);
                        }
                    }
                    // Without withUI the list is still trimmed, patched and used for baseValue,
                    // but the chart and its container are left as they are.
                    if (withUI) {
                        chartView.setAssets(list);
                        chartContainer.setVisibility(VISIBLE);
                    }
                }
            }
        });
    }

    public void ensureDailyLoaded() {
        // Uses the login state captured at construction, not the current one.
        if (loggedIn) {
            getDaily();
        }
    }

    public void onVisibilityChanged(boolean visible) {
        // The flag is stored first because loadDailyAssets returns early when visible is false.
        this.visible = visible;
        if (UserManagerProvider.getInstance().isLoggedIn()) {
            if (loggedIn && dailyAssets.isEmpty()) {
                getDaily();
            }
            // The week list is loaded without UI, then the selected period with UI; both passes
            // can set baseValue.
            loadDailyAssets(false, PeriodRowView.week, false);
            loadDailyAssets(false, period, true);
            if (assetsLoader != null) {
                // Showing the tab restarts the loader and hiding it stops the loader, so balances
                // are not refreshed while off screen.
                if (visible) {
                    assetsLoader.start();
                    if (!initialLoad){
                        loadDailyAssets(false, period, true);
                    }
                } else {
                    assetsLoader.stop();
                }
            }

        }
    }

    // true when the timestamp falls on tomorrow or later
    public boolean isAfterToday(long timestamp) {
        // Midnight today in local time plus 86,400,000 ms gives the start of tomorrow: at 15:00 on
        // a Tuesday, a Wednesday 00:00 stamp returns true and Tuesday 23:59 returns false.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long startOfTomorrow = today.getTimeInMillis() + (24 * 60 * 60 * 1000);
        return timestamp >= startOfTomorrow;
    }
}
