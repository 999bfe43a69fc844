/*
 * Computes unrealized profit and a leveraged return rate for a perpetual position from its size
 * and its open and last prices. Both methods value the size at each price through
 * PositionCalculator.calcSideQuantity, take the difference with a sign set by side and by whether
 * the contract is inverse, and round with the instrument's amount precision from MarketInfoCache.
 */
package app.trade.calc;

import java.util.Arrays;
import java.util.List;

import app.config.cache.MarketInfoCache;
import app.util.NumberFormatUtils;

/**
 * --------------------
 * Profit calculation
 * --------------------
 */
public class ProfitCalc {

    public static double calcProfit(String instId, String posSide, double count, double lastPrice, double openPrice) {
        int precision = MarketInfoCache.getInstance().getPerpetualAmountPrecision(instId);
        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(instId);
        double openFund = PositionCalculator.calcSideQuantity(instId, posSide, count, openPrice, false);
        double dfund = PositionCalculator.calcSideQuantity(instId, posSide, count, lastPrice, false);
        // Long on a linear contract or short on an inverse one takes last value minus open value;
        // the other two cases take open minus last. Example: long linear, open value 100, last 110
        // gives 10.
        double profit = (isLongSide(posSide) && !isInverse) || (!isLongSide(posSide) && isInverse) ? dfund - openFund : openFund - dfund;
        profit = NumberFormatUtils.roundHalfUp(profit, precision);
        return profit;
    }

    /**
     * Argument order is posSide then instId, the reverse of calcProfit; onlyFundSet is passed
     * through to calcSideQuantity.
     */
    public static List<Double> calcProfitAndRate(String posSide, String instId, double count, double lastPrice, double openPrice, boolean onlyFundSet) {
        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(instId);
        boolean isLongSide = isLongSide(posSide);

        int precision = MarketInfoCache.getInstance().getPerpetualAmountPrecision(instId);
        double openFund = PositionCalculator.calcSideQuantity(instId, posSide, count, openPrice, onlyFundSet);
        double dfund = PositionCalculator.calcSideQuantity(instId, posSide, count, lastPrice, onlyFundSet);
        // Leverage below 1, including zero, is raised to 1 before scaling the rate.
        double leverage = Math.max(LeverageCalc.getAbsLeverage(instId, posSide), 1);
        double profit = (isLongSide && !isInverse) || (!isLongSide && isInverse) ? dfund - openFund : openFund - dfund;
        double roundedProfit = NumberFormatUtils.roundHalfUp(profit, precision);
        // Rate uses the unrounded profit as a percent of open value times leverage. Example:
        // profit 10, open 100, leverage 5 gives 50.00.
        double rateValue = profit / openFund * 100 * leverage;
        double rate = NumberFormatUtils.roundHalfUp(rateValue, 2);
        return Arrays.asList(roundedProfit, rate);
    }

    public static boolean isLongSide(String posSide) {
        // "Buy" counts as long as well as "Long"; any other value, null included, is treated as
        // short.
        return "Long".equals(posSide) || "Buy".equals(posSide);
    }
}
