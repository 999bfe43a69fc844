/*
 * A custom FrameLayout that edits one take-profit or stop-loss leg of a perpetual contract order.
 * The leg can be entered as a trigger price, a return percentage (ROI) or a profit amount (PNL),
 * and a hint line shows the resulting trigger price, estimated profit or loss, and rate. Call
 * setIsTP first: it picks the leg, restores that leg's saved input mode and binds the listeners.
 * Then call either setItem with an OrderParams, or setOrderModel with an existing order followed
 * by refreshOrder. Typed text, preset percentages and the ROI slider lead into applyInput or
 * applyTriggerValue, which set triggerPrice and redraw the hint through updateResultText;
 * getItemData returns the finished leg.
 */
package com.dravadex.pro.ui.main.contract.module.tpsl.full;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.callback.IndexedCallback;
import app.trade.calc.LeverageCalc;
import app.trade.calc.ProfitCalc;
import com.dravadex.pro.R;
import com.dravadex.pro.common.constant.trade.OrderPriceType;
import com.dravadex.pro.common.constant.trade.TriggerByType;
import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TAccountModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.view.base.AddReduceEditView;
import com.dravadex.pro.view.base.ItemPickerSheet;
import com.dravadex.pro.view.trade.PercentPickView;
import com.dravadex.pro.view.trade.ProgressSeekBar;
import app.config.cache.MarketInfoCache;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import app.market.MarketListManager;
import app.order.OrderParams;
import app.order.TakeProfitStopLoss;
import app.order.TriggerListener;
import app.prefs.PrefsRegistry;
import order2.OrderPriceTypes;
import app.trade.ui.PriceCalculator;
import ui.trigger.TriggerTypeDialog;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

public class TPSLItemView extends FrameLayout {
    Context context;
    private String coinUnit;
    private TextView titleView;
    private AddReduceEditView priceInput;
    private boolean isTakeProfit;
    private PercentPickView percentPick;
    private ProgressSeekBar progressBar;
    /**
     * item is set by setItem and orderModel by setOrderModel; when both are set, getEntryPrice and
     * getQty read orderModel first.
     */
    public OrderParams item;
    public TContractOrderModel orderModel;
    private boolean isLong;
    private TriggerByType triggerBy;
    private OrderPriceType priceType;
    private TextView hintView;
    private TextView priceTypeView;
    /**
     * Starts at 5 and is replaced with getLeverage() by setItem, setOrderModel and setIsLong, and
     * again in ROI mode by applyInput.
     */
    private double leverage = 5;
    private String symbol;
    private String spKeyPrefix = "KEY_TPSL_TRIGGER_BY";
    /**
     * Latest trigger price worked out from any mode; while the input holds text, getItemData
     * reports it cut to the symbol's price precision.
     */
    private double triggerPrice = 0;
    /**
     * roiValue and pnlValue keep the latest ROI and PNL entries, and updateResultText shows them
     * directly in their own modes instead of recomputing them.
     */
    private double roiValue = 0;
    private double pnlValue = 0;
    private int counter = 0;
    /**
     * Handed to ProfitCalc.calcProfitAndRate in applyFromPrice; setItem and setOrderModel reset it
     * to true.
     */
    private boolean autoFill = true;
    private TriggerTypeDialog dialog;

    public TPSLItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Only inflates the layout and finds the child views; listeners are bound by setIsTP and
        // values come from setItem or setOrderModel.
        initViews();
    }

    private double getEntryPrice() {
        double entryPrice = 0;
        // An order's own price is used, except that a conditional market order uses its stopPrice.
        if (orderModel != null) {
            entryPrice = orderModel.price;
            if (orderModel.isConditionMarketOrder()) {
                entryPrice = orderModel.stopPrice;
            }
        } else if (item != null)
            entryPrice = item.stopPrice;
        // For reduce-only items the entry is capped at the current price, so a long never starts
        // above it and a short never below it: a long entry of 110 with a last price of 100
        // becomes 100. The mark price replaces the last price when priceType is MarkPrice, so
        // priceType must already be set, which setIsTP does.
        if (item != null && item.reduceOnly) {
            double lastPrice = MarketListManager.getInstance().getContractLastPrice(symbol);
            if (priceType.equals(OrderPriceType.MarkPrice)) {
                lastPrice = MarketListManager.getInstance().getContractMarkPrice(symbol);
            }
            if ((isLong && entryPrice > lastPrice) || (!isLong && entryPrice < lastPrice)) {
                entryPrice = lastPrice;
            }
        }
        return entryPrice;
    }

    private double getLeverage() {
        // Multi-mode takes the leverage of the position matched by item.clientId. Without one, it
        // takes item.limitPrice, where the order form's TP/SL view (TradeTPSLView) passes the
        // leverage chosen for the new position, and falls back to 10. Otherwise leverage comes
        // from LeverageCalc per direction.
        if (FundService.getInstance().isMultiMode(symbol) && item != null) {
            TPositionModel position = FundService.getInstance().getPositionById(symbol, item.clientId);
            if (position != null) {
                return position.leverage;
            }
            if (item.limitPrice > 0) return item.limitPrice;
            return 10;
        }
        // Outside multi mode, or with no item, leverage for the current direction comes from
        // LeverageCalc.
        return LeverageCalc.getAbsLeverage(symbol, (isLong ? "Long" : "Short"));

    }

    /**
     * A positive item.triggerPrice is taken as the cost: the position rows (PositionAdapter,
     * OrderActions) pass the position's posCost there, and the order form's TP/SL view
     * (TradeTPSLView) the new position's cost in multi mode, -1 otherwise. Else linear cost is
     * entry × qty / leverage, e.g. 100 × 2 / 5 = 40. Inverse cost is qty / entry / leverage, e.g.
     * 1000 / 100 / 5 = 2.
     */
    private double getPosCost() {
        //初始资金
        double posCost = 0.;
        if (item != null && item.triggerPrice > 0) {
            return item.triggerPrice;
        }
        if (MarketInfoCache.getInstance().isInversePerpetual(symbol)) {
            posCost = getQty() / getEntryPrice() / getLeverage();
        } else {
            posCost = getEntryPrice() * getQty() / getLeverage();
        }

        return posCost;
    }

    private double getQty() {
        // Stays 0 when neither orderModel nor item is set; otherwise it is orderModel.orderQty or
        // item.amount, the same field for either direction.
        double qty = 0;
        if (orderModel != null) {
            qty = orderModel.orderQty;
        } else if (item != null) {
            if (isLong) {
                qty = item.amount;
            } else {
                qty = item.amount;
            }
        }
        return qty;
    }

    private String getSpKey() {
        // Appends 0 for take profit or 1 for stop loss, e.g. KEY_TPSL_TRIGGER_BY0, so each leg
        // remembers its own trigger mode.
        return spKeyPrefix + (isTakeProfit ? 0 : 1);
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_tpsl_item, this);
        titleView = findViewById(R.id.tvTitle);
        priceInput = findViewById(R.id.vAddReduceEditView);
        percentPick = findViewById(R.id.vPercentPickView);
        progressBar = findViewById(R.id.progressBar);
        // The price input takes decimals. The hint line is made visible here because the later
        // methods only change its text and background.
        priceInput.setFloatAvailable(true);
        progressBar.setMidLeft(true);
        hintView = findViewById(R.id.tv_hint);
        priceTypeView = findViewById(R.id.tvOrderType);
        hintView.setVisibility(VISIBLE);
    }

    private void refreshFromItem(OrderParams item) {
        // Resets the controls for the current mode, then reads direction from
        // item.takeProfitStopLoss. For this view's leg it also reads the saved price type and
        // trigger price. applyStopValue receives item.stopPrice as the entry and item.price as the
        // quantity. updatePriceTypeLabel runs last, so the label and figures follow any restored
        // price type.
        setTriggerByView(triggerBy);
        if (this.item != null && this.item.takeProfitStopLoss != null) {
            isLong = this.item.takeProfitStopLoss.isLong;
            if (isTakeProfit && this.item.takeProfitStopLoss.takeProfit != null) {
                if (this.item.takeProfitStopLoss.takeProfit.priceType != null) {
                    priceType = this.item.takeProfitStopLoss.takeProfit.priceType;
                }
                applyStopValue(this.item.takeProfitStopLoss.takeProfit.triggerPrice, this.item.stopPrice, this.item.price);
            }
            if (!isTakeProfit && this.item.takeProfitStopLoss.stopLoss != null) {
                if (this.item.takeProfitStopLoss.stopLoss.priceType != null) {
                    priceType = this.item.takeProfitStopLoss.stopLoss.priceType;
                }
                applyStopValue(this.item.takeProfitStopLoss.stopLoss.triggerPrice, this.item.stopPrice, this.item.price);
            }
        }
        updatePriceTypeLabel(priceType);
    }

    private void refreshFromOrder(TContractOrderModel item) {
        // refreshOrder passes orderModel itself, so item and orderModel are the same object here.
        setTriggerByView(triggerBy);
        if (orderModel != null) {
            // For the take-profit leg, a take-profit order's own stopPrice comes first, else the
            // order's takeProfitPrice; the stop-loss leg mirrors this with stopLossPrice. A
            // non-blank tpTrigger or slTrigger sets the price type through parsePriceType.
            if (isTakeProfit && orderModel.isTakeProfitOrder() && item.stopPrice > 0) {
                applyFromPrice(item.stopPrice, item.price, item.orderQty);
                if (StringUtils.isNotBlank(item.tpTrigger)) {
                    priceType = parsePriceType(item.tpTrigger);
                }
            } else if (isTakeProfit && orderModel.takeProfitPrice > 0) {
                applyFromPrice(item.takeProfitPrice, item.price, item.orderQty);
                if (StringUtils.isNotBlank(item.tpTrigger)) {
                    priceType = parsePriceType(item.tpTrigger);
                }
            }
            if (!isTakeProfit && orderModel.isStopLossOrder() && item.stopPrice > 0) {
                applyFromPrice(orderModel.stopPrice, item.price, item.orderQty);
                if (StringUtils.isNotBlank(item.slTrigger)) {
                    priceType = parsePriceType(item.slTrigger);
                }
            } else if (!isTakeProfit && orderModel.stopLossPrice > 0) {
                applyFromPrice(item.stopLossPrice, item.price, item.orderQty);
                if (StringUtils.isNotBlank(item.slTrigger)) {
                    priceType = parsePriceType(item.slTrigger);
                }
            }
        }
        updatePriceTypeLabel(priceType);

    }


    private void configureInputRange() {
        // triggerBy must be set by setIsTP before this runs, since a switch on a null enum throws
        // NullPointerException.
        BaseProduct product = MarketInfoCache.getInstance().getPerpetualProduct(symbol);

        switch (triggerBy) {

            case Price:
                // Without product info, Price and PNL return early and keep whatever range the
                // input already had.
                if (product == null) return;
                priceInput.setRange(product.maxPrice, product.pricePrecision, product.priceTickSize);
                priceInput.setIsNegative(false);
                break;
            case ROI:
                // ROI allows up to 10000 with 2 decimals in 0.01 steps, non-negative only.
                priceInput.setRange(10000, 2, 0.01);
                priceInput.setIsNegative(false);
                break;
            case PNL:
                if (product == null) return;
                int precision = MarketInfoCache.getInstance().getPerpetualAmountPrecision(symbol);

                // The step is 10^-precision, e.g. 0.0001 for amount precision 4. Negative values
                // are allowed so that losses can be typed.
                priceInput.setRange(product.maxQuoteOrderSize, precision, Math.pow(10, -(precision)));
                priceInput.setIsNegative(true);
                break;
        }
    }


    private void setInputValue(double value, boolean update) {
        priceInput.setEditValue(value, update);
    }

    private void bindListeners() {
        // Called from setIsTP, so the preset labels and values below follow the leg chosen there.
        findViewById(R.id.flTriggerBy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on the first click and reused afterwards, so the dialog keeps the
                // triggerBy and symbol it was created with.
                if (dialog == null) {
                    dialog = new TriggerTypeDialog(context, triggerBy, symbol);
                    dialog.setListener(new TriggerListener() {
                        @Override
                        public void onTrigger(TriggerByType triggerBy) {
                            TPSLItemView.this.triggerBy = (triggerBy);
                            //跟随触发类型变化，直接刷新View
                            setTriggerByView(triggerBy);
                            // Stores the ordinal under this leg's key; setIsTP reads it back the
                            // next time this leg is set up.
                            PrefsRegistry.getDefaultPrefs().putInt(getSpKey(), triggerBy.ordinal());
                        }
                    });
                }
                dialog.show();
            }
        });
        // Labels and values match by position: take profit offers 5 to 25 %, stop loss 1 to 10 %,
        // and a pick of "5%" hands 0.05 to applyTriggerValue.
        PercentPickView.PercentOptions percentOptions = new PercentPickView.PercentOptions() {
            @Override
            public List<String> getLabels() {
                List<String> labels;
                if (isTakeProfit) {
                    labels = Arrays.asList("5%", "10%", "15%", "20%", "25%");
                } else {
                    labels = Arrays.asList("1%", "2%", "3%", "5%", "10%");
                }
                return labels;
            }

            @Override
            public List<Double> getValues() {
                List<Double> value = new ArrayList<>();
                if (isTakeProfit) {
                    value.addAll(Arrays.asList(.05, .10, .15, .20, .25));
                } else {
                    value.addAll(Arrays.asList(.01, .02, .03, .05, .10));
                }
                return value;
            }
        };

        percentPick.setContentCallback(percentOptions);


        percentPick.setPickListener(new PercentPickView.PercentPickListener() {
            @Override
            public void onPick(String label, double percent) {
                applyTriggerValue(percent);
            }
        });

        // Slider values are ROI percentages; the number is written into the input and converted
        // like a typed ROI.
        progressBar.setValueChange(new ProgressSeekBar.ProgressChangeListener() {
            @Override
            public void onValueChange(int index, int value) {
                setInputValue(value, true);
                applyInput(value);
            }
        });

        // Records the text before each edit, so the value-change callback can tell the first
        // keystroke into an empty field.
        priceInput.setBeforeValueCallback(new IndexedCallback<String>() {
            @Override
            public void onResult(String result, int tag) {
                lastInput = result;
            }
        });

        priceInput.setValueChangeCallback(new IndexedCallback<Double>() {
            @Override
            public void onResult(Double result, int tag) {
                // An empty field only refreshes the placeholder hint; nothing is converted.
                if (!priceInput.getEditTextString().isEmpty()) {
                    applyInput(result);
                    // In PNL mode the stop-loss leg is a loss, so the first digit typed into an
                    // empty field gets a leading minus: typing 5 shows -5 and sets pnl to -5. A
                    // lone "-" is left as it is.
                    if (triggerBy == TriggerByType.PNL && !isTakeProfit && lastInput.isEmpty()) {
                        if (!priceInput.getEditTextString().equals("-")) {
                            priceInput.setEditString("-" + priceInput.getEditTextString(), true);
                            applyPnlValue(-Math.abs(result));
                        }
                    }
                } else {
                    //空的情况下要刷新默认占位提示
                    updateHintText();
                }
                // Keeps the ROI slider in step with a typed ROI value.
                if (triggerBy == TriggerByType.ROI) {
                    progressBar.setProgressNoCallback(result);
                }
            }
        });

        priceTypeView.setOnClickListener(v -> showPriceTypeMenu());
    }


    private void applyInput(double value) {
        // Converts an entry in the current mode into triggerPrice and redraws the hint.
        switch (triggerBy) {
            case Price:
                triggerPrice = value;
                updateResultText(value);
                // A typed price clears the preset selection because it no longer matches a pick.
                percentPick.clearSelection();
                break;
            case ROI:
                leverage = getLeverage();
                // ROI is kept to 2 decimals through NumberFormatUtils.truncate before it becomes a
                // PNL amount.
                roiValue = NumberFormatUtils.truncate(value, 2);
                applyRoiValue(roiValue);
                break;
            case PNL:
                applyPnlValue(value);
                break;
        }
    }

    private void applyStopValue(double stopPrice, double entryPrice, double orderQty) {
        // A positive stored trigger price fills the input for the current mode and draws the
        // result. Without one, only the placeholder hint is refreshed, and only while the field is
        // empty.
        if (stopPrice > 0) {
            applyFromPrice(stopPrice, entryPrice, orderQty);
            updateResultText(stopPrice);
        } else {
            if (priceInput.getEditTextString().isEmpty()) {
                updateHintText();//空的情况下要刷新默认占位提示
            }
        }
    }


    public void setItem(OrderParams item, String symbol) {
        // Must follow setIsTP, because refreshFromItem calls setTriggerByView and its range switch
        // needs triggerBy. symbol and coinUnit are set first because the refresh reads them for
        // ranges and hint text.
        this.autoFill = true;
        this.item = item;
        this.symbol = symbol;
        coinUnit = MarketInfoCache.getInstance().getCoinDisplayName(this.symbol);
        leverage = getLeverage();
        refreshFromItem(item);
        percentPick.clearSelection();
    }

    private void setTriggerByView(TriggerByType value) {
        // Switches the controls to a mode. ROI shows the slider reset to 0, PNL shows neither
        // presets nor slider, and Price shows the presets with no pick. The title joins the leg
        // label and the mode label with a hyphen. The input is cleared in every mode, so an entry
        // in another unit is never carried over.
        configureInputRange();
        String priceUnit;
        if (value == TriggerByType.ROI) {
            priceUnit = getResources().getString(R.string.fullcontract_order_roi);
            percentPick.setVisibility(GONE);
            priceInput.setHint(R.string.contract_tpsl_trigger_roi);
            progressBar.setVisibility(VISIBLE);
            progressBar.setProgress(0.0);
        } else if (value == TriggerByType.PNL) {
            priceUnit = getResources().getString(R.string.fullcontract_order_pnl);
            percentPick.setVisibility(GONE);
            progressBar.setVisibility(GONE);
            priceInput.setHint(R.string.contract_tpsl_trigger_pnl);
        } else {
            priceUnit = getResources().getString(R.string.fullcontract_condi_price);
            progressBar.setVisibility(GONE);
            priceInput.setHint(R.string.contract_price_trigger);
            percentPick.setVisibility(VISIBLE);
            percentPick.clearSelection();
        }
        String directStr = getResources().getString(isTakeProfit ? R.string.fullcontract_order_tp : R.string.fullcontract_order_sl);
        titleView.setText(String.format("%s-%s", directStr, priceUnit));
        priceInput.clearText(true);
        updateHintText();
    }

    private void applyFromPrice(double stopPrice, double entryPrice, double orderQty) {
        // Price mode writes the stored price straight into the input.
        if (triggerBy == TriggerByType.Price) {
            setInputValue(stopPrice, true);
            return;
        }
        // Returns PNL at index 0 and ROI at index 1 for that price. PNL mode shows the PNL flagged
        // as a placeholder; ROI mode shows the absolute ROI and moves the slider to match.
        List<Double> result = ProfitCalc.calcProfitAndRate(isLong ? "Long" : "Short", symbol, orderQty, stopPrice,
                entryPrice, autoFill);
        double pnl = result.get(0);
        double roi = result.get(1);
        if (triggerBy == TriggerByType.PNL) {
            setInputValue(pnl, true);
            priceInput.setPlaceholder(true);
        } else {
            double percent = Math.abs(roi);
            setInputValue(percent, true);
            progressBar.setProgressNoCallback(percent);
        }
    }

    private void applyTriggerValue(double percent) {
        // The local triggerPrice shadows the field until the assignment below.
        double triggerPrice = calcPriceFromPercent(percent);
        if (hintView.getVisibility() != VISIBLE) {
            hintView.setVisibility(VISIBLE);
        }
        // In Price mode the value is read back from the input after it is set, so triggerPrice
        // equals what the field holds. In other modes the computed price is kept as it is.
        if (triggerBy.equals(TriggerByType.Price)) {
            setInputValue(triggerPrice, true);
            triggerPrice = priceInput.getEditTextValue();
        }
        this.triggerPrice = triggerPrice;

        updateResultText(triggerPrice);
    }

    private void applyRoiValue(double roiValue) {
        // The ROI percent of the position cost becomes a PNL amount, negated for the stop-loss
        // leg: ROI 20 with cost 40 gives 8 for take profit and -8 for stop loss.
        double roi = roiValue * 0.01;
        double pnl = 0;
        double posCost = getPosCost();
        pnl = roi * posCost * (isTakeProfit ? 1 : -1);
        applyPnlValue(pnl);
    }

    //doubleValue亏损为负数 盈利为正数
    private void applyPnlValue(double pnl) {
        // Solves the trigger price at which the position makes this pnl, then redraws the hint.
        pnlValue = pnl;
        double entryPrice = getEntryPrice();
        double qty = getQty();
        double triggerPrice = 0;
        if (MarketInfoCache.getInstance().isInversePerpetual(symbol)) {
            // Inverse: qty / (qty / entry ∓ pnl), with minus for long. E.g. qty 1000, entry 100: a
            // long pnl of 2 gives 1000 / 8 = 125, and a short one gives 1000 / 12 ≈ 83.33.
            triggerPrice = qty / (qty / entryPrice + (isLong ? -pnl : pnl));
        } else {
            // Linear: (entry × qty ± pnl) / qty, with plus for long. E.g. entry 100, qty 2: a long
            // pnl of 8 gives 104, and a short one gives 96.
            triggerPrice = (entryPrice * qty + (!isLong ? -pnl : pnl)) / qty;
        }
        this.triggerPrice = triggerPrice;
        updateResultText(triggerPrice);
    }


    private void updatePriceTypeLabel(OrderPriceType ordertype) {
        int labelResId = OrderPriceTypes.labelIdForPriceType(ordertype);
        priceTypeView.setText(labelResId);
        // Reruns applyInput when a value is entered, because the entry cap in getEntryPrice and
        // the reference price in getLastPrice both depend on priceType.
        if (!priceInput.getEditTextString().isEmpty()) {
            applyInput(priceInput.getEditTextValue());
        }
    }

    private void onPriceTypeSelected(int index, ItemPickerSheet.Item item) {
        OrderPriceType selected = OrderPriceTypes.priceTypeAt(item.extra);
        // Picking the current type again does nothing.
        if (priceType == selected) {
            return;
        }
        priceType = selected;
        updatePriceTypeLabel(selected);
    }

    private void showPriceTypeMenu() {
        // Opens a centered picker of price types with the current one preselected through
        // indexOfPriceType.
        ItemPickerSheet menu = new ItemPickerSheet(context, Gravity.CENTER);
        menu.setTitleText(R.string.fullcontract_order_trigger_price_type);
        List<ItemPickerSheet.Item> options = OrderPriceTypes.buildSecondaryOptions();
        menu.show(
                OrderPriceTypes.indexOfPriceType(priceType),
                options,
                (index, item) -> onPriceTypeSelected(index, item));
        menu.show();
    }

    public TakeProfitStopLoss.PriceLeg getItemData() {
        TakeProfitStopLoss.PriceLeg data = new TakeProfitStopLoss.PriceLeg();
        // An empty input gives -1 as the trigger price; otherwise triggerPrice is cut to the
        // symbol's price precision.
        data.triggerPrice = priceInput.getEditTextString().isEmpty() ? -1 : NumberFormatUtils.truncate(triggerPrice, MarketInfoCache.getInstance().getPricePrecision(symbol));
        data.priceType = this.priceType;
        return data;
    }

    //计算止盈止损时，触发价 区分真实最新价
    public double getLastPrice() {
        // Current price of the kind in priceType: LastPrice and IndexPrice map to their own
        // fields, and any other type maps to the mark price. Without market data for the symbol it
        // falls back to the entry price.
        double lastPrice = 0.;
        ContractListItemModel itemModel = MarketListManager.getInstance().getContractItem(symbol);
        if (itemModel == null) {
            return getEntryPrice();
        }
        if (this.priceType == OrderPriceType.LastPrice) {
            lastPrice = itemModel.lastPrice;
        } else if (this.priceType == OrderPriceType.IndexPrice) {
            lastPrice = itemModel.indexPrice;
        } else {
            lastPrice = itemModel.markPrice;
        }
        return lastPrice;
    }

    public String getLastPriceStr() {
        // Text version of getLastPrice for the hint messages; without market data the entry price
        // is formatted plainly.
        String lastPriceStr = "";
        ContractListItemModel itemModel = MarketListManager.getInstance().getContractItem(symbol);
        if (itemModel == null) {
            return NumberFormatUtils.formatPlain(getEntryPrice());
        }
        if (this.priceType == OrderPriceType.LastPrice) {
            lastPriceStr = itemModel.priceStr;
        } else if (this.priceType == OrderPriceType.IndexPrice) {
            lastPriceStr = itemModel.indexPriceStr;
        } else {
            lastPriceStr = itemModel.markPriceStr;
        }
        return lastPriceStr;
    }

    public void setIsLong(boolean isLong) {
        this.isLong = isLong;
        // Before a symbol is known, only the flag is stored.
        if (this.symbol == null || this.symbol.isEmpty()) return;
        this.leverage = getLeverage();
        // A picked preset is recomputed, because a 5% take profit from a price of 100 is 105 for a
        // long but 95 for a short. Otherwise the typed value is converted again.
        if (triggerBy == TriggerByType.Price && percentPick.getCurrent() > 0) {
            applyTriggerValue(percentPick.getCurrent());
        } else if (!priceInput.getEditTextString().isEmpty()) {
            applyInput(priceInput.getEditTextValue());
        }
    }

    public void setIsTP(boolean isTP) {
        // Must run before setItem or setOrderModel. It fixes the leg and resets the price type to
        // MarkPrice.
        this.isTakeProfit = isTP;
        this.priceType = OrderPriceType.MarkPrice;
        // A saved ROI or Price ordinal maps back to that mode and any other stored value to PNL;
        // with nothing saved the mode is Price.
        int triggerVal = PrefsRegistry.getDefaultPrefs().getInt(getSpKey(), TriggerByType.Price.ordinal());
        if (triggerVal == TriggerByType.ROI.ordinal()) {
            triggerBy = (TriggerByType.ROI);
        } else if (triggerVal == TriggerByType.Price.ordinal()) {
            triggerBy = (TriggerByType.Price);
        } else {
            triggerBy = (TriggerByType.PNL);
        }
        bindListeners();
    }

    public void setOrderModel(TContractOrderModel orderModel) {
        // Only records the order, its symbol and coin unit; refreshOrder has to be called to fill
        // in the fields.
        this.autoFill = true;
        this.orderModel = orderModel;
        this.symbol = orderModel.symbol;
        coinUnit = MarketInfoCache.getInstance().getCoinDisplayName(this.symbol);
        leverage = getLeverage();
        percentPick.clearSelection();

    }

    public void refreshOrder() {
        if (this.orderModel != null) {
            refreshFromOrder(orderModel);
        }
    }

    private OrderPriceType parsePriceType(String trigger) {
        // "ByLastPrice" and "ByMarkPrice" map to their types; any other text, including an unknown
        // one, maps to IndexPrice.
        if ("ByLastPrice".equals(trigger)) {
            return OrderPriceType.LastPrice;
        }
        if ("ByMarkPrice".equals(trigger)) {
            return OrderPriceType.MarkPrice;
        }
        return OrderPriceType.IndexPrice;
    }

    private void updateHintText() {
        // With an item, scans open orders on this side. The first take-profit order (for this leg)
        // or stop-loss order found shows the "already has" tip; otherwise the "none" tip is shown.
        if (this.item != null) {
            List<TContractOrderModel> orderModelList = FundService.getInstance().getOpenOrders(symbol, isLong ? "Long" : "Short");
            if (!orderModelList.isEmpty()) {
                for (TContractOrderModel order : orderModelList) {
                    if (isTakeProfit && order.isTakeProfitOrder()) {
                        String format = context.getResources().getString(R.string.contract_tpsl_has_tip);
                        String type = context.getResources().getString(R.string.fullcontract_order_tp);
                        hintView.setText(String.format(format, type));
                        hintView.setBackgroundResource(R.drawable.bg_radius_r4_12_8);
                        return;
                    }
                    if (!isTakeProfit && order.isStopLossOrder()) {
                        String format = context.getResources().getString(R.string.contract_tpsl_has_tip);
                        String type = context.getResources().getString(R.string.fullcontract_order_sl);
                        hintView.setText(String.format(format, type));
                        hintView.setBackgroundResource(R.drawable.bg_radius_r4_12_8);
                        return;
                    }
                }
            }
            if (isTakeProfit) {
                String format = context.getResources().getString(R.string.contract_tpsl_no_tip);
                String type = context.getResources().getString(R.string.fullcontract_order_tp);
                hintView.setText(String.format(format, type));
                hintView.setBackgroundResource(R.drawable.bg_radius_r4_12_8);
                return;
            }
            String format = context.getResources().getString(R.string.contract_tpsl_no_tip);
            String type = context.getResources().getString(R.string.fullcontract_order_sl);
            hintView.setText(String.format(format, type));
            hintView.setBackgroundResource(R.drawable.bg_radius_r4_12_8);
            return;
        } else if (orderModel != null) {
            if (isTakeProfit) {
                String format = context.getResources().getString(R.string.contract_tpsl_no_tip);
                String type = context.getResources().getString(R.string.fullcontract_order_tp);
                hintView.setText(String.format(format, type));
                hintView.setBackgroundResource(R.drawable.bg_radius_r4_12_8);
                return;
            }
            String format = context.getResources().getString(R.string.contract_tpsl_no_tip);
            String type = context.getResources().getString(R.string.fullcontract_order_sl);
            hintView.setText(String.format(format, type));
            hintView.setBackgroundResource(R.drawable.bg_radius_r4_12_8);
        }
    }


    /**
     * Turns a preset percent into a trigger price. Linear or Price mode moves from the reference
     * price: last 100, 5% take-profit long gives 105, and a 2% stop-loss long gives 98. Inverse
     * outside Price mode divides instead: 100 / 1.05 ≈ 95.24, or 100 / (1 − 0.05) ≈ 105.26.
     */
    private double calcPriceFromPercent(double percent) {
        // Price mode measures from the current price of the chosen type, and the other modes from
        // the entry price.
        boolean isLastPrice = triggerBy == TriggerByType.Price;
        double price = isLastPrice ? getLastPrice() : getEntryPrice();
        double triggerPrice;
        if (MarketInfoCache.getInstance().isInversePerpetual(symbol) && !isLastPrice) {
            if (isTakeProfit && !isLong || !isTakeProfit && isLong) {
                return price / (percent + 1);
            }
            // A percent of 1 or more would make the divisor zero or negative, so -999 is returned
            // instead of a price.
            if (percent >= 1.) {
                return -999;
            }
            return price / (1 - percent);
        }
        double delta = percent * price;
        if (isTakeProfit) {
            triggerPrice = isLong ? price + delta : price - delta;
        } else {
            triggerPrice = isLong ? price - delta : price + delta;
        }
        return triggerPrice;
    }

    /**
     * Starts empty, so the first keystroke in PNL stop-loss mode counts as typed into an empty
     * field.
     */
    private String lastInput = "";

    private void updateResultText(double currentPrice) {
        // Builds the hint for a trigger price. It first checks the price against liquidationPrice
        // and, for existing items, against the current price, then shows the price, the estimated
        // profit or loss and the rate.
        String direct = isLong ? "Long" : "Short";//用于 调用calcProfit
        double entryPrice = getEntryPrice();
        double qty = getQty();//合約張數
        String directStr = getResources().getString(isTakeProfit ? R.string.fullcontract_order_tp : R.string.fullcontract_order_sl);
        // Price mode uses the stored triggerPrice, which applyTriggerValue may have read back from
        // the input; other modes store the converted price here.
        if (triggerBy == TriggerByType.Price) {
            currentPrice = triggerPrice;
        } else {
            triggerPrice = currentPrice;
        }
        // A zero or negative price is shown as one price tick instead. Such a price comes, for
        // example, from a long PNL of -250 at entry 100 with qty 2, which solves to -25.
        if (currentPrice <= 0) {
            currentPrice = MarketInfoCache.getInstance().getPriceTickSize(symbol);
        }
        int pricePrecision = MarketInfoCache.getInstance().getPricePrecision(symbol);
        String priceStr = NumberFormatUtils.formatFixed(currentPrice, pricePrecision);
        double liquidationPrice = 0.;
        // An item whose orderId differs from OrderParams.nextId counts as existing. Its bound is
        // parsed from item.orderType with the commas stripped, not computed.
        boolean isExistingItem = item != null && item.orderId != OrderParams.nextId;
        String liquidationPriceText = "";
        if (isExistingItem) {
            liquidationPriceText = StringUtils.removeCommas(item.orderType);
            liquidationPrice = NumberFormatUtils.parseBigDecimal(liquidationPriceText);
        } else {
            // A new item computes the bound. With cross leverage, checked for the Long side,
            // calcLimitPrice uses the settle coin's available balance; otherwise calcMarginRatio
            // uses the leverage. A missing account counts as a balance of 0.
            boolean isFullAvailable = LeverageCalc.isCrossLeverage(symbol, "Long");
            TAccountModel account = FundService.getInstance().getAccount(MarketInfoCache.getInstance().getSettleCoin(symbol));
            double availableFund = account != null ? account.availableBalance : 0.;
            // LimitPrice 强平价
            if (isFullAvailable) {
                double fund = availableFund;
                liquidationPrice = PriceCalculator.calcLimitPrice(symbol,
                        isLong, getQty(), entryPrice, fund, false);
            } else {
                liquidationPrice = PriceCalculator.calcMarginRatio(symbol,
                        isLong, getQty(), getLeverage(), entryPrice, false);
            }
            liquidationPriceText = StringUtils.formatRoundedWithSeparators(liquidationPrice, pricePrecision);
        }
        //检测结算和委托价格差异
        if (isExistingItem) {
            // Existing items are checked in order: the liquidationPrice bound first, then the
            // current price of the chosen type. A long take profit must be at or above that price
            // (latest 100, trigger 98 fails), a long stop loss at or below it, and the reverse
            // holds for shorts. The first failure replaces the hint and stops.
            double latestPrice = getLastPrice();
            String lastPriceStr = getLastPriceStr();
            int priceTypeRes = OrderPriceTypes.labelIdForPriceType(this.priceType);
            if (isLong && currentPrice <= liquidationPrice) {
                String format = context.getResources().getString(R.string.contract_tpsl_trigger_by_error_1);
                String type = context.getResources().getString(R.string.fullcontract_order_greater_equal);
                hintView.setText(String.format(format, directStr, priceStr, type, liquidationPriceText));
                hintView.setBackgroundResource(R.drawable.bg_radius_r4_12_8);
                return;
            } else if (!isLong && currentPrice >= liquidationPrice) {
                String format = context.getResources().getString(R.string.contract_tpsl_trigger_by_error_1);
                String type = context.getResources().getString(R.string.fullcontract_order_less_equal);
                hintView.setText(String.format(format, directStr, priceStr, type, liquidationPriceText));
                hintView.setBackgroundResource(R.drawable.bg_radius_r4_12_8);
                return;
            }
            if (isTakeProfit) {
                if (isLong && currentPrice < latestPrice) {
                    String format = context.getResources().getString(R.string.contract_tpsl_trigger_by_error_2);
                    String type = context.getResources().getString(R.string.fullcontract_order_greater_equal);
                    String priceTypeStr = context.getResources().getString(priceTypeRes);
                    hintView.setText(String.format(format, directStr, priceStr, type, priceTypeStr, lastPriceStr));
                    hintView.setBackgroundResource(R.drawable.bg_radius_r4_12_8);
                    return;
                }
                if (!isLong && currentPrice > latestPrice) {
                    String format = context.getResources().getString(R.string.contract_tpsl_trigger_by_error_2);
                    String type = context.getResources().getString(R.string.fullcontract_order_less_equal);
                    String priceTypeStr = context.getResources().getString(priceTypeRes);
                    hintView.setText(String.format(format, directStr, priceStr, type, priceTypeStr, lastPriceStr));
                    hintView.setBackgroundResource(R.drawable.bg_radius_r4_12_8);
                    return;
                }
            } else {
                if (isLong && currentPrice > latestPrice) {
                    String format = context.getResources().getString(R.string.contract_tpsl_trigger_by_error_2);
                    String type = context.getResources().getString(R.string.fullcontract_order_less_equal);
                    String priceTypeStr = context.getResources().getString(priceTypeRes);
                    hintView.setText(String.format(format, directStr, priceStr, type, priceTypeStr, lastPriceStr));
                    hintView.setBackgroundResource(R.drawable.bg_radius_r4_12_8);
                    return;
                }
                if (!isLong && currentPrice < latestPrice) {
                    String format = context.getResources().getString(R.string.contract_tpsl_trigger_by_error_2);
                    String type = context.getResources().getString(R.string.fullcontract_order_greater_equal);
                    String priceTypeStr = context.getResources().getString(priceTypeRes);
                    hintView.setText(String.format(format, directStr, priceStr, type, priceTypeStr, lastPriceStr));
                    hintView.setBackgroundResource(R.drawable.bg_radius_r4_12_8);
                    return;
                }
            }
        }

        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(symbol);
        String tipTemplate = getResources().getString(R.string.contract_tpsl_trigger_tip);
        double profit = 0;
        double rate = 0;
        // PNL mode shows the entered amount; other modes ask ProfitCalc for the profit at
        // currentPrice.
        profit = pnlValue;
        if (triggerBy != TriggerByType.PNL) {
            profit = ProfitCalc.calcProfit(symbol, direct, qty, currentPrice, entryPrice);
        }

        // ROI mode shows the entered percent; other modes derive it from the cost, e.g. a profit
        // of 8 on a cost of 40 gives 20 %.
        rate = roiValue;
        if (triggerBy != TriggerByType.ROI) {
            rate = 100 * profit / getPosCost();
        }
        double prof = triggerBy == TriggerByType.PNL ? pnlValue : profit;
        // A break-even result counts as profit on the take-profit leg and as loss on the stop-loss
        // leg; this flag picks the label and the colours.
        boolean isPositive = prof > 0. || (prof == 0. && isTakeProfit);
        if (triggerBy == TriggerByType.ROI) {
            // In ROI mode, when the computed profit is negative, the rate shown is the entered ROI
            // negated, e.g. 20 becomes -20.
            rate = isPositive ? rate : -roiValue;
        }

        // A long trigger must sit above liquidationPrice and a short trigger below it. Otherwise the error
        // line replaces the profit line.
        if (isLong && currentPrice <= liquidationPrice) {
            String format = context.getResources().getString(R.string.contract_tpsl_trigger_by_error_1);
            String type = context.getResources().getString(R.string.fullcontract_order_greater_equal);
            hintView.setText(String.format(format, directStr, priceStr, type, liquidationPriceText));
            hintView.setBackgroundResource(R.drawable.bg_radius_r4_12_8);
            return;
        }
        if (!isLong && currentPrice >= liquidationPrice) {
            String format = context.getResources().getString(R.string.contract_tpsl_trigger_by_error_1);
            String type = context.getResources().getString(R.string.fullcontract_order_less_equal);
            hintView.setText(String.format(format, directStr, priceStr, type, liquidationPriceText));
            hintView.setBackgroundResource(R.drawable.bg_radius_r4_12_8);
            return;
        }

        String priceTypeText = StringUtils.formatResource(OrderPriceTypes.labelIdForPriceType(this.priceType));
        String priceValue = StringUtils.formatRoundedWithSeparators(currentPrice, pricePrecision) + " " + coinUnit;
        String profitLabel = isPositive ? getResources().getString(R.string.contract_tpsl_trigger_est_profit) : getResources().getString(R.string.contract_tpsl_trigger_est_loss);

        // Profit uses the amount precision. For inverse contracts the unit is the coin alias
        // instead of coinUnit.
        int specPreci = MarketInfoCache.getInstance().getPerpetualAmountPrecision(symbol);
        String profitValue = StringUtils.formatRoundedWithSeparators(prof, specPreci) + " " + (isInverse ? MarketInfoCache.getInstance().getCoinAlias(symbol) : coinUnit);
        String rateText = String.format("%s%%", NumberFormatUtils.formatFixed(rate, 2));
        // The template takes seven values in order: the literal "Market", the leg label, the
        // price-type label, the price with its unit, the profit or loss label, the amount and the
        // rate.
        String result = String.format(tipTemplate, "Market", directStr, priceTypeText, priceValue, profitLabel, profitValue, rateText);

        SpannableStringBuilder span = new SpannableStringBuilder(result);
        ForegroundColorSpan leadColor = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_highlight));
        ForegroundColorSpan priceColor = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_highlight));
        ForegroundColorSpan profitRiseColor = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_rise));
        ForegroundColorSpan rateRiseColor = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_rise));
        ForegroundColorSpan profitFallColor = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_fall));
        ForegroundColorSpan rateFallColor = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_fall));
        // The first six characters are highlighted, so the formatted text must be at least that
        // long or setSpan throws.
        span.setSpan(leadColor, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // indexOf finds the first match, so if the same text appears earlier in the template, that
        // earlier copy is the one coloured. A missing match leaves the value uncoloured.
        int priceStart = result.indexOf(priceValue);
        if (priceStart >= 0) {
            span.setSpan(priceColor, priceStart, priceStart + priceValue.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        int profitStart = result.indexOf(profitValue);
        if (profitStart >= 0) {
            span.setSpan(isPositive ? profitRiseColor : profitFallColor, profitStart, profitStart + profitValue.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        int rateStart = result.indexOf(rateText);
        if (rateStart >= 0) {
            span.setSpan(isPositive ? rateRiseColor : rateFallColor, rateStart, rateStart + rateText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        hintView.setText(span);
        hintView.setBackgroundResource(R.drawable.bg_radius_r4_12_8);
    }

}
