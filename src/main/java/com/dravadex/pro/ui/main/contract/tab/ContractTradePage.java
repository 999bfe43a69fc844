/*
 * Runs the contract trading tab: it binds the order form, order book, K-line chart and position
 * list to the chosen symbol, and keeps the leverage, margin mode, position mode and funding rate
 * displays in step with FundsManager and MarginSettings. setSymbol is the entry point that pushes
 * a symbol to every child view and starts a one-second timer for the funding countdown. UI events
 * arrive on any thread and are posted to the UI thread before they touch views. In multi-position
 * mode, selectedPosition, multiDataUnit and autoNamed together track which position the next order
 * targets. When no position is selected, a free "Trade N" name is generated.
 */
package com.dravadex.pro.ui.main.contract.tab;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import resources.ColorIds;
import resources.DrawableIds;
import resources.IdIds;
import resources.LayoutIds;
import resources.StringIds;

import panel.TradeOperationPanel;

import market.ContractDataManager;

import com.dravadex.pro.manager.ws.funds.FundsManager;
import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.point.EventTracker;
import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.main.base.BaseTabPage;
import com.dravadex.pro.ui.main.contract.module.chart.TradeLiteKLineView;
import com.dravadex.pro.ui.main.contract.module.position.PositionOrderTabView;
import com.dravadex.pro.ui.main.contract.module.trade.ContractCreateOrderView;
import com.dravadex.pro.ui.main.contract.module.trade.SingleOrderBookView;
import com.dravadex.pro.ui.main.contract.module.trade.TradeOrderBookView;
import com.dravadex.pro.ui.main.contract.zz.TradeNestedScrollView;
import com.dravadex.pro.view.base.ListPopup;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import compat.ColorCompat;

import format.NumberFormatter;
import format.TimeFormatter;

import callback.SelectCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import event.UiEvent;

import position.PositionEvent;

import refresh.RefreshHelper;

import symbol.SymbolResolver;

import order.HeightChangeListener;
import order.MultiDataUnit;

import account.LoginManager;

import trade.TradeApi;
import trade.TradeConfig;

import time.TimeUtil;

import settings.IntervalHelper;
import settings.MarginSettings;

import dialog.LeverageDialog;
import dialog.MarginDialog;
import dialog.PositionChoiceDialog;
import dialog.PositionModeDialog;

public class ContractTradePage extends BaseTabPage {

    public TradeOperationPanel tradePanel;
    public ContractCreateOrderView orderView;
    public TradeOrderBookView orderBookView;
    public TradeLiteKLineView klineView;
    public PositionOrderTabView positionTabView;
    public TradeNestedScrollView scrollView;
    public TextView tvMarkPrice;
    public boolean isSpot = false;
    /**
     * Empty until setSymbol gets a non-empty value; the title refresh, UI event handling and timer
     * start on attach all return early while it is empty.
     */
    public String symbol = "";
    /**
     * Set only by the merged and long/short branches of updateMarginModeUi; the multi-mode branch
     * leaves it unchanged.
     */
    public double leverageValue = 0.0;
    public View marginButton;

    public SelectCallback onEventCallback;

    public TextView tvFundingRate;
    public TextView tvFundingCountdown;
    /**
     * Cached percent text built by updateFundingRate; the countdown tick prefixes it to the timer
     * display.
     */
    public String fundingRateText;
    /**
     * Non-null while the countdown runs; it is cancelled and cleared on detach so that the next
     * attach can start a new one.
     */
    public Timer refreshTimer;

    /**
     * Position mode string from FundsManager; refreshContractTitle compares against it so the
     * views update only when the mode changes.
     */
    public String contractTitle = "";

    public View leverageButton;
    public TextView tvMarginMode;
    public TextView tvLeverage;
    public TextView tvShortLeverage;
    /**
     * Built on the first leverage tap and kept for reuse; setSymbol clears it so the next tap
     * builds a dialog for the new symbol.
     */
    public LeverageDialog leverageSelector;

    /**
     * Non-null only while the margin dialog is open, so the countdown pushes ticks to it only
     * then.
     */
    public MarginDialog marginDialog;

    public View multiModeContainer, btnPositionMode;
    public TextView tvPositionName;
    public ImageView ivPositionToggle;
    /**
     * In multi mode, null means the next order opens a new position under the generated name shown
     * in tvPositionName.
     */
    public TPositionModel selectedPosition;
    /**
     * True once createDefaultPosition has applied a generated name; it stops the same name from
     * being applied again on each refresh.
     */
    public boolean autoNamed = false;

    public boolean isVisibleToUser = false;

    /**
     * Carries position name and long/short leverage to the order view; it is created lazily and
     * sometimes replaced by a new instance.
     */
    public MultiDataUnit multiDataUnit;

    public Context context;

    public ContractTradePage(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(LayoutIds.page_contract_trade, this);
        initViews();
    }

    private void initViews() {
        SmartRefreshLayout refreshLayout = findViewById(IdIds.refresh_layout);
        // Set up before the position tab view, which is handed this layout below.
        RefreshHelper.setup(refreshLayout, false, null);

        // Created before the K-line view is looked up because the panel is bound to that view just
        // after.
        tradePanel = new TradeOperationPanel(context, this, isSpot);

        orderView = findViewById(IdIds.create_order_view);
        orderBookView = findViewById(IdIds.order_book_view);
        klineView = findViewById(IdIds.kline_view);

        // Binding happens here, before any symbol is known; setSymbol later gives both the same
        // symbol.
        tradePanel.bindKLineView(klineView);

        klineView.setIsSpot(false);
        positionTabView = findViewById(IdIds.position_order_tab_view);
        positionTabView.bindRefreshLayout(refreshLayout);

        scrollView = findViewById(IdIds.trade_scroll_view);
        tvMarkPrice = findViewById(IdIds.tv_position_mode);

        btnPositionMode = findViewById(IdIds.btn_position_mode);

        // All three binders look up their own views; they run last because their listeners use the
        // views found above.
        bindLeverageViews();
        bindOrderViewListeners();
        bindPositionViews();
    }

    /**
     * Rate is shown with four decimals, e.g. a fundingRate of 0.0001 gives 0.0100%; an unknown
     * contract falls back to a zero rate.
     */
    private void updateFundingRate() {
        ContractListItemModel item = ContractDataManager.getInstance().getContract(symbol);
        if (item != null) {
            fundingRateText = NumberFormatter.format(item.fundingRate * 100, 4) + "%";
        } else {
            fundingRateText = NumberFormatter.format(0, 4) + "%";
        }
    }

    /**
     * Skips work when the funding views are not bound or the page is hidden, though the timer
     * keeps firing.
     */
    private void updateFundingCountdown() {
        if (tvFundingRate == null) {
            return;
        }

        if (!isVisibleToUser) {
            return;
        }

        // Server-adjusted clock, so the countdown follows server time rather than the device
        // clock.
        long currentTime = TimeUtil.toServerTime(System.currentTimeMillis());

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);

        // Funding happens every interval hours starting from hour 0 of the Calendar day.
        int interval = IntervalHelper.getFundingInterval(symbol);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        // 计算距离下次结算的秒数
        double nextFundingHour = (Math.floor(hour / interval) + 1) * interval;
        // E.g. at 13:20:30 with an 8-hour interval, 13/8 is 1 in integer division, so the next
        // funding hour is (1+1)*8 = 16 and hoursLeft is 3.
        int hoursLeft = (int) nextFundingHour - hour;
        // Continuing the example: 3*3600 - 20*60 - 30 = 9570 seconds until funding.
        int secondsLeft = hoursLeft * 3600 - minute * 60 - second;
        String remainingTime = TimeFormatter.formatDuration(secondsLeft * 1000L);

        tvFundingRate.setText(String.format("%s / ", fundingRateText));
        tvFundingCountdown.setText(remainingTime);

        // An open margin dialog mirrors the same countdown, so both show the same value.
        if (marginDialog != null) {
            marginDialog.updateCountdown(remainingTime, secondsLeft);
        }
    }

    /**
     * Shows the first value at once, then ticks every second after a one-second delay.
     */
    private void startCountdownTimer() {
        if (tvFundingRate == null) return;
        updateFundingCountdown();

        // Any earlier timer is cancelled first, so switching symbols never leaves two timers
        // ticking.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the view update is posted to the UI
                // thread.
                if (tvFundingRate == null) return;
                tvFundingRate.post(() -> updateFundingCountdown());
            }
        };

        refreshTimer = new Timer();
        refreshTimer.schedule(task, 1000, 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the countdown after a detach cleared the timer, but only once a symbol exists.
        if (refreshTimer == null && !TextUtils.isEmpty(symbol)) {
            startCountdownTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Only a non-null mode that differs from the cached one triggers the title and multi-position
     * refresh.
     */
    public final void refreshContractTitle() {
        if (TextUtils.isEmpty(symbol)) {
            return;
        }

        String title = FundsManager.getInstance().getPositionMode(symbol);
        if (title != null && !title.equals(contractTitle)) {
            contractTitle = title;
            updateContractTitle();
            refreshMultiMode();
        }
    }

    public void onVisibilityChanged(boolean visible) {
        isVisibleToUser = visible;
        // On becoming visible it pulls fresh mode, positions and chart state, since hidden pages
        // skip some updates.
        if (visible) {
            refreshContractTitle();
            positionTabView.refresh();
            klineView.onPageShown(visible);
        }
    }

    @Override
    public void onUiEvent(UiEvent event) {
        super.onUiEvent(event);

        if (symbol.isEmpty()) {
            return;
        }

        //收起状态不更新界面
        if (event.name.equalsIgnoreCase("UI_EVENT_LITE_SHOW_CHANGE")) {
            // Values below 2 only scroll back to the top and skip the view updates below.
            int showStatus = (int) event.data;
            if (showStatus < 2) {
                scrollToTop();
                return;
            }
        }

        // Posted so the handlers below run on the UI thread whatever thread delivered the event.
        post(new Runnable() {
            @Override
            public void run() {
                // A position change can switch the mode or the active position, so the page state
                // is rebuilt before the chart positions are redrawn.
                if ("_ui_event_perp_position_".equalsIgnoreCase(event.name)) {
                    refreshPositionState();
                    klineView.refreshPositions(true);
                } else if (event.name.equalsIgnoreCase("_ui_event_perp_order_")) { //刷新 K线底部订单信息
                    klineView.refreshOrders(true);
                }

                // Every event that gets this far is also passed on to the order form and the
                // position list.
                orderView.onUiEvent(event);
                positionTabView.onUiEvent(event);

                // Ticker and funding rate text are refreshed only while userVisible is set; the
                // countdown then shows the new rate on its next tick.
                if (userVisible && event.name.equalsIgnoreCase("_ui_event_perp_24h_")) {
                    tradePanel.refreshTicker();
                    updateFundingRate();
                }
            }
        });
    }

    @Override
    public String getTabName() {
        return getResources().getString(StringIds.tab_contract);
    }

    @Override
    public void setIsVisibleToUser(boolean isVisibleToUser) {
        // Passes the flag on to each child view so they can pause or resume their own updates.
        super.setIsVisibleToUser(isVisibleToUser);

        //可见
        orderView.setIsVisibleToUser(isVisibleToUser);

        //可见
        orderBookView.setIsVisibleToUser(isVisibleToUser);

        klineView.setIsVisibleToUser(isVisibleToUser);

        positionTabView.setIsVisibleToUser(isVisibleToUser);
    }

    public void setOnEventCallback(SelectCallback callback) {
        this.onEventCallback = callback;
    }

    /**
     * Empty input is ignored, so the page keeps its previous symbol.
     */
    public void setSymbol(String newSymbol) {
        if (TextUtils.isEmpty(newSymbol)) {
            return;
        }
        symbol = newSymbol;
        // Leverage dialog and auto-name state belong to the old symbol, so they are reset here.
        leverageSelector = null;
        autoNamed = false;
        contractTitle = FundsManager.getInstance().getPositionMode(newSymbol);
        // Multi mode starts on FundsManager's default position; other modes need no position
        // selection.
        if (FundsManager.getInstance().isMultiMode(symbol)) {
            selectedPosition = FundsManager.getInstance().getDefaultPosition(symbol);
        } else {
            selectedPosition = null;
        }
        tradePanel.setSymbol(symbol, 2);
        klineView.setSymbol(symbol);
        orderBookView.setSymbol(symbol);
        orderBookView.setIsSpot(isSpot);

        positionTabView.setSymbol(symbol, 0);
        orderView.setSymbol(symbol);

        // Symbol settings are loaded with the symbol's margin coin only when isSpot is false.
        if (!isSpot) {
            String coin = SymbolResolver.getInstance().getMarginCoin(symbol);
            FundsManager.getInstance().loadSymbolSettings(symbol, coin);
        }

        // Rate text is rebuilt before the timer starts because the timer's first tick writes it to
        // the screen.
        updateFundingRate();
        startCountdownTimer();
        updateMarginModeUi();

        // Runs after the margin mode UI so that, in multi mode, updateLeverageText can override
        // the leverage text set just before.
        refreshMultiMode();
        updateContractTitle();
    }

    public final void bindLeverageViews() {
        leverageButton = findViewById(IdIds.layout_leverage);
        tvMarginMode = findViewById(IdIds.tv_margin_mode);
        tvLeverage = findViewById(IdIds.tv_leverage);
        tvShortLeverage = findViewById(IdIds.tv_short_leverage);
        tvFundingRate = findViewById(IdIds.tv_funding_rate);
        tvFundingCountdown = findViewById(IdIds.tv_funding_countdown);

        leverageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tracking is sent before the login check, so taps from logged-out users are
                // counted too.
                EventTracker.getInstance().track("futures_trade_leverage", "futures");
                if (!LoginManager.getInstance().isLoggedIn()) {
                    LoginActivity.start(context, 2, 1);
                    return;
                }

                String positionId = "";
                if (selectedPosition != null) {
                    positionId = selectedPosition.positionID;
                }

                // The position id is always written, so an empty id means no position is selected.
                if (multiDataUnit == null) {
                    multiDataUnit = new MultiDataUnit();
                }
                multiDataUnit.positionId = positionId;

                // Both sides get the position's single leverage value; with no position the
                // previous leverages stay.
                if (selectedPosition != null) {
                    multiDataUnit.longLeverage = selectedPosition.leverage;
                    multiDataUnit.shortLeverage = selectedPosition.leverage;
                    multiDataUnit.liquidationPrice = selectedPosition.liquidationPrice;
                }

                // The first tap builds the dialog and its listener; later taps refresh the
                // existing dialog with the current symbol and data.
                if (leverageSelector == null) {
                    leverageSelector = new LeverageDialog(context, symbol, multiDataUnit);
                    leverageSelector.setOnLeverageChangeListener(new LeverageDialog.LeverageChangeListener() {
                        @Override
                        public void onLeverageChanged(double long_, double short_) {
                            if (FundsManager.getInstance().isMultiMode(symbol)) {
                                // Only the long value is used: the text, the cache and both sides
                                // of the new data unit all take long_, and short_ is ignored.
                                TradeConfig.defaultLeverage = long_; //设置缓存，多仓模式没有持仓时，默认的杠杆信息
                            }

                            // Update UI
                            tvLeverage.setVisibility(VISIBLE);
                            tvLeverage.setText(String.format("%sx", NumberFormatter.format(long_, 2)));

                            // Replaces the unit rather than editing it, keeping the displayed
                            // position name, and hands it to the order form.
                            multiDataUnit = new MultiDataUnit((String) tvPositionName.getText(), long_, long_);
                            orderView.setMultiDataUnit(multiDataUnit);
                        }
                    });
                } else {
                    leverageSelector.update(symbol, multiDataUnit);
                }

                leverageSelector.show();
            }
        });

        marginButton = findViewById(IdIds.layout_funding);
        marginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled while the dialog is open so repeated taps cannot stack dialogs; the
                // dismiss listener enables it again.
                marginButton.setEnabled(false);
                // Starts from the countdown text on screen; later ticks arrive through
                // updateCountdown.
                marginDialog = new MarginDialog(context, symbol, (String) tvFundingCountdown.getText());
                marginDialog.show();
                marginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Cleared so the countdown stops pushing ticks to a dismissed dialog.
                        marginDialog = null;
                        marginButton.setEnabled(true);
                    }
                });
            }
        });
    }

    public final void bindOrderViewListeners() {
        orderBookView.setOrderBookClickCallback(new SingleOrderBookView.OrderBookClickListener() {
            @Override
            public void onPriceClick(double price) {
                // Tapping an order book row copies that price into the order form.
                orderView.setPrice(price);
                EventTracker.getInstance().track("futures_trade_book_click", "futures");
            }
        });

        orderView.setOnHeightChangeListener(new HeightChangeListener() {
            @Override
            public void onHeightChanged(int height) {
                // Keeps the order book height in line with the order form beside it.
                orderBookView.onOrderViewHeightChanged(height);
            }
        });

        //市价
        tradePanel.setOnMarketClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEventCallback != null) {
                    // Passes 0.0 as the value and 2 as the status to the page's callback, if one
                    // is set.
                    onEventCallback.onSelect(0.0, 2);
                }

                EventTracker.getInstance().track("futures_trade_slide_market", "futures");
            }
        });

        btnPositionMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PositionModeDialog positionModeDialog;
                EventTracker.getInstance().track("futures_trade_posMode", "futures");
                // Logged-in users get the position mode dialog; others are sent to login.
                if (LoginManager.getInstance().isLoggedIn()) {
                    positionModeDialog = new PositionModeDialog(context, symbol);
                    positionModeDialog.show();
                    return;
                }
                LoginActivity.start(getContext(), 2, 1);
            }
        });
    }

    public final void bindPositionViews() {
        multiModeContainer = findViewById(IdIds.layout_multi_position);
        tvPositionName = findViewById(IdIds.tv_position_name);
        ivPositionToggle = findViewById(IdIds.iv_position_toggle);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no position selected, the toggle lets the user pick a name for the new
                // position from a list.
                if (selectedPosition == null) {
                    PositionChoiceDialog choiceDialog = new PositionChoiceDialog(getContext(), (String) tvPositionName.getText(), new SelectCallback<String>() {
                        @Override
                        public void onSelect(String positionName, int positionStatus) {
                            setPositionNameText(positionName);
                            // The chosen name goes into the shared data unit and on to the order
                            // form.
                            multiDataUnit.positionName = positionName;
                            orderView.setMultiDataUnit(multiDataUnit);
                        }
                    });
                    choiceDialog.showPopup();
                    return;
                }

                // With a position selected, the toggle switches to a new position: fresh data
                // using the cached default leverage, then a generated name.
                multiDataUnit = new MultiDataUnit();
                multiDataUnit.longLeverage = TradeConfig.defaultLeverage;
                multiDataUnit.shortLeverage = TradeConfig.defaultLeverage;

                createDefaultPosition();
            }
        };

        ivPositionToggle.setOnClickListener(listener);

        // Tapping the container opens the list of existing positions instead.
        multiModeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPositionPicker();
            }
        });
    }

    /**
     * A null position means a new, not yet opened position under the given name.
     */
    public final void applyPosition(String positionName, TPositionModel position) {
        selectedPosition = position;
        setPositionNameText(positionName);

        orderView.setMultiPosition(position);

        // Made on demand, since this can run before the leverage dialog has created the unit.
        if (multiDataUnit == null) {
            multiDataUnit = new MultiDataUnit();
        }
        multiDataUnit.positionName = positionName;

        // Leverage text and the order form data follow the newly selected position, or the
        // fallback leverage when it is null.
        updateLeverageText();

        // Update icon
        ivPositionToggle.setImageResource(
                position == null ? DrawableIds.vector_add_multi_header :
                        DrawableIds.vector_list_multi_header);

        // Only a real position clears autoNamed, so a later createDefaultPosition applies its
        // generated name again.
        if (selectedPosition != null) {
            autoNamed = false;
        }
    }

    public final void showPositionPicker() {
        ListPopup lp = new ListPopup(context, Gravity.CENTER);
        lp.setTitleRes(StringIds.select_position);

        List<TPositionModel> positions = FundsManager.getInstance().getPositions(symbol);
        List<ListPopup.ListPopupItem> items = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // With no positions, a single placeholder row is shown and selecting it does nothing.
        boolean isEmpty = positions.isEmpty();
        if (isEmpty) {
            names.add("No Positions");
            items.add(new ListPopup.ListPopupItem(0, "No Positions", 0));
        } else {
            Iterator<TPositionModel> iterator = positions.iterator();
            int loopIndex = 0;
            while (iterator.hasNext()) {
                String name = iterator.next().positionName;
                names.add(name);
                // Each item's index equals its place in positions, which the handler below relies
                // on.
                items.add(new ListPopup.ListPopupItem(0, name, loopIndex));
                loopIndex++;
            }
        }

        // Pre-selects the row whose name matches the current label; indexOf gives -1 when none
        // matches.
        lp.setItems(names.indexOf(tvPositionName.getText()), items, (position, item) -> {
            if (!isEmpty && position < positions.size()) {
                TPositionModel selected = positions.get(position);
                applyPosition(selected.positionName, selected);
                // Selecting a position also reports the choice through TradeApi, passing false as
                // its second argument.
                TradeApi.selectPosition(selected.positionID, false);
            }
        });
        lp.show();
    }

    public void onPositionEvent(PositionEvent event) {
        String name = event.positionId;
        // The id is looked up only among positions of the current symbol; an unknown id leaves the
        // page unchanged.
        TPositionModel model = FundsManager.getInstance().findPositionById(symbol, name);
        if (model != null) {
            applyPosition(model.positionName, model);
            TradeApi.selectPosition(model.positionID, false);
            // Scrolls to the top so the newly applied position is in view.
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Finds the lowest "Trade N" not used by any position or order from FundsManager's full lists;
     * e.g. with positions Trade 1 and Trade 2 and an order Trade 3, the result is Trade 4.
     */
    public final void createDefaultPosition() {
        String newName;
        List<TPositionModel> positions = FundsManager.getInstance().getAllPositions();
        List<TContractOrderModel> orders = FundsManager.getInstance().getAllOrders();
        int counter = 1;
        newName = "Trade 1";

        boolean isExist = true;
        while (true) {
            // isExist starts true so at least one name is tried; each pass tests counter's name
            // and increments it, and the loop ends after the first free name.
            if (isExist) {
                newName = "Trade " + counter;
                Iterator<TPositionModel> posIter = positions.iterator();
                boolean found = false;
                while (posIter.hasNext()) {
                    TPositionModel position = posIter.next();
                    if (newName.equals(position.positionName)) {
                        found = true;
                        break;
                    }
                }

                boolean isFind = found;
                // Orders are scanned only when no position already uses the name.
                if (!found) {
                    Iterator<TContractOrderModel> orderIter = orders.iterator();
                    while (true) {
                        if (!orderIter.hasNext()) {
                            break;
                        }
                        if (newName.equals(orderIter.next().positionName)) {
                            isFind = true;
                            break;
                        }
                    }
                }
                isExist = isFind;
                counter++;
                continue;
            }
            break;
        }

        // Skips the work when the same generated name is already applied, so repeated refreshes do
        // not reset the form.
        if (!autoNamed || !newName.equals(tvPositionName.getText())) {
            autoNamed = true;
            applyPosition(newName, null);
            updateMarginModeUi();
        }
    }

    public final void updateMarginModeUi() {
        tvLeverage.setVisibility(VISIBLE);
        double leverage;
        // Merged mode shows one leverage under the "Merged" settings key and hides the short text.
        if (FundsManager.getInstance().isMergedMode(symbol)) {
            String marginType = "Isolated";
            boolean isCross = MarginSettings.isCross(symbol, "Merged");
            if (isCross) {
                marginType = "Cross";
            }
            tvMarginMode.setText(marginType);

            leverage = MarginSettings.getLeverage(symbol, "Merged");
            leverageValue = leverage;
            tvLeverage.setText(String.format("%sx", NumberFormatter.format(leverage, 2)));

            tvShortLeverage.setVisibility(GONE);

            tvLeverage.setTextColor(ColorCompat.getColor(context, ColorIds.text_primary));

            return;
        }
        // Multi mode takes its leverage from the selected position or the fallback in
        // updateLeverageText, not from MarginSettings.
        if (FundsManager.getInstance().isMultiMode(symbol)) {
            String marginType = "Isolated";
            boolean isCross = MarginSettings.isCross(symbol, "Multi");
            if (isCross) {
                marginType = "Cross";
            }
            tvMarginMode.setText(marginType);

            tvShortLeverage.setVisibility(GONE);

            tvLeverage.setTextColor(ColorCompat.getColor(context, ColorIds.text_primary));

            updateLeverageText();
            return;
        }

        // Other modes read the cross or isolated setting under the "Long" key and show long and
        // short leverage side by side.
        String marginType = "Isolated";
        boolean isCross = MarginSettings.isCross(symbol, "Long");
        if (isCross) {
            marginType = "Cross";
        }
        tvMarginMode.setText(marginType);
        leverage = MarginSettings.getLeverage(symbol, "Long");
        leverageValue = leverage;
        tvLeverage.setText(String.format("%sx", NumberFormatter.format(leverage, 2)));

        leverage = MarginSettings.getLeverage(symbol, "Short");
        tvShortLeverage.setText(String.format("%sx", NumberFormatter.format(leverage, 2)));
        tvShortLeverage.setVisibility(VISIBLE);

        // Long leverage uses the long color only when the short value is shown next to it.
        tvLeverage.setTextColor(ColorCompat.getColor(context, ColorIds.color_long));
    }

    public final void refreshPositionState() {
        refreshContractTitle();
        updateMarginModeUi();

        // In multi mode the selected position is looked up again so it reflects the latest data:
        // by the order form's position id, otherwise by the name in multiDataUnit.
        if (FundsManager.getInstance().isMultiMode(symbol)) {
            TPositionModel model = orderView.getMultiPosition();
            if (model != null) {
                this.selectedPosition = FundsManager.getInstance().findPositionById(symbol, model.positionID);
            } else {
                String positionName = multiDataUnit.positionName;
                this.selectedPosition = FundsManager.getInstance().findPositionByName(symbol, positionName);
            }

            if (selectedPosition != null) {
                applyPosition(selectedPosition.positionName, selectedPosition);
                return;
            }

            // If neither lookup finds a position, a new position with a generated name is set up.
            createDefaultPosition();
            return;
        }

        // Outside multi mode no position name applies, so the label is cleared and the next entry
        // into multi mode can generate a name again.
        autoNamed = false;
        setPositionNameText("");
    }

    public final void refreshMultiMode() {
        // The multi-position container is visible only in multi mode, and only then is a position
        // applied or generated.
        boolean isOnlyMulti = FundsManager.getInstance().isMultiMode(symbol);
        setMultiContainerVisible(isOnlyMulti);
        if (isOnlyMulti) {
            if (selectedPosition != null) {
                applyPosition(selectedPosition.positionName, selectedPosition);
            } else {
                createDefaultPosition();
            }
        }
    }

    public final void updateLeverageText() {
        double leverage;
        // Leverage comes from the selected position; without one it uses the leverage dialog's
        // current value, or 10 before any dialog exists.
        if (selectedPosition == null) {
            if (leverageSelector != null) {
                leverage = leverageSelector.getLeverage();
            } else {
                leverage = 10;
            }
        } else {
            leverage = selectedPosition.leverage;
        }

        tvLeverage.setText(String.format("%sx", NumberFormatter.format(leverage, 2)));

        // Both sides of the data unit get the same value, and the order form is updated to match.
        if (multiDataUnit != null) {
            multiDataUnit.longLeverage = leverage;
            multiDataUnit.shortLeverage = leverage;
            orderView.setMultiDataUnit(multiDataUnit);
        }
    }

    public final void setPositionNameText(String name) {
        tvPositionName.setText(name);
    }

    public final void setMultiContainerVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        multiModeContainer.setVisibility(visibility);
    }

    public final void updateContractTitle() {
        // Empty mode strings are skipped so the label keeps its last value.
        if (TextUtils.isEmpty(contractTitle)) {
            return;
        }
        // The label from PositionModeDialog is written to tvMarkPrice, which is bound to the
        // position mode view id.
        String title = PositionModeDialog.getModeLabel(contractTitle);
        tvMarkPrice.setText(title);
    }

    public void scrollToTop() {
        if (scrollView != null) {
            // Posted so the scroll runs on the UI thread after any pending layout.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollToPosition(0, 0);
                }
            });
        }
    }
}
