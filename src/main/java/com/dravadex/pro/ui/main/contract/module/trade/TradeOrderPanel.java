/*
 * Runs the amount input of a perpetual contract order form, switching between a typed amount field
 * and a two-value clickable text that shows a first (buy-coloured) and second (sell-coloured)
 * amount. bindViews must run first, because bind, setSymbol and every refresh use the views and
 * context it stores. Slider steps go through applyPercent, which sizes opening orders from
 * balance, leverage and product limits, or sizes closing orders from positions held in
 * FundService. Each computed amount is pushed to TradePanelListener.onAmountChanged. getFirstValue
 * and getSecondValue read whichever of the field or the display is visible.
 */
package com.dravadex.pro.ui.main.contract.module.trade;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;
import com.dravadex.pro.view.base.TradeEditText;
import com.dravadex.pro.view.trade.StepSeekBar;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;

import app.config.DomainConfig;

import app.config.cache.MarketInfoCache;

import app.market.MarketListManager;

import app.trade.calc.PositionCalculator;

import app.trade3.OrderParams;

import app.ui.dialogs.TriggerTypeDialog;

import app.util.KeyboardUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import order2.LinkClickMethod;

import settings.TradePreferences;

import compat.ColorUtil;

import ui2.DravadexSnackbar;

public class TradeOrderPanel {
    /**
     * Set when a number span is tapped, so the mTvInfo click listener returns once instead of
     * resetting the display back to an empty input.
     */
    private boolean isEditing = false;
    /**
     * Keeps the price-unavailable snackbar from repeating while priceLimit stays non-positive;
     * cleared when a positive limit is seen.
     */
    private boolean zeroWarningShown = false;
    private View container;
    private TradeEditText mEtAmount;
    private StepSeekBar mSbPercent;
    private TextView mTvTitle;
    private ImageView mIvIcon;
    private Context context;
    private View mLayoutDisplay;
    private TextView mTvInfo;
    /**
     * 1 is the opening (buy) side tested by isBuySideSelected; any other value is treated as
     * closing.
     */
    private int side;
    private int primaryMode;  // 买入时使用的模式
    private int secondaryMode; // 平仓时使用的模式
    /**
     * Values 1, 2 and 3 each select a sizing branch and an input configuration; any other value
     * yields empty amounts.
     */
    private int tradeMode; // 当前激活的模式
    private String baseCurrency;
    private String quoteCurrency;
    private String settlementUnit;
    private int buyColor;
    private int sellColor;
    /**
     * minText and maxText hold the strings last shown as the first and second values; getters and
     * span clicks parse them while the display is visible.
     */
    private String minText;
    private String maxText;
    /**
     * Caps opening sizes; unlike setPriceLimit, changing it does not recompute the current amount.
     */
    private double balance;
    /**
     * Within this class, size and price are read as long and short leverage, and minPrice and
     * maxPrice as prices (see ensureMarginInfo).
     */
    private OrderParams marginInfo;
    /**
     * Passed to calcOpenRiskRange in mode 1; a value of zero or below raises the price-unavailable
     * warning.
     */
    private double priceLimit;
    private TPositionModel position;
    private String symbol;
    private TradePanelListener listener;
    private TriggerTypeDialog modeSelector;

    public void reset() {
        setInputVisible(true, true);
        mEtAmount.clear();
        mSbPercent.resetProgress();
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    /**
     * Recalculates only on a real change, and only when the slider has progress, so a typed amount
     * is never overwritten.
     */
    public void setPriceLimit(double priceLimit) {
        if (this.priceLimit != priceLimit) {
            this.priceLimit = priceLimit;
            refreshAmount();
        }
    }

    public interface TradePanelListener {
        void onAmountChanged(double amount1, double amount2);

        void onModeChanged(int tradeMode);
    }

    private boolean isInverse;

    /**
     * Must follow bindViews. tradeMode starts from the saved opening unit; setSide later switches
     * it to the closing unit if needed.
     */
    public void bind(TradePanelListener listener) {
        this.listener = listener;
        secondaryMode = TradePreferences.getCloseTradeUnit();
        primaryMode = TradePreferences.getTradeUnit();
        tradeMode = primaryMode;
        mTvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modeSelector != null) {
                    // 根据场景更新第二行可见性
                    boolean isClosePosition = !isBuySideSelected();
                    modeSelector.setSecondRowVisible(isClosePosition);

                    // 设置当前选中的模式
                    modeSelector.setCurrentValue(isBuySideSelected() ? primaryMode : secondaryMode);
                }
            }
        });

        // Typed edits reset the slider and report the typed value as both amounts.
        mEtAmount.setValueChangeCallback((val, pos) -> onValueChanged((Double) val, pos));
        mTvInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isEditing) {
                    //返回文本框输入，避免重置输入值
                    isEditing = false;
                    return;
                }
                // Tapping the display outside a number span returns to an empty input and reports
                // zero for both amounts.
                setInputVisible(true, true);
                listener.onAmountChanged(0, 0);

            }
        });
        mSbPercent.setOnStepChangedListener(new StepSeekBar.OnStepChangedListener() {
            @Override
            public void onStepChanged(double value, int step) {
                // Each slider step recomputes amounts from the step's value, which acts as the
                // fraction used by the sizing methods.
                applyPercent(value);
            }
        });
    }

    private void onValueChanged(Double value, int index) {
        // Resetting the slider keeps it from showing a percentage that no longer matches the typed
        // value.
        mSbPercent.resetProgress();
        listener.onAmountChanged(value, value);
        // The zero-price warning is checked only for non-negative indexes from the edit field
        // callback.
        if (index >= 0) {
            updateZeroWarning();
        }
    }

    // 滑块有进度时按当前进度重新计算数量
    private void refreshAmount() {
        // Zero progress means the amount was typed or cleared, so there is nothing to rescale.
        // Called from setPriceLimit and setMarginInfo.
        if (getSliderProgress() > 0.0) {
            applyPercent(getSliderProgress());
        }
    }

    /**
     * 获取第一个有效数值
     */
    public double getFirstValue() {
        // While the display is visible, the edit field is hidden and its text is cleared, so the
        // value comes from the shown text instead.
        if (mLayoutDisplay.getVisibility() == View.VISIBLE) {
            return NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(minText);
        } else {
            return mEtAmount.getEditTextValue();
        }
    }

    /**
     * 获取滑块进度
     */
    public double getSliderProgress() {
        return mSbPercent.getProgress();
    }

    /**
     * 获取第二个有效数值
     */
    public double getSecondValue() {
        if (mLayoutDisplay.getVisibility() == View.VISIBLE) {
            return NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(maxText);
        }
        return mEtAmount.getEditTextValue();
    }

    public void setSide(int side) {
        // Reselecting the same side returns early, so the user's input and slider stay intact.
        if (side == this.side) {
            return;
        }

        this.side = side;
        // Each side keeps its own unit; refreshLayout then reconfigures the field and resets the
        // slider and input.
        tradeMode = isBuySideSelected() ? primaryMode : secondaryMode;

        refreshLayout();
    }

    /**
     * May be null; ensureMarginInfo then builds defaults on the next calculation. Note that
     * ensureMarginInfo may also write minPrice and maxPrice into the object passed here.
     */
    public void setMarginInfo(OrderParams params) {
        this.marginInfo = params;
        refreshAmount();
    }

    public void setPosition(TPositionModel model) {
        this.position = model;
    }

    public void setSymbol(String symbol) {
        // Depends on bindViews having run, since refreshLayout and the dialog use the views and
        // context. Each call builds a new selector seeded with the current tradeMode, whose choice
        // is routed to setTradeMode.
        this.symbol = symbol;
        isInverse = MarketInfoCache.getInstance().isInversePerpetual(symbol);
        quoteCurrency = MarketInfoCache.getInstance().getCoinAlias(symbol);
        settlementUnit = MarketInfoCache.getInstance().getCoinDisplayName(symbol);
        baseCurrency = MarketInfoCache.getInstance().getUnderlyingAsset(symbol);
        refreshLayout();
        modeSelector = new TriggerTypeDialog(context, tradeMode, symbol, ResourceIds2.tradeUnitTitle);
        modeSelector.setListener(mode -> {
            setTradeMode(mode);
        });
    }

    /**
     * Sizes an opening order for a linear contract; inverse contracts go to calcOrderAmountsQuote.
     * The fraction is capped at 0.99, or 0.9 when the side's leverage exceeds 150. For example, at
     * 1.0 with long leverage 200, the long cap is 0.9 of the balance. temp_div and temp_div2 split
     * the maximum quote order size by each side's leverage, e.g. 1000000 / 10 = 100000. Returns
     * with no output when the product is unknown.
     */
    private void calcOrderAmounts(double percent) {
        ensureMarginInfo();
        if (isInverse) {
            calcOrderAmountsQuote(percent);
            return;
        }
        // 余额修正值与百分比上限
        double bidCurrencyCorrection = balance * 0.99;
        double priceCorrectionForBid = Math.min(percent, 0.99);
        double leverageCorrection = balance * 0.9;
        double curForPrice = Math.min(percent, 0.9);
        double maxOrderQuoteMoney;
        double maxOrderBaseMoney;
        double stopPercent;
        BaseProduct product = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
        if (product == null) {
            return;
        }
        maxOrderQuoteMoney = product.maxQuoteOrderSize;
        maxOrderBaseMoney = product.maxBaseOrderSize;
        boolean bidHighLeverage = marginInfo.size > 150;
        boolean priceHighLeverage = marginInfo.price > 150;
        stopPercent = Math.min(marginInfo.size, marginInfo.price);
        // 杠杆超过150倍时百分比上限为0.9，否则为0.99
        double singleBidPercent = bidHighLeverage ? curForPrice : priceCorrectionForBid;
        double highPriceLeverage = priceHighLeverage ? curForPrice : priceCorrectionForBid;
        double temp_div = maxOrderQuoteMoney / marginInfo.size;
        double temp_div2 = maxOrderQuoteMoney / marginInfo.price;
        double maxbidQuote = Math.min(temp_div, balance * singleBidPercent);
        double maxPriceQuote = Math.min(temp_div2, balance * highPriceLeverage);
        String value;
        String value2;
        double numValue;
        double numValue2;
        // Mode 2 puts a single amount in the field, the smaller of the long and short results
        // truncated to quote precision, and returns before the display logic.
        if (tradeMode == 2) {
            setInputVisible(true, false);
            double baseMaxBidQuote = Math.min(marginInfo.minPrice, marginInfo.maxPrice) * maxOrderBaseMoney / marginInfo.size;
            double maxBaseQuote = Math.min(baseMaxBidQuote, maxOrderBaseMoney * Math.max(marginInfo.minPrice, marginInfo.maxPrice) / marginInfo.price);
            double bidAmount = NumberFormatUtils.truncate(Math.min(maxBaseQuote, maxbidQuote) * percent, product.quotePrecision);
            double amount = Math.min(NumberFormatUtils.truncate(Math.min(maxBaseQuote, maxPriceQuote) * percent, product.quotePrecision), bidAmount);
            mEtAmount.setValueTrimmed(amount, true);

            listener.onAmountChanged(amount, amount);
            return;
        } else if (tradeMode == 1) {
            // Mode 1 uses fixed balance caps (0.9 or 0.99 of balance, not scaled by the fraction)
            // for the risk range, then caps the long and short base sizes at maxBaseOrderSize and
            // scales them by the fraction.
            double maxBidQuoteTemp = Math.min(temp_div, bidHighLeverage ? leverageCorrection : bidCurrencyCorrection);
            double maxPriceQuoteTemp = Math.min(temp_div2, priceHighLeverage ? leverageCorrection : bidCurrencyCorrection);
            Pair<Double, Double> bidPair = PositionCalculator.calcOpenRiskRange(this.symbol, maxBidQuoteTemp, maxPriceQuoteTemp, priceLimit, marginInfo, position);
            numValue = Math.min(maxOrderBaseMoney, bidPair.first) * percent;
            numValue2 = Math.min(maxOrderBaseMoney, bidPair.second) * percent;
            value = NumberFormatUtils.formatFixed(numValue, product.basePrecision);
            value2 = NumberFormatUtils.formatFixed(numValue2, product.basePrecision);
        } else if (tradeMode == 3) {
            // Mode 3 takes fraction-capped quote amounts, limits each side by price times
            // maxBaseOrderSize, and formats the result to quote precision.
            Pair<Double, Double> bidPair = PositionCalculator.calcBondCostConsts(this.symbol, maxbidQuote, maxPriceQuote, marginInfo, position);
            double maxBidBase = Math.min(marginInfo.minPrice, marginInfo.maxPrice) * maxOrderBaseMoney;
            double maxPriceBase = maxOrderBaseMoney * Math.max(marginInfo.minPrice, marginInfo.maxPrice);
            numValue = Math.min(bidPair.first, maxBidBase) * percent;
            numValue2 = Math.min(bidPair.second, maxPriceBase) * percent;
            value = NumberFormatUtils.formatFixed(numValue, product.quotePrecision);
            value2 = NumberFormatUtils.formatFixed(numValue2, product.quotePrecision);
        } else {
            numValue = 0;
            value = "";
            value2 = "";
            numValue2 = 0;
        }
        // With a position, only the value for its direction goes into the field (the first value
        // if long, the second if short); otherwise both values are shown as clickable text.
        if (position != null) {
            setInputVisible(true, false);
            setAmountText(position.isLong() ? value : value2);
        } else {
            setInputVisible(false, false);
            updateSpanText(value, value2);
        }
        listener.onAmountChanged(numValue, numValue2);
    }
    private void applyPercent(double value) {
        // Opening always uses calcOrderAmounts. Closing uses the single stored position when
        // FundService.isMultiMode holds for the symbol, and otherwise uses both the long and short
        // positions from FundService.
        if (FundService.getInstance().isMultiMode(symbol)) {
            if (isBuySideSelected()) {
                //除去平仓模式
                calcOrderAmounts(value);
            } else {
                //平仓
                calcAmountWithPosition(value);
            }
        } else {
            if (isBuySideSelected()) {
                //除去平仓模式
                calcOrderAmounts(value);
            } else {
                //平仓
                calcSizeWithPositions(value);
            }
        }
    }
    /**
     * Inverse counterpart of calcOrderAmounts. maxBaseOrderSize and maxQuoteOrderSize swap roles,
     * and price limits divide instead of multiply. In mode 2, for example, 1000000 / 20000 = 50,
     * then / 10 leverage = 5. Modes 1 and 3 report the unformatted values to the listener before
     * the display is updated; the fallback branch does not notify it.
     */
    private void calcOrderAmountsQuote(double percent) {
        // 余额修正值与百分比上限
        double bidCurrencyCorrection = balance * 0.99;
        double priceCorrectionForBid = Math.min(percent, 0.99);

        double leverageCorrection = balance * 0.9;
        double curForPrice = Math.min(percent, 0.9);
        double maxOrderQuoteMoney;
        double maxOrderBaseMoney;

        double stopPercent;
        BaseProduct product = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
        if (product == null) {
            return;
        }
        maxOrderQuoteMoney = product.maxBaseOrderSize;
        maxOrderBaseMoney = product.maxQuoteOrderSize;


        boolean bidHighLeverage = marginInfo.size > 150;
        boolean priceHighLeverage = marginInfo.price > 150;
        stopPercent = Math.min(marginInfo.size, marginInfo.price);

        // 杠杆超过150倍时百分比上限为0.9，否则为0.99
        double singleBidPercent = bidHighLeverage ? curForPrice : priceCorrectionForBid;
        double highPriceLeverage = priceHighLeverage ? curForPrice : priceCorrectionForBid;

        double temp_div = maxOrderQuoteMoney / marginInfo.size;
        double temp_div2 = maxOrderQuoteMoney / marginInfo.price;
        double b_quote = Math.min(temp_div, balance * singleBidPercent);
        double s_quote = Math.min(temp_div2, balance * highPriceLeverage);

        String value;
        String value2;
        if (tradeMode == 2) {
            setInputVisible(true, false);
            double baseMaxBidQuote = maxOrderBaseMoney / Math.min(marginInfo.minPrice, marginInfo.maxPrice);
            double baseQuoteMin = Math.min(baseMaxBidQuote / marginInfo.size, maxOrderBaseMoney / Math.max(marginInfo.minPrice, marginInfo.maxPrice) / marginInfo.price);
            double bidAmount = NumberFormatUtils.truncate(Math.min(baseQuoteMin, b_quote) * percent, product.basePrecision);
            double amount = Math.min(NumberFormatUtils.truncate(Math.min(baseQuoteMin, s_quote) * percent, product.basePrecision), bidAmount);
            mEtAmount.setValueTrimmed(amount, true);
            listener.onAmountChanged(amount, amount);
            return;
        } else if (tradeMode == 1) {
            double maxBidQuoteTemp = Math.min(temp_div, bidHighLeverage ? leverageCorrection : bidCurrencyCorrection);
            double maxPriceQuoteTemp = Math.min(temp_div2, priceHighLeverage ? leverageCorrection : bidCurrencyCorrection);
            Pair<Double, Double> bidPair = PositionCalculator.calcOpenRiskRange(this.symbol, maxBidQuoteTemp, maxPriceQuoteTemp, priceLimit, marginInfo, position);
            double numValue = Math.min(maxOrderBaseMoney, bidPair.first) * percent;
            double numValue2 = Math.min(maxOrderBaseMoney, bidPair.second) * percent;
            // Mode 1 amounts are formatted with no decimals here, matching the whole-number input
            // set up for inverse mode 1 in updatePrecision.
            value = NumberFormatUtils.formatFixed(numValue, 0);
            value2 = NumberFormatUtils.formatFixed(numValue2, 0);
            listener.onAmountChanged(numValue, numValue2);
        } else if (tradeMode == 3) {
            Pair<Double, Double> bidPair = PositionCalculator.calcBondCostConsts(this.symbol, b_quote, s_quote, marginInfo, position);
            double baseMaxBidQuote = maxOrderBaseMoney / Math.min(marginInfo.minPrice, marginInfo.maxPrice);
            double baseMaxPriceQuote = maxOrderBaseMoney / Math.max(marginInfo.minPrice, marginInfo.maxPrice);
            double finalNumValue = Math.min(bidPair.first, baseMaxBidQuote) * percent;
            double finalNumValue2 = Math.min(bidPair.second, baseMaxPriceQuote) * percent;
            value = NumberFormatUtils.formatFixed(finalNumValue, product.basePrecision);
            value2 = NumberFormatUtils.formatFixed(finalNumValue2, product.basePrecision);
            listener.onAmountChanged(finalNumValue, finalNumValue2);
        } else {
            value = "";
            value2 = "";
        }
        if (position != null) {
            setInputVisible(true, false);

            setAmountText(position.isLong() ? value : value2);
        } else {
            setInputVisible(false, false);
            updateSpanText(value, value2);
        }
    }

    /**
     * The field and the display are mutually exclusive. With clear set, showing the input focuses
     * it and resets the slider, while showing the display empties the field text.
     */
    private void setInputVisible(boolean inputVisible, boolean clear) {
        mEtAmount.setVisibility(inputVisible ? View.VISIBLE : View.GONE);
        mLayoutDisplay.setVisibility(inputVisible ? View.GONE : View.VISIBLE);
        if (clear) {
            if (inputVisible) {
                mEtAmount.requestFocus();
                mSbPercent.resetProgress();
            } else {
                mEtAmount.clearText(true);
            }
        }
    }

    /**
     * Shows "first / second" with each number tappable. The second span starts after the space
     * before it; for "0.5 / 1.2", indexOf(" 1.2") is 5, so the span covers 6 to 9. The field is
     * emptied first because the display, not the field, now carries the values.
     */
    private void updateSpanText(String clickText, String clickText2) {
        mEtAmount.clearText(true);
        minText = clickText;
        maxText = clickText2;
        String formatContent = String.format("%s / %s", clickText, clickText2);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(formatContent);
        ForegroundColorSpan bidColorSpan = new ForegroundColorSpan(buyColor);
        ForegroundColorSpan priceColorSpan = new ForegroundColorSpan(sellColor);
        // 第一个数值的 ClickableSpan
        ClickableSpan bidClickSpan = new ClickableSpan() {
            // Copies the first value into the field and returns to input mode, which also resets
            // the slider.
            public void onClick(View tv) {
                isEditing = true;
                if (mLayoutDisplay.getVisibility() == View.VISIBLE) {
                    mEtAmount.setTextValue(Double.parseDouble(minText));
                    setInputVisible(true, true);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(buyColor);  // 设置文本颜色
                ds.setUnderlineText(false);  // 取消下划线
            }
        };

        // 第二个数值的 ClickableSpan
        ClickableSpan priceClickSpan = new ClickableSpan() {
            // Same as the first span, using maxText.
            public void onClick(View tv) {
                isEditing = true;
                if (mLayoutDisplay.getVisibility() == View.VISIBLE) {
                    mEtAmount.setTextValue(Double.parseDouble(maxText));
                    setInputVisible(true, true);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(sellColor);  // 设置文本颜色
                ds.setUnderlineText(false);  // 取消下划线
            }
        };
        // 为第一个数字添加 ClickableSpan
        int startQuantity = 0;
        int endQuantity = clickText.length();
        int secondBatchStart = formatContent.indexOf(" " + clickText2) + 1;

        spannableString.setSpan(bidClickSpan, startQuantity, endQuantity, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        if (secondBatchStart >= 0) {
            spannableString.setSpan(priceClickSpan, secondBatchStart, secondBatchStart + clickText2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // 将 SpannableString 设置给 TextView
        mTvInfo.setText(spannableString);

        // 设置 TextView 为可点击
        mTvInfo.setMovementMethod(LinkClickMethod.getInstance());
        updateZeroWarning();
    }

    /**
     * Warns once per run of non-positive limits. For limits of 0, 0, 5, 0 it shows on the first 0,
     * skips the second, resets at 5 and shows again at the last 0.
     */
    private void updateZeroWarning() {
        if (priceLimit <= 0) {
            if (!zeroWarningShown) {
                zeroWarningShown = true;
                DravadexSnackbar.showErrorResId(ResourceIds2.priceUnavailable);
            }
        } else {
            zeroWarningShown = false;
        }
    }

    private void setAmountText(String value) {
        // Both values are set to the same string, so getFirstValue and getSecondValue agree while
        // the field is in use.
        minText = value;
        maxText = value;
        // With no position to close, value is empty and reads as 0.
        double clickNum = NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(value);
        mEtAmount.setValueTrimmed(clickNum, true);
        updateZeroWarning();
    }

    /**
     * Without margin info, leverage defaults to each position's leverage, or 10 when there is
     * none. When maxPrice is not positive, both prices fall back to the contract's last price, so
     * the price-based caps in the sizing methods have a value to use.
     */
    private void ensureMarginInfo() {
        if (marginInfo == null) {
            //创建一个空的
            marginInfo = new OrderParams();

            TPositionModel longPosition = FundService.getInstance().getPositionForMode(symbol, "Long");
            marginInfo.size = longPosition != null ? longPosition.leverage : 10;
            TPositionModel shortPosition = FundService.getInstance().getPositionForMode(symbol, "Short");
            marginInfo.price = shortPosition != null ? shortPosition.leverage : 10;
        }
        if (marginInfo.maxPrice <= 0) {
            double currentPrice = MarketListManager.getInstance().getContractLastPrice(symbol);
            marginInfo.minPrice = currentPrice;
            marginInfo.maxPrice = currentPrice;
        }
    }

    /**
     * Closes part of the single stored position. Unit 1 scales position.size at base precision (0
     * decimals for inverse); other units scale position.value at quote precision (base precision
     * for inverse). For example, size 2.5 at 0.4 gives 1.0. With no position, the field reads 0
     * and zero is reported. The keyboard is hidden because the slider, not typing, set the value.
     */
    private void calcAmountWithPosition(double percent) {
        setInputVisible(true, false);
        int amountDecimalNum = isInverse ? 0 : MarketInfoCache.getInstance().getBasePrecision(symbol);
        String resultAmount1;
        double maxAmount2 = 0;
        int amountDecimalNum2 = isInverse ? MarketInfoCache.getInstance().getBasePrecision(symbol) : MarketInfoCache.getInstance().getQuotePrecision(symbol);
        if (position != null) {
            double positionValue = secondaryMode == 1 ? position.size : position.value;
            if (secondaryMode == 1) {
                maxAmount2 = NumberFormatUtils.multiply2(positionValue, percent);
                resultAmount1 = NumberFormatUtils.formatFixed(maxAmount2, amountDecimalNum);
            } else {
                maxAmount2 = NumberFormatUtils.multiply2(positionValue, percent);
                resultAmount1 = NumberFormatUtils.formatFixed(maxAmount2, amountDecimalNum2);
            }
        } else {
            resultAmount1 = "";
        }


        setAmountText(resultAmount1);
        listener.onAmountChanged(maxAmount2, maxAmount2);
        KeyboardUtils.hideKeyboard(context, container);
    }

    /**
     * Shows both close amounts: the first (buy-coloured) from the short position and the second
     * (sell-coloured) from the long one. A missing position contributes 0, which is still
     * formatted. The listener receives the short amount, then the long amount.
     */
    private void calcSizeWithPositions(double percent) {
        setInputVisible(false, false);
        int amountDecimalNum = isInverse ? 0 : MarketInfoCache.getInstance().getBasePrecision(symbol);
        double maxAmount = 0;
        String resultAmount1 = null;
        String resultAmount2 = null;
        double maxAmount2 = 0;
        int amountDecimalNum2 = isInverse ? MarketInfoCache.getInstance().getBasePrecision(symbol) : MarketInfoCache.getInstance().getQuotePrecision(symbol);
        TPositionModel shortPosition = FundService.getInstance().getPositionForMode(symbol, "Short");
        TPositionModel longPosition = FundService.getInstance().getPositionForMode(symbol, "Long");


        if (secondaryMode == 1) {

            if (shortPosition != null) {
                double positionValue = shortPosition.size;
                maxAmount2 = NumberFormatUtils.multiply2(positionValue, percent);
            }
            resultAmount1 = NumberFormatUtils.formatFixed(maxAmount2, amountDecimalNum);
            if (longPosition != null) {
                double positionValue = longPosition.size;
                maxAmount = NumberFormatUtils.multiply2(positionValue, percent);
            }
            resultAmount2 = NumberFormatUtils.formatFixed(maxAmount, amountDecimalNum);
        } else {
            if (shortPosition != null) {
                double positionValue = shortPosition.value;
                maxAmount2 = NumberFormatUtils.multiply2(positionValue, percent);

            }
            resultAmount1 = NumberFormatUtils.formatFixed(maxAmount2, amountDecimalNum2);
            if (longPosition != null) {
                double positionValue = longPosition.value;
                maxAmount = NumberFormatUtils.multiply2(positionValue, percent);
            }
            resultAmount2 = NumberFormatUtils.formatFixed(maxAmount, amountDecimalNum2);
        }

        updateSpanText(resultAmount1, resultAmount2);
        listener.onAmountChanged(maxAmount2, maxAmount);
        KeyboardUtils.hideKeyboard(context, container);
    }

    //当前选中了买入 而不是平仓
    private boolean isBuySideSelected() {
        return side == 1;
    }

    /**
     * Stores the chosen unit for the current side, both in memory and in TradePreferences, so it
     * survives side switches and restarts. It then rebuilds the input and notifies the listener.
     */
    private void setTradeMode(int mode) {
        if (tradeMode == mode) {
            return;
        }
        tradeMode = mode;
        if (isBuySideSelected()) {
            primaryMode = tradeMode;
            TradePreferences.setTradeUnit(tradeMode);
        } else {
            secondaryMode = tradeMode;
            TradePreferences.setCloseTradeUnit(tradeMode);
        }
        refreshLayout();
        listener.onModeChanged(mode);
    }

    /**
     * Must run before bind and setSymbol; it stores the context and all views, and resolves the
     * buy and sell colours used by the spans.
     */
    public void bindViews(View parent) {
        Context context = parent.getContext();
        this.context = context;
        this.container = parent.findViewById(ResourceIds.amountContainer);
        mEtAmount = parent.findViewById(ResourceIds.amountInput);
        mTvTitle = parent.findViewById(ResourceIds.amountUnit);
        mIvIcon = parent.findViewById(ResourceIds.amountUnitIcon);
        mLayoutDisplay = parent.findViewById(ResourceIds.amountDisplayLayout);
        mTvInfo = parent.findViewById(ResourceIds.amountDisplayText);
        mSbPercent = parent.findViewById(ResourceIds.amountPercentBar);
        buyColor = ColorUtil.getColor(context, ColorRes.tradeBuy);
        sellColor = ColorUtil.getColor(context, ColorRes.tradeSell);
    }

    /**
     * Reconfigures precision and limits first, then resets the slider and shows an empty input. In
     * mode 1 the title shows baseCurrency (shrunk to size 10 when longer than 5 characters), and
     * the icon uses quoteCurrency for linear contracts or settlementUnit for inverse ones. Modes 2
     * and 3 use settlementUnit for linear contracts or quoteCurrency for inverse ones, for both
     * the title and the icon. For any other mode the title text is left unchanged.
     */
    private void refreshLayout() {
        updatePrecision();
        mTvTitle.setTextSize(12L);
        mSbPercent.resetProgress();
        setInputVisible(true, true);
        String unit = isInverse ? quoteCurrency : settlementUnit; // 当前单位
        if (tradeMode == 1) {
            mEtAmount.setHint(StringUtils.formatResource(ResourceIds2.hintMarketAmount));
            mTvTitle.setText(baseCurrency);
            if (baseCurrency.length() > 5) {
                mTvTitle.setTextSize(10L);
            }
            unit = isInverse ? settlementUnit : quoteCurrency;
        } else if (tradeMode == 2) {
            mEtAmount.setHint(StringUtils.formatResource(ResourceIds2.hintLimitAmount));
            mTvTitle.setText(unit);
        } else if (tradeMode == 3) {
            mEtAmount.setHint(StringUtils.formatResource(ResourceIds2.hintTriggerAmount));
            mTvTitle.setText(unit);
        }
        DomainConfig.loadCoinIcon(context, unit, mIvIcon);
    }

    /**
     * Sets the field's maximum, decimal places and step for the current mode. The default is
     * 100000 and 0.01 when the product is unknown in modes 2 and 3. Linear mode 1 falls back to 0
     * and 0 instead. Decimal entry is enabled only when precision is above 0.
     */
    private void updatePrecision() {
        if (TextUtils.isEmpty(symbol)) {
            return;
        }
        int precision;
        double maxUnit = 0;   //最大报价货币数量
        double stepUnit = 0.01;  // 步长
        double max = 100000;  // 最大数量
        BaseProduct product = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
        if (isInverse) {
            if (product != null) {
                maxUnit = product.maxQuoteOrderSize;
            }
            if (tradeMode == 3) {
                max = product != null ? product.maxBaseOrderSize : max;
                stepUnit = product != null ? product.baseTickSize : stepUnit;
                precision = MarketInfoCache.getInstance().getBasePrecision(symbol);
            } else if (tradeMode == 2) {
                max = product != null ? product.maxBaseOrderSize : max;
                stepUnit = product != null ? product.baseTickSize : stepUnit;
                precision = MarketInfoCache.getInstance().getBasePrecision(symbol);
            } else {
                // Inverse mode 1 takes whole numbers in steps of 1, up to maxQuoteOrderSize (0
                // without a product).
                precision = 0;
                max = maxUnit;
                stepUnit = 1.0;
            }
            // 更新输入框配置
            mEtAmount.setFloatAvailable(precision > 0);
            mEtAmount.configure(max, precision, stepUnit);
            mEtAmount.clear();
            return;
        }
        double maxQuantity = product != null ? product.maxBaseOrderSize : 0;     // 最大交易币数量
        double stepQuantity = product != null ? product.baseTickSize : 0;    // 交易币步长
        precision = MarketInfoCache.getInstance().getBasePrecision(symbol);    // 交易币精度
        // Linear modes 2 and 3 are quote amounts, stepping by priceTickSize at quote precision;
        // mode 1 keeps base size, tick and precision.
        if (tradeMode == 2) {
            max = product != null ? product.maxQuoteOrderSize : max;
            stepUnit = product != null ? product.priceTickSize : stepUnit;
            precision = MarketInfoCache.getInstance().getQuotePrecision(symbol);
        } else if (tradeMode == 3) {
            max = product != null ? product.maxQuoteOrderSize : max;
            stepUnit = product != null ? product.priceTickSize : stepUnit;
            precision = MarketInfoCache.getInstance().getQuotePrecision(symbol);
        } else {
            stepUnit = stepQuantity;
            max = maxQuantity;
        }
        // 更新输入框配置
        mEtAmount.setFloatAvailable(precision > 0);
        mEtAmount.configure(max, precision, stepUnit);
        mEtAmount.clear();
    }

    /**
     * Returns true while the two-value display is showing and the edit field is hidden.
     */
    public boolean isInputVisible() {
        return mLayoutDisplay.getVisibility() == View.VISIBLE;
    }
}
