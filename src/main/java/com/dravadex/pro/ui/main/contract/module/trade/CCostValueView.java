/*
 * Shows three estimated rows for one contract symbol: a primary amount, a secondary value and a
 * computed price in the total row, each as text with its number colored. Callers bind a symbol
 * first, then feed a price range, reference price, trade mode, order parameters or a position;
 * every setter except setMultiPosition ends in refreshLabels or recalculate. recalculate either
 * posts "--" placeholders or runs a PositionCalculator method and posts the result to the view's
 * queue, where an update method formats it. With multi mode and a position set, rows show one
 * value colored by direction; otherwise they show "first / second unit" pairs in the positive and
 * negative colors. bindSymbol must run before refreshLabels so the coin fields that become units
 * are filled.
 */
package com.dravadex.pro.ui.main.contract.module.trade;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import compat.ColorUtil;
import app.config.cache.MarketInfoCache;
import app.market.MarketListManager;
import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StringRes;
import app.trade.calc.LeverageCalc;
import app.trade.calc.PositionCalculator;
import app.trade.ui.PriceCalculator;
import app.trade3.OrderParams;
import app.ui.DialogUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TAccountModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;

import java.util.List;

/**
 * 仓位预估值组件
 */
public class CCostValueView extends LinearLayout {

    /**
     * Key for every cache, market and fund lookup; empty until bindSymbol sets it.
     */
    public String symbol = "";

    /**
     * Both panels are toggled by setDetailVisible; rightPanel is also hidden by setMultiPosition
     * whenever a position is set.
     */
    public View leftPanel;
    public View rightPanel;

    public TextView titleView;
    public TextView primaryValueView;
    public TextView unitLabelView;

    /**
     * Holds the price computed by PriceCalculator, formatted with precision and suffixed with
     * totalUnit.
     */
    public TextView totalView;

    public TextView secondaryValueView;

    /**
     * Must be above zero for any calculation; update methods pair it with the contract's last
     * price as a min/max.
     */
    public double referencePrice;

    /**
     * Zeroed in initViews and bindSymbol, so nothing is calculated until setPriceRange supplies a
     * range; recalculate needs both ends above zero, updateCostValues only one.
     */
    public double priceLow;
    public double priceHigh;

    public String baseCoin;
    public String quoteCoin;
    public String primaryUnit;//第一个计量单位
    public String secondaryUnit;//第二个计量单位
    public String totalUnit;//合计的计量单位
    /**
     * Filled from the cache's price precision in bindSymbol.
     */
    public int precision;//合计精度
    /**
     * Both colors are resolved once in initViews; the positive one marks the first value of a pair
     * or a long/buy value, the negative one the rest.
     */
    public int positiveColor;
    public int negativeColor;
    public boolean enabled = true;//是否启用

    /**
     * Set from the cache in bindSymbol; it swaps multiply and divide in updateCostValues and
     * forces zero decimals in several precision choices.
     */
    public boolean inverseMode = false;

    /**
     * Values 1, 2 and 3 pick labels, units and the calculator method; any other value gets the
     * last label branch and no calculation.
     */
    public int tradeMode;

    /**
     * Created lazily by recalculate. Its size and price fields carry the Long and Short leverage,
     * minPrice/maxPrice the reference and last price, lowerBound/upperBound the range.
     */
    public OrderParams multiDataUnit;

    /**
     * When set in multi mode, recalculate and showEmptyValues switch to the single-direction
     * display.
     */
    public TPositionModel position;

    /**
     * 构造函数
     */
    public CCostValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Views are looked up here, so every setter depends on this having run; the setters
        // dereference these fields.
        initViews();
    }

    /**
     * 初始化视图
     */
    public final void initViews() {
        // Inflating with this view as root attaches the layout's children, which is what lets the
        // findViewById calls below resolve.
        View.inflate(getContext(), LayoutRes.view_cost_value, this);
        titleView = findViewById(ResourceIds.tv_cost_title);
        primaryValueView = findViewById(ResourceIds.tv_primary_value);
        unitLabelView = findViewById(ResourceIds.tv_unit_label);
        secondaryValueView = findViewById(ResourceIds.tv_secondary_value);

        priceHigh = 0;
        priceLow = 0;
        positiveColor = ColorUtil.getColor(getContext(), ColorRes.text_positive);
        negativeColor = ColorUtil.getColor(getContext(), ColorRes.text_negative);
        leftPanel = findViewById(ResourceIds.layout_left_panel);
        rightPanel = findViewById(ResourceIds.layout_right_panel);
        totalView = findViewById(ResourceIds.tv_total_value);

        // The info icon opens a fixed message dialog and touches no state.
        findViewById(ResourceIds.iv_cost_info).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showMessageDialog(getContext(), StringRes.cost_info_title, StringRes.cost_info_message);
            }
        });
    }

    /**
     * 根据止盈止损价格和开仓价更新第一行的数值
     */
    public final void updateCostValues() {
        // Fills only the primary row; recalculate calls it when the view is disabled. The check
        // below rejects input only when both range ends are non-positive, e.g. priceLow 0 and
        // priceHigh 5 still proceed.
        boolean isMulti = FundService.getInstance().isMultiMode(symbol);
        if ((priceLow <= 0 && priceHigh <= 0) || referencePrice <= 0) {
            //参数无效
            if (isMulti) {
                TPositionModel position = this.position;
                // Here the positive color is chosen when there is no position or the position is
                // not long.
                boolean isBuy = position == null || !position.isLong();

                primaryValueView.setText(buildSignedText("--", primaryUnit, isBuy));
            } else {
                primaryValueView.setText(buildColoredPair("--", "--", primaryUnit));
            }
            return;
        }
        if (isMulti) {
            TPositionModel position = this.position;
            // In multi mode without a position the previous text is left unchanged.
            if (position == null) {
                return;
            }
            boolean isBuy = !position.isLong();
            double entryPrice = position.entryPrice;

            int amountPrecision;
            double amount;

            // Only priceLow is used in this branch. Mode 1 gives priceLow × entryPrice, or ÷ in
            // inverse mode; other modes swap the two. Example: priceLow 2, entry 100 gives 200
            // linear or 0.02 inverse in mode 1.
            if (tradeMode == 1) {
                if (inverseMode) {
                    amount = NumberFormatUtils.divide2(priceLow, entryPrice);
                } else {
                    amount = NumberFormatUtils.multiply2(priceLow, entryPrice);
                }
                // Mode 1 takes the perpetual amount precision; other modes take base precision, or
                // zero decimals in inverse mode.
                amountPrecision = MarketInfoCache.getInstance().getPerpetualAmountPrecision(symbol);
            } else {
                if (inverseMode) {
                    amount = NumberFormatUtils.multiply2(priceLow, entryPrice);
                } else {
                    amount = NumberFormatUtils.divide2(priceLow, entryPrice);
                }
                if (inverseMode) {
                    amountPrecision = 0;
                } else {
                    amountPrecision = MarketInfoCache.getInstance().getBasePrecision(symbol);
                }
            }

            String amountString = StringUtils.formatRoundedWithSeparators(amount, amountPrecision);

            primaryValueView.setText(buildSignedText(amountString, primaryUnit, isBuy));
            return;
        }
        // Non-multi mode computes one value per side: the short side from priceLow and the short
        // entry price, the long side from priceHigh and the long entry price. A missing position
        // or non-positive price gives 0 for that side.
        TPositionModel longPosition = FundService.getInstance().getPositionForMode(symbol, "Long");
        TPositionModel shortPosition = FundService.getInstance().getPositionForMode(symbol, "Short");

        double shortAmount, longAmount;
        int shortPrecision, longPrecision;
        if (tradeMode == 1) {
            double shortLow = priceLow;
            if (shortLow > 0 && shortPosition != null) {
                if (inverseMode) {
                    shortAmount = NumberFormatUtils.divide2(shortLow, shortPosition.entryPrice);
                } else {
                    shortAmount = NumberFormatUtils.multiply2(shortLow, shortPosition.entryPrice);
                }
            } else {
                shortAmount = 0;
            }
            double longHigh = priceHigh;
            if (longHigh > 0 && longPosition != null) {
                if (inverseMode) {
                    longAmount = NumberFormatUtils.divide2(longHigh, longPosition.entryPrice);
                } else {
                    longAmount = NumberFormatUtils.multiply2(longHigh, longPosition.entryPrice);
                }
            } else {
                longAmount = 0;
            }
            // Both sides share one precision, chosen by the same rules as the multi-mode branch.
            shortPrecision = longPrecision = MarketInfoCache.getInstance().getPerpetualAmountPrecision(symbol);
        } else {
            double shortLow = priceLow;
            if (shortLow > 0 && shortPosition != null) {
                if (inverseMode) {
                    shortAmount = NumberFormatUtils.multiply2(shortLow, shortPosition.entryPrice);
                } else {
                    shortAmount = NumberFormatUtils.divide2(shortLow, shortPosition.entryPrice);
                }
            } else {
                shortAmount = 0;
            }

            double longHigh = priceHigh;
            if (longHigh > 0 && longPosition != null) {
                if (inverseMode) {
                    longAmount = NumberFormatUtils.multiply2(longHigh, longPosition.entryPrice);
                } else {
                    longAmount = NumberFormatUtils.divide2(longHigh, longPosition.entryPrice);
                }
            } else {
                longAmount = 0;
            }
            if (inverseMode) {
                shortPrecision = longPrecision = 0;
            } else {
                shortPrecision = longPrecision = MarketInfoCache.getInstance().getBasePrecision(symbol);
            }

        }
        String shortString = StringUtils.formatRoundedWithSeparators(shortAmount, shortPrecision);
        String longString = StringUtils.formatRoundedWithSeparators(longAmount, longPrecision);
        // Builds "short / long unit", e.g. "1.5 / 2.0 BTC", with the short value in the positive
        // color and the long value in the negative color.
        String costString = String.format("%s / %s %s", shortString, longString, primaryUnit);
        SpannableStringBuilder spanned = new SpannableStringBuilder(costString);
        ForegroundColorSpan primaryColor = new ForegroundColorSpan(positiveColor);
        ForegroundColorSpan secondaryColor = new ForegroundColorSpan(negativeColor);
        // The leading space keeps the search past the first value, since that value starts at 0
        // with no space before it. In "1.5 / 1.5 BTC" " 1.5" is found at 5, so index is 6 even
        // when both values match.
        int index = costString.indexOf(" " + longString) + 1;
        spanned.setSpan(primaryColor, 0, shortString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        if (index >= 0) {
            spanned.setSpan(secondaryColor, index, index + longString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        primaryValueView.setText(spanned);
    }

    /**
     * 显示空的估值
     */
    public final void showEmptyValues() {
        // With multi mode and a position, all three rows show a single "--" colored positive for a
        // long position; otherwise each row shows a "-- / --" pair.
        if (FundService.getInstance().isMultiMode(symbol)) {
            TPositionModel position = this.position;
            if (position != null) {
                boolean isBuy = position.isLong();
                primaryValueView.setText(buildSignedText("--", primaryUnit, isBuy));
                secondaryValueView.setText(buildSignedText("--", secondaryUnit, isBuy));
                totalView.setText(buildSignedText("--", totalUnit, isBuy));
                return;
            }
        }
        primaryValueView.setText(buildColoredPair("--", "--", primaryUnit));
        secondaryValueView.setText(buildColoredPair("--", "--", secondaryUnit));
        totalView.setText(buildColoredPair("--", "--", totalUnit));
    }

    /**
     * 按持仓方向显示单个数值
     */
    public final void updatePositionValues(double amount, double marginRate) {
        // Precision: ratePrecision starts at 0 (inverse) or quote precision. The amount uses that
        // start value only when primaryUnit equals the display name, otherwise base precision; the
        // rate switches to base precision unless secondaryUnit equals it. primaryUnit and
        // secondaryUnit must already be set by refreshLabels, as equals is called on them.
        int amountPrecision;
        int ratePrecision;
        if (inverseMode) {
            ratePrecision = 0;
        } else {
            ratePrecision = MarketInfoCache.getInstance().getQuotePrecision(symbol);
        }

        // This local hides the field of the same name and holds the cache's display name, the same
        // value bindSymbol stores in totalUnit.
        String quoteCoin = MarketInfoCache.getInstance().getCoinDisplayName(symbol);
        if (!primaryUnit.equals(quoteCoin)) {
            amountPrecision = MarketInfoCache.getInstance().getBasePrecision(symbol);
        } else {
            amountPrecision = ratePrecision;
        }

        if (!secondaryUnit.equals(quoteCoin)) {
            ratePrecision = MarketInfoCache.getInstance().getBasePrecision(symbol);
        }

        // No position counts as buy, so the rows then use the positive color.
        boolean isBuy = this.position == null || this.position.isLong();
        String amountString = StringUtils.formatRoundedWithSeparators(amount, amountPrecision);
        primaryValueView.setText(buildSignedText(amountString, primaryUnit, isBuy));
        String rateString = StringUtils.formatRoundedWithSeparators(marginRate, ratePrecision);
        secondaryValueView.setText(buildSignedText(rateString, secondaryUnit, isBuy));

        // With cross leverage the price comes from calcLimitPrice using the baseCoin account's
        // available balance (0 without an account); otherwise from calcMarginRatio using the
        // position's leverage, or 10 without a position.
        boolean isFixed = LeverageCalc.isCrossLeverage(symbol, "Long");
        double lastPrice = MarketListManager.getInstance().getContractLastPrice(this.symbol);
        // The buy side pairs priceLow with the lower of reference and last price; the sell side
        // pairs priceHigh with the higher.
        double minLastPrice = Math.min(referencePrice, lastPrice);
        double maxLastPrice = Math.max(referencePrice, lastPrice);
        double closePrice;
        if (isFixed) {
            TAccountModel account = FundService.getInstance().getAccount(baseCoin);
            double availableMargin = account == null ? 0 : account.availableBalance;
            if (isBuy) {
                closePrice = PriceCalculator.calcLimitPrice(symbol, true, priceLow, minLastPrice, availableMargin, false);
            } else {
                closePrice = PriceCalculator.calcLimitPrice(symbol, false, priceHigh, maxLastPrice, availableMargin, false);
            }
        } else {
            double leverage = position != null ? position.leverage : 10;
            if (isBuy) {
                closePrice = PriceCalculator.calcMarginRatio(symbol, true, priceLow, leverage, minLastPrice, false);
            } else {
                closePrice = PriceCalculator.calcMarginRatio(symbol, false, priceHigh, leverage, maxLastPrice, false);
            }
        }
        String liqString;
        if (isBuy) {
            //buy往上进位
            liqString = StringUtils.formatCeiledWithSeparators(closePrice, precision);
        } else {
            liqString = StringUtils.formatRoundedWithSeparators(closePrice, precision);
        }
        // Buy values round up and sell values round to nearest, at the symbol's price precision.
        totalView.setText(buildSignedText(liqString, totalUnit, isBuy));
    }

    /**
     * 创建按方向着色的数值文本
     */
    public final SpannableStringBuilder buildSignedText(String value1, String title, boolean isBuy) {
        // Produces "value unit" and colors only the value, e.g. "12.5 BTC" colors characters 0 to
        // 4. INCLUSIVE_EXCLUSIVE lets text inserted at the start join the span but not text
        // inserted at its end.
        String costString = String.format("%s %s", value1, title);
        SpannableStringBuilder spanned = new SpannableStringBuilder(costString);
        ForegroundColorSpan primaryColor = new ForegroundColorSpan(isBuy ? positiveColor : negativeColor);
        spanned.setSpan(primaryColor, 0, value1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanned;
    }

    /**
     * 创建“数值 / 数值 单位”的双色文本
     */
    public final SpannableStringBuilder buildColoredPair(String value1, String value2, String title) {
        // Same layout and span search as the pair built in updateCostValues; the leading space in
        // the search keeps value2's span off value1 when both strings are equal, as with "-- / --
        // BTC".
        String costString = String.format("%s / %s %s", value1, value2, title);
        SpannableStringBuilder spanned = new SpannableStringBuilder(costString);
        ForegroundColorSpan primaryColor = new ForegroundColorSpan(positiveColor);
        ForegroundColorSpan secondaryColor = new ForegroundColorSpan(negativeColor);
        int index = costString.indexOf(" " + value2) + 1;
        spanned.setSpan(primaryColor, 0, value1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        if (index >= 0) {
            spanned.setSpan(secondaryColor, index, index + value2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spanned;
    }

    /**
     * 显示多空两个方向的数值
     */
    public final void updateLongShortValues(double amount1, double amount2, double rate1, double rate2) {
        // Precision rules match updatePositionValues. The first amount and rate are treated as
        // short, the second as long, in every row.
        int amountPrecision;
        int ratePrecision;
        if (inverseMode) {
            ratePrecision = 0;
        } else {
            ratePrecision = MarketInfoCache.getInstance().getQuotePrecision(symbol);
        }

        String quoteCoin = MarketInfoCache.getInstance().getCoinDisplayName(symbol);
        if (!primaryUnit.equals(quoteCoin)) {
            amountPrecision = MarketInfoCache.getInstance().getBasePrecision(symbol);
        } else {
            amountPrecision = ratePrecision;
        }

        if (!secondaryUnit.equals(quoteCoin)) {
            ratePrecision = MarketInfoCache.getInstance().getBasePrecision(symbol);
        }

        String shortAmountString = StringUtils.formatRoundedWithSeparators(amount1, amountPrecision);
        String longAmountString = StringUtils.formatRoundedWithSeparators(amount2, amountPrecision);
        primaryValueView.setText(buildColoredPair(shortAmountString, longAmountString, primaryUnit));

        String shortRateString = StringUtils.formatRoundedWithSeparators(rate1, ratePrecision);
        String longRateString = StringUtils.formatRoundedWithSeparators(rate2, ratePrecision);
        secondaryValueView.setText(buildColoredPair(shortRateString, longRateString, secondaryUnit));

        // Leverage per side: the first calculation takes the long position's leverage, else
        // multiDataUnit.size, else 10; the second takes the short position's leverage, else
        // multiDataUnit.price, else 10.
        TPositionModel longPosition = FundService.getInstance().getPositionForMode(symbol, "Long");
        TPositionModel shortPosition = FundService.getInstance().getPositionForMode(symbol, "Short");
        double secondaryLeverage = 10;
        double primaryLeverage;
        if (longPosition != null) {
            primaryLeverage = longPosition.leverage;
        } else {
            primaryLeverage = multiDataUnit != null ? multiDataUnit.size : 10;
        }
        if (shortPosition != null) {
            secondaryLeverage = shortPosition.leverage;
        } else if (multiDataUnit != null) {
            secondaryLeverage = multiDataUnit.price;
        }

        boolean isLeverageFixed = LeverageCalc.isCrossLeverage(symbol, "Long");
        double lastPrice = MarketListManager.getInstance().getContractLastPrice(symbol);
        double minLastPrice = Math.min(referencePrice, lastPrice);
        double maxLastPrice = Math.max(referencePrice, lastPrice);

        // Mode 1 feeds the price range into the price calculation; other modes feed the two
        // amounts instead.
        double primaryPrice = tradeMode == 1 ? priceLow : amount1;
        double secondaryPrice = tradeMode == 1 ? priceHigh : amount2;
        double shortPrice, longPrice;
        // Cross leverage uses calcLimitPrice with available balance (0 without an account);
        // otherwise calcMarginRatio with the per-side leverage. The first call passes true with
        // the lower price, the second false with the higher.
        if (isLeverageFixed) {
            TAccountModel account = FundService.getInstance().getAccount(baseCoin);
            double availableMargin = account == null ? 0 : account.availableBalance;
            shortPrice = PriceCalculator.calcLimitPrice(symbol, true, primaryPrice, minLastPrice, availableMargin, false);
            longPrice = PriceCalculator.calcLimitPrice(symbol, false, secondaryPrice, maxLastPrice, availableMargin, false);
        } else {
            shortPrice = PriceCalculator.calcMarginRatio(symbol, true, primaryPrice, primaryLeverage, minLastPrice, false);
            longPrice = PriceCalculator.calcMarginRatio(symbol, false, secondaryPrice, secondaryLeverage, maxLastPrice, false);
        }
        //防止价格为0或超出最大价
        BaseProduct product = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
        // Clamps each price into [priceTickSize, maxPrice]; e.g. a computed -3 with tick 0.5
        // becomes 0.5.
        shortPrice = Math.max(shortPrice, product.priceTickSize);
        shortPrice = Math.min(shortPrice, product.maxPrice);
        longPrice = Math.max(longPrice, product.priceTickSize);
        longPrice = Math.min(longPrice, product.maxPrice);

        // The first price rounds up and the second rounds to nearest, both at price precision.
        String shortPriceString = StringUtils.formatCeiledWithSeparators(shortPrice, precision);
        String longPriceString = StringUtils.formatRoundedWithSeparators(longPrice, precision);

        totalView.setText(buildColoredPair(shortPriceString, longPriceString, totalUnit));
    }

    /**
     * 绑定交易对的币种信息，重置所有展示信息
     */
    public void bindSymbol(String symbol, boolean enabled, double referencePrice) {
        // Resets the range to zero before refreshLabels, so the following recalculate posts
        // placeholders when enabled, or the cost update when disabled, until a range arrives.
        this.symbol = symbol;
        this.enabled = enabled;
        baseCoin = MarketInfoCache.getInstance().getSettleCoin(this.symbol);
        quoteCoin = MarketInfoCache.getInstance().getUnderlyingAsset(this.symbol);
        totalUnit = MarketInfoCache.getInstance().getCoinDisplayName(this.symbol);
        precision = MarketInfoCache.getInstance().getPricePrecision(symbol);
        // Read before refreshLabels runs, since the precision choices depend on it.
        inverseMode = MarketInfoCache.getInstance().isInversePerpetual(symbol);
        this.referencePrice = referencePrice;
        priceHigh = 0;
        priceLow = 0;
        this.refreshLabels();
    }

    /**
     * 投递到主线程显示
     */
    public final void postPositionUpdate(final double amount, final double marginRate) {
        // Runs on the view's queue after current work, so several posts run in call order and the
        // arguments are captured as final copies.
        post(() -> updatePositionValues(amount, marginRate));
    }

    /**
     * 投递到主线程显示
     */
    public final void postLongShortUpdate(final double shortAmount, final double longAmount, final double shortRate, final double longRate) {
        post(() -> updateLongShortValues(shortAmount, longAmount, shortRate, longRate));
    }

    /**
     * 投递到主线程显示
     */
    public final void postCostUpdate() {
        post(this::updateCostValues);
    }

    /**
     * 投递到主线程显示
     */
    public final void postEmptyUpdate() {
        post(this::showEmptyValues);
    }

    /**
     * Enabled: mode 1 uses baseCoin for both units, mode 2 quoteCoin then baseCoin with a
     * base-amount unit label, other modes quoteCoin then baseCoin. Disabled: only the title and
     * primaryUnit change, so secondaryUnit keeps its last value. Always ends in recalculate.
     */
    public final void refreshLabels() {
        if (enabled) {
            if (tradeMode == 1) {
                titleView.setText(getResources().getText(StringRes.label_base_amount));
                unitLabelView.setText(getResources().getText(StringRes.label_estimate));
                primaryUnit = baseCoin;
                secondaryUnit = baseCoin;
            } else if (tradeMode == 2) {
                titleView.setText(getResources().getText(StringRes.label_quote_amount));
                unitLabelView.setText(getResources().getText(StringRes.label_base_amount));
                primaryUnit = quoteCoin;
                secondaryUnit = baseCoin;
            } else {
                titleView.setText(getResources().getText(StringRes.label_quote_amount));
                unitLabelView.setText(getResources().getText(StringRes.label_estimate));
                primaryUnit = quoteCoin;
                secondaryUnit = baseCoin;
            }
        } else {
            if (tradeMode == 1) {
                titleView.setText(getResources().getText(StringRes.label_base_amount));
                primaryUnit = baseCoin;
            } else {
                titleView.setText(getResources().getText(StringRes.label_quote_amount));
                primaryUnit = quoteCoin;
            }
        }
        recalculate();
    }

    /**
     * 重新计算并刷新显示
     */
    public final void recalculate() {
        // A disabled view only refreshes the primary row, through updateCostValues.
        if (!this.enabled) {
            postCostUpdate();
            return;
        }

        double lastPrice = MarketListManager.getInstance().getContractLastPrice(this.symbol);

        // Both range ends and the reference price must be above zero here, a stricter rule than in
        // updateCostValues.
        if (priceLow <= 0 || priceHigh <= 0 || referencePrice <= 0) {
            //参数无效
            postEmptyUpdate();
            return;
        }

        // Multi mode with a position goes to the single-direction calculation; multi mode without
        // one falls through to the pair calculation.
        if (FundService.getInstance().isMultiMode(symbol) && position != null) {
            applyModeCalculation();
            return;
        }
        if (multiDataUnit == null) {
            multiDataUnit = new OrderParams();
        }
        // Outside multi mode the leverages are reloaded on every call; in multi mode the values
        // already in multiDataUnit, such as one set by a caller, are kept.
        if (!FundService.getInstance().isMultiMode(symbol)) {
            multiDataUnit.size = LeverageCalc.getRoundedLeverage(symbol, "Long");
            multiDataUnit.price = LeverageCalc.getRoundedLeverage(symbol, "Short");
        }
        multiDataUnit.minPrice = referencePrice;
        multiDataUnit.maxPrice = lastPrice;
        multiDataUnit.lowerBound = priceLow;
        multiDataUnit.upperBound = priceHigh;
        // Each calculator returns two lists: the first holds the short and long amounts, the
        // second the short and long rates. Fewer than two lists means nothing is posted and the
        // rows keep their text. Mode 1 also passes whether the last price is missing.
        switch (tradeMode) {
            case 1: {
                List<List<Double>> levels = PositionCalculator.calcRoundedLevels(symbol, multiDataUnit, lastPrice <= 0);
                if (levels.size() > 1) {
                    postLongShortUpdate(levels.get(0).get(0), levels.get(0).get(1), levels.get(1).get(0), levels.get(1).get(1));
                }
                break;
            }
            case 2: {
                List<List<Double>> targets = PositionCalculator.calcLevelTargets(symbol, multiDataUnit);
                if (targets.size() > 1) {
                    postLongShortUpdate(targets.get(0).get(0), targets.get(0).get(1), targets.get(1).get(0), targets.get(1).get(1));
                }
                break;
            }
            case 3: {
                List<List<Double>> model = PositionCalculator.calcLevelAmounts(symbol, multiDataUnit);
                if (model.size() > 1) {
                    postLongShortUpdate(model.get(0).get(0), model.get(0).get(1), model.get(1).get(0), model.get(1).get(1));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Each result's first entry is the amount and the second the rate. Mode 2 passes only
     * priceLow; modes 1 and 3 pass both range ends.
     */
    public final void applyModeCalculation() {
        double lastPrice = MarketListManager.getInstance().getContractLastPrice(this.symbol);
        TPositionModel position = this.position;
        switch (tradeMode) {
            case 1: {
                List<Double> result = PositionCalculator.calcModelCost(position, referencePrice, lastPrice, priceLow, priceHigh);
                if (result.size() > 0) {
                    postPositionUpdate(result.get(0), result.get(1));
                }
                break;
            }
            case 2: {
                List<Double> result = PositionCalculator.calcModelAmounts(position, referencePrice, lastPrice, priceLow);
                if (result.size() > 0) {
                    postPositionUpdate(result.get(0), result.get(1));
                }
                break;
            }
            case 3: {
                List<Double> result = PositionCalculator.calcBondAfterConsts(position, referencePrice, lastPrice, priceLow, priceHigh);
                if (result.size() > 0) {
                    postPositionUpdate(result.get(0), result.get(1));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 刷新显示数据
     */
    public void refresh() {
        // Same as recalculate, with the current fields.
        recalculate();
    }

    /**
     * 设置详细面板的可见性
     *
     * @param enabled true表示可见
     */
    public void setDetailVisible(boolean enabled) {
        // Changes the enabled state, so refreshLabels picks the matching label branch and
        // recalculate the matching path.
        this.enabled = enabled;
        this.leftPanel.setVisibility(enabled ? VISIBLE : GONE);
        this.rightPanel.setVisibility(enabled ? VISIBLE : GONE);
        this.refreshLabels();
    }

    /**
     * 设置计算参数
     *
     * @param multiDataUnit 计算参数
     */
    public void setMultiDataUnit(OrderParams multiDataUnit) {
        // The object is kept by reference, and recalculate writes its price fields, plus its
        // leverage fields outside multi mode.
        this.multiDataUnit = multiDataUnit;
        recalculate();
    }

    /**
     * 设置持仓
     *
     * @param position TPositionModel对象
     */
    public void setMultiPosition(TPositionModel position) {
        // Does not recalculate; callers must refresh to show values for the new position.
        this.position = position;
        rightPanel.setVisibility(position == null ? VISIBLE : GONE);
    }

    /**
     * 设置参考价格
     */
    public void setReferencePrice(double referencePrice) {
        // Exact double comparison: only a changed value triggers recalculation.
        if (this.referencePrice != referencePrice) {
            this.referencePrice = referencePrice;
            recalculate();
        }
    }

    /**
     * 设置价格范围
     *
     * @param priceLow  最小价格
     * @param priceHigh 最大价格
     */
    public void setPriceRange(final double priceLow, final double priceHigh) {
        // Always recalculates, even when the range is unchanged.
        this.priceLow = priceLow;
        this.priceHigh = priceHigh;
        recalculate();
    }

    /**
     * 设置下单的模式
     */
    public void setTradeMode(int tradeMode) {
        // refreshLabels resets units for the new mode before recalculating, so the formatting uses
        // the new units.
        this.tradeMode = tradeMode;
        this.refreshLabels();
    }

}
