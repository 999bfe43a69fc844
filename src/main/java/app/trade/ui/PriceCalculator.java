/*
 * Turns an order size, the existing position, a taker fee rate and the symbol's risk-limit tiers
 * into a price or rate estimate for a perpetual symbol. Each method reads the position for the
 * given side from FundService and product data from MarketInfoCache, values the order by dividing
 * by the price for inverse products and multiplying otherwise, adds or substitutes position
 * figures, takes the first listed risk-limit tier whose limit covers that total, and applies a
 * formula chosen by the inverse flag and the direction. No state is kept between calls.
 */
package app.trade.ui;

import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.config.item.PerpetualProduct;
import com.dravadex.pro.manager.config.item.RiskLimitConfig;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;

import app.config.cache.MarketInfoCache;

public class PriceCalculator {

    /**
     * 按风险限额档位测算价格, 结果不低于 MarketInfoCache 给出的价格下限
     *
     * @param symbol        交易对
     * @param isLong        方向
     * @param costPrice     数量, 与 amount 相乘 (现货时相除) 得到本订单价值
     * @param amount        价格
     * @param sellPrice     额外计入的金额
     * @param isFixed       是否加上已有持仓
     */
    public static double calcLimitPrice(String symbol, boolean isLong, double costPrice,
                                        double amount, double sellPrice, boolean isFixed) {

        // A nonpositive size or price returns 0 before any lookup.
        if (costPrice <= 0 || amount <= 0) {
            return 0.0;
        }
        TPositionModel position = FundService.getInstance()
                .getPositionForMode(symbol, isLong ? "Long" : "Short");
        // Inverse status comes from isInversePerpetual here, while the other two methods read
        // product.inverse.
        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(symbol);
        BaseProduct product = MarketInfoCache.getInstance().getPerpetualProduct(symbol);

        // costPrice 100 and amount 50 value the order at 5000 for a linear product and at 2 for an
        // inverse one.
        double calcAmount = isInverse ? (costPrice / amount) : (costPrice * amount);
        // Position value is added only when isFixed is true and the position size is positive.
        double positionCost = position != null && !(position.size <= 0) && isFixed ? position.value : 0.0;
        calcAmount += positionCost;
        // Without a product the fee is 0 here, whereas the other two methods fall back to 0.0006.
        double takerFee = product != null ? product.defaultTakerFeeRate : 0.0;
        // 档位 startMargin / 维持保证金率
        double startMargin = 0.0;
        double cMaintMarginRate = 0.0;
        // If no tier's limit reaches calcAmount, startMargin and the maintenance rate both stay 0.
        for (RiskLimitConfig.RiskLimitItem item : MarketInfoCache.getInstance().getRiskLimits(symbol)) {
            if (calcAmount <= item.limit) {
                startMargin = item.maintAmount;
                cMaintMarginRate = item.maintMarginRate;
                break;
            }
        }

        // Unlike the value above, the position size is added whenever a position exists and
        // isFixed is true, whatever its sign.
        double cAmount = costPrice + (position != null && isFixed ? position.size : 0.0);
        // calcAmount 5000, rate 0.005, startMargin 0 and sellPrice 0 give 4975.
        double desiredTotalCost = (1.0 - cMaintMarginRate) * calcAmount + sellPrice + startMargin;

        double result;
        if (isInverse) {
            // 现货
            if (isLong) {
                result = (takerFee + 1.0) * cAmount / desiredTotalCost;
            } else {
                double denom = calcAmount * (cMaintMarginRate + 1.0) - sellPrice - startMargin;
                // A nonpositive denominator would give a negative or infinite price, so the result
                // falls back to product.maxPrice, or to 9.9999999E07 when no product is cached.
                if (denom <= 0) {
                    // 安全兜底
                    result = product != null ? product.maxPrice : 9.9999999E07;
                } else {
                    result = (1.0 - takerFee) * cAmount / denom;
                }
            }
        } else {
            // 合约
            if (isLong) {
                // Linear long trace: calcAmount 5000, rate 0.005, startMargin 0, sellPrice 0, fee
                // 0.0006 and cAmount 100 give 5025 / 0.9994 / 100, about 50.28.
                double denom = calcAmount * (cMaintMarginRate + 1) - sellPrice - startMargin;
                result = denom / (1.0 - takerFee) / cAmount;
            } else {
                // The same inputs for a short give 4975 / 1.0006 / 100, about 49.72.
                result = desiredTotalCost / (takerFee + 1.0) / cAmount;
            }
        }
        // Results below one price tick, including 0 or negatives, are raised to the tick size;
        // there is no upper cap here.
        return Math.max(result, MarketInfoCache.getInstance().getPriceTickSize(symbol));
    }

    /**
     * 保证金率测算: 按风险限额档位与手续费率计算
     *
     * @param symbol        交易对
     * @param isLong        方向
     * @param costPrice     数量, 与 buyPrice 相乘 (反向合约时相除) 得到本订单价值
     * @param amount        倍数, 以 1 / amount 参与计算
     * @param buyPrice      价格
     * @param isFixed       是否加上已有持仓
     */
    public static double calcMarginRatio(String symbol, boolean isLong,
                                         double costPrice, double amount,
                                         double buyPrice, boolean isFixed) {
        // Only costPrice and buyPrice are checked; amount enters below as its reciprocal.
        if (costPrice <= 0 || buyPrice <= 0) return 0.0;
        TPositionModel position = FundService.getInstance()
                .getPositionForMode(symbol, isLong ? "Long" : "Short");
        PerpetualProduct product = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
        boolean isInverse = product != null && product.inverse;
        double cQuote = product == null ? 0.0006 : product.defaultTakerFeeRate;
        // The maintenance rate starts from the position's own rate and is replaced by the matching
        // tier's rate when a tier covers calcAmount.
        double cMaintRate = position == null ? 0.0 : position.maintMarginRate;

        // 总金额 calcAmount = 本订单价值 + 已有持仓价值
        double calcAmount = isInverse ? (costPrice / buyPrice) : (costPrice * buyPrice);
        double positionCost = position != null && !(position.size <= 0) && isFixed ? position.value : 0.0;
        calcAmount += positionCost;

        // 档位 startMargin / 维持保证金率
        double startMargin = 0.0;
        for (RiskLimitConfig.RiskLimitItem item : MarketInfoCache.getInstance().getRiskLimits(symbol)) {
            if (calcAmount <= item.limit) {
                startMargin = item.maintAmount;
                cMaintRate = item.maintMarginRate;
                break;
            }
        }

        // qty adds the position size whenever a position exists and isFixed is true.
        double qty = costPrice + (position != null && isFixed ? position.size : 0.0);

        double inverseAmount = 1.0 / amount;
        double calcLeverage;
        // Default factor (1 - 1/amount)(1 - fee); amount 10 and fee 0.0006 give 0.9 × 0.9994 =
        // 0.89946. The inverse short and linear long branches add the maintenance rate to it.
        double leverageFactor = 1.0 - inverseAmount - cQuote * (1.0 - inverseAmount);

        if (isInverse) {
            if (isLong) {
                // The other two branches use (1 + 1/amount)(1 + fee) minus the maintenance rate,
                // e.g. 1.1 × 1.0006 - 0.005 = 1.09566.
                leverageFactor = inverseAmount + 1;
                leverageFactor = leverageFactor + cQuote * leverageFactor - cMaintRate;
                calcLeverage = (qty * (1.0 + cQuote))
                        / (leverageFactor * calcAmount + startMargin);
            } else {
                leverageFactor += cMaintRate;
                calcLeverage = (qty * (1.0 - cQuote))
                        / (leverageFactor * calcAmount - startMargin);
            }
        } else {
            if (isLong) {
                leverageFactor += cMaintRate;
                // Linear long trace with amount 10, fee 0.0006, rate 0.005, calcAmount 5000,
                // startMargin 0 and qty 100: 0.90446 × 5000 / 0.9994 / 100, about 45.25.
                calcLeverage = (leverageFactor * calcAmount - startMargin) / (1.0 - cQuote) / qty;
            } else {
                leverageFactor = inverseAmount + 1;
                leverageFactor = leverageFactor + cQuote * leverageFactor - cMaintRate;
                calcLeverage = (leverageFactor * calcAmount + startMargin) / (1.0 + cQuote) / qty;
            }
        }
        return calcLeverage;
    }

    /**
     * 回报率测算; 有持仓时以持仓价值与持仓数量代替本订单
     */
    public static double calcRateOfReturn(String symbol, boolean isLong, double costPrice, double amount,
                                          double sellPrice, double buyPrice) {
        if (costPrice <= 0 || sellPrice <= 0) {
            return 0.0;
        }
        TPositionModel position = FundService.getInstance()
                .getPositionForMode(symbol, isLong ? "Long" : "Short");
        PerpetualProduct product = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
        boolean isInverse = product != null && product.inverse;
        double cQuote = product == null ? 0.0006 : product.defaultTakerFeeRate;
        double cMaintMarginRate = position == null ? 0.0 : position.maintMarginRate;

        // Any existing position replaces the order's value with position.value, even when its size
        // is not positive.
        double calcAmount = isInverse ? (costPrice / sellPrice) : (costPrice * sellPrice);
        if (position != null) {
            calcAmount = position.value;
        }
        double startMargin = 0.0;
        for (RiskLimitConfig.RiskLimitItem item : MarketInfoCache.getInstance().getRiskLimits(symbol)) {
            if (calcAmount <= item.limit) {
                startMargin = item.maintAmount;
                cMaintMarginRate = item.maintMarginRate;
                break;
            }
        }
        // The position size likewise replaces costPrice whenever a position with positive size exists.
        double cAmount = costPrice;
        if (position != null && !(position.size <= 0)) {
            cAmount = position.size;
        }

        // Same leverage factors as calcMarginRatio, with buyPrice added or subtracted alongside
        // startMargin; the linear long example there with buyPrice 100 gives (4522.3 - 100) /
        // 0.9994 / 100, about 44.25.
        double cLeverage = 1.0 / amount;
        double rate;
        if (isInverse) {
            if (isLong) {
                cLeverage = (1 + cLeverage);
                cLeverage = cLeverage + cQuote * cLeverage - cMaintMarginRate;
                rate = (cAmount * (1 + cQuote))
                        / (cLeverage * calcAmount + startMargin + buyPrice);
            } else {
                cLeverage = (1 - cLeverage) - cQuote * (1 - cLeverage);
                cLeverage += cMaintMarginRate;
                rate = (cAmount * (1 - cQuote))
                        / (cLeverage * calcAmount - startMargin - buyPrice);
            }
        } else {
            if (isLong) {
                cLeverage = (1 - cLeverage) - cQuote * (1 - cLeverage);
                cLeverage += cMaintMarginRate;
                rate = (cLeverage * calcAmount - startMargin - buyPrice) / (1 - cQuote) / cAmount;
            } else {
                cLeverage = (1 + cLeverage);
                cLeverage = cLeverage + cQuote * cLeverage - cMaintMarginRate;
                rate = (cLeverage * calcAmount + startMargin + buyPrice) / (1 + cQuote) / cAmount;
            }
        }
        return rate;
    }
}
