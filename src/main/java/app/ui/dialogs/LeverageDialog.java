/*
 * Runs a bottom sheet where the user sets the leverage and the margin mode for one contract
 * symbol, then submits them through the contract trade API or hands them to a caller. FundService
 * decides one of three position modes: one-way, multi-trade or hedge. One-way and multi-trade show
 * a single long panel; hedge shows a separate short panel. bindView binds the views, loads the
 * tier steps and current values, and wires the inputs and step bars to shared fields. Each edit
 * refreshes the estimated value, the risk limit label and the high-leverage warning, and confirm
 * validates before submitting. The tier steps must load before the inputs get their limits, and
 * values load only after every view is bound.
 */
package app.ui.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import common.DialogStrings;

import com.dravadex.pro.bean.setting.UserSwitchEntity;
import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.config.item.RiskLimitConfig.RiskLimitItem;
import com.dravadex.pro.manager.setting.UserSettingManager;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TAccountModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.main.contract.zz.LeverageEditText;
import com.dravadex.pro.ui.setting.SettingActivity;
import com.dravadex.pro.view.trade.StepLeverageBar;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import resources.StringRes;
import resources.LayoutRes;

import settings.TradeConfirmSettings;

import app.trade.calc.LeverageCalc;
import app.callback.RequestCallback;
import app.trade.ui.PriceCalculator;
import app.trade.ContractTradeApi;
import app.trade3.OrderParams;
import app.config.cache.MarketInfoCache;
import app.ui.DialogUtils;
import app.util.DisplayUtils;
import app.util.NumberFormatUtils;

import dialog.ActionDialog;
import dialog.BaseBottomSheetDialog;

import compat.ColorUtil;

import ui2.LoadingDialog;
import ui2.ToastHelper;

import event.UiEvent;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LeverageDialog extends BaseBottomSheetDialog {
    private String symbol;
    private OrderParams position;
    /**
     * Set from FundService in the constructor and again in updatePosition. It picks the
     * single-panel layout and the "leverage" request key.
     */
    private boolean isOneWayMode;
    /**
     * Multi-trade flag. When set, both step lists are identical, the cross tab is hidden and the
     * request uses "multiLeverage". It also allows the callback to stand in for a network request.
     */
    private boolean isMultiTradeMode;
    /**
     * Holds the committed long leverage, or the only leverage in single-panel modes.
     * confirmLeverage refreshes it from the input before submitting, and the step bar listener
     * updates it while dragging.
     */
    private double longLeverage = 0;
    private double shortLeverage = 0;
    private int marginMode = 0; // 0:cross, 1:isolated
    private TextView titleText, isolatedModeTab, crossModeTab, modeDescText, modeTitleText;
    private LeverageEditText longLeverageInput;
    private LeverageEditText shortLeverageInput;
    private StepLeverageBar longLeverageBar;
    private StepLeverageBar shortLeverageBar;
    private TextView hintView;
    private TextView maxLeverageText;
    private TextView maxLeverageLinkText;
    private TextView longInfoText;
    private TextView shortInfoText;
    private TextView longMaxText;
    private TextView shortMaxText;
    private View longHelpView;
    private View shortHelpView;
    private View riskPanel;
    private View shortPanel;
    private View longLiqContainer;
    private View shortLiqContainer;
    private ImageView longDetailArrow;
    private ImageView shortDetailArrow;
    private TextView shortDetailText;
    private Button confirmButton;
    private LoadingDialog loadingDialog;
    /**
     * Leverage tiers for the step bars. In multi-trade mode both fields point to the same list.
     */
    private List<Double> longSteps;
    private List<Double> shortSteps;
    /**
     * Taken from the last tier entry and used as the upper limit for the inputs and the bars. It
     * stays 0 until a non-empty step list is loaded.
     */
    private double maxLongLeverage;
    private double maxShortLeverage;
    /**
     * Consulted only by submitLeverage, for a multi-trade dialog whose position comment is empty.
     */
    private LeverageCallback callback;
    /**
     * Measured heights of the two collapsible description texts, recorded once after the first
     * layout pass. toggleSection animates to these heights, and their sum is the scroll target
     * after expanding.
     */
    private int longDetailHeight = 0;
    private int shortDetailHeight = 0;
    private NestedScrollView scrollView;

    /**
     * Mode flags are read here, but the views are bound later in bindView. Methods that touch
     * views must not run before that. The sheet is set to 85% of the available height.
     */
    public LeverageDialog(Context context, String symbol, OrderParams position) {
        super(context);
        this.symbol = symbol;
        this.position = position;
        this.isOneWayMode = FundService.getInstance().isOneWayMode(symbol);
        this.isMultiTradeMode = FundService.getInstance().isMultiMode(symbol);
        setHeightRatio(0.85f);
    }

    // 加载杠杆阶梯数据
    private void loadLeverageSteps() {

        // In multi-trade mode the tier list depends on the position identified by
        // position.comment. Both sides share that list and the same maximum.
        if (isMultiTradeMode) {
            List<Double> steps = LeverageCalc.getTierRatiosByPosition(symbol,position.comment);
            longSteps = steps;
            shortSteps = steps;
            if (!longSteps.isEmpty()) {
                // The last tier is treated as the maximum. For steps 1, 5, 10, 25, 50, 100 the
                // maximum is 100. An empty list leaves the previous maximum untouched.
                maxLongLeverage = longSteps.get(longSteps.size() - 1);
                maxShortLeverage = maxLongLeverage;
            }
        } else {
            // 获取多头和空头的阶梯数据
            longSteps = LeverageCalc.getTierRatios(symbol, true);
            // In hedge mode each side gets its own tiers, so the long and short maximums can
            // differ.
            shortSteps = LeverageCalc.getTierRatios(symbol, false);

            // 设置最大杠杆倍数
            if (!longSteps.isEmpty()) {
                maxLongLeverage = longSteps.get(longSteps.size() - 1);
            }
            if (!shortSteps.isEmpty()) {
                maxShortLeverage = shortSteps.get(shortSteps.size() - 1);
            }
        }
    }

    /**
     * Returns the last committed long value. This is not necessarily what is typed in the input,
     * which is only read back in confirmLeverage.
     */
    public double getLongLeverage() {
        return longLeverage;
    }

    // 加载杠杆数值
    private void loadLeverageState() {
        // A non-empty position comment means an existing position is being edited. In that case
        // the margin mode always comes from the merged ("Merged") cross-leverage check, whatever
        // the position mode.
        if (!position.comment.isEmpty()) {
            if (isOneWayMode || isMultiTradeMode) {
                // In these modes the size and price fields of the passed OrderParams carry the
                // long and short leverage values rather than amounts.
                longLeverage = position.size;
                shortLeverage = position.price;
            } else {
                longLeverage = LeverageCalc.getRoundedLeverage(symbol, "Long");
                shortLeverage = LeverageCalc.getRoundedLeverage(symbol, "Short");
            }
            marginMode = LeverageCalc.isCrossLeverage(symbol,"Merged") ? 0 : 1;
        } else if (isOneWayMode) {
            longLeverage = LeverageCalc.getRoundedLeverage(symbol, "Merged");
            marginMode = LeverageCalc.isCrossLeverage(symbol,"Merged") ? 0 : 1;
        } else {
            // Multi-trade with no comment takes both values from the passed params and forces
            // isolated margin, because the cross tab is hidden just below.
            if (isMultiTradeMode) {
                longLeverage = position.size;
                shortLeverage = position.price;
                marginMode = 1;
            } else {
                longLeverage = LeverageCalc.getRoundedLeverage(symbol, "Long");
                shortLeverage = LeverageCalc.getRoundedLeverage(symbol, "Short");
                marginMode = LeverageCalc.isCrossLeverage(symbol,"Long") ? 0 : 1;
            }
        }
        // Hiding the cross tab in multi-trade mode leaves isolated as the only choice the user can
        // tap.
        crossModeTab.setVisibility( isMultiTradeMode ? View.GONE : View.VISIBLE );
        // This also refreshes both estimated values, so every info text view must already be bound
        // when this runs.
        updateMarginModeUi();
    }

    // 更新杠杆视图
    private void updateLeverageSection() {
        setupLongLeverageControls();
        // One-way and multi-trade share the single-panel layout. Only hedge mode sets up the short
        // controls, so short listeners stay unregistered in the other modes.
        boolean singleMode = isOneWayMode || isMultiTradeMode;
        shortPanel.setVisibility(singleMode ? View.GONE : View.VISIBLE);
        if (singleMode) {
            hintView.setText(StringRes.leverage_hint_single_mode);
            longLeverageInput.setTextColor(ColorUtil.getColor(context, ColorRes.highlight));
        } else {
            longLeverageInput.setTextColor(ColorUtil.getColor(context, ColorRes.long_text));
            setupShortLeverageControls();
            hintView.setText(StringRes.leverage_hint_hedge_mode);
        }
    }

    // 设置多头杠杆
    private void setupLongLeverageControls() {
        double min = 1;
        // The maximum is captured once per setup. The step listener below keeps using it even if
        // maxLongLeverage changes later, until this method runs again.
        double max = Math.max(min, maxLongLeverage);
        double current = longLeverage;
        // The input and the bar are both seeded with the current value. setLeverageNoCallback is
        // used so that seeding does not fire the step listener.
        longLeverageInput.setValueClamped(current, true);
        longLeverageBar.setStepList(longSteps);
        longLeverageBar.setLeverageNoCallback(current);

        // Typed changes go through onLongLeverageChanged, which syncs the bar but leaves
        // longLeverage unchanged.
        longLeverageInput.setValueChangeCallback((value, flag) -> {
            onLongLeverageChanged((Double) value,flag);
        });
        longLeverageBar.setOnStepChangedListener(new StepLeverageBar.LeverageChangeListener() {
            @Override public void onStepChanged(double rate, int index) {
                // Dragged rates are rounded to whole numbers: 24.6 becomes 25. Any rate at or
                // above the captured maximum is replaced by that maximum, so a final tier of 100.0
                // yields exactly 100.
                longLeverage = Math.round(rate);
                if(rate>=max){
                    longLeverage = max;
                }
                // The rounded value is echoed into the input, then the estimate and the risk-limit
                // label are recalculated for it.
                longLeverageInput.setTextValue(longLeverage);
                updatePositionValues(longLeverage, true,false);
                setMaxPositionText(longLeverage, longMaxText);
            }
        });
    }

    /**
     * Keeps the bar in step with the typed value. The flag argument from the input callback is not
     * used here.
     */
    private void onLongLeverageChanged(Double value,int flag){
        if(longLeverageBar!=null){
            double min = 1;
            // The bar position is clamped to between 1 and maxLongLeverage, then truncated to an
            // int. With a maximum of 100, 0.5 gives 1, 125.7 gives 100 and 12.9 gives 12.
            longLeverageBar.setLeverageNoCallback((int) Math.min(Math.max(min, value), maxLongLeverage));
        }
        // The estimate and the risk label use the unclamped typed value, not the clamped bar
        // value.
        updatePositionValues(value, true,false);
        setMaxPositionText(value, longMaxText);
    }

    // 设置空头杠杆
    private void setupShortLeverageControls() {
        double min = 1;
        double max = Math.max(min, maxShortLeverage);
        double current = shortLeverage;
        shortLeverageInput.setValueClamped(current, true);
        shortLeverageBar.setStepList(shortSteps);
        shortLeverageBar.setLeverageNoCallback(current);

        shortLeverageInput.setValueChangeCallback((value, flag) -> {
            // Unlike the long side, the short side receives the maximum captured at setup time as
            // an argument.
            onShortLeverageChanged(max,(Double) value,flag);
        });
        shortLeverageBar.setOnStepChangedListener(new StepLeverageBar.LeverageChangeListener() {
            @Override public void onStepChanged(double rate, int index) {
                // Same rounding and capping rule as the long step listener, using the short
                // maximum.
                shortLeverage = Math.round(rate);
                if(rate>=max){
                    shortLeverage = max;
                }
                shortLeverageInput.setTextValue(shortLeverage);
                updatePositionValues(shortLeverage,false,false);
                setMaxPositionText(shortLeverage, shortMaxText);
            }
        });
    }

    /**
     * Clamps the bar to between 1 and max and truncates to an int, like onLongLeverageChanged. The
     * estimate and label still use the raw value.
     */
    private void onShortLeverageChanged(double max,Double value,int flag){
        if( shortLeverageBar!=null ){
            double min = 1;
            shortLeverageBar.setLeverageNoCallback( (int) Math.min(Math.max(min, value), max));
        }
        updatePositionValues(value, false,false);
        setMaxPositionText(value, shortMaxText);
    }

    // 确认杠杆设置
    public void confirmLeverage() {
        // Reads the typed values into the fields first, because submitLeverage builds its request
        // from the fields.
        double min = 1;
        longLeverage = longLeverageInput.getEditTextValue();
        // Any value whose magnitude is below 1, such as 0.5 or 0, shows an error and stops before
        // any dialog or request.
        if( Math.abs(longLeverage)  < min ){
            ToastHelper.showError("Leverage must be greater than or equal to 1.");
            return;
        }
        // The short value is read and checked only when the short panel is visible, which is hedge
        // mode.
        if( shortPanel.getVisibility()==View.VISIBLE ){
            shortLeverage = shortLeverageInput.getEditTextValue();
            if (Math.abs(shortLeverage) < min) {
                ToastHelper.showError("Leverage must be greater than or equal to 1.");
                return;
            }
        }

        // When the user setting asks for confirmation, submitLeverage runs only from the confirm
        // button of the action dialog. Cancelling that dialog submits nothing.
        if( TradeConfirmSettings.getInstance().isAdjustLeverageConfirm() ){
            /* 弹窗确认 */
            Dialog confirmDialog = new ActionDialog.ActionDialogBuilder(context)
                    .content(context.getResources().getString(StringRes.adjust_leverage_confirm_content))
                    .confirmText(context.getResources().getString(DialogStrings.confirm))
                    .confirmColor(ColorUtil.getColor(context,ColorRes.confirm))
                    .cancelColor(ColorUtil.getColor(context,ColorRes.cancel))
                    .cancelText(context.getResources().getString(DialogStrings.cancel))
                    .confirmListener(dialog -> onConfirmDialogResult(dialog)).build();
            // The background color is applied to the window after show().
            confirmDialog.show();
            confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(context,ColorRes.dialog_background)));
        }else{
            // With confirmation turned off, the request goes out immediately.
            submitLeverage();
        }
    }

    // 更新仓位预估值
    private void updatePositionValues(double leverage, boolean isLong,boolean refresh) {
        // Writes an estimated figure into longInfoText or shortInfoText, formatted with the
        // symbol's price precision. In cross mode with refresh false it does nothing. Every lookup
        // returns early when no matching position is found.
        int precision = MarketInfoCache.getInstance().getPricePrecision(symbol);
        // Cross branch. The result comes from calcLimitPrice using the available balance of the
        // settle coin's account, and the leverage argument is not used. Only calls with refresh
        // true reach this, which means calls from updateMarginModeUi.
        if(marginMode == 0){// 全仓
            if(refresh){
                TAccountModel account;
                String coin = MarketInfoCache.getInstance().getSettleCoin(symbol);
                account = FundService.getInstance().getAccount(coin);
                // With no account for the settle coin, the balance falls back to 0.
                double totalBalance = account != null ? account.availableBalance : 0;

                if(isMultiTradeMode){
                    if (position != null && !TextUtils.isEmpty(position.comment)) {
                        TPositionModel userPosition = FundService.getInstance().findPosition(symbol, position.comment);
                        if (userPosition == null) {
                            return;
                        } else {
                            // The position's side string "Buy" marks it as long. Any other value
                            // is treated as short.
                            boolean longPos = userPosition.side.equals("Buy");
                            // The multi-trade and one-way branches always write to longInfoText
                            // and ignore isLong, because only the long panel is shown in those
                            // modes.
                            double price = PriceCalculator.calcLimitPrice(symbol, longPos, userPosition.size, userPosition.avgEntryPrice, totalBalance, false);
                            longInfoText.setText(NumberFormatUtils.formatFixed(price, precision));
                        }
                    }
                }else if( isOneWayMode ){
                    TPositionModel position = FundService.getInstance().getPositionForMode(symbol, "Merged");
                    if(position==null){
                        return;
                    }
                    boolean longPos = position.side.equals("Buy");
                    double price = PriceCalculator.calcLimitPrice(symbol,longPos,position.size,position.avgEntryPrice, totalBalance,false);
                    longInfoText.setText(NumberFormatUtils.formatFixed(price, precision));
                }else{
                    // 双向持仓：计算价格
                    TPositionModel position = FundService.getInstance().getPositionForMode(symbol, isLong?"Long":"Short");
                    if(position==null){
                        return;
                    }
                    double price = PriceCalculator.calcLimitPrice(symbol, isLong, position.size, position.avgEntryPrice, totalBalance,false);
                    if (isLong) {
                        longInfoText.setText(NumberFormatUtils.formatFixed(price, precision));
                    } else {
                        shortInfoText.setText(NumberFormatUtils.formatFixed(price, precision));
                    }
                }
            }
        }else{
            // 逐仓
            if (isMultiTradeMode) {
                if (position != null && !TextUtils.isEmpty(position.comment)) {
                    TPositionModel userPosition = FundService.getInstance().findPosition(symbol, position.comment);
                    if (userPosition == null) {
                        return;
                    } else {
                        boolean longPos = userPosition.side.equals("Buy");
                        // Isolated branch. Only a loss counts as balance: unrealizedPnL of -12.5
                        // gives 12.5, while a profit of 3 gives 0. The rate is then computed with
                        // the chosen leverage.
                        double totalBalance = userPosition.unrealizedPnL > 0 ? 0 : Math.abs(userPosition.unrealizedPnL);
                        double rate = PriceCalculator.calcRateOfReturn(symbol, longPos, userPosition.size, leverage, userPosition.avgEntryPrice, totalBalance);
                        longInfoText.setText(NumberFormatUtils.formatFixed(rate, precision));
                    }
                }
            }else if (isOneWayMode) {
                // This local position shadows the position field, which holds the dialog's
                // OrderParams.
                TPositionModel position = FundService.getInstance().getPositionForMode(symbol, "Merged");
                if(position==null){
                    return;
                }
                boolean longPos = position.side.equals("Buy");
                double totalBalance = position.unrealizedPnL > 0 ? 0 : Math.abs(position.unrealizedPnL);
                double rate = PriceCalculator.calcRateOfReturn(symbol, longPos, position.size, leverage, position.avgEntryPrice,totalBalance );
                longInfoText.setText(NumberFormatUtils.formatFixed(rate, precision));
            } else {
                // Hedge mode looks up the "Long" or "Short" position that matches isLong, and
                // writes to the text view for that side.
                TPositionModel position = FundService.getInstance().getPositionForMode(symbol, isLong?"Long":"Short");
                if(position==null){
                    return;
                }
                double totalBalance = position.unrealizedPnL > 0 ? 0 : Math.abs(position.unrealizedPnL);
                double rate = PriceCalculator.calcRateOfReturn(symbol, isLong, position.size, leverage, position.avgEntryPrice,totalBalance );
                if (isLong) {
                    longInfoText.setText(NumberFormatUtils.formatFixed(rate, precision));
                } else {
                    shortInfoText.setText(NumberFormatUtils.formatFixed(rate, precision));
                }
            }
        }
    }

    private void refreshMaxLeverageWarning(){
        // A missing config switch counts as on, so the warning applies unless the switch is
        // explicitly false.
        Boolean switchOpen = ConfigManager.getInstance().getSwitch("maxLeverageLimit");
        boolean openLimit = switchOpen == null || Boolean.TRUE.equals(switchOpen);
        boolean shortPanelVisible = shortPanel != null && shortPanel.getVisibility() == View.VISIBLE;
        // The threshold is 150. Long at 150 triggers it, and so does short at 150 when the short
        // panel is visible. Long at 149 with the short panel hidden does not. The check reads the
        // fields, not the inputs.
        boolean shouldShow = (longLeverage >= 150 || (shortPanelVisible && shortLeverage >= 150));
        boolean show = shouldShow && openLimit;
        if( confirmButton==null ){
            return;
        }
        // The UI update is posted through the confirm button's message queue instead of being
        // applied inline.
        confirmButton.post(new Runnable() {
            @Override
            public void run() {
                if(show){
                    maxLeverageText.setText(StringRes.max_leverage_warning);
                    maxLeverageLinkText.setVisibility(View.VISIBLE);
                }else{
                    maxLeverageText.setText(StringRes.max_leverage_tip);
                    maxLeverageLinkText.setVisibility(View.GONE);
                }
                // While the warning shows, the confirm button is both deselected and disabled.
                // Submitting becomes possible again only once both leverages drop below 150 or the
                // switch turns off.
                confirmButton.setSelected(!show);
                confirmButton.setEnabled(!show);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return LayoutRes.dialog_leverage;
    }

    /**
     * Shows the risk limit of the tier that matches the given leverage, then re-evaluates the
     * high-leverage warning. This runs after every slider step and every typed change.
     */
    private void setMaxPositionText(double leverage, TextView target) {
        String coin = MarketInfoCache.getInstance().getSettleCoin(symbol);
        RiskLimitItem item = MarketInfoCache.getInstance().findRiskLimit(symbol, leverage);
        // With no matching risk tier, the label falls back to 100000.
        long riskUsdt = item != null ? item.limit : 100000;
        // MessageFormat formats the long with locale grouping, so 100000 appears as "100,000"
        // followed by the settle coin in an English locale.
        target.setText(MessageFormat.format("{0} {1}", riskUsdt, coin));

        // The warning check reads the leverage fields, not the value passed to this method.
        refreshMaxLeverageWarning();
    }

    private void fetchMarginSetting() {
        // Once the user switches are fetched, the warning is re-evaluated. A failure changes
        // nothing on screen.
        UserSettingManager.getInstance().fetchUserSwitch(new RequestCallback<UserSwitchEntity>() {
            @Override
            public void onSuccess(UserSwitchEntity userSwitchEntity) {
                refreshMaxLeverageWarning();
            }

            @Override
            public void onError(DravadexException e) {
                String errorMsg = e.errorMsg;
            }
        });
    }

    @Override
    public void bindView(View view) {
        isolatedModeTab = findViewById(ResourceIds.isolated_mode_tab);
        crossModeTab = findViewById(ResourceIds.cross_mode_tab);
        isolatedModeTab.setOnClickListener(v -> selectIsolatedMode(v));
        crossModeTab.setOnClickListener(v -> selectCrossMode(v));
        View closeView = findViewById(ResourceIds.close_view);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        scrollView = findViewById(ResourceIds.scroll_view);

        // The steps must load before setLimits below, which reads maxLongLeverage and
        // maxShortLeverage.
        loadLeverageSteps();
        riskPanel = findViewById(ResourceIds.risk_panel);
        longLeverageInput = findViewById(ResourceIds.long_leverage_input);
        longLeverageInput.setTextSize(64);
        longLeverageInput.setTextColor(ColorUtil.getColor(context,ColorRes.long_text));
        // Uses the maximum loaded just above, so the limit reflects the tier table at bind time.
        longLeverageInput.setLimits( maxLongLeverage, 2, 0.01);
        longLeverageBar = findViewById(ResourceIds.long_leverage_bar);
        shortLeverageBar = findViewById(ResourceIds.short_leverage_bar);
        hintView = findViewById(ResourceIds.long_leverage_hint);

        shortPanel = findViewById(ResourceIds.short_panel);
        shortLeverageInput = findViewById(ResourceIds.short_leverage_input);
        shortLeverageInput.setTextSize(64);
        shortLeverageInput.setTextColor(ColorUtil.getColor(context,ColorRes.short_text));
        shortLeverageInput.setLimits( maxShortLeverage, 2,0.01);

        longDetailArrow = findViewById(ResourceIds.long_detail_arrow);
        shortDetailArrow = findViewById(ResourceIds.short_detail_arrow);

        modeTitleText = findViewById(ResourceIds.mode_title_text);
        modeDescText = findViewById(ResourceIds.mode_desc_text);
        shortDetailText = findViewById(ResourceIds.short_detail_text);
        // Measurement is posted so that it happens after layout, while the text is still visible.
        // The text is then hidden, and the stored height becomes the target for the expand
        // animation.
        modeDescText.post(new Runnable() {
            @Override
            public void run() {
                longDetailHeight = modeDescText.getMeasuredHeight();
                modeDescText.setVisibility(View.GONE);  // 测量好后隐藏
            }
        });
        shortDetailText.post(new Runnable() {
            @Override
            public void run() {
                shortDetailHeight = shortDetailText.getMeasuredHeight();
                shortDetailText.setVisibility(View.GONE);  // 测量好后隐藏
            }
        });

        View longDetail = findViewById(ResourceIds.long_detail);
        longDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isVisible is true when the section is currently hidden and about to open. The
                // arrow turns to 180 while opening and back to 0 while closing.
                boolean isVisible = modeDescText.getVisibility() == View.GONE;
                longDetailArrow.animate().rotation(isVisible ? 180 : 0).start();
                toggleSection(modeDescText, longDetailHeight);
            }
        });

        View shortDetail = findViewById(ResourceIds.short_detail);
        shortDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isVisible = shortDetailText.getVisibility() == View.GONE;
                shortDetailArrow.animate().rotation(isVisible ? 180 : 0).start();
                toggleSection(shortDetailText, shortDetailHeight);
            }
        });

        titleText = findViewById(ResourceIds.title_text);
        titleText.setText( isMultiTradeMode? StringRes.leverage_title_multi : StringRes.leverage_title );

        longLiqContainer = findViewById(ResourceIds.long_liq_container);
        shortLiqContainer = findViewById(ResourceIds.short_liq_container);
        longInfoText = findViewById(ResourceIds.long_info_text);
        shortInfoText = findViewById(ResourceIds.short_info_text);
        longHelpView = findViewById(ResourceIds.long_help_view);
        shortHelpView = findViewById(ResourceIds.short_help_view);
        longMaxText = findViewById(ResourceIds.long_max_text);
        shortMaxText = findViewById(ResourceIds.short_max_text);
        maxLeverageText = findViewById(ResourceIds.max_leverage_text);
        maxLeverageLinkText = findViewById(ResourceIds.max_leverage_link_text);
        maxLeverageLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.launch(getContext());
            }
        });
        loadingDialog = new LoadingDialog(context);
        confirmButton = findViewById(ResourceIds.confirm_button);
        // Confirm goes through confirmLeverage for validation and the optional confirmation
        // dialog.
        confirmButton.setOnClickListener(v -> onConfirmClick(v));
        // On cancel, the long input is reset to the passed size, or to 10 when no position was
        // given.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                longLeverage = position!=null ? position.size : 10;
                longLeverageInput.setTextValue(longLeverage);
            }
        });

        // Values load only after all views are bound, because loadLeverageState triggers
        // updateMarginModeUi, which writes to the tabs and the info text views.
        loadLeverageState();
        updateLeverageSection();
        // Runs after updateMarginModeUi, so wherever it writes it replaces the estimated figure
        // with the liquidation price, or with position.step in multi-trade mode.
        updateLiquidationPrices();

        setupMaxPositionLabels();
        // The initial warning uses the config switch as it stands now. fetchMarginSetting then
        // re-runs the check after the user switches arrive.
        refreshMaxLeverageWarning();
        fetchMarginSetting();
        getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(context,ColorRes.dialog_background)));
    }

    private void submitLeverage(){
        // In multi-trade mode with no position comment, nothing is sent. The caller receives both
        // input values, the dialog closes, and marginMode is not passed along.
        if(isMultiTradeMode && callback != null && position.comment.isEmpty()){
            callback.onConfirm(longLeverageInput.getEditTextValue(), shortLeverageInput.getEditTextValue());
            dismiss();
            return;
        }

        // The loading dialog stays up until either callback of the request dismisses it.
        loadingDialog.show();
        // 构建请求参数
        Map<String, Object> params = new HashMap<>();
        params.put("symbol", symbol); // 交易对名称
        // marginMode is mapped to the request strings: 0 becomes "Cross" and anything else
        // "Isolated".
        params.put("marginMode", marginMode==0?"Cross":"Isolated"); // 保证金模式

        // 根据持仓模式设置杠杆参数
        if (isOneWayMode) {
            // One-way mode sends only the single "leverage" value, formatted without trailing
            // zeros by formatPlainTrimmed.
            params.put("leverage", NumberFormatUtils.formatPlainTrimmed(longLeverage));
        } else {
            if( isMultiTradeMode ){
                // Multi-trade sends "multiLeverage" and includes "positionID" only when editing an
                // existing position.
                params.put("multiLeverage", NumberFormatUtils.formatPlainTrimmed(longLeverage));
                if(!position.comment.isEmpty()){
                    params.put("positionID",position.comment);
                }
            }else{
                // Hedge mode always sends both sides.
                params.put("longLeverage", NumberFormatUtils.formatPlainTrimmed(longLeverage));
                params.put("shortLeverage", NumberFormatUtils.formatPlainTrimmed(shortLeverage));
            }
        }
        // On success both dialogs close and a success toast appears. On error only the loading
        // dialog closes, so the user can adjust the values and try again.
        ContractTradeApi.getInstance().updateLeverage(params, new RequestCallback<Boolean>(){
            @Override
            public void onSuccess(Boolean result) {
                loadingDialog.dismiss();
                dismiss();
                ToastHelper.showInfoResId(StringRes.leverage_adjust_success);
            }

            @Override
            public void onError(DravadexException e) {
                loadingDialog.dismiss();
                ToastHelper.showError(e.errorMsg);
            }
        });
    }

    /**
     * The confirm listener of the action dialog, which leads to the same submission path as the
     * no-confirmation case.
     */
    private void onConfirmDialogResult(ActionDialog dialog) {
        submitLeverage();
    }

    private void onConfirmClick(View v) {
        confirmLeverage();
    }

    /**
     * Rebinds the dialog to another symbol or position and reruns the whole load sequence. It
     * requires bindView to have run, because it writes to titleText and the other views.
     */
    public void updatePosition(String symbol, OrderParams position) {
        this.symbol = symbol;
        this.position = position;
        this.isOneWayMode = FundService.getInstance().isOneWayMode(symbol);
        this.isMultiTradeMode = FundService.getInstance().isMultiMode(symbol);
        loadLeverageSteps();

        // This seed can be replaced by loadLeverageState, which sets longLeverage in every branch.
        longLeverage = position.size;
        titleText.setText( isMultiTradeMode? StringRes.leverage_title_multi : StringRes.leverage_title );

        // The order matches bindView: state, then controls, then liquidation prices, labels and
        // warning.
        loadLeverageState();
        updateLeverageSection();
        updateLiquidationPrices();
        setupMaxPositionLabels();
        refreshMaxLeverageWarning();
        fetchMarginSetting();
    }

    public void setCallback(LeverageCallback callback) {
        this.callback = callback;
    }

    /**
     * Fills the risk limit labels for the current leverages and wires the position-mode help on
     * both panels. The short label is filled only in hedge mode.
     */
    private void setupMaxPositionLabels() {
        String coin = MarketInfoCache.getInstance().getSettleCoin(symbol);
        boolean singleMode = isOneWayMode || isMultiTradeMode;
        RiskLimitItem longRisk = MarketInfoCache.getInstance().findRiskLimit(symbol, longLeverage);
        // With no matching tier, the label falls back to 100000, the same default as
        // setMaxPositionText.
        long longRiskAmount = longRisk != null ? longRisk.limit : 100000;
        longMaxText.setText(MessageFormat.format("{0} {1}", longRiskAmount, coin));

        if(!singleMode){
            RiskLimitItem shortRisk = MarketInfoCache.getInstance().findRiskLimit(symbol, shortLeverage);
            long shortRiskAmount = shortRisk != null ? shortRisk.limit : 100000;
            shortMaxText.setText(MessageFormat.format("{0} {1}", shortRiskAmount, coin));
        }

        // Builds the help text when tapped. The three mode headings are highlighted, and 6dp of
        // extra line height is added across the whole text before it is shown in a titled dialog.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String d = getContext().getResources().getString(StringRes.position_mode_help);
                SpannableStringBuilder span = new SpannableStringBuilder(d);
                int oneWayIndex = d.indexOf("One-Way Mode:");
                int hedgIndex = d.indexOf("Hedge Mode:");
                int multiTradeIndex = d.indexOf("Multi-Trade Mode:");
                // Each span covers exactly the heading found by indexOf, from its start for the
                // length of the heading string.
                span.setSpan(new ForegroundColorSpan(ColorUtil.getColor(getContext(), ColorRes.highlight)), oneWayIndex, oneWayIndex + "One-Way Mode:".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(ColorUtil.getColor(getContext(), ColorRes.highlight)), hedgIndex, hedgIndex + "Hedge Mode:".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(ColorUtil.getColor(getContext(), ColorRes.highlight)), multiTradeIndex, multiTradeIndex + "Multi-Trade Mode:".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new DialogUtils.ExtraLineHeightSpan(DisplayUtils.dpToPx(6)),0,span.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                DialogUtils.showTitledDialog(getContext(), getContext().getResources().getString(StringRes.position_mode_help_title), span);
            }
        };

        // Both help icons share one listener, because the text explains every mode.
        longHelpView.setOnClickListener(listener);
        shortHelpView.setOnClickListener(listener);
    }

    // 更新爆仓价格显示
    private void updateLiquidationPrices() {

        // Multi-trade shows the long liquidation row only when the looked-up position exists with
        // a positive size. The text is always filled from position.step of the passed params.
        if (isMultiTradeMode) {
            if (position != null && !TextUtils.isEmpty(position.comment)) {
                TPositionModel userPosition = FundService.getInstance().findPosition(symbol, position.comment);
                longLiqContainer.setVisibility(userPosition != null && userPosition.size > 0 ? View.VISIBLE : View.GONE);
                int precision = MarketInfoCache.getInstance().getPricePrecision(symbol);
                longInfoText.setText(NumberFormatUtils.formatFixed(position.step, precision));
            }
        } else if( isOneWayMode ){
            TPositionModel position = FundService.getInstance().getPositionForMode(symbol, "Merged");
            int precision = MarketInfoCache.getInstance().getPricePrecision(symbol);
            // A size of 0 or a missing position hides the row and leaves the old text in place.
            boolean hasPosition = position != null && position.size > 0;
            longLiqContainer.setVisibility(hasPosition ? View.VISIBLE : View.GONE);
            if(hasPosition){
                longInfoText.setText(NumberFormatUtils.formatFixed(position.liquidationPrice, precision));
            }
        }else{
            // 双向持仓：分别更新
            // 多头爆仓
            TPositionModel longPosition = FundService.getInstance().getPositionForMode(symbol, "Long");
            int precision = MarketInfoCache.getInstance().getPricePrecision(symbol);
            boolean hasLongPosition = longPosition != null && longPosition.size > 0;
            longLiqContainer.setVisibility(hasLongPosition ? View.VISIBLE : View.GONE);
            if(hasLongPosition){
                longInfoText.setText(NumberFormatUtils.formatFixed(longPosition.liquidationPrice, precision));
            }
            // 空头爆仓
            TPositionModel shortPosition = FundService.getInstance().getPositionForMode(symbol, "Short");
            // The short row follows the same rule separately, so in hedge mode either row can show
            // alone.
            boolean hasShortPosition = shortPosition != null && shortPosition.size > 0;
            shortLiqContainer.setVisibility(hasShortPosition ? View.VISIBLE : View.GONE);
            if(hasShortPosition){
                shortInfoText.setText(NumberFormatUtils.formatFixed(shortPosition.liquidationPrice, precision));
            }
        }
    }

    /**
     * Tab handlers only change marginMode and refresh the UI. Nothing is sent until confirm.
     */
    private void selectIsolatedMode(View v) {
        marginMode = 1; // 逐仓
        updateMarginModeUi();
    }

    private void selectCrossMode(View v) {
        marginMode = 0; // 全仓
        updateMarginModeUi();
    }

    /**
     * Syncs the tab selection and the description text with marginMode, then recalculates the
     * estimates for both sides.
     */
    private void updateMarginModeUi() {
        if (marginMode == 0) {
            // 全仓模式
            crossModeTab.setSelected(true);
            isolatedModeTab.setSelected(false);
            modeTitleText.setText(StringRes.cross_mode_title);
            modeDescText.setText(StringRes.cross_mode_desc);
        } else {
            // 逐仓模式
            crossModeTab.setSelected(false);
            isolatedModeTab.setSelected(true);
            modeTitleText.setText(StringRes.isolated_mode_title);
            modeDescText.setText(StringRes.isolated_mode_desc);
        }

        // 根据保证金模式更新爆仓价格显示
        updatePositionValues(longLeverage, true,true);
        updatePositionValues(shortLeverage, false,true);
    }

    public interface LeverageCallback {
        void onConfirm(double longLeverage, double shortLeverage);
    }

    /**
     * Animates a section's height over 300 ms between 0 and the measured height h, switching its
     * visibility at the start of expanding or the end of collapsing.
     */
    private void toggleSection(View view,int h) {
        if (view == null) return;
        final View targetView = view;
        final int detailHeight = h;
        // GONE means the section is collapsed, so this branch expands it.
        if (targetView.getVisibility() == View.GONE) {
            // 展开动画
            targetView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = targetView.getLayoutParams();
            // Starting from height 0 after making the view visible avoids a one-frame flash at
            // full height.
            params.height = 0; // 初始高度
            targetView.setLayoutParams(params);

            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, detailHeight);
            valueAnimator.setDuration(300);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams params = targetView.getLayoutParams();
                    params.height = value;
                    targetView.setLayoutParams(params);
                }
            });

            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once expanded, the scroll view moves down by the combined height of both
                    // sections, so the newly opened text comes into view.
                    super.onAnimationEnd(animation);
                    // 展开后滚动
                    scrollView.smoothScrollTo(0, longDetailHeight + shortDetailHeight);
                }
            });

            valueAnimator.start();
        } else {
            // 折叠动画
            ViewGroup.LayoutParams params = targetView.getLayoutParams();
            // Collapse starts from the measured height, not the current layout height.
            params.height = detailHeight; // 初始高度为展开时的高度
            targetView.setLayoutParams(params);

            ValueAnimator valueAnimator = ValueAnimator.ofInt(detailHeight, 0);
            valueAnimator.setDuration(300);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams params = targetView.getLayoutParams();
                    params.height = value;
                    targetView.setLayoutParams(params);
                }
            });

            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Hiding the view only at the end lets the shrinking animation stay visible.
                    // The next tap then takes the expand branch.
                    targetView.setVisibility(View.GONE);
                }
            });

            valueAnimator.start();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to onStart and onStop so that it stays balanced. EventBus rejects
        // registering the same subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering when stopped means events posted while the dialog is hidden are not
        // delivered to it.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onUIEvent(UiEvent event){
        // The event name is matched case-insensitively. Only this name re-runs the high-leverage
        // warning.
        if( event.name.equalsIgnoreCase("UI_EVENT_500X_ENABLE") ){
            refreshMaxLeverageWarning();
        }
    }
}
