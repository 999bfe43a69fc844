/*
 * Static formulas for perpetual futures risk: position value, unrealized profit and an estimated
 * liquidation price. calcLiquidationPrice drives the rest. It reads product, risk-limit and
 * account data from the market and fund caches and derives the maintenance margin from the
 * matching risk tier. It then turns the remaining margin into a price with calcPriceForMargin and
 * bounds the result with clampPrice. Inverse contracts divide by price where linear ones multiply.
 */
package app.futures;

import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.config.item.RiskLimitConfig;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TAccountModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;

import app.config.cache.MarketInfoCache;
import app.util.NumberFormatUtils;

import java.util.Iterator;

/**
 * Helpers for futures position risk calculations.
 */
public class RiskMath {
    public static double clampPrice(boolean isInverse, double quantity, double ratio, double price,
                                    double min, double max) {
        // Inverse is quantity times ratio over price; linear is price over quantity times ratio.
        // For example, linear with price 200, quantity 2 and ratio 10 gives 200 / 20 = 10, which
        // is then clamped into [min, max]. A negative price returns max for inverse or min for
        // linear instead.
        double abs = isInverse ? quantity * ratio / price : price / (quantity * ratio);
        if (isInverse ? !(price < 0.0d) : !(price < 0.0d)) {
            return Math.max(min, Math.min(max, abs));
        }
        return isInverse ? max : min;
    }

    /**
     * Price at which the given margin balance is used up, taking the taker fee into account.
     **/
    public static double calcPriceForMargin(boolean isInverseContract, boolean isBuySide,
                                            double marginBalanceDelta,
                                            double positionValue,
                                            double takerFeeRate) {
        // Linear buy is (value - delta) / (1 - fee): value 10000, delta 1000 and fee 0.0006 give
        // 9000 / 0.9994 ≈ 9005.4. Sells and inverse contracts flip the signs, so the result moves
        // the other way.
        if (isInverseContract) {
            return isBuySide ? (positionValue + marginBalanceDelta) / (1.0d + takerFeeRate)
                    : (positionValue - marginBalanceDelta) / (1.0d - takerFeeRate);
        } else {
            return isBuySide ? (positionValue - marginBalanceDelta) / (1.0d - takerFeeRate)
                    : (positionValue + marginBalanceDelta) / (1.0d + takerFeeRate);
        }
    }

    /**
     * Returns 0 when there is no position or no perpetual product for its symbol. side must be
     * non-null, since it is compared with "Buy".
     */
    public static double calcLiquidationPrice(TPositionModel position, double positionMargin) {
        if (position == null) {
            return 0.0;
        }
        double maintMarginRate;
        double maintAmount;
        String symbol = position.symbol;
        String side = position.side;
        double quantity = position.size;
        double entryPrice = position.avgEntryPrice;

        BaseProduct perpProduct = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
        if (perpProduct == null) {
            return 0.0;
        }
        double priceTickSize = perpProduct.priceTickSize;
        double maxPrice = perpProduct.maxPrice;
        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(symbol);
        String currency = MarketInfoCache.getInstance().getSettleCoin(symbol);
        TAccountModel accountInfo = FundService.getInstance().getAccount(currency);
        double usedMargin = accountInfo == null ? 0.0 : accountInfo.accountBalance;
        double multiplier = MarketInfoCache.getInstance().getContractSize(symbol);
        double positionMaintMarginRate = position.maintMarginRate;
        double currentPositionValue = calcPositionValue(isInverse, quantity, entryPrice);
        // The first tier whose limit is at least the position value supplies the rate and the
        // deduction, so the order from the cache decides. For example, value 10000 with tier
        // limits 5000 and 50000 picks the second tier. With no match, the position's own rate is
        // used with no deduction.
        Iterator<RiskLimitConfig.RiskLimitItem> it = MarketInfoCache.getInstance().getRiskLimits(symbol).iterator();
        while (true) {
            if (!it.hasNext()) {
                maintMarginRate = positionMaintMarginRate;
                maintAmount = 0.0;
                break;
            }
            RiskLimitConfig.RiskLimitItem riskLimitItem = it.next();
            if (currentPositionValue <= riskLimitItem.limit) {
                maintAmount = riskLimitItem.maintAmount;
                maintMarginRate = riskLimitItem.maintMarginRate;
                break;
            }
        }
        // For example, rate 0.01, value 10000 and deduction 50 give 100 - 50 = 50.
        double maintMargin = (maintMarginRate * currentPositionValue) - maintAmount;
        double takerFeeRate = perpProduct.defaultTakerFeeRate;

        double marginBalanceDelta;
        double deltaInput = position.posBalance - maintMargin;
        // Cross positions add the settle-coin account balance (0 without an account); isolated
        // positions add the positionMargin argument.
        if (position.isCrossLeverage) {
            marginBalanceDelta = deltaInput + usedMargin;
        } else {
            marginBalanceDelta = deltaInput + positionMargin;
        }
        double pricePrime = calcPriceForMargin(isInverse, side.equals("Buy"), marginBalanceDelta, currentPositionValue, takerFeeRate);

        // The product's tick size and maximum price are the clamp bounds.
        return clampPrice(isInverse, quantity, multiplier, pricePrime, priceTickSize, maxPrice);
    }


    /**
     * For example, inverse gives 1000 contracts at 20000 = 0.05 and linear gives 2 at 20000 =
     * 40000; inverse with price 0 gives infinity.
     */
    public static double calcPositionValue(boolean isInverse, double quantity, double price) {
        return isInverse ? quantity / price : quantity * price;
    }

    /**
     * Raises both bases to power, scales each by amount and multiplies their difference by power
     * again. "Buy" uses first minus second, "Sell" uses second minus first, and any other side
     * gives 0. NaN or infinite results become 0.
     */
    public static double calcUnrealizedPnl(String side, int power, double amount, double firstBase, double secondBase) {
        double exponent = power;
        double secondValue = NumberFormatUtils.multiply2(amount, Math.pow(secondBase, exponent));
        double firstValue = NumberFormatUtils.multiply2(amount, Math.pow(firstBase, exponent));
        double result = "Buy".equals(side) ? NumberFormatUtils.multiply2(NumberFormatUtils.subtract2(firstValue, secondValue), exponent) : 0.0d;
        if ("Sell".equals(side)) {
            result = NumberFormatUtils.multiply2(NumberFormatUtils.subtract2(secondValue, firstValue), exponent);
        }
        if (Double.isNaN(result) || Double.isInfinite(result)) {
            return 0.0d;
        }
        return result;
    }
}
