/*
 * Lets the user create price alerts for one symbol, spot or contract, and view or delete the
 * alerts already stored for that trade type. An alert is either a target price typed into the
 * input ("PriceChange") or a percentage move from the last price, set with the seekbar or the step
 * icons ("AmplitudeChange"). Both modes share ratePercent, lastPrice and targetPriceText, which
 * applyRatePercent and adjustRate keep in step. onCreate reads the launch extras, builds the
 * views, registers with EventBus and loads the list, and market 24h events then refresh the shown
 * prices without resetting the input. Every server call goes through PriceAlertService, shows the
 * loading dialog first and closes it in its callback, and creations and single deletions reload
 * the list afterwards.
 */
package com.dravadex.pro.ui.main.home.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.user.model.AlertData;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.view.MAlertSeekbar;
import com.dravadex.pro.view.base.CommonTopBar;
import com.dravadex.pro.view.trade.TradeInputEditView;

import alerts.AlertsAdapter;
import alert.PriceAlertService;
import app.callback.RequestCallback;
import compat.ColorUtil;
import app.config.cache.MarketInfoCache;
import dialog.ActionDialog;
import event.UiEvent;
import app.market.MarketListManager;
import app.resources.ColorRes;
import resources.Drawables;
import resources.Layouts;
import app.resources.ResourceIds;
import resources.Strings;
import app.util.NumberFormatUtils;
import app.util.StringUtils;
import ui2.ToastHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AlertSettingActivity extends BaseActivity implements AlertsAdapter.RowClickListener {
    public CommonTopBar topBar;
    public TextView titleText;
    public TextView priceText;
    public TextView changeRateText;
    public TextView priceTab;
    public TextView rateTab;
    public TradeInputEditView inputView;
    public RelativeLayout ratePanel;
    public RelativeLayout rateValuePanel;
    public ImageView enabledIcon;
    public Button submitButton;
    public ExpandableListView alertList;
    public LinearLayout rateLayout;
    public ImageView decreaseIcon;
    public TextView rateValueText;
    public TextView approxPriceText;
    public ImageView increaseIcon;
    public MAlertSeekbar rateSeekbar;
    public TextView deleteAllText;
    public View emptyView;
    /**
     * Set from the launch extra in onCreate; used to look up market data and the display name, and
     * sent with each new alert.
     */
    public String symbol;
    /**
     * Decimal places accepted by the price input, taken from the product in refreshProduct and 0
     * when the product is not cached; displayPrecision sets the digits of the approximate price
     * instead.
     */
    public int pricePrecision = 0;
    public boolean isSpot;
    /**
     * Sent with each new alert; starts off and is flipped by the enabled icon.
     */
    public boolean enabled = false;
    /**
     * Either "PriceChange" or "AmplitudeChange"; it picks which price and rate onSubmitClick sends
     * and which analytics key it logs.
     */
    public String alertMode = "PriceChange";
    public AlertsAdapter adapter;
    /**
     * Reference price for percentage targets; -1 until refreshProduct runs, then 0 when the market
     * item is missing.
     */
    public double lastPrice = -1;
    public int displayPrecision = 1;
    /**
     * Percentage move from lastPrice; applyRatePercent sets whole numbers, adjustRate's step
     * buttons stop at -25 and 25, and 0 blocks submission in rate mode.
     */
    public double ratePercent = 0;
    /**
     * Formatted price that the current percentage implies; sent as the alert price in rate mode.
     */
    public String targetPriceText = "";
    public double priceTickSize;
    /**
     * Alert rows grouped by string key, as returned by queryAlertRowsByTradeType and shown by the
     * adapter; replaced only when a non-empty result arrives.
     */
    public ArrayMap<String, ArrayList<AlertData.AlertRow>> alertRows = new ArrayMap<>();

    /**
     * onCreate reads these two extras; a missing isSpot means contract.
     */
    public static void launch(Context context, String symbol, boolean isSpot) {
        Intent intent = new Intent(context, AlertSettingActivity.class);
        intent.putExtra("symbol", symbol);
        intent.putExtra("isSpot", isSpot);
        context.startActivity(intent);
    }

    /**
     * Must run after setContentView and after isSpot is read, because the adapter is built with
     * isSpot; rateSeekbar has to be found before refreshProduct, whose adjustRate call moves it.
     */
    private void initViews() {
        topBar = findViewById(ResourceIds.top_bar);
        titleText = topBar.getTitleTextView();
        priceText = findViewById(ResourceIds.tv_price);
        changeRateText = findViewById(ResourceIds.tv_change_rate);
        priceTab = findViewById(ResourceIds.tv_tab_price);
        rateTab = findViewById(ResourceIds.tv_tab_rate);
        inputView = findViewById(ResourceIds.input_price);
        ratePanel = findViewById(ResourceIds.rl_rate);
        rateValuePanel = findViewById(ResourceIds.rl_rate_value);
        enabledIcon = findViewById(ResourceIds.iv_enabled);
        submitButton = findViewById(ResourceIds.btn_submit);
        alertList = findViewById(ResourceIds.elv_alerts);
        rateLayout = findViewById(ResourceIds.ll_rate);
        decreaseIcon = findViewById(ResourceIds.iv_decrease);
        rateValueText = findViewById(ResourceIds.tv_rate_value);
        approxPriceText = findViewById(ResourceIds.tv_approx_price);
        increaseIcon = findViewById(ResourceIds.iv_increase);
        deleteAllText = findViewById(ResourceIds.tv_delete_all);
        emptyView = findViewById(ResourceIds.empty_view);

        priceText.setOnClickListener(view -> fillLastPrice(view));
        adapter = new AlertsAdapter(alertRows, this, isSpot, this);
        fitListHeight(adapter, alertList);
        alertList.setAdapter(adapter);

        rateSeekbar = findViewById(ResourceIds.seekbar_rate);
        // 50 is the 0% position in the mapping used by applyRatePercent and adjustRate.
        rateSeekbar.setValue(50);
        rateSeekbar.setCallback(new MAlertSeekbar.OnValueChangeListener() {
            @Override
            public void onValueChanged(int value) {
                applyRatePercent(value);
            }
        });

        decreaseIcon.setOnClickListener(view -> onDecreaseClick(view));
        increaseIcon.setOnClickListener(view -> onIncreaseClick(view));
        titleText.setText(MarketInfoCache.getInstance().getSymbolDisplayName(symbol));
        // Price mode is the starting mode, matching alertMode's initial value;
        // refreshProduct(true) then fills the input with the current price and resets the
        // percentage to 0.
        showPriceTab();
        refreshProduct(true);
        priceTab.setOnClickListener(view -> onPriceTabClick(view));
        rateTab.setOnClickListener(view -> onRateTabClick(view));
        enabledIcon.setOnClickListener(view -> onToggleEnabledClick(view));
        submitButton.setOnClickListener(view -> onSubmitClick(view));
        // Resources are fetched once here and captured by the delete-all listener.
        Resources resources = getResources();
        deleteAllText.setOnClickListener(view -> onDeleteAllClick(resources, view));
    }

    /**
     * For spot this can differ from the index price placed in the input on reset.
     */
    private void fillLastPrice(View clickView) {
        inputView.setTextValue(lastPrice);
    }

    private void onDecreaseClick(View clickView) {
        adjustRate(false, true);
    }

    private void onIncreaseClick(View clickView) {
        adjustRate(true, true);
    }

    /**
     * Switching tabs changes only visibility and alertMode; ratePercent and the typed price keep
     * their values.
     */
    private void onPriceTabClick(View clickView) {
        showPriceTab();
        alertMode = "PriceChange";
        PointReporter.getInstance().trackButtonClick("alert_setting_tab_price", "alert");
    }

    private void onRateTabClick(View clickView) {
        showRateTab();
        alertMode = "AmplitudeChange";
        PointReporter.getInstance().trackButtonClick("alert_setting_tab_price_change", "alert");
    }

    private void onToggleEnabledClick(View clickView) {
        enabled = !enabled;
        enabledIcon.setImageResource(enabled ? Drawables.ic_alert_enabled : Drawables.ic_alert_disabled);
    }

    private void onSubmitClick(View clickView) {
        // A 0% move is rejected in rate mode; price mode sends the input text without checking it
        // here.
        if (alertMode.equals("AmplitudeChange") && ratePercent == 0) {
            ToastHelper.showErrorResId(Strings.alert_rate_required);
            return;
        }
        String actionKey = "alert_setting_add" + (isSpot ? "_spot" : "_futures") + (alertMode.equals("PriceChange") ? "_price" : "_rate");
        PointReporter.getInstance().trackButtonClick(actionKey, "alert");
        showLoadingDialog();
        // Example: spot, rate mode, ratePercent 5 and lastPrice 200 log
        // alert_setting_add_spot_rate and send "0.05" as the rate with the target price of about
        // 210 formatted to displayPrecision digits; price mode sends an empty rate and the raw
        // input text.
        PriceAlertService.getInstance().createPriceAlertConfig(!alertMode.equals("PriceChange") ? "" + (ratePercent / 100) : "", symbol, alertMode.equals("PriceChange") ? inputView.getEditTextString() : targetPriceText, isSpot ? "spot" : "contract", enabled, alertMode, new AddAlertCallback(this));
    }

    public final void onDeleteAllClick(final Resources res, View clickView) {
        // The deletion is attached to the dialog's cancel listener, so the button labelled with
        // the delete-all cancel text runs onDeleteAllConfirmed; no confirm listener is set here.
        Dialog dialog = new ActionDialog.ActionDialogBuilder(this).content(res.getString(Strings.alert_delete_all_content)).confirmText(res.getString(Strings.alert_delete_all_confirm_text)).confirmColor(res.getColor(ColorRes.tab_text_normal)).cancelColor(res.getColor(ColorRes.dialog_cancel_text)).cancelText(res.getString(Strings.alert_delete_all_cancel_text)).cancelListener(actionDialog -> onDeleteAllConfirmed(actionDialog)).build();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(res.getColor(ColorRes.dialog_window_bg)));
        dialog.show();
    }

    public final void onDeleteAllConfirmed(ActionDialog dialog) {
        PointReporter.getInstance().trackButtonClick("alert_setting_delete_all", "alert");
        deleteAllAlerts();
    }

    /**
     * Passes false so a price the user typed is kept while lastPrice, the labels and the
     * approximate target are refreshed.
     */
    public final void refreshPrices() {
        refreshProduct(false);
    }

    // Sets the list height to the measured height of all groups and children.
    public final void fitListHeight(AlertsAdapter adapter, ExpandableListView list) {
        int totalHeight = 0;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View groupView = adapter.getGroupView(i, false, null, list);
            // measure(0, 0) passes UNSPECIFIED specs so each row reports its natural height; rows
            // are built without a convertView, and children are counted whether or not their group
            // is expanded.
            groupView.measure(0, 0);
            totalHeight = totalHeight + groupView.getMeasuredHeight();
            for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                View childView = adapter.getChildView(i, j, false, null, list);
                childView.measure(0, 0);
                totalHeight = totalHeight + childView.getMeasuredHeight();
            }
        }
        ViewGroup.LayoutParams layoutParams = list.getLayoutParams();
        // Dividers are added only between groups. Example: two groups of 100 px, each with one 50
        // px child, and a 2 px divider give 300 + 2 = 302 px.
        layoutParams.height = (list.getDividerHeight() * (adapter.getGroupCount() - 1)) + totalHeight;
        list.setLayoutParams(layoutParams);
        list.requestLayout();
    }

    /**
     * Rate mode shows the percentage panels and hides the price input; showPriceTab does the exact
     * reverse.
     */
    public final void showRateTab() {
        priceTab.setBackground(getDrawable(Drawables.bg_tab_unselected));
        priceTab.setTextColor(ColorUtil.getColor(this, ColorRes.tab_text_normal));
        rateTab.setBackground(getDrawable(Drawables.bg_tab_selected));
        rateTab.setTextColor(ColorUtil.getColor(this, ColorRes.tab_text_selected));
        ratePanel.setVisibility(View.VISIBLE);
        rateValuePanel.setVisibility(View.VISIBLE);
        rateLayout.setVisibility(View.VISIBLE);
        inputView.setVisibility(View.GONE);
    }

    public final void showPriceTab() {
        priceTab.setBackground(getDrawable(Drawables.bg_tab_selected));
        priceTab.setTextColor(ColorUtil.getColor(this, ColorRes.tab_text_selected));
        rateTab.setBackground(getDrawable(Drawables.bg_tab_unselected));
        rateTab.setTextColor(ColorUtil.getColor(this, ColorRes.tab_text_normal));
        ratePanel.setVisibility(View.GONE);
        rateValuePanel.setVisibility(View.GONE);
        rateLayout.setVisibility(View.GONE);
        inputView.setVisibility(View.VISIBLE);
    }


    /**
     * With isClickEvent true it steps ratePercent by 1, then redraws the label, approximate price
     * and seekbar from it; with false it only redraws, which refreshProduct uses after lastPrice
     * changes. An increase at 25 or more, or a decrease at -25 or less, returns before anything
     * changes.
     */
    public final void adjustRate(boolean isIncrease, boolean isClickEvent) {
        if ((isIncrease && this.ratePercent >= 25) || (!isIncrease && this.ratePercent <= -25)) {
            return;
        }

        if (isClickEvent) {
            if (isIncrease) {
                this.ratePercent = NumberFormatUtils.add2(this.ratePercent, 1);
            } else {
                this.ratePercent = NumberFormatUtils.subtract2(this.ratePercent, 1);
            }
        }

        // ratePercent is a double, so the label reads like "3.0%".
        this.rateValueText.setText(String.format("%s%%", this.ratePercent));
        // Example: lastPrice 200 and ratePercent 3 give 200 × 1.03 = 206, formatted to
        // displayPrecision digits; the seekbar then moves to 50 + 3 × 2 = 56, the inverse of
        // applyRatePercent.
        this.targetPriceText = StringUtils.formatNumberWithDigits(this.lastPrice * ((this.ratePercent / 100) + 1), false, this.displayPrecision);

        this.approxPriceText.setText("≈" + this.targetPriceText);
        this.rateSeekbar.setValue((int) (50 + (this.ratePercent * 2)));
    }

    /**
     * A missing market item shows "--" and "0.00%" and sets lastPrice to 0, and a missing product
     * gives 0 for tick size and precision. With resetInputValue true it also reapplies the input
     * limits (maximum 999999), refills the input and sets the percentage back to 0.
     */
    public void refreshProduct(boolean resetInputValue) {
        if (isSpot) {
            ProductItemModel productItemModel = MarketListManager.getInstance().getSpotItem(symbol);
            changeRateText.setText(productItemModel != null ? productItemModel.getChangeRateStr() : "0.00%");
            priceText.setText(productItemModel != null ? productItemModel.priceStr : "--");
            BaseProduct product = MarketInfoCache.getInstance().getSpotPairProduct(symbol);
            this.priceTickSize = product == null ? 0 : product.priceTickSize;
            this.pricePrecision = product == null ? 0 : product.pricePrecision;
            // Spot uses the item's lastPrice as reference but fills the input with its indexPrice;
            // contract uses price for both.
            lastPrice = productItemModel == null ? 0 : productItemModel.lastPrice;
            if (resetInputValue) {
                inputView.setLimits(999999, pricePrecision, priceTickSize);
                inputView.setTextValue(productItemModel != null ? productItemModel.indexPrice : 0);
                applyRatePercent(50);
            }
            // applyRatePercent(50) sets ratePercent but not the seekbar, and lastPrice may have
            // changed; this redraw brings the label, approximate price and seekbar in line.
            adjustRate(false, false);
        } else {
            ProductItemModel productItemModel = MarketListManager.getInstance().getContractItem(symbol);
            changeRateText.setText(productItemModel != null ? productItemModel.getChangeRateStr() : "0.00%");
            priceText.setText(productItemModel != null ? productItemModel.priceStr : "--");

            BaseProduct product = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
            this.priceTickSize = product == null ? 0 : product.priceTickSize;
            this.pricePrecision = product == null ? 0 : product.pricePrecision;

            lastPrice = productItemModel == null ? 0 : productItemModel.price;
            if (resetInputValue) {
                inputView.setLimits(999999, pricePrecision, priceTickSize);
                inputView.setTextValue(productItemModel != null ? productItemModel.price : 0);
                applyRatePercent(50);
            }
            adjustRate(false, false);
        }
    }


    /**
     * On success the empty state is shown directly without reloading, and alertRows keeps its old
     * contents.
     */
    public final void deleteAllAlerts() {
        showLoadingDialog();
        PriceAlertService.getInstance().deleteAllPriceAlertConfigs(isSpot ? "spot" : "contract", new RequestCallback<String>() {
            @Override
            public void onError(DravadexException e) {
                dismissLoadingDialog();
                ToastHelper.showError(e.errorMsg);
            }

            @Override
            public void onSuccess(String r) {
                dismissLoadingDialog();
                ToastHelper.showInfoResId(Strings.operation_success);
                emptyView.setVisibility(View.VISIBLE);
                alertList.setVisibility(View.GONE);
                deleteAllText.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Order matters: symbol and isSpot must be read before initViews, views must exist before
     * EventBus can deliver events that touch them, and loadAlerts needs the adapter built in
     * initViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        symbol = intent.getStringExtra("symbol");
        // Sets the digits of the approximate target price; the input's own precision comes from
        // the product in refreshProduct.
        displayPrecision = MarketInfoCache.getInstance().getPricePrecision(symbol);
        isSpot = intent.getBooleanExtra("isSpot", false);
        setContentView(Layouts.activity_alert_setting);
        initViews();
        EventBus.getDefault().register(this);
        loadAlerts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops EventBus from holding and calling this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Under EventBus's default thread mode this runs on the posting thread, so the refresh is
     * moved to the UI thread; only the perpetual and spot 24h events, compared case-insensitively,
     * trigger it.
     */
    @Subscribe
    public void onUIEvent(UiEvent event) {
        if (event.name.equalsIgnoreCase("_ui_event_perp_24h_") ||
                event.name.equalsIgnoreCase("_ui_event_spot_24h_")) {
            runOnUiThread(() -> refreshPrices());
        }
    }

    /**
     * A failure only closes the loading dialog. A null or empty result shows the empty view but
     * leaves alertRows and the adapter as they were; otherwise the rows replace alertRows, the
     * adapter is updated and the list height is refitted.
     */
    public final void loadAlerts() {
        showLoadingDialog();
        PriceAlertService.getInstance().queryAlertRowsByTradeType(isSpot ? "spot" : "contract", new RequestCallback<ArrayMap<String, ArrayList<AlertData.AlertRow>>>() {
            @Override
            public void onError(DravadexException e) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(ArrayMap<String, ArrayList<AlertData.AlertRow>> r) {
                dismissLoadingDialog();
                if (r == null || r.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    alertList.setVisibility(View.GONE);
                    deleteAllText.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    alertList.setVisibility(View.VISIBLE);
                    deleteAllText.setVisibility(View.VISIBLE);
                    alertRows = r;
                    if (adapter != null) {
                        adapter.updateGroups(alertRows);
                        fitListHeight(adapter, alertList);
                    }
                }
            }
        });
    }

    // Maps a seekbar position to a percentage, 50 being 0%.
    public final void applyRatePercent(int progress) {
        // The subtraction and division are done on ints, so the percent is whole and odd positions
        // round toward zero: 70 gives 10, 30 gives -10, and 51 and 49 both give 0.
        ratePercent = (progress - 50) / 2;
        rateValueText.setText(String.format("%s%%", ratePercent));
        // Example: lastPrice 200 at 10% gives about 220 formatted to displayPrecision digits; the
        // seekbar itself is not moved here.
        targetPriceText = StringUtils.formatNumberWithDigits(lastPrice * ((1 + (ratePercent / 100))), false, displayPrecision);
        approxPriceText.setText("≈" + targetPriceText);
    }

    @Override
    public void onRowClick(int id) {
        showLoadingDialog();
        PriceAlertService.getInstance().deletePriceAlertConfig(id, new RequestCallback<String>() {
            @Override
            public void onError(DravadexException e) {
                ToastHelper.showErrorResId(Strings.alert_delete_failed);
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(String r) {
                ToastHelper.showInfoResId(Strings.operation_success);
                loadAlerts();
                dismissLoadingDialog();
            }
        });
    }
}
