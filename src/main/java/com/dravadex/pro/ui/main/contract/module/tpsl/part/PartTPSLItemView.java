/*
 * Edits one take-profit/stop-loss leg of a position from two linked fields: a trigger value and a
 * price. The trigger value can be an ROI percent, a PnL amount or a percent offset from the
 * current price. Trigger input runs through applyTriggerValue into applyOffset or applyPnl, which
 * turn it into a price and hand it to updateInputs; updateInputs fills the price field and
 * computes profit with ProfitCalc. Typing a price sets lockTrigger, so later recomputation keeps
 * the typed price, and typing a trigger value clears it again. The public fields contractId,
 * priceInfo, qty and quoteCurrency feed all the price math, so callers must fill them before the
 * user types.
 */
package com.dravadex.pro.ui.main.contract.module.tpsl.part;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravadex.pro.common.constant.trade.OrderPriceType;
import com.dravadex.pro.common.constant.trade.TriggerByType;
import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.view.base.ItemPickerSheet;
import com.dravadex.pro.view.base.TradeEditText;

import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.resources.ResourceIds2;

import app.trade.calc.LeverageCalc;
import app.trade.calc.ProfitCalc;

import java.util.List;

import app.market.MarketListManager;

import app.util.NumberFormatUtils;

import app.order.OrderParams;
import app.order.TakeProfitStopLoss;
import app.order.TriggerListener;

import tpsl.PartPnlCallback;
import app.tpsl2.TriggerTypeDialog;

import order2.OrderPriceTypes;

import app.config.cache.MarketInfoCache;

import app.prefs.PrefsRegistry;

import app.callback.IndexedCallback;

public class PartTPSLItemView extends FrameLayout {

    public Context context;
    public TradeEditText triggerInput;
    public TradeEditText priceInput;
    public TextView priceTypeView;

    public TextView triggerByLabel;

    public TextView hiddenLabel;

    public double qty = 0;
    
    /**
     * Default used until setIsLong or ROI mode replaces it with the leverage from LeverageCalc for
     * the current side.
     */
    public double leverage = 5;

    /**
     * Supplies stopPrice, which serves as the entry price, and the reduceOnly flag. updateInputs
     * reads priceInfo.stopPrice without a null check, so this must be set before either field
     * changes.
     */
    public OrderParams priceInfo;

    public boolean isLong;

    public OrderPriceType priceType;

    public String contractId;
    
    /**
     * Preference key under which initViews reads the trigger mode and the dialog listener stores
     * it.
     */
    public String spKey = "KEY_TPSL_TRIGGER_BY_PART";

    public TriggerByType triggerBy;

    /**
     * Holds a price rather than the typed trigger value: applyPnl, updateInputs and the
     * price-field callback all store a price here, and getItemInputs reports it.
     */
    public double triggerValue = 0;
    public double roi = 0;
    public double pnl = 0;

    public String quoteCurrency;

    public boolean isPriceFixed = true;

    /**
     * True once the user types in the price field; while set, updateInputs keeps triggerValue
     * instead of the computed price.
     */
    public boolean lockTrigger = false;

    /**
     * Created on the first tap of the unit label and reused afterwards, so it keeps the mode and
     * currency it was built with.
     */
    public TriggerTypeDialog triggerDialog;

    public PartTPSLItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }
    
    /**
     * Starts from priceInfo.stopPrice, or 0 without priceInfo. For reduce-only orders it caps at
     * the market price: mark price in MarkPrice mode, otherwise last price. A long keeps the lower
     * of the two and a short the higher, e.g. long, stop 105, last 100 gives 100.
     */
    private double getEntryPrice() {
        double entryPrice = priceInfo != null ? priceInfo.stopPrice : 0D;
        if (priceInfo != null && priceInfo.reduceOnly) {
            double lastPrice = MarketListManager.getInstance().getContractLastPrice(contractId);
            if (priceType.equals(OrderPriceType.MarkPrice)) {
                lastPrice = MarketListManager.getInstance().getContractMarkPrice(contractId);
            }

            if ((isLong && entryPrice > lastPrice) || (!isLong && entryPrice < lastPrice)) {
                entryPrice = lastPrice;
            }
        }

        return entryPrice;
    }

    private double getQty() {
        return qty;
    }

    private String getSpKey() {
        return this.spKey;
    }

    /**
     * Sets the limits and hint for the new mode, and shows % for ROI and offset or the quote
     * currency for PnL. Both fields are then cleared so a value typed in the old unit is not read
     * in the new one.
     */
    private void setTriggerByView(TriggerByType triggerByType) {
        updateInputLimits();
        if (triggerByType == TriggerByType.ROI) {
            triggerInput.setHint(ResourceIds2.roiHint);
            triggerByLabel.setText("%");
        } else if (triggerByType == TriggerByType.PNL) {
            triggerInput.setHint(ResourceIds2.pnlHint);
            triggerByLabel.setText(this.quoteCurrency);
        } else {
            triggerInput.setHint(ResourceIds2.offsetHint);
            triggerByLabel.setText("%");
        }

        triggerInput.clearText(true);
        priceInput.clearText(true);
    }

    /**
     * After the label changes, a non-empty trigger field is re-applied so an offset-based price
     * follows the newly chosen reference price. An empty trigger field skips this.
     */
    public final void updatePriceType(OrderPriceType priceType) {
        int id = OrderPriceTypes.labelIdForPriceType(priceType);
        this.priceTypeView.setText(id);
        if (!triggerInput.getEditTextString().isEmpty()) {
            applyTriggerValue(triggerInput.getEditTextValue());
        }
    }

    /**
     * Falls back to the entry price when the market list has no item for the contract; any type
     * other than last or index price reads the mark price.
     */
    public double getCurrentPrice() {
        ContractListItemModel model = MarketListManager.getInstance().getContractItem(contractId);
        if (model == null) {
            return getEntryPrice();
        }
        if (this.priceType == OrderPriceType.LastPrice) {
            return model.lastPrice;
        } else if (this.priceType == OrderPriceType.IndexPrice) {
            return model.indexPrice;
        }

        return model.markPrice;
    }

    /**
     * Sets triggerPrice to -1 when the price field is empty; otherwise it is triggerValue cut to
     * the contract's price precision.
     */
    public TakeProfitStopLoss.PriceLeg getItemInputs() {
        TakeProfitStopLoss.PriceLeg priceLeg = new TakeProfitStopLoss.PriceLeg();
        priceLeg.triggerPrice = priceInput.getEditTextString().isEmpty() ? -1 : 
                NumberFormatUtils.truncate(this.triggerValue, MarketInfoCache.getInstance().getPricePrecision(this.contractId));
        priceLeg.priceType = this.priceType;
        return priceLeg;
    }

    /**
     * String counterpart of getCurrentPrice, with the same fallback and the same choice of price.
     */
    public String getTypePriceStr() {
        ContractListItemModel model = MarketListManager.getInstance().getContractItem(contractId);
        if (model == null) { 
            return NumberFormatUtils.formatPlainTrimmed(getEntryPrice());
        }
        if (this.priceType == OrderPriceType.LastPrice) {
            return model.priceStr;
        } else if (this.priceType == OrderPriceType.IndexPrice) {
            return model.indexPriceStr;
        } else {
            return model.markPriceStr;
        }
    }

    /**
     * Converts the typed value into a price offset. In offset mode 5 becomes 0.05. In ROI mode
     * leverage is refreshed and the percent is divided by it, floored at 1x, e.g. ROI 50 at 10x
     * gives 0.05. A PnL amount goes straight to applyPnl.
     */
    public final void applyTriggerValue(double triggerValue) {
        switch (this.triggerBy) {
            case OFFSET:
                applyOffset(triggerValue / 100);
                break;
            case ROI:
                this.leverage = LeverageCalc.getAbsLeverage(this.contractId, this.isLong ? "Long" : "Short");
                this.roi = NumberFormatUtils.truncate(triggerValue, 2);
                applyOffset((triggerValue / 100) / Math.max(this.leverage, 1));
                break;
            case PNL:
                applyPnl(triggerValue);
                break;
            default:
                break;
        }
    }

    public final void applyOffset(double offset) {
        double price = calcPriceFromTrigger(offset);
        updateInputs(price);
    }

    /**
     * Solves for the exit price that yields the typed PnL, e.g. inverse, long, entry 100, qty
     * 1000, pnl 1: 1000 / (10 - 1) ≈ 111.11. With qty 0 both formulas divide by zero.
     */
    public final void applyPnl(double pnl) {
        this.pnl = pnl;
        double entryPrice = getEntryPrice();
        double qty = getQty();

        double price;
        if (MarketInfoCache.getInstance().isInversePerpetual(this.contractId)) {
            // ps = (qty * entryPrice + profit) / qty
            // Spot 计算单位：(qty/entryPrice + p) / qty = 1/ps，其中p为关注资产的收益, 长 PNL 需要计算的是卖出的收益，卖出的资产是正收益，否则是负收益
            // 化简得：
            // ps = (qty / ( qty/entryPrice + (long ? -pnl : pnl) ))
            price = qty / ((qty / entryPrice) + (this.isLong ? -pnl : pnl));
        } else {
            // A linear contract adds pnl per unit to the entry for a long and subtracts it for a
            // short, e.g. entry 100, qty 2, pnl 10, long: (200 + 10) / 2 = 105.
            price = (entryPrice * qty + (this.isLong ? pnl : -pnl)) / qty;
        }

        // Stored before updateInputs; while lockTrigger is set, updateInputs keeps this value
        // rather than the price it is given.
        this.triggerValue = price;
        updateInputs(price);
    }

    /**
     * The side is stored even without a contract. With a contract, leverage is re-read for the new
     * side and the current trigger text is re-applied, so the computed price moves to the other
     * side of the entry.
     */
    public void setIsLong(boolean isLong) {
        this.isLong = isLong;
        if (this.contractId == null || this.contractId.isEmpty()) {
            return;
        }

        this.leverage = LeverageCalc.getAbsLeverage(this.contractId, this.isLong ? "Long" : "Short");
        applyTriggerValue(triggerInput.getEditTextValue());
    }

    public void setPartPnlCallback(PartPnlCallback partPnlCallback) {
    }

    /**
     * Returns early when both fields are empty, so clearing them does not trigger a recalculation.
     */
    public final void  updateInputs(double price) {
        if (this.priceInput.getEditTextString().isEmpty() && triggerInput.getEditTextString().isEmpty()) {
            return;
        }

        String side =  isLong ? "Long" : "Short";
        double entryPrice = getEntryPrice();
        double qty = getQty();
        // Compares the unadjusted price against stopPrice, before any replacement below.
        String priceDiff = getResources().getString(price > priceInfo.stopPrice ? ResourceIds2.priceHigher : ResourceIds2.priceLower);
        // A non-positive price, such as the -999 returned by calcPriceFromTrigger, is replaced by
        // one price tick.
        if (price <= 0) {
            price = MarketInfoCache.getInstance().getPriceTickSize(this.contractId);
        }

        if (this.lockTrigger) {
            price = this.triggerValue;
        } else {
            this.triggerValue = price;
            // The price field is written only when the trigger field has text, so a computed price
            // never overwrites a field the user left empty.
            if (!triggerInput.getEditTextString().isEmpty()) {
                this.priceInput.setValueInternal(price, true);
            }
        }

        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(this.contractId);
        String placeHolder = getResources().getString(ResourceIds2.profitPlaceholder);
        // ProfitCalc returns profit at index 0 and ROI at index 1.
        List<Double> results = ProfitCalc.calcProfitAndRate(side, this.contractId, qty, price, entryPrice, this.isPriceFixed);
        double profit = results.get(0);
        double roi = results.get(1);
        // In unlocked PnL mode the typed amount replaces the computed profit, so the figure shown
        // matches what the user entered.
        if (this.triggerBy == TriggerByType.PNL && !this.lockTrigger) {
            profit = this.pnl;
        } 

        boolean isSigned = profit > 0 || profit == 0;
        boolean isProfit = profit > 0;
        if (this.triggerBy == TriggerByType.ROI) {
            if (!lockTrigger) {
            }
        }

        throw null;
    }

    /**
     * Offset mode measures from the current market price, e.g. 200 at 0.05 gives 210. ROI and PnL
     * modes measure from the entry price: linear long entry*(1+offset), short entry*(1-offset),
     * e.g. short entry 100 at 0.05 gives 95.
     */
    public final double calcPriceFromTrigger(double offset) {
        boolean isOffset = this.triggerBy == TriggerByType.OFFSET;
        double entryPrice = getEntryPrice();
        if (isOffset) {
            return getCurrentPrice() * (1f + offset);
        } else {
            boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(this.contractId);
            if (isInverse) {
                // Spot 换算公式：entryPrice / (1 - offset * direction)，需满足 1 - offset * direction > 0
                double tmp = 1 - offset * (isLong ? 1 : (-1));
                // For an inverse long this happens once the offset reaches 1; e.g. offset 0.2
                // gives 100 / 0.8 = 125, while offset 1 returns the sentinel.
                if (tmp <= 0) {
                    return -999.0D;
                }

                return entryPrice / tmp;
            }

            double entryOffset = entryPrice * offset;
            return isLong ? (entryPrice + entryOffset) : (entryPrice - entryOffset);
        }
    }

    public final void initViews() {
        LayoutInflater.from(context).inflate(ResourceIdsB.tpslItemView2, this);

        this.triggerInput = findViewById(ResourceIds.tpslTriggerInput);
        this.priceInput = findViewById(ResourceIds.tpslPriceInput);
        // The trigger field accepts negatives so losses and downward offsets can be entered; the
        // price field does not.
        this.triggerInput.setFloatAvailable(true);
        this.triggerInput.setSupportNegative(true);
        this.priceInput.setFloatAvailable(true);
        this.priceInput.setSupportNegative(false);
        this.triggerByLabel = findViewById(ResourceIds.tpslTriggerByUnit);
        this.hiddenLabel = findViewById(ResourceIds.tpslExtraLabel);
        this.priceTypeView = findViewById(ResourceIds.tpslPriceType);
        this.hiddenLabel.setVisibility(View.GONE);

        this.priceType = OrderPriceType.MarkPrice;
        updatePriceType(this.priceType);
        // A stored 1 (also the default) selects ROI, 3 selects offset, and any other value selects
        // PnL.
        int res = PrefsRegistry.getDefaultPrefs().getInt(getSpKey(), 1);
        triggerBy = res == 1 ? TriggerByType.ROI : res == 3 ? TriggerByType.OFFSET : TriggerByType.PNL;

        bindListeners();
    }

    /**
     * Does nothing until contractId is set. Offset and ROI share fixed limits, PnL uses the
     * product's maximum quote order size and amount precision, and the price field always follows
     * the product's maximum price, precision and tick size.
     */
    public final void updateInputLimits() {
        if (this.contractId == null) {
            return;
        }

        BaseProduct spotProduct = MarketInfoCache.getInstance().getPerpetualProduct(this.contractId);
        switch (triggerBy) {
            case OFFSET: {
                this.triggerInput.configure(1000000, 2, 0.01);
                break;
            }
            case ROI: {
                this.triggerInput.configure(1000000, 2, 0.01);
                break;
            }
            case PNL: {
                int amtPrecision = MarketInfoCache.getInstance().getPerpetualAmountPrecision(this.contractId);
                this.triggerInput.configure(spotProduct.maxQuoteOrderSize, amtPrecision, 0.01);
                break;
            }
        }

        priceInput.configure(spotProduct.maxPrice, spotProduct.pricePrecision, spotProduct.priceTickSize);
    }

    public final void onPriceTypeSelected(int position, ItemPickerSheet.Item item) {
        OrderPriceType type = OrderPriceTypes.priceTypeAt(item.extra);
        // Picking the type already shown is ignored, so the fields are not recomputed.
        if (this.priceType == type) {
            return;
        }
        this.priceType = type;
        updatePriceType(this.priceType);
    }

    public final void bindListeners() {
        this.triggerByLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (triggerDialog == null) {
                    triggerDialog = new TriggerTypeDialog(context, triggerBy, quoteCurrency);
                    triggerDialog.setListener(new TriggerListener() {
                        @Override
                        public void onTrigger(TriggerByType triggerByType) {
                            triggerBy = triggerByType;
                            setTriggerByView(triggerBy);
                            // Saves the choice so the next view created with this key starts in
                            // the same mode.
                            PrefsRegistry.getDefaultPrefs().putInt(getSpKey(), triggerBy.ordinal());
                        }
                    });
                } 

                triggerDialog.show();
            }
        });

        priceInput.setValueChangeCallback(new IndexedCallback<Double>() {
            @Override
            public void onResult(Double value, int id) {
                // 锁定只有当用户输入Price的时候才锁定
                lockTrigger = true;
                triggerValue = value;
                updateInputs(value);
            }
        });

        // Typing a trigger value unlocks the price so applyTriggerValue can write a freshly
        // computed one.
        triggerInput.setValueChangeCallback(new IndexedCallback<Double>() {
            @Override
            public void onResult(Double value, int id) {
                lockTrigger = false;
                if (triggerInput.getEditTextString().isEmpty()) {
                    throw null;
                }

                applyTriggerValue(value);
            }
        });

        priceTypeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPriceTypePicker();
            }
        });
    }

    /**
     * Opens with the current price type preselected, and routes the user's choice to
     * onPriceTypeSelected.
     */
    public final void showPriceTypePicker() {
        ItemPickerSheet picker = new ItemPickerSheet(context, Gravity.CENTER);
        picker.setTitleText(ResourceIds2.priceTypeTitle);
        List<ItemPickerSheet.Item> options = OrderPriceTypes.buildSecondaryOptions();
        picker.show(
            OrderPriceTypes.indexOfPriceType(priceType),
            options,
            (position, item) -> onPriceTypeSelected(position, item)
        );
        picker.show();
    }
}
