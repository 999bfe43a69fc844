/*
 * Shows the signed-in user's total equity and how it moved against yesterday's closing value, with
 * an eye toggle that masks both numbers. initView inflates the layout only for a logged-in user,
 * starts a throttled loader whose every result re-renders through refreshAssets, and requests the
 * daily snapshot list. loadDailyData picks yesterday's finished entry, stores it in previousValue
 * and redraws the change line through setAssetsUI. The visible flag, set by setRefreshEnabled,
 * gates both the loader and the daily fetches, while attach and detach tie EventBus registration
 * and the loader to the window.
 */
package com.dravadex.pro.ui.main.home.assets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import alert.UserManagerProvider;
import app.dialog.DepositDialog;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;
import app.callback.IndexedCallback;
import app.util.DateUtils;
import app.util.NumberFormatUtils;
import bean.FlagHolder;
import com.dravadex.pro.bean.wallet.AssetsDailyModel;
import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.ws.funds.ExchangeService;
import com.dravadex.pro.manager.ws.funds.FundService;
import workthread.ThrottledTask;

import assets.AssetsDailyManager;

import java.text.MessageFormat;
import java.util.List;

import event.UiEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import compat.ColorUtil;

public class HomeAssetsView extends FrameLayout {
    public Context context;
    public ImageView visibilityToggle;

    public TextView amountText;
    public TextView changeText;
    public TextView unitText;
    public ImageView changeIcon;

    /**
     * Refresh gate: while false, loadDailyData returns at once and setRefreshEnabled has stopped
     * the loader.
     */
    public boolean visible = true;
    public HomeAssetsLoader loader;
    /**
     * Period label passed to AssetsDailyManager; nothing in this class changes it from the
     * one-week label.
     */
    public String period = PeriodRowView.week;
    public final String periodKey = "key_home_assets_peroid";
    public double dailyChange = 0.0;
    /**
     * Yesterday's closing value; the -1 start means none is loaded yet, so setAssetsUI shows a
     * zero change until a finished snapshot for yesterday is found.
     */
    public double previousValue = -1.0;
    /**
     * Last percentage text; the neutral branch of setAssetsUI leaves it unchanged.
     */
    public String changePercent = "";
    /**
     * Cleared by the first daily callback, whether it succeeded or not; until then
     * setRefreshEnabled does not start a second, cache-allowing fetch.
     */
    public boolean firstLoad = true;

    public HomeAssetsView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Derives the change as the total minus previousValue and stores dailyChange and
     * changePercent; it does nothing while the exchange price is not positive. Branches are tried
     * in order: no positive previous value gives +0 with a rise arrow, a change under 0.01 either
     * way gives a neutral 0 with no arrow, then fall, then rise. Example: previousValue 200 and
     * total 190 give dailyChange -10, and (-10 / 200) * 100 = -5 is passed to formatFixed with two
     * places.
     */
    private void setAssetsUI(double totalAssetsUsdt) {
        if (ExchangeService.getInstance().getPrice() <= 0) {
            return;
        }
        boolean isAssetsHidden = ConfigManager.getInstance().isAssetsHidden();
        dailyChange = totalAssetsUsdt - previousValue;
        // Same mask text that refreshAssets writes, so the hidden state looks alike whichever path
        // rendered last.
        String maskedAssetsString = "∗∗∗∗∗∗∗";
        if (previousValue <= 0.0) {
            // No positive value known for yesterday
            changeIcon.setVisibility(View.VISIBLE);
            changeIcon.setImageDrawable(ColorUtil.getDrawable(getContext(), ResourceIdsA.ic_change_up));
            changeText.setTextColor(ColorUtil.getColor(getContext(), ColorRes.color_rise));
            changePercent = "0.00%";
            // The plus sign comes from the pattern, not from the percent value.
            changeText.setText(!isAssetsHidden ? MessageFormat.format("{0} (+{1})", ExchangeService.getInstance().formatSigned(0), changePercent) : maskedAssetsString);
        } else if (previousValue < 0 || totalAssetsUsdt == 0 || Math.abs(dailyChange) < 0.01) {
            // No meaningful change
            changeText.setTextColor(ColorUtil.getColor(getContext(), ColorRes.color_neutral));
            changeText.setText(!isAssetsHidden ? ExchangeService.getInstance().formatSigned(0) : maskedAssetsString);
            changeIcon.setVisibility(View.GONE);
        } else if (dailyChange < 0) {
            changeIcon.setVisibility(View.VISIBLE);
            changeIcon.setImageDrawable(ColorUtil.getDrawable(getContext(), ResourceIdsA.ic_change_down));
            changeText.setTextColor(ColorUtil.getColor(getContext(), ColorRes.color_fall));
            changePercent = previousValue == 0 ? "-100.00%" : NumberFormatUtils.formatFixed((dailyChange / previousValue) * 100, 2) + "%";
            // No plus sign here, because the negative percent already carries its minus.
            changeText.setText(!isAssetsHidden ? MessageFormat.format("{0} ({1})", ExchangeService.getInstance().formatSigned(dailyChange), changePercent) : maskedAssetsString);
        } else {
            changeIcon.setVisibility(View.VISIBLE);
            changeIcon.setImageDrawable(ColorUtil.getDrawable(getContext(), ResourceIdsA.ic_change_up));
            changeText.setTextColor(ColorUtil.getColor(getContext(), ColorRes.color_rise));
            changePercent = previousValue == 0 ? "100.00%" : NumberFormatUtils.formatFixed((dailyChange / previousValue) * 100, 2) + "%";
            changeText.setText(!isAssetsHidden ? MessageFormat.format("{0} (+{1})", ExchangeService.getInstance().formatSigned(dailyChange), changePercent) : maskedAssetsString);
        }
    }

    /**
     * Takes a View so it can serve as the unit label's click listener; opens the deposit dialog
     * for USDT.
     */
    public final void showUsdtDialog(View view) {
        DepositDialog dialog = new DepositDialog(getContext(), "USDT");
        dialog.show();
    }


    //Initialize the view
    public final void initView(Context context) {
        // Returns before inflating when logged out, leaving every view field and the loader null;
        // later methods test loader or changeText for that case. The views must be found before
        // updateEyeIcon and refreshAssets use them, and the daily manager is initialised before
        // the first fetch.
        if (!UserManagerProvider.getInstance().isLoggedIn()) {
            return;
        }
        this.context = context;
        LayoutInflater.from(context).inflate(ResourceIdsB.view_home_assets, this);

        amountText = findViewById(ResourceIds.tv_total_assets);
        changeText = findViewById(ResourceIds.tv_assets_change);
        visibilityToggle = findViewById(ResourceIds.iv_assets_eye);
        changeIcon = findViewById(ResourceIds.iv_change_arrow);
        unitText = findViewById(ResourceIds.tv_assets_unit);
        unitText.setOnClickListener(this::showUsdtDialog);

        updateEyeIcon();
        visibilityToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVisibility();
            }
        });

        AssetsDailyManager.getInstance().init();
        refreshAssets();
        loader = new HomeAssetsLoader();
        loader.start();

        loadDailyData(true);
        // Registers here for the first attach; onAttachedToWindow then finds it registered and
        // skips its own refresh.
        EventBus.getDefault().register(this);
    }

    // Toggle the visibility of asset amounts
    public final void toggleVisibility() {
        // The toggle is disabled only around flipping the setting; the icon and text are not
        // touched here and change on the next updateEyeIcon or refreshAssets call.
        visibilityToggle.setEnabled(false);
        boolean assetsHidden = ConfigManager.getInstance().isAssetsHidden();
        ConfigManager.getInstance().setAssetsHidden(!assetsHidden);
        visibilityToggle.setEnabled(true);
    }

    public void refreshIfVisible() {
        // Forces a fresh daily fetch and restarts the loader, but only while the view is marked
        // visible and the user is logged in.
        if (visible && UserManagerProvider.getInstance().isLoggedIn()) {
            loadDailyData(true);
            if (loader != null) {
                loader.start();
            }
        }

    }

    public void setRefreshEnabled(boolean visible) {
        this.visible = visible;

        // When shown, restarts the loader and, once a first daily result has arrived, reloads with
        // the cached list allowed. When hidden, stops the loader. Nothing runs when logged out or
        // when initView returned early.
        if (UserManagerProvider.getInstance().isLoggedIn()) {
            if (loader != null) {
                if (visible) {
                    loader.start();
                    if (!firstLoad) {
                        loadDailyData(false);
                    }
                } else {
                    loader.stop();
                }
            }
        }
    }

    /**
     * Skipped while hidden or logged out; force makes the manager fetch again instead of serving
     * a list it fetched less than a minute ago.
     */
    public final void loadDailyData(boolean force) {
        // changeText is null when initView returned early for a logged-out user.
        if (!visible || !UserManagerProvider.getInstance().isLoggedIn() || changeText == null) {
            return;
        }
        AssetsDailyManager.getInstance().fetch(period, !force, new IndexedCallback<Boolean>() {
            @Override
            public void onResult(Boolean isSuccess, int id) {
                firstLoad = false;
                if (isSuccess) {
                    List<AssetsDailyModel.AssetsDailyItem> dailyAssets = AssetsDailyManager.getInstance().getList(period);
                    if (dailyAssets != null && !dailyAssets.isEmpty()) {
                        // Yesterday is the UTC calendar date 24 hours before now, compared as
                        // yyyy-MM-dd text with each item's collect time formatted the same way.
                        String yesterday = DateUtils.formatUtcDate(System.currentTimeMillis() - 24 * 60 * 60 * 1000, "yyyy-MM-dd");
                        for (AssetsDailyModel.AssetsDailyItem item : dailyAssets) {
                            String date = DateUtils.formatUtcDate(item.collectTime, "yyyy-MM-dd");
                            // Only a finished snapshot counts; if several match, each one
                            // re-renders and the last one's value stays in previousValue.
                            if (date.equals(yesterday) && item.isFinished()) {
                                double totalAssets = FundService.getInstance().getTotalEquity();
                                previousValue = item.getEndUsdtValNum();//昨天的数值
                                setAssetsUI(totalAssets);
                            }
                        }
                    }
                }
            }
        });
    }


    // Update the eye icon based on visibility setting
    public final void updateEyeIcon() {
        boolean assetsHidden = ConfigManager.getInstance().isAssetsHidden();
        visibilityToggle.setImageResource(assetsHidden ? ResourceIdsA.ic_eye_closed : ResourceIdsA.ic_eye_open);
        // Also re-renders the amounts, so one call brings both the icon and the numbers in line
        // with the setting.
        refreshAssets();
    }

    // Refresh the asset amount display based on visibility
    public final void refreshAssets() {
        // When shown, the amount and the change line are both rebuilt from the current total
        // equity; setAssetsUI checks the hidden flag again because loadDailyData calls it
        // directly.
        boolean isAssetsHidden = ConfigManager.getInstance().isAssetsHidden();
        if (isAssetsHidden) {
            amountText.setText("∗∗∗∗∗∗∗");
            changeText.setText("∗∗∗∗∗∗∗");
        } else {
            //update assets
            double assetsUsdt = FundService.getInstance().getTotalEquity();
            amountText.setText(ExchangeService.getInstance().formatAmount(assetsUsdt));
            setAssetsUI(assetsUsdt);
        }
    }

    /**
     * Throttled task built with a name and 1000; its work only returns true, so each run serves to
     * trigger refreshAssets through onResult.
     */
    public class HomeAssetsLoader extends ThrottledTask<Boolean> {
        public HomeAssetsLoader() {
            super("homeAssetsLoader", 1000);
        }

        @Override
        public void onResult(Boolean b) {
            refreshAssets();
        }

        @Override
        public Boolean doWork() {
            return true;
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // loader is null only when initView stopped early. Registration is checked first, so the
        // attach right after initView's own registration does nothing, while a re-attach after
        // detach re-registers, redraws and restarts the loader if visible.
        if (loader != null && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            updateEyeIcon();
            if (visible) {
                loader.start();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loader and unregisters, so a detached view gets no refreshes or events.
        if (loader != null) {
            loader.stop();
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    @Subscribe
    public void onUIEvent(FlagHolder event) {
        // Any non-null FlagHolder event re-reads the hidden setting and redraws the icon and
        // amounts.
        if (event != null) {
            updateEyeIcon();
        }
    }

    @Subscribe
    public void onUIEvent(UiEvent event) {
        event.name.equalsIgnoreCase("_ui_event_total_asset_");
    }

}
