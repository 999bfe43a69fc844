/*
 * Drives a futures trading tab that combines an order form, an order book, a position and order
 * tab list and a market header, and keeps leverage, margin mode, position mode, funding rate and
 * the chosen multi-mode position in step for one symbol. setSymbol is the entry point: it resets
 * per-symbol state, binds the child views, starts a once-per-second funding countdown and
 * refreshes the labels. bindData forwards UI events to the children on the UI thread, and position
 * events rerun refreshPosition. The children are active only while both pageActive and
 * visibleToUser hold. The countdown timer is tied to attach and detach of the window.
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

import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.main.base.BaseTabPage;
import com.dravadex.pro.ui.main.contract.module.position.PositionOrderTabView;
import com.dravadex.pro.ui.main.contract.module.trade.ContractCreateOrderView;
import com.dravadex.pro.ui.main.contract.module.trade.SingleOrderBookView;
import com.dravadex.pro.ui.main.contract.module.trade.TradeOrderBookView;
import com.dravadex.pro.ui.main.contract.zz.TradeNestedScrollView;
import com.dravadex.pro.view.base.ItemPickerSheet;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.dravadex.pro.R;

import app.trade.calc.HoldTimeCalculator;
import app.trade.calc.LeverageCalc;

import app.trade3.OrderParams;

import app.ui.dialogs.FundingRateDialog;
import app.ui.dialogs.LeverageDialog;
import app.ui.dialogs.PositionModeDialog;
import app.ui.dialogs.PositionNameDialog;

import app.callback.IndexedCallback;

import app.market.MarketListManager;

import app.util.NumberFormatUtils;
import app.util.StringUtils;

import app.kline3.FavorHeaderView;

import app.config.cache.MarketInfoCache;

import alert.UserManagerProvider;

import settings.TradePreferences;
import settings.TradeSymbolSettings;

import bean.TextPair;

import time.TimeUtils;

import event.UiEvent;

import compat.ColorUtil;

import refresh.RefreshUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FutureTradePage extends BaseTabPage {

    public Context context;
    /**
     * Passed to the header and order book. While false, setSymbol also hands the symbol's settle
     * coin to FundService.
     */
    public boolean              isSpot                  = false;
    public String               symbol                  = "";
    /**
     * Last positive one-way or long leverage; it keeps its old value when LeverageCalc returns
     * zero or less.
     */
    public double               leverage                = 0.0;
    public String               tabName;
    public IndexedCallback eventCallback;
    public TextView             leverageText;
    public TextView             shortLeverageText;
    public TextView             marginModeText;
    /**
     * Holds the countdown Timer. startCountdown cancels any earlier one before making a new one,
     * and detach cancels and clears it.
     */
    public Timer                timer;
    public TextView             rateText;
    public TextView             countdownText;
    /**
     * Shared carrier for leverage and position name, passed to LeverageDialog and to
     * createOrderView.setMultiDataUnit. It is created lazily and replaced whole on leverage
     * confirm and on the position icon tap.
     */
    public OrderParams          orderParams;
    public LeverageDialog       leverageDialog;
    /**
     * Null means the form is on "New Trade" rather than an existing multi-mode position.
     */
    public TPositionModel       currentPosition;
    public TextView             positionNameText;
    public FavorHeaderView      favorHeader;
    public FundingRateDialog    fundingDialog;
    /**
     * Percent text shown by the countdown, e.g. a model rate of 0.0001 times 100 gives 0.01,
     * formatted to 4 decimals plus "%".
     */
    public String               fundingRate;
    public ContractCreateOrderView createOrderView;
    public PositionOrderTabView positionTabView;
    public TradeOrderBookView   orderBookView;
    public TradeNestedScrollView scrollView;
    public TextView             modeText;
    public View                 positionModeView;
    /**
     * Last mode applied to the labels; refreshPositionMode compares against it to skip updates
     * when nothing changed.
     */
    public String               positionMode            = "";
    public View                 positionPicker;
    public ImageView            positionIcon;
    public View                 leverageRow;
    public View                 fundingRow;
    /**
     * Set by selectNewTrade and cleared when a real position is set, when the symbol changes, or
     * when refreshPosition finds the symbol not in multi mode.
     */
    public boolean              newTradePending;
    /**
     * Limits the saved-position fallback in refreshPosition to its first call.
     */
    public boolean              positionInitialized     = false;
    /**
     * Gates updateCountdown and, together with visibleToUser, whether the child views are active.
     */
    public boolean              pageActive               = false;

    /**
     * The layout must be inflated into this view before initViews, since every findViewById there
     * relies on it.
     */
    public FutureTradePage(Context context, String tabName) {
        super(context);
        this.context = context;
        this.tabName = tabName;
        LayoutInflater.from(context).inflate(R.layout.layout_trade_page, this);
        initViews();
    }

    /**
     * Calls updateCountdown once at once so the label is filled before the first tick, then
     * schedules a tick every 1000 ms after a 1000 ms delay. TimerTask runs on the Timer's own
     * thread, so each tick posts back to the UI thread through rateText. Any previous timer is
     * cancelled first so two tasks never tick together.
     */
    private void startCountdown() {
        if (rateText == null) return;
        updateCountdown();
        if (timer != null) {
            timer.cancel();
        }
        TimerTask countdownTask = new TimerTask() {
            @Override
            public void run() {
                if (rateText == null) return;
                rateText.post(() -> updateCountdown());
            }
        };
        timer = new Timer();
        timer.schedule(countdownTask, 1000L, 1000L);
    }

    /**
     * The order matters: favorHeader, the order form, the order book and positionModeView must
     * exist before bindListeners attaches to them. The leverage and position views are looked up
     * before any symbol is set.
     */
    private void initViews() {
        SmartRefreshLayout refreshLayout = findViewById(R.id.refresh_layout);
        RefreshUtils.setup(refreshLayout, false, null);
        favorHeader = new FavorHeaderView(context, this, isSpot);
        createOrderView = findViewById(R.id.create_order_view);
        orderBookView = findViewById(R.id.order_book_view);
        positionTabView = findViewById(R.id.position_tab_view);
        positionTabView.setupTabs(refreshLayout);
        scrollView = findViewById(R.id.scroll_view);
        modeText = findViewById(R.id.mode_text);
        positionModeView = findViewById(R.id.position_mode_view);
        bindListeners();
        initLeverageViews();
        initPositionViews();
        positionInitialized = false;
    }

    /**
     * The model rate is a fraction, so it is scaled by 100 for display. A symbol with no contract
     * entry shows zero percent.
     */
    private void refreshFundingRate() {
        ContractListItemModel model = MarketListManager.getInstance().getContractItem(symbol);
        if (model != null) {
            fundingRate = NumberFormatUtils.formatFixed(model.fundingRate * 100.0, 4) + "%";
        } else {
            fundingRate = NumberFormatUtils.formatFixed(0.0, 4) + "%";
        }
    }

    /**
     * Returns at once while the page is inactive, so timer ticks cost nothing in the background.
     */
    private void updateCountdown() {
        if (rateText == null || !pageActive) return;
        long serverTime = TimeUtils.getServerTime(System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(serverTime);
        int holdHours = HoldTimeCalculator.getHoldHours(symbol);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        // seconds left until the next settlement hour
        int nextFundHour = (int) ((Math.floor(hour / holdHours) + 1.0) * holdHours);
        int remainingSeconds = (nextFundHour - hour) * 3600 - min * 60 - sec;
        String countdownStr = StringUtils.formatHms(remainingSeconds * 1000L);
        rateText.setText(String.format("%s / ", fundingRate));
        countdownText.setText(countdownStr);
        if (fundingDialog != null) {
            // While the funding dialog is open it gets the same text and seconds on every tick.
            fundingDialog.onTimeUpdate(countdownStr, remainingSeconds);
        }
    }

    /**
     * Acts only when FundService returns a non-null mode that differs from the stored one, then
     * updates the mode label and the picker's visibility. It needs a symbol and the position views
     * from initPositionViews.
     */
    public final void refreshPositionMode() {
        if (TextUtils.isEmpty(symbol) || positionPicker == null) {
            return;
        }
        String currentMode = FundService.getInstance().getPositionMode(symbol);
        if (currentMode != null && !currentMode.equals(positionMode)) {
            positionMode = currentMode;
            updateModeText();
            refreshPositionVisibility();
        }
    }

    /**
     * Passes the order form's new height, in pixels, to the order book's layout.
     */
    public final void onHeightChanged(int height) {
        orderBookView.layoutBooks(height);
    }

    public final void onMarketClick(View v) {
        if (eventCallback != null) {
            // Reports result code 3 with value 0.0 to whoever registered through
            // setOnEventCallback.
            eventCallback.onResult(0.0, 3);
        }
        PointReporter.getInstance().trackButtonClick("futures_trade_slide_market", "futures");
    }

    /**
     * The dialog needs a logged-in user; a guest is sent to the login screen with indices 2 and 1.
     */
    public final void onPositionModeClick(View v) {
        PointReporter.getInstance().trackButtonClick("futures_trade_posMode", "futures");
        if (UserManagerProvider.getInstance().isLoggedIn()) {
            new PositionModeDialog(context, symbol).show();
        } else {
            LoginActivity.startLoginWithPageIndex(getContext(), 2, 1);
        }
    }

    /**
     * The list is read again at selection time, so an index past its current end falls back to New
     * Trade. So does the empty placeholder or a null entry. A real choice is shown and then saved
     * through TradeSymbolSettings.
     */
    public final void onPositionSelected(boolean isEmpty, int index, ItemPickerSheet.Item item) {
        List<TPositionModel> positions = FundService.getInstance().getMultiPositions(symbol);
        if (isEmpty || index >= positions.size()) {
            selectNewTrade();
            return;
        }
        TPositionModel selectedPosition = positions.get(index);
        if (selectedPosition == null) {
            selectNewTrade();
        } else {
            setPosition(selectedPosition.positionName, selectedPosition);
            TradeSymbolSettings.updatePosition(selectedPosition, false);
        }
    }

    /**
     * Posted so the scroll runs after any pending layout pass.
     */
    public void scrollToTop() {
        if (scrollView != null) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    FutureTradePage.this.scrollView.scrollTo(0, 0);
                }
            });
        }
    }

    /**
     * Returns early when already waiting on New Trade and the label shows it, to avoid repeated
     * relabelling. Otherwise it clears the position, shows "New Trade" and redraws the margin and
     * leverage labels.
     */
    public final void selectNewTrade() {
        if (newTradePending && "New Trade".contentEquals(positionNameText.getText())) {
            return;
        }
        newTradePending = true;
        setPosition("New Trade", null);
        updateMarginLabels();
    }

    /**
     * On activation the mode is checked again, and the tabs refresh after 120 ms only if the page
     * is still active and visible by then. Each child is enabled only when both flags are true.
     */
    public void setPageActive(boolean active) {
        this.pageActive = active;
        if (active) {
            refreshPositionMode();
            if (positionTabView != null) {
                positionTabView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pageActive && visibleToUser) {
                            positionTabView.refreshTabs();
                        }
                    }
                }, 120L);
            }
        }
        createOrderView.setActive(pageActive && visibleToUser);
        orderBookView.setActive(pageActive && visibleToUser);
        positionTabView.updateSelection(pageActive && visibleToUser);
    }

    /**
     * A saved position id is tried first. An empty id, or one FundService no longer knows, falls
     * back to the symbol's default position, which may itself be null.
     */
    public final void loadCurrentPosition() {
        String savedPositionId = TradeSymbolSettings.getPositionId(symbol);
        if (TextUtils.isEmpty(savedPositionId)) {
            currentPosition = FundService.getInstance().getPositionBySymbol(symbol);
            return;
        }
        TPositionModel pos = FundService.getInstance().getPositionById(symbol, savedPositionId);
        if (pos != null) {
            currentPosition = pos;
        } else {
            currentPosition = FundService.getInstance().getPositionBySymbol(symbol);
        }
    }

    /**
     * Looks up the leverage and funding rows and wires their taps.
     */
    public final void initLeverageViews() {
        leverageRow = findViewById(R.id.leverage_row);
        marginModeText = findViewById(R.id.margin_mode_text);
        leverageText = findViewById(R.id.leverage_text);
        shortLeverageText = findViewById(R.id.short_leverage_text);
        rateText = findViewById(R.id.rate_text);
        countdownText = findViewById(R.id.countdown_text);
        leverageRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PointReporter.getInstance().trackButtonClick("futures_trade_leverage", "futures");
                // Leverage changes need a logged-in user.
                if (!UserManagerProvider.getInstance().isLoggedIn()) {
                    LoginActivity.startLoginWithPageIndex(context, 2, 1);
                    return;
                }
                // The params carry the position id in comment ("" for New Trade), the leverage in
                // price and size, and the liquidation price in step.
                String currentPositionId = currentPosition != null ? currentPosition.positionID : "";
                if (orderParams == null) {
                    orderParams = new OrderParams();
                }
                orderParams.comment = currentPositionId;
                if (currentPosition != null) {
                    orderParams.price = currentPosition.leverage;
                    orderParams.size = currentPosition.leverage;
                    orderParams.step = currentPosition.liquidationPrice;
                }
                // One dialog is built per symbol, because setSymbol nulls it. Later taps reuse it
                // and only pass the fresh params.
                if (leverageDialog == null) {
                    leverageDialog = new LeverageDialog(context, symbol, orderParams);
                    leverageDialog.setCallback(new LeverageDialog.LeverageCallback() {
                        @Override
                        public void onConfirm(double longLeverage, double shortLeverage) {
                            if (FundService.getInstance().isMultiMode(symbol)) {
                                // In multi mode the chosen leverage is kept in
                                // TradePreferences.multiModeLeverage, and positionIcon uses it to
                                // seed a new trade.
                                TradePreferences.multiModeLeverage = longLeverage;
                            }
                            // The confirmed long leverage is shown with two decimals, and the
                            // params are rebuilt from the shown position name so the order form
                            // uses the new value.
                            shortLeverageText.setVisibility(View.VISIBLE);
                            shortLeverageText.setText(String.format("%sx", NumberFormatUtils.formatFixed(longLeverage, 2)));
                            orderParams = new OrderParams((String) FutureTradePage.this.positionNameText.getText(), longLeverage, longLeverage);
                            createOrderView.setMultiDataUnit(orderParams);
                        }
                    });
                } else {
                    leverageDialog.updatePosition(symbol, orderParams);
                }
                leverageDialog.show();
            }
        });
        fundingRow = findViewById(R.id.funding_row);
        fundingRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row stays disabled while the dialog is open so a second tap cannot open
                // another one. On dismiss the reference is cleared, which stops updateCountdown
                // feeding it, and the row is enabled again.
                fundingRow.setEnabled(false);
                fundingDialog = new FundingRateDialog(context, symbol, (String) countdownText.getText());
                fundingDialog.show();
                fundingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        fundingDialog = null;
                        fundingRow.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * Tapping a price in the book fills it into the order form. The other listeners send height,
     * header taps and mode taps to this page's handlers.
     */
    public final void bindListeners() {
        orderBookView.setOrderBookClickCallback(new SingleOrderBookView.ClickCallback() {
            @Override
            public void onPriceClick(double price) {
                createOrderView.fillPrice(price);
                PointReporter.getInstance().trackButtonClick("futures_trade_book_click", "futures");
            }
        });
        createOrderView.setOnHeightChangeListener(heightPx -> onHeightChanged(heightPx));
        favorHeader.setClickListener(v -> onMarketClick(v));
        positionModeView.setOnClickListener(v -> onPositionModeClick(v));
    }

    /**
     * setPosition hides the icon when there is no position, so the two branches cover a form
     * without a position and one with a position.
     */
    public final void initPositionViews() {
        positionPicker = findViewById(R.id.position_picker);
        positionNameText = findViewById(R.id.position_name_text);
        positionIcon = findViewById(R.id.position_icon);
        positionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPosition == null) {
                    // With no position, the tapped icon opens a rename dialog. The chosen name is
                    // stored in orderParams.symbol and pushed to the order form.
                    new PositionNameDialog(getContext(), (String) positionNameText.getText(), new IndexedCallback<String>() {
                        @Override
                        public void onResult(String name, int index) {
                            setPositionName(name);
                            orderParams.symbol = name;
                            createOrderView.setMultiDataUnit(orderParams);
                        }
                    }).show();
                } else {
                    // With a position, the form switches to a fresh New Trade seeded with the
                    // leverage last confirmed in multi mode.
                    orderParams = new OrderParams();
                    orderParams.price = TradePreferences.multiModeLeverage;
                    orderParams.size = TradePreferences.multiModeLeverage;
                    selectNewTrade();
                }
            }
        });
        positionPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPositionPicker();
            }
        });
    }

    /**
     * Makes the given position, or null for New Trade, the form's position. orderParams.symbol
     * holds the position name, not the market symbol. updateLeverageText then writes the matching
     * leverage into the params. Only a non-null position clears newTradePending.
     */
    public final void setPosition(String name, TPositionModel position) {
        currentPosition = position;
        setPositionName(name);
        createOrderView.setMultiPosition(position);
        if (orderParams == null) {
            orderParams = new OrderParams();
        }
        orderParams.symbol = name;
        updateLeverageText();
        positionIcon.setVisibility(position == null ? View.GONE : View.VISIBLE);
        if (position != null) {
            newTradePending = false;
        }
    }

    /**
     * Builds the picker from the symbol's multi positions. An empty list shows one "No Positions"
     * row, and isEmpty is captured so that choosing it leads to New Trade. Blank names show as "No
     * Name", the same text setPositionName uses, so indexOf can match the current label. It
     * returns -1 for "New Trade" and the first match when names repeat.
     */
    public final void showPositionPicker() {
        ItemPickerSheet picker = new ItemPickerSheet(context, Gravity.CENTER);
        picker.setTitleText(R.string.position_picker_title);
        List<TPositionModel> positions = FundService.getInstance().getMultiPositions(symbol);
        List<ItemPickerSheet.Item> items = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        boolean isEmpty = positions.isEmpty();
        if (isEmpty) {
            texts.add("No Positions");
            items.add(new ItemPickerSheet.Item(0, "No Positions", 0));
        } else {
            for (int i = 0; i < positions.size(); i++) {
                TPositionModel pos = positions.get(i);
                String name = pos.positionName;
                if (TextUtils.isEmpty(name)) {
                    name = "No Name";
                }
                texts.add(name);
                items.add(new ItemPickerSheet.Item(0, name, i));
            }
        }
        int currentIndex = texts.indexOf(positionNameText.getText());
        picker.show(currentIndex, items, (i, item) -> onPositionSelected(isEmpty, i, item));
        picker.show();
    }

    /**
     * The pair's subtitle carries a position id. An id FundService does not know is ignored; a
     * known one is selected, saved and scrolled into view.
     */
    public void onPositionTitleEvent(TextPair textPair) {
        String positionId = textPair.subtitle;
        TPositionModel pos = FundService.getInstance().getPositionById(symbol, positionId);
        if (pos != null) {
            setPosition(pos.positionName, pos);
            TradeSymbolSettings.updatePosition(pos, false);
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Three layouts: one-way mode shows the merged leverage alone; multi mode gets its leverage
     * from updateLeverageText; any other mode shows long and short leverage side by side in the
     * long colour.
     */
    public final void updateMarginLabels() {
        leverageText.setVisibility(View.VISIBLE);
        if (FundService.getInstance().isOneWayMode(symbol)) {
            marginModeText.setText(LeverageCalc.isCrossLeverage(symbol, "Merged") ? "Cross" : "Isolated");
            double lev = LeverageCalc.getLeverage(symbol, "Merged");
            // A zero or negative value, e.g. before leverage data arrives, keeps the previous
            // leverage.
            if (lev > 0) {
                leverage = lev;
            }
            leverageText.setText(String.format("%sx", NumberFormatUtils.formatFixed(leverage, 2)));
            shortLeverageText.setVisibility(View.GONE);
            leverageText.setTextColor(ColorUtil.getColor(context, R.color.leverage_default));
            return;
        }
        if (FundService.getInstance().isMultiMode(symbol)) {
            marginModeText.setText(LeverageCalc.isCrossLeverage(symbol, "Multi") ? "Cross" : "Isolated");
            shortLeverageText.setVisibility(View.GONE);
            leverageText.setTextColor(ColorUtil.getColor(context, R.color.leverage_default));
            updateLeverageText();
        } else {
            marginModeText.setText(LeverageCalc.isCrossLeverage(symbol, "Long") ? "Cross" : "Isolated");
            double longLev = LeverageCalc.getLeverage(symbol, "Long");
            // When long leverage is not positive, both leverage texts and the colour are left as
            // they were.
            if (longLev > 0) {
                leverage = longLev;
                leverageText.setText(String.format("%sx", NumberFormatUtils.formatFixed(leverage, 2)));
                double shortLev = LeverageCalc.getRoundedLeverage(symbol, "Short");
                shortLeverageText.setText(String.format("%sx", NumberFormatUtils.formatFixed(shortLev, 2)));
                shortLeverageText.setVisibility(View.VISIBLE);
                leverageText.setTextColor(ColorUtil.getColor(context, R.color.leverage_long));
            }
        }
    }

    @Override
    public void bindData(UiEvent uiEvent) {
        super.bindData(uiEvent);
        // Events are ignored until setSymbol has given the page a symbol.
        if (symbol.isEmpty()) {
            return;
        }
        if (uiEvent.name.equalsIgnoreCase("UI_EVENT_LITE_SHOW_CHANGE")) {
            // This event's data must be an Integer. Values below 2 only scroll to the top and skip
            // the forwarding below.
            int mode = ((Integer) uiEvent.data).intValue();
            if (mode < 2) {
                scrollToTop();
                return;
            }
        }
        // Posted so the children are updated on the UI thread after the current frame.
        post(new Runnable() {
            @Override
            public void run() {
                if ("_ui_event_perp_position_".equalsIgnoreCase(uiEvent.name)) {
                    refreshPosition();
                } else if ("_ui_event_perp_order_".equalsIgnoreCase(uiEvent.name)) {
                    // no specific action needed
                }
                createOrderView.onUiEvent(uiEvent);
                positionTabView.setPositionData(uiEvent);
                // The funding rate and header rate refresh only while the page is visible to the
                // user.
                if (visibleToUser && uiEvent.name.equalsIgnoreCase("_ui_event_perp_24h_")) {
                    favorHeader.refreshRateLater();
                    refreshFundingRate();
                }
            }
        });
    }

    /**
     * Outside multi mode there is no position to choose, so the name is cleared and pending New
     * Trade is dropped.
     */
    public final void refreshPosition() {
        refreshPositionMode();
        updateMarginLabels();
        if (!FundService.getInstance().isMultiMode(symbol)) {
            newTradePending = false;
            setPositionName("");
            return;
        }
        // Sources in priority order: first the position already chosen in the order form, then the
        // position of the order remembered in lastClientOrderId (consumed once found), then the saved
        // position, on the first call only.
        TPositionModel selectedPosition = createOrderView.getMultiPosition();
        if (selectedPosition != null) {
            // A position picked earlier may have closed since; in that case the symbol's default
            // position is used.
            currentPosition = FundService.getInstance().getPositionById(symbol, selectedPosition.positionID);
            if (currentPosition == null) {
                currentPosition = FundService.getInstance().getPositionBySymbol(symbol);
            }
        } else if (!TextUtils.isEmpty(TradeSymbolSettings.lastClientOrderId)) {
            TContractOrderModel order = FundService.getInstance().getContractOrder(symbol, TradeSymbolSettings.lastClientOrderId);
            if (order != null) {
                // The id is cleared only once its order is found, so later position events keep
                // trying until the order arrives. If its position is unknown, the result is null
                // and New Trade is shown.
                TradeSymbolSettings.lastClientOrderId = "";
                currentPosition = FundService.getInstance().getPositionById(symbol, order.positionID);
            }
        } else if (!positionInitialized) {
            positionInitialized = true;
            loadCurrentPosition();
        }
        // When no branch above applies, the earlier currentPosition is kept and redrawn.
        if (currentPosition != null) {
            TradeSymbolSettings.updatePosition(currentPosition, false);
            setPosition(currentPosition.positionName, currentPosition);
        } else {
            selectNewTrade();
        }
    }

    /**
     * The picker appears only in multi mode, where the label is then redrawn from currentPosition
     * or set to New Trade.
     */
    public final void refreshPositionVisibility() {
        boolean isMultiMode = FundService.getInstance().isMultiMode(symbol);
        setPositionButtonVisible(isMultiMode);
        if (isMultiMode) {
            if (currentPosition != null) {
                setPosition(currentPosition.positionName, currentPosition);
            } else {
                selectNewTrade();
            }
        }
    }

    public final void updateLeverageText() {
        // Leverage comes from the current position first, then from the dialog's long leverage,
        // and 10.0 when neither exists.
        double lev = currentPosition == null ? (leverageDialog != null ? leverageDialog.getLongLeverage() : 10.0) : currentPosition.leverage;
        leverageText.setText(String.format("%sx", NumberFormatUtils.formatFixed(lev, 2)));
        // The same value is written into both size and price and pushed to the order form, but
        // only after orderParams exists.
        if (orderParams != null) {
            orderParams.size = lev;
            orderParams.price = lev;
            createOrderView.setMultiDataUnit(orderParams);
        }
    }

    public final void setPositionName(String name) {
        // Empty names show as "No Name", which the picker relies on to find the current row.
        String displayName = TextUtils.isEmpty(name) ? "No Name" : name;
        positionNameText.setText(displayName);
    }

    public final void setPositionButtonVisible(boolean visible) {
        positionPicker.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void updateModeText() {
        // Stays quiet until a mode is known, so an empty mode keeps the old label.
        if (TextUtils.isEmpty(positionMode)) return;
        String modeName = PositionModeDialog.toDisplayName(positionMode);
        modeText.setText(modeName);
    }

    @Override
    public String getTabName() {
        return tabName;
    }

    @Override
    public void setIsVisibleToUser(boolean visible) {
        super.setIsVisibleToUser(visible);
        // Returns if called before initViews has set up the children.
        if (createOrderView == null) {
            return;
        }
        // Waits 120 ms, as setPageActive does, and uses the visibility passed in rather than the
        // field.
        createOrderView.postDelayed(new Runnable() {
            @Override
            public void run() {
                createOrderView.setActive(pageActive && visible);
                orderBookView.setActive(pageActive && visible);
                positionTabView.updateSelection(pageActive && visible);
            }
        }, 120L);
    }

    public void setOnEventCallback(IndexedCallback callback) {
        eventCallback = callback;
    }

    public void setSymbol(String newSymbol) {
        // An empty symbol is ignored and leaves all state as it was.
        if (TextUtils.isEmpty(newSymbol)) {
            return;
        }
        symbol = newSymbol;
        // Dropping the dialog makes the next leverage tap build one for the new symbol.
        leverageDialog = null;
        newTradePending = false;
        positionMode = FundService.getInstance().getPositionMode(newSymbol);
        // Only multi mode loads a saved position; other modes clear it.
        if (FundService.getInstance().isMultiMode(symbol)) {
            loadCurrentPosition();
        } else {
            currentPosition = null;
        }
        favorHeader.bind(symbol, 2);
        orderBookView.setSymbol(symbol);
        orderBookView.setIsSpot(isSpot);
        positionTabView.setSymbol(symbol, 0);
        createOrderView.setSymbol(symbol);
        if (!isSpot) {
            String settleCoin = MarketInfoCache.getInstance().getSettleCoin(symbol);
            FundService.getInstance().onSymbolUpdate(symbol, settleCoin);
        }
        // Runs after the children are bound to the new symbol, so the rate, countdown, labels and
        // picker all read data for that symbol.
        refreshFundingRate();
        startCountdown();
        updateMarginLabels();
        refreshPositionVisibility();
        updateModeText();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detach cancels the timer, so reattaching restarts it once a symbol is set.
        if (timer == null && !TextUtils.isEmpty(symbol)) {
            startCountdown();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops the Timer's background thread from ticking for a view that is no longer
        // shown.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
