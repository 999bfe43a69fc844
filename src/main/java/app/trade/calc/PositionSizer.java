package app.trade.calc;

import app.config.cache.MarketInfoCache;
import app.util.NumberFormatUtils;

/**
 * 仓位规模计算器
 */
public class PositionSizer {

    /** 最大下单数量 */
    public static double calcMaxQty(String symbol, double costPriceN, double margin) {
        // A non-positive margin or cost price yields 0.
        if (margin <= 0) return 0d;
        if (costPriceN <= 0) return 0d;
        //现货、合约的计算不一样
        if (MarketInfoCache.getInstance().isInversePerpetual(symbol)) {
            // An inverse perpetual returns the margin unchanged. Otherwise the result is
            // costPriceN × margin × multiplier, e.g. 2 × 100 × 0.01 = 2.
            return margin;
        }
        return NumberFormatUtils.multiply2(costPriceN, NumberFormatUtils.multiply2(margin, MarketInfoCache.getInstance().getContractSize(symbol)));
    }

    /** 最小下单数量 */
    public static double calcMinQty(String symbol, double markPrice, double lastPrice) {
        //现货、合约的计算不一样
        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(symbol);
        // The multiplier only enters the inverse branch; otherwise the result is lastPrice ×
        // markPrice.
        double contract = MarketInfoCache.getInstance().getContractSize(symbol);
        if (markPrice <= 0) return 0d;
        if (lastPrice <= 0) return 0d;
        if (isInverse) {
            return NumberFormatUtils.multiply2(lastPrice, NumberFormatUtils.divide2(contract, markPrice));
        }
        return NumberFormatUtils.multiply2(lastPrice, markPrice);
    }

    /**
     * 按合约乘数与最新价换算下单数量
     *
     * @param lastPrice  最新价
     * @param quantityN  下单数量
     */
    public static double calcFeeAdjustedQty(String symbol, double lastPrice, double quantityN) {
        int p = MarketInfoCache.getInstance().isInversePerpetual(symbol) ? -1 : 1;
        double contract = MarketInfoCache.getInstance().getContractSize(symbol);
        if (quantityN <= 0 || lastPrice <= 0) return 0d;
        double r = NumberFormatUtils.multiply2(NumberFormatUtils.multiply2(quantityN, contract), Math.pow(lastPrice, p));
        // For an inverse perpetual the price cancels out: the result is quantity × multiplier, the
        // contracts' value in the quote currency. Linear gives quantity × multiplier × price.
        if (p == -1) return NumberFormatUtils.multiply2(lastPrice, r);
        return r;
    }
}
