/*
 * A FrameLayout for one partial take-profit or stop-loss leg of a contract order. The user picks
 * how the trigger is given (price, ROI or PnL) and enters a value and a quantity, and the view
 * turns them into a trigger price and shows a summary hint with the projected profit or loss and
 * ROI. setIsTP must run before bind, because it loads the saved price type and trigger type and
 * registers the listeners that the later steps depend on. Every input path ends in onTriggerInput:
 * ROI goes through applyRoiPercent to applyPnl, PnL goes to applyPnl, and a price goes straight to
 * validateAndShowHint. applyPnl writes the trigger price to triggerValue, which getItemInputs
 * reads back out.
 */
package com.dravadex.pro.ui.main.contract.module.tpsl.part2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravadex.pro.common.constant.trade.OrderPriceType;
import com.dravadex.pro.common.constant.trade.TriggerByType;
import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.view.base.AddReduceEditView;
import com.dravadex.pro.view.base.ItemPickerSheet;
import com.dravadex.pro.view.base.TradeEditText;
import com.dravadex.pro.view.trade.PercentPickView;
import com.dravadex.pro.view.trade.ProgressSeekBar;
import com.dravadex.pro.view.trade.StepSeekBar;

import app.resources.ColorRes;
import resources.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;

import app.trade.calc.LeverageCalc;
import app.trade.calc.ProfitCalc;

import app.prefs.PrefsRegistry;
import app.callback.IndexedCallback;
import app.market.MarketListManager;
import app.util.NumberFormatUtils;
import app.util.StringUtils;
import app.order.OrderParams;
import app.order.TakeProfitStopLoss;
import ui.trigger.TriggerTypeDialog;
import app.config.cache.MarketInfoCache;
import compat.ColorUtil;
import order2.OrderPriceTypes;
import app.config.DomainConfig;

import java.util.Arrays;
import java.util.List;

/**
 * One leg, take-profit or stop-loss as chosen by setIsTP, editing a trigger and a quantity against
 * the order held in item.
 */
public class PartTPItemView extends FrameLayout {
    public Context context;
    public TextView titleView;
    public AddReduceEditView triggerInput;
    public PercentPickView percentPicker;
    public ProgressSeekBar progressBar;
    public boolean isLong;
    public boolean takeProfit;
    public TextView hintView;
    public TextView priceTypeLabel;
    public TradeEditText quantityInput;
    public ImageView iconView;
    public TextView nameView;
    public StepSeekBar stepSeekBar;
    public String symbol;
    /**
     * Quantity still available to this leg. bind sets it from item.price, onQtyFilled and
     * setOnRequest reduce it, and the step seek bar scales it.
     */
    public double baseQty = 0.0;
    public double leverage = 5;
    /**
     * Prefix of the preference keys. getPriceSPKey, for example, gives
     * "KEY_PART_TPSL_TRIGGER_BYPriceBy0" for take-profit and the same key ending in 1 for
     * stop-loss.
     */
    public String spKeyPrefix = "KEY_PART_TPSL_TRIGGER_BY";
    public OrderPriceType priceType;
    public TriggerByType triggerType;
    public TriggerTypeDialog triggerSelector;
    public OrderParams item;
    /**
     * Last trigger price, whether typed or derived, that was passed to validateAndShowHint;
     * getItemInputs reports it.
     */
    public double triggerValue = 0.0;
    /**
     * ROI percent from the ROI input, cut to two decimals by onTriggerInput.
     */
    public double roiValue = 0.0;
    /**
     * PnL most recently passed to applyPnl; in PnL mode the summary shows it instead of a computed
     * profit.
     */
    public double pnlValue = 0.0;
    public String quoteCoin;
    public int stateCode = 0;
    public boolean initialized = true;
    /**
     * Trigger text as it stood before the latest edit, captured by the before-value callback.
     */
    public String beforeText = "";


    public PartTPItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }


    /**
     * Returns item.stopPrice, or 0 without an item. For a reduce-only item the value is clamped to
     * the current last or mark price when it lies on the far side. For a long with stop price 105
     * and last price 100, the result is 100.
     */
    private double getEntryPrice() {
        double result = item != null ? item.stopPrice : 0;
        if (item != null && item.reduceOnly) {
            double curPrice = MarketListManager.getInstance().getContractLastPrice(symbol);
            // priceType must already be set, which setIsTP does, since equals is called on it.
            if (priceType.equals(OrderPriceType.MarkPrice)) {
                curPrice = MarketListManager.getInstance().getContractMarkPrice(symbol);
            }
            if ((isLong && result > curPrice) || (!isLong && result < curPrice)) {
                return curPrice;
            }
        }
        return result;
    }

    private double getLeverage() {
        // In multi mode the matching position's own leverage is used, found by item.clientId;
        // otherwise, or when no position matches, it falls back to the absolute leverage for the
        // side.
        if (FundService.getInstance().isMultiMode(symbol) && item != null) {
            TPositionModel pos = FundService.getInstance().getPositionById(symbol, item.clientId);
            if (pos != null) {
                return pos.leverage;
            }
        }
        return LeverageCalc.getAbsLeverage(symbol, isLong ? "Long" : "Short");
    }

    private double getPosCost() {
        // For an existing order, cost is its triggerPrice scaled by the share of item.price being
        // closed. With triggerPrice 200, item.price 2 and qty 1 it is 100. Otherwise, inverse cost
        // is qty / entry / leverage and linear cost is entry * qty / leverage.
        return item != null ? (item.triggerPrice * (getQty() / item.price)) : (MarketInfoCache.getInstance().isInversePerpetual(symbol) ? (getQty() / getEntryPrice()) / getLeverage() : (getEntryPrice() * getQty()) / getLeverage());
    }

    @SuppressLint("DefaultLocale")
    private String getPriceSPKey() {
        // The last digit is 0 for take-profit and 1 for stop-loss, so each leg remembers its own
        // price type.
        return String.format("%sPriceBy%d", spKeyPrefix, !takeProfit ? 1 : 0);
    }

    private double getQty() {
        return quantityInput.getEditTextValue();
    }

    private String getTriggerName() {
        // Fills the "Please enter the ..." prompt; any type other than Price or ROI reads as P&L.
        switch (triggerType) {
            case Price:
                return "price";
            case ROI:
                return "desired ROI";
            default:
                return "desired P&L";
        }
    }

    @SuppressLint("DefaultLocale")
    private String getTriggerSPKey() {
        // Same leg split as getPriceSPKey, for the saved trigger mode.
        return String.format("%sTriggerBy%d", spKeyPrefix, !takeProfit ? 1 : 0);
    }

    private void setQtyEdt(double qty) {
        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(symbol);
        int pricePrecision = MarketInfoCache.getInstance().getBasePrecision(symbol);
        if (isInverse) {
            // Inverse quantity accepts whole numbers only, with step 1. Linear contracts use the
            // base precision and tick size.
            quantityInput.configure(qty, 0, 1.0);
        } else {
            quantityInput.configure(qty, pricePrecision, MarketInfoCache.getInstance().getBaseTickSize(symbol));
        }
        // A leg with nothing left shows 0, and the step seek bar is disabled so it cannot scale a
        // zero base.
        if (qty <= 0) quantityInput.setTextValue(0.0);
        stepSeekBar.setEnabled(qty > 0);
    }


    private void setTriggerByView(TriggerByType triggerType) {
        // Limits are set first so that the range matches the new mode before the input is cleared
        // and re-entered.
        setInputLimits();
        String triggerLabel;
        // Each mode shows at most one helper: ROI shows the progress bar reset to 0, Price shows
        // the percent picker with no selection, and PnL shows neither.
        if (triggerType == TriggerByType.ROI) {
            triggerLabel = getResources().getString(StringRes.triggerByRoi);
            percentPicker.setVisibility(GONE);
            triggerInput.setHint(StringRes.hintEnterRoi);
            progressBar.setVisibility(VISIBLE);
            progressBar.setProgress(0.0);
        } else if (triggerType == TriggerByType.PNL) {
            triggerLabel = getResources().getString(StringRes.triggerByPnl);
            percentPicker.setVisibility(GONE);
            progressBar.setVisibility(GONE);
            triggerInput.setHint(StringRes.hintEnterPnl);
        } else {
            triggerLabel = getResources().getString(StringRes.triggerByPrice);
            progressBar.setVisibility(GONE);
            triggerInput.setHint(StringRes.hintEnterPrice);
            percentPicker.setVisibility(VISIBLE);
            percentPicker.clearSelection();
        }
        String legLabel = getResources().getString(takeProfit ? StringRes.takeProfit : StringRes.stopLoss);
        // The title joins the leg name and the trigger name with a hyphen.
        titleView.setText(String.format("%s-%s", legLabel, triggerLabel));
        // The old value is cleared because it was entered in the previous mode's unit and would
        // otherwise be read in the new one.
        triggerInput.clearText(true);
        showHint();
    }


    /**
     * Writes either a prompt, a warning about where the trigger price sits, or a coloured summary
     * into hintView. Each warning returns before the summary is built.
     */
    public final void validateAndShowHint(double price) {
        if (triggerInput.getEditTextString().isEmpty() || quantityInput.getEditTextValue() <= 0) {
            hintView.setText(String.format("Please enter the %s and quantity.", getTriggerName()));
            hintView.setBackgroundResource(DrawableRes.hintBackground);
            return;
        }
        String side = isLong ? "Long" : "Short";
        double basePrice = getEntryPrice();
        double qty = getQty();
        String tpStr = getResources().getString(takeProfit ? StringRes.takeProfit : StringRes.stopLoss);
        double triggerPrice;
        // In Price mode triggerValue already holds the typed price. In ROI and PnL modes the
        // caller passes the derived price, which is stored here.
        if (triggerType == TriggerByType.Price) {
            triggerPrice = this.triggerValue;
        } else {
            this.triggerValue = price;
            triggerPrice = price;
        }
        // A negative derived price, such as the -999 from calcPriceFromPercent, is shown and
        // checked as 0.
        if (triggerPrice <= 0) triggerPrice = 0;
        // Placement checks run only for an item whose orderId differs from OrderParams.nextId.
        if (item != null && item.orderId != OrderParams.nextId) {
            String orderTypeStr = StringUtils.removeCommas(item.orderType);
            // The reference price is parsed from item.orderType after commas are removed. A short
            // trigger may not exceed it and a long trigger may not fall below it.
            double orderTypePrice = NumberFormatUtils.parseBigDecimal(orderTypeStr);
            String priceStr = NumberFormatUtils.formatFixed(triggerPrice, MarketInfoCache.getInstance().getPricePrecision(symbol));
            double typePrice = getTypePrice();
            String typePriceStr = getTypePriceStr();
            int typeRes = OrderPriceTypes.labelIdForPriceType(priceType);
            if (!isLong && triggerPrice > orderTypePrice) {
                String hintStr = context.getResources().getString(StringRes.orderPriceLimitHint);
                String below = context.getResources().getString(StringRes.below);
                hintView.setText(String.format(hintStr, tpStr, priceStr, below, orderTypeStr));
                hintView.setBackgroundResource(DrawableRes.hintBackground);
                return;
            } else if (isLong && triggerPrice < orderTypePrice) {
                String hintStr = context.getResources().getString(StringRes.orderPriceLimitHint);
                String above = context.getResources().getString(StringRes.above);
                hintView.setText(String.format(hintStr, tpStr, priceStr, above, orderTypeStr));
                hintView.setBackgroundResource(DrawableRes.hintBackground);
                return;
            } else if (!takeProfit) {
                String hintStr;
                if (isLong && triggerPrice > typePrice) {
                    hintStr = context.getResources().getString(StringRes.triggerPriceLimitHint);
                    String below = context.getResources().getString(StringRes.below);
                    String typeTriggerStr = context.getResources().getString(typeRes);
                    hintView.setText(String.format(hintStr, tpStr, priceStr, below, typeTriggerStr, typePriceStr));
                    hintView.setBackgroundResource(DrawableRes.hintBackground);
                    return;
                } else if (!isLong && triggerPrice < typePrice) {
                    hintStr = context.getResources().getString(StringRes.triggerPriceLimitHint);
                    String above = context.getResources().getString(StringRes.above);
                    String typeTriggerStr = context.getResources().getString(typeRes);
                    hintView.setText(String.format(hintStr, tpStr, priceStr, above, typeTriggerStr, typePriceStr));
                    hintView.setBackgroundResource(DrawableRes.hintBackground);
                    return;
                }
            } else {
                // For a take-profit the sides swap: a long trigger must not be below the current
                // type price and a short trigger must not be above it.
                String hintStr;
                if (isLong && triggerPrice < typePrice) {
                    hintStr = context.getResources().getString(StringRes.triggerPriceLimitHint);
                    String above = context.getResources().getString(StringRes.above);
                    String typeTriggerStr = context.getResources().getString(typeRes);
                    hintView.setText(String.format(hintStr, tpStr, priceStr, above, typeTriggerStr, typePriceStr));
                    hintView.setBackgroundResource(DrawableRes.hintBackground);
                    return;
                } else if (!isLong && triggerPrice > typePrice) {
                    hintStr = context.getResources().getString(StringRes.triggerPriceLimitHint);
                    String below = context.getResources().getString(StringRes.below);
                    String typeTriggerStr = context.getResources().getString(typeRes);
                    hintView.setText(String.format(hintStr, tpStr, priceStr, below, typeTriggerStr, typePriceStr));
                    hintView.setBackgroundResource(DrawableRes.hintBackground);
                    return;
                }
            }
        }
        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(symbol);
        String hintTemplate = getResources().getString(StringRes.tpslSummary);
        double profit = pnlValue;
        // Profit comes from ProfitCalc unless the user typed a PnL. ROI is profit * 100 / position
        // cost unless the user typed an ROI; profit 5 on a cost of 100 gives 5%.
        if (triggerType != TriggerByType.PNL) {
            profit = ProfitCalc.calcProfit(symbol, side, qty, triggerPrice, basePrice);
        }
        double roi = roiValue;
        if (triggerType != TriggerByType.ROI) {
            roi = profit * 100 / getPosCost();
        }
        if (triggerType == TriggerByType.PNL) {
            profit = pnlValue;
        }
        // A zero result counts as profit only on a take-profit leg, so a break-even stop-loss is
        // shown as a loss.
        boolean isProfit = profit > 0 || (profit == 0 && takeProfit);
        // A typed ROI is shown as entered and is negated for a loss, so that its sign matches the
        // loss colour.
        if (triggerType == TriggerByType.ROI) {
            roi = roiValue;
            if (!isProfit) {
                roi = -roi;
            }
        }
        String priceTypeText = StringUtils.formatResource(OrderPriceTypes.labelIdForPriceType(priceType));
        String priceText = NumberFormatUtils.formatFixed(triggerPrice, MarketInfoCache.getInstance().getPricePrecision(symbol)) + " " + quoteCoin;
        String profitOrLoss = getResources().getString(isProfit ? StringRes.profit : StringRes.loss);
        // The amount is shown without sign because the profit or loss word carries the direction.
        // Inverse symbols show it in the coin alias and others in the quote coin.
        String pnlStr = NumberFormatUtils.formatPlainTrimmed(Math.abs(profit)) + " " + (isInverse ? MarketInfoCache.getInstance().getCoinAlias(symbol) : quoteCoin);
        String roiStr = String.format("%s%%", NumberFormatUtils.formatFixedHalfUp(roi, 2));
        // The template gets "Market" first, then the leg, the price type label, the price, the
        // profit or loss word, the amount and the ROI.
        String finalHint = String.format(hintTemplate, "Market", tpStr, priceTypeText, priceText, profitOrLoss, pnlStr, roiStr);
        SpannableStringBuilder hintSpan = new SpannableStringBuilder(finalHint);
        // Each place gets its own span object because one span instance can be attached to only
        // one range of a Spannable.
        ForegroundColorSpan leadColor = new ForegroundColorSpan(ColorUtil.getColor(context, ColorRes.textHighlight));
        ForegroundColorSpan priceColor = new ForegroundColorSpan(ColorUtil.getColor(context, ColorRes.textHighlight));
        ForegroundColorSpan pnlProfitColor = new ForegroundColorSpan(ColorUtil.getColor(context, ColorRes.profit));
        ForegroundColorSpan roiProfitColor = new ForegroundColorSpan(ColorUtil.getColor(context, ColorRes.profit));
        ForegroundColorSpan pnlLossColor = new ForegroundColorSpan(ColorUtil.getColor(context, ColorRes.loss));
        ForegroundColorSpan roiLossColor = new ForegroundColorSpan(ColorUtil.getColor(context, ColorRes.loss));

        // The first six characters of the summary are always highlighted.
        hintSpan.setSpan(leadColor, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Spans are placed by searching for the rendered text, and any that is not found is left
        // uncoloured. The amount uses lastIndexOf, so when the same text also appears earlier it
        // is the later one that is coloured.
        int priceIndex = finalHint.indexOf(priceText);
        if (priceIndex >= 0) {
            hintSpan.setSpan(priceColor, priceIndex, priceIndex + priceText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        int pnlIndex = finalHint.lastIndexOf(pnlStr);
        if (pnlIndex >= 0) {
            hintSpan.setSpan(isProfit ? pnlProfitColor : pnlLossColor, pnlIndex, pnlIndex + pnlStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        int roiIndex = finalHint.indexOf(roiStr);
        if (roiIndex >= 0) {
            hintSpan.setSpan(isProfit ? roiProfitColor : roiLossColor, roiIndex, roiIndex + roiStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        hintView.setText(hintSpan);
        hintView.setBackgroundResource(DrawableRes.hintBackground);
    }

    /**
     * Inflates the layout into this view and caches its children; the constructor calls it, so the
     * fields are ready before any setter runs.
     */
    public final void initViews() {
        LayoutInflater.from(context).inflate(LayoutRes.viewPartTpItem, this);

        titleView = findViewById(IdRes.tvTitle);
        triggerInput = findViewById(IdRes.triggerInput);
        percentPicker = findViewById(IdRes.percentPicker);
        progressBar = findViewById(IdRes.roiSeekBar);

        triggerInput.setFloatAvailable(true);
        hintView = findViewById(IdRes.tvHint);
        priceTypeLabel = findViewById(IdRes.tvPriceType);

        hintView.setVisibility(VISIBLE);
        quantityInput = findViewById(IdRes.qtyInput);
        // Quantity is never negative; only the PnL trigger input allows negatives, as set in
        // setInputLimits.
        quantityInput.setSupportNegative(false);
        iconView = findViewById(IdRes.ivCoinIcon);
        nameView = findViewById(IdRes.tvCoinName);
        stepSeekBar = findViewById(IdRes.qtySeekBar);

        progressBar.setMidLeft(true);
    }

    /**
     * When the order already carries a trigger price for this leg, the view switches to Price mode
     * and prefills it; otherwise it keeps the saved mode.
     */
    public final void applyItemTrigger(OrderParams info) {
        int triggerCode = 0;

        if (takeProfit && info.takeProfitStopLoss.takeProfit.triggerPrice > 0 ||
                !takeProfit && info.takeProfitStopLoss.stopLoss.triggerPrice > 0) {
            triggerCode = 1;
            triggerType = TriggerByType.Price;
        }

        // triggerType and priceType must be set by setIsTP before this point, since
        // setTriggerByView switches on the trigger type.
        setTriggerByView(triggerType);
        updatePriceType(priceType);

        if (triggerCode > 0) {
            TakeProfitStopLoss.PriceLeg trigger = takeProfit ? info.takeProfitStopLoss.takeProfit : info.takeProfitStopLoss.stopLoss;
            double triggerPrice = trigger.triggerPrice;
            // Prefilled after setTriggerByView, which clears the input.
            triggerInput.setTextValue(triggerPrice);
        }
    }

    /**
     * Price mode allows up to the product's max price at its precision and tick size. ROI allows 0
     * to 10000 at two decimals in steps of 0.01. PnL allows signed values up to maxQuoteOrderSize
     * at the amount precision.
     */
    public final void setInputLimits() {
        BaseProduct marketInfo = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
        switch (triggerType) {
            case Price:
                // Without product info the previous limits stay in place.
                if (marketInfo == null) return;
                triggerInput.setRange(marketInfo.maxPrice, marketInfo.pricePrecision, marketInfo.priceTickSize);
                triggerInput.setIsNegative(false);
                break;
            case ROI:
                triggerInput.setRange(10000, 2, 0.01);
                triggerInput.setIsNegative(false);
                break;
            case PNL:
                if (marketInfo == null) return;
                int marketPrecision = MarketInfoCache.getInstance().getPerpetualAmountPrecision(symbol);
                triggerInput.setRange(marketInfo.maxQuoteOrderSize, marketPrecision, 0.01);
                triggerInput.setIsNegative(true);
                break;
        }
    }

    public final void onPriceTypeSelected(int index, ItemPickerSheet.Item item) {
        OrderPriceType newPriceType = OrderPriceTypes.priceTypeAt(item.extra);
        // Picking the current type again changes nothing and writes no preference.
        if (this.priceType == newPriceType) return;
        this.priceType = newPriceType;
        updatePriceType(priceType);
        PrefsRegistry.getDefaultPrefs().putString(getPriceSPKey(), newPriceType.name());
    }

    public final void setInputValue(double value, boolean scroll) {
        triggerInput.setEditValue(value, scroll);
    }

    /**
     * Registered once from setIsTP. Every value change, whether from the trigger input, progress
     * bar, percent picker, quantity input or step seek bar, ends in onTriggerInput or
     * applyPricePercent.
     */
    public final void initListeners() {
        findViewById(IdRes.triggerTypeSelector).setOnClickListener(view -> {
            // The dialog is created on first tap and reused. A pick switches mode, rebuilds the
            // inputs and saves the choice for this leg.
            if (triggerSelector == null) {
                triggerSelector = new TriggerTypeDialog(context, triggerType, symbol);
                triggerSelector.setListener(type -> {
                    triggerType = type;
                    setTriggerByView(type);
                    PrefsRegistry.getDefaultPrefs().putString(getTriggerSPKey(), type.name());
                });
            }
            triggerSelector.show();
        });
        PercentPickView.PercentOptions contentCallback = new PercentPickView.PercentOptions() {
            @Override
            public List<String> getLabels() {
                // Labels and values are parallel lists: take-profit offers 5% to 25% and stop-loss
                // 1% to 10%, with the values given as fractions.
                return takeProfit ? Arrays.asList("5%", "10%", "15%", "20%", "25%") : Arrays.asList("1%", "2%", "3%", "5%", "10%");
            }

            @Override
            public List<Double> getValues() {
                return takeProfit ? Arrays.asList(0.05D, 0.1D, 0.15D, 0.2D, 0.25D) : Arrays.asList(0.01D, 0.02D, 0.03D, 0.05D, 0.1D);
            }
        };
        percentPicker.setContentCallback(contentCallback);
        percentPicker.setPickListener(new PercentPickView.PercentPickListener() {
            @Override
            public void onPick(String label, double selectedValue) {
                applyPricePercent(selectedValue);
            }
        });
        progressBar.setValueChange(new ProgressSeekBar.ProgressChangeListener() {
            @Override
            public void onValueChange(int max, int progress) {
                // Dragging the bar writes the ROI into the input and recomputes directly.
                setInputValue(progress, true);
                onTriggerInput(progress);
            }
        });
        triggerInput.setBeforeValueCallback(new IndexedCallback<String>() {
            @Override
            public void onResult(String text, int id) {
                beforeText = text;
            }
        });
        triggerInput.setValueChangeCallback(new IndexedCallback<Double>() {
            @Override
            public void onResult(Double value, int requestId) {
                // An empty input only resets the hint to the prompt.
                if (!triggerInput.getEditTextString().isEmpty()) {
                    onTriggerInput(value);
                    if (triggerType == TriggerByType.ROI) {
                        // The bar is updated without its callback so that it does not feed the
                        // value back into the input again.
                        progressBar.setProgressNoCallback(value);
                    }
                    // A stop-loss PnL is a loss, so the typed value is made negative
                    if (triggerType == TriggerByType.PNL && !takeProfit && beforeText.isEmpty() && !triggerInput.getEditTextString().equals("-")) {
                        triggerInput.setEditString("-" + triggerInput.getEditTextString(), true);
                        applyPnl(-Math.abs(value));
                    }
                } else {
                    showHint();
                }
            }
        });
        priceTypeLabel.setOnClickListener(view -> showPriceTypePicker());
        quantityInput.setValueChangeCallback(new IndexedCallback<Double>() {
            @Override
            public void onResult(Double qty, int requestId) {
                // The seek bar shows the quantity as a fraction of baseQty. With baseQty 0 it is
                // left alone, which avoids a division by zero.
                if (baseQty > 0)
                    stepSeekBar.setProgressNoCallback(qty / baseQty);
                onTriggerInput(triggerInput.getEditTextValue());
            }
        });
        stepSeekBar.setOnStepChangedListener(new StepSeekBar.OnStepChangedListener() {
            @Override
            public void onStepChanged(double progress, int state) {
                // The slider gives a fraction of the available quantity: baseQty 2 at progress 0.5
                // sets the quantity to 1.
                double val = baseQty * progress;
                quantityInput.setValueInternal(val, true);
                onTriggerInput(triggerInput.getEditTextValue());
            }
        });
    }

    /**
     * item.price is used throughout as the order's total quantity, so it becomes the starting
     * available quantity.
     */
    public void bind(OrderParams info, String symbol) {
        initialized = true;
        this.item = info;
        this.symbol = symbol;
        baseQty = info.price;
        quoteCoin = MarketInfoCache.getInstance().getCoinDisplayName(symbol);
        leverage = getLeverage();
        applyItemTrigger(info);
        percentPicker.clearSelection();
        String quoteSymbol = MarketInfoCache.getInstance().getUnderlyingAsset(symbol);
        String baseSymbol = MarketInfoCache.getInstance().getCoinAlias(symbol);
        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(symbol);
        nameView.setText(quoteSymbol);
        // Inverse symbols show the underlying asset's icon; others show the coin alias icon.
        DomainConfig.loadCoinIcon(context, isInverse ? quoteSymbol : baseSymbol, iconView);
        baseQty = item.price;
    }

    /**
     * The remaining quantity is item.price minus qty, rounded half-up to the base precision and
     * floored at 0. With price 1.5 and qty 0.4 it is 1.1. A positive state with something left
     * moves the seek bar to full.
     */
    public void onQtyFilled(double qty, int state) {
        if (item != null) {
            baseQty = NumberFormatUtils.roundHalfUp(item.price - qty, MarketInfoCache.getInstance().getPerpetualBasePrecision(symbol));
            baseQty = Math.max(0.0, baseQty);
            setQtyEdt(baseQty);
            if (baseQty > 0 && state > 0) stepSeekBar.setProgress(1.0);
        }
    }

    public final void showPriceTypePicker() {
        ItemPickerSheet picker = new ItemPickerSheet(context, Gravity.CENTER);
        picker.setTitleText(StringRes.triggerPriceType);
        List<ItemPickerSheet.Item> priceTypes = OrderPriceTypes.buildSecondaryOptions();
        // The current price type is preselected by its index in the option list.
        picker.show(OrderPriceTypes.indexOfPriceType(priceType), priceTypes, this::onPriceTypeSelected);
        picker.show();
    }

    public final void showHint() {
        // Without a bound item the hint is left as it is.
        if (item != null) {
            hintView.setText(String.format("Please enter the %s and quantity.", getTriggerName()));
            hintView.setBackgroundResource(DrawableRes.hintBackground);
        }
    }

    public final void updatePriceType(OrderPriceType priceType) {
        int res = OrderPriceTypes.labelIdForPriceType(priceType);
        priceTypeLabel.setText(res);
        // The type price feeds both the placement checks and the Price-mode percent base, so an
        // entered value is re-run when it changes.
        if (!triggerInput.getEditTextString().isEmpty()) {
            onTriggerInput(triggerInput.getEditTextValue());
        }
    }

    public TakeProfitStopLoss.PriceLeg getItemInputs() {
        TakeProfitStopLoss.PriceLeg result = new TakeProfitStopLoss.PriceLeg();
        // An empty input is reported as -1. Otherwise triggerValue is cut to the price precision
        // rather than rounded.
        result.triggerPrice = triggerInput.getEditTextString().isEmpty() ? -1.0 : NumberFormatUtils.truncate(this.triggerValue, MarketInfoCache.getInstance().getPricePrecision(symbol));
        result.priceType = priceType;
        // The entered quantity is stored in the slippage field, and decimals marks the leg: 1 for
        // take-profit and 2 for stop-loss.
        result.slippage = quantityInput.getEditTextValue();
        result.decimals = takeProfit ? 1 : 2;
        return result;
    }

    public double getTypePrice() {
        ContractListItemModel info = MarketListManager.getInstance().getContractItem(symbol);
        // With no market data the entry price stands in. Any type other than last or index falls
        // through to the mark price.
        if (info == null) return getEntryPrice();
        if (priceType == OrderPriceType.LastPrice) {
            return info.lastPrice;
        } else if (priceType == OrderPriceType.IndexPrice) {
            return info.indexPrice;
        } else {
            return info.markPrice;
        }
    }

    public String getTypePriceStr() {
        ContractListItemModel info = MarketListManager.getInstance().getContractItem(symbol);
        // Parallel to getTypePrice, it returns the preformatted strings that are used in the hint
        // text.
        if (info == null) return NumberFormatUtils.formatPlainTrimmed(getEntryPrice());
        if (priceType == OrderPriceType.LastPrice) {
            return info.priceStr;
        } else if (priceType == OrderPriceType.IndexPrice) {
            return info.indexPriceStr;
        } else {
            return info.markPriceStr;
        }
    }

    public void setIsLong(boolean isLong) {
        this.isLong = isLong;
        // Before bind there is no symbol, so only the flag is stored.
        if (symbol == null || symbol.isEmpty()) return;
        leverage = getLeverage();
        // A selected percent is re-applied because the direction of the offset flips with the
        // side; otherwise the current input is re-run.
        if (triggerType == TriggerByType.Price && percentPicker.getCurrent() > 0) {
            applyPricePercent(percentPicker.getCurrent());
        } else {
            onTriggerInput(triggerInput.getEditTextValue());
        }
    }

    public void setIsTP(boolean isTP) {
        this.takeProfit = isTP;
        // The saved choices for this leg are loaded, with mark price and ROI as the defaults, and
        // then the listeners are attached.
        this.priceType = OrderPriceType.valueOf(PrefsRegistry.getDefaultPrefs().getString(getPriceSPKey(), OrderPriceType.MarkPrice.name()));
        this.triggerType = TriggerByType.valueOf(PrefsRegistry.getDefaultPrefs().getString(getTriggerSPKey(), TriggerByType.ROI.name()));
        initListeners();
    }

    public void setOnRequest(double qty) {
        // Subtracts quantity taken elsewhere, floored at 0, and resets the seek bar.
        baseQty -= qty;
        if (baseQty < 0) baseQty = 0;
        setQtyEdt(baseQty);
        stepSeekBar.setProgress(0.0);
    }

    public final void onTriggerInput(double val) {
        switch (triggerType) {
            case ROI:
                leverage = getLeverage();
                // ROI is cut to two decimals, so 12.345 becomes 12.34, before it is turned into a
                // PnL.
                this.roiValue = NumberFormatUtils.truncate(val, 2);
                applyRoiPercent(this.roiValue);
                break;
            case PNL:
                applyPnl(val);
                break;
            case Price:
                this.triggerValue = val;
                validateAndShowHint(val);
                break;
        }
    }

    public final void applyRoiPercent(double percent) {
        // Target PnL is the ROI share of the position cost, negative for a stop-loss. 10% of a
        // cost of 200 gives 20 for take-profit and -20 for stop-loss.
        applyPnl(percent * 0.01 * getPosCost() * (takeProfit ? 1 : -1));
    }

    public final double calcPriceFromPercent(double val) {
        boolean isPriceTrigger = triggerType == TriggerByType.Price;
        // Price mode offsets from the current type price; the other modes offset from the entry
        // price.
        double baseValue = isPriceTrigger ? getTypePrice() : getEntryPrice();
        if (MarketInfoCache.getInstance().isInversePerpetual(symbol) && !isPriceTrigger) {
            // True only for a long take-profit or a short stop-loss. These divide by (1 - val);
            // the other inverse cases divide by (1 + val). With base 100 and val 0.2 that gives 125
            // and about 83.33.
            if ((!takeProfit || isLong) && (takeProfit || !isLong)) {
                // A move of 100% or more has no valid price
                if (val >= 1) {
                    return -999;
                } else {
                    return baseValue / (1 - val);
                }
            } else {
                return baseValue / (val + 1);
            }
        } else {
            // Linear offset: with base 100 and val 0.05, a long take-profit is 105 and a short one
            // is 95, while a long stop-loss is 95 and a short one is 105.
            double delta = val * baseValue;
            if (takeProfit) {
                return isLong ? baseValue + delta : baseValue - delta;
            } else {
                return isLong ? baseValue - delta : baseValue + delta;
            }
        }
    }

    public final void applyPricePercent(double percent) {
        double price = calcPriceFromPercent(percent);
        if (hintView.getVisibility() != VISIBLE) hintView.setVisibility(VISIBLE);
        if (triggerType.equals(TriggerByType.Price)) {
            // The price is written to the input and then read back, so triggerValue matches what
            // the input kept after its precision and range limits.
            setInputValue(price, true);
            price = triggerInput.getEditTextValue();
        }
        triggerValue = price;
        validateAndShowHint(triggerValue);
    }

    // Derives the trigger price at which the position reaches the given PnL
    public final void applyPnl(double val) {
        pnlValue = val;
        double basePrice = getEntryPrice();
        double qty = getQty();
        double price;
        if (MarketInfoCache.getInstance().isInversePerpetual(symbol)) {
            // Inverse symbols work in inverse terms: v = qty / entry ± pnl, then price = qty / v. With qty
            // 100 and entry 50, v is 2; a long PnL of 0.5 makes v 1.5 and the price about 66.67.
            double v = (qty / basePrice) + val * (isLong ? -1 : 1);
            price = qty / v;
        } else {
            // Linear price = entry plus pnl / qty for a long, minus it for a short. Entry 100, qty
            // 2 and PnL 10 give 105 long and 95 short.
            price = (basePrice * qty + val * (!isLong ? -1 : 1)) / qty;
        }
        triggerValue = price;
        validateAndShowHint(triggerValue);
    }
}
