/*
 * Static helpers, with no state of their own, that convert between order quantities, prices and
 * amounts weighted by a cost rate. Nearly every method first asks MarketInfoCache whether the
 * symbol is an inverse perpetual. Inverse paths multiply or divide by price the opposite way from
 * linear ones, and they keep 0 decimals instead of the symbol's base precision. Cost rates come
 * from a passed TPositionModel, from the open Long or Short position that FundService returns, or
 * from MarketInfoCache's taker fee factors. Results are Pairs or fixed-size Arrays.asList lists,
 * and callers must follow their index order.
 */
package app.trade.calc;

import android.util.Pair;

import app.config.cache.MarketInfoCache;
import app.market.MarketListManager;
import app.trade3.OrderParams;
import app.util.NumberFormatUtils;

import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;

import java.util.Arrays;
import java.util.List;

/**
 * 仓位风险计算器
 */
public class PositionCalculator {

    /** 按持仓方向计算仓位数值及乘以成本率后的金额 */
    public static List<Double> calcModelCost(TPositionModel model, double customN, double costPriceN, double quantity, double markPrice) {
        //现货、合约的计算不一样
        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(model.symbol);
        // Returns [costN, costRateN]; only the rate that matches model.side is applied.
        double buyCostRate = model.buyValueCostRate;
        double sellCostRate = model.sellValueCostRate;
        if (isLongSide(model.side)) {
            // The long side takes the lower of the two prices and ignores costPriceN when it is
            // not positive: customN 105 with costPriceN 100 gives 100, and with costPriceN 0 gives
            // 105.
            double saveN = customN >= costPriceN && costPriceN > 0 ? costPriceN : customN;
            double costN;
            if (isInverse) {
                costN = NumberFormatUtils.divide2(quantity, saveN);
            } else {
                // Linear: saveN 100 × quantity 2 = 200, and a buyValueCostRate of 0.01 makes
                // costRateN 2; inverse divides quantity by saveN instead.
                costN = NumberFormatUtils.multiply2(saveN, quantity);
            }
            double costRateN = buyCostRate * costN;

            return Arrays.asList(costN, costRateN);
        } else {
            // The short side takes the higher price with no positivity check and then combines it
            // with markPrice; quantity is not read on this side.
            double saveN = customN >= costPriceN ? customN : costPriceN;
            double costN;
            if (isInverse) {
                costN = NumberFormatUtils.divide2(markPrice, saveN);
            } else {
                costN = NumberFormatUtils.multiply2(saveN, markPrice);
            }
            double costRateN = sellCostRate * costN;

            return Arrays.asList(costN, costRateN);
        }
    }

    /** 按成本率折算后，结合标记价与最新价计算多空两侧的数值 */
    public static Pair<Double, Double> calcOpenRiskRange(String symbol, double costPriceN , double bondN , double markPrice , OrderParams order , TPositionModel model) {
        // A non-positive mark price returns (0, 0) before any cache lookup.
        if (markPrice <= 0) {
            return new Pair<>(0d, 0d);
        }
        //现货、合约的计算不一样
        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(symbol);

        // A non-positive last price is replaced by the mark price in both the min and the max
        // below.
        double lastPrice = MarketListManager.getInstance().getContractLastPrice(symbol);

        double buyCostRate;
        // Rate priority: the passed model's buy rate; otherwise the minus taker fee factor for
        // order.size (10 when order is null), replaced by the open Long position's buy rate when
        // one exists.
        if (model != null) {
            buyCostRate = model.buyValueCostRate;
        } else {
            buyCostRate = MarketInfoCache.getInstance().calcTakerFeeFactorMinus(order == null ? 10 : order.size);
            TPositionModel longPosition = FundService.getInstance().getPositionForMode(symbol, "Long");
            if (longPosition != null) {
                buyCostRate = longPosition.buyValueCostRate;
            }
        }

        double minPrice = Math.min(markPrice, lastPrice > 0 ? lastPrice : markPrice);
        double minCost;
        if (isInverse) {
            // Example: costPriceN 100, rate 0.1 and minPrice 50 give linear 100 / 0.1 / 50 = 20
            // and inverse 100 / 0.1 × 50 = 50000; a zero rate or price yields Infinity or NaN
            // rather than an exception.
            minCost = costPriceN / buyCostRate * minPrice;
        } else {
            minCost = costPriceN / buyCostRate / minPrice;
        }

        // 传入 model 时两侧都使用 buyValueCostRate
        double sellCostRate = buyCostRate;
        if (model == null) {
            // Without a model, the short rate starts from the plus taker fee factor for
            // order.price and then gives way to the open Short position's sell rate.
            sellCostRate = MarketInfoCache.getInstance().calcTakerFeeFactorPlus(order == null ? 10 : order.price);
            TPositionModel shortPosition = FundService.getInstance().getPositionForMode(symbol, "Short");
            if (shortPosition != null) {
                sellCostRate = shortPosition.sellValueCostRate;
            }
        }
        // The second value uses the higher of mark and last price, so the Pair reads as (value at
        // the lower price, value at the higher price).
        double maxPrice = Math.max(markPrice, lastPrice > 0 ? lastPrice : markPrice);
        double maxCost;
        if (isInverse) {
            maxCost = bondN / sellCostRate * maxPrice;
        } else {
            maxCost = bondN / sellCostRate / maxPrice;
        }

        return new Pair<>(minCost, maxCost);
    }

    /** 按成本率折算多空两侧的金额 */
    public static Pair<Double, Double> calcBondCostConsts(String symbol, double costPriceN , double bondN , OrderParams order , TPositionModel model) {
        double buyCostRate;
        if (model != null) {
            buyCostRate = model.buyValueCostRate;
        } else {
            buyCostRate = MarketInfoCache.getInstance().calcTakerFeeFactorMinus(order == null ? 10 : order.size);
            TPositionModel longPosition = FundService.getInstance().getPositionForMode(symbol, "Long");
            if (longPosition != null) {
                buyCostRate = longPosition.buyValueCostRate;
            }
        }
        // Same rate selection as calcOpenRiskRange, but no price enters: costPriceN 100 at rate
        // 0.1 gives 1000.
        double minCost = costPriceN / buyCostRate;

        // 传入 model 时两侧都使用 buyValueCostRate
        double sellCostRate = buyCostRate;
        if (model == null) {
            sellCostRate = MarketInfoCache.getInstance().calcTakerFeeFactorPlus(order == null ? 10 : order.price);
            TPositionModel shortPosition = FundService.getInstance().getPositionForMode(symbol, "Short");
            if (shortPosition != null) {
                sellCostRate = shortPosition.sellValueCostRate;
            }
        }
        // bondN is divided by the short-side rate, or by the buy rate when a model is passed.
        double maxCost = bondN / sellCostRate;

        return new Pair<>(minCost, maxCost);
    }

    /** 按精度取值 */
    public static double roundValue(double value, int basePrecision) {
        // Passes basePrecision straight to NumberFormatUtils.truncate as the digit count.
        return NumberFormatUtils.truncate(value, basePrecision);
    }

    /** 计算可开数量 */
    public static double calcOpenAmount(String symbol, String side, double lastPrice, double openPrice, int precision) {
        // A non-positive open price returns 0 before any lookup; lastPrice is not checked.
        if (openPrice <= 0) return 0d;
        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(symbol);
        TPositionModel model = FundService.getInstance().getPositionForMode(symbol, side);
        if (model == null) {
            // With no open position on that side, the value from getDefaultLeverage acts as the
            // multiplier: linear lastPrice 100, openPrice 20 and value 5 give 100 / 20 × 5 = 25 at
            // the given precision, while inverse multiplies all three and keeps 0 decimals.
            double contract = MarketInfoCache.getInstance().getDefaultLeverage(symbol);
            if (isInverse) {
                return NumberFormatUtils.truncate(lastPrice * openPrice * contract, 0);
            }
            return NumberFormatUtils.truncate(lastPrice / openPrice * contract, precision);
        }
        // With a position, the side's cost rate divides lastPrice: 100 / 0.5 = 200, and then
        // linear 200 / openPrice 20 = 10.
        double margin = isLongSide(side) ? model.buyValueCostRate : model.sellValueCostRate;
        margin = lastPrice / margin;
        if (isInverse) {
            return NumberFormatUtils.truncate(margin * openPrice, 0);
        }
        return NumberFormatUtils.truncate(margin / openPrice, precision);
    }

    /** 相除后按精度取值 */
    public static double roundQuotient(double dividend, double divisor, int precision) {
        // A zero divisor gives Infinity or NaN before truncate sees it.
        return NumberFormatUtils.truncate(dividend / divisor, precision);
    }

    /** 以同一价格和数量计算指定方向的数量 */
    public static double calcSideQuantity(String symbol, String side, double amount, double price, boolean multi) {
        // Builds a one-point range, with the same price at both ends and the same amount at both
        // bounds, so both sides of calcRoundedLevels come out equal and multi has no effect.
        OrderParams order = new OrderParams();
        order.minPrice = price;
        order.maxPrice = price;
        order.lowerBound = amount;
        order.upperBound = amount;
        List<List<Double>> levels = calcRoundedLevels(symbol, order, multi);
        boolean isSideLong = isLongSide(side);
        // Only the first inner list, the values before any cost rate, is read, so the fee factors
        // from the unset order.size and order.price never reach the result. Index 0 serves a long
        // side and 1 any other: linear amount 2 at price 50 gives 100, inverse gives 2 / 50 =
        // 0.04.
        List<Double> levelPair = levels.get(0);
        return isSideLong ? levelPair.get(0) : levelPair.get(1);
    }

    /** contract 不大于 0 时取默认值，再计算数量 */
    public static double calcModelFactor(String symbol, double contract, double lastPrice, double openPrice, int precision) {
        if (openPrice <= 0) return 0d;
        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(symbol);
        double minOrderSize = MarketInfoCache.getInstance().getDefaultLeverage(symbol);
        // The negated test replaces NaN as well as zero and negatives with the getDefaultLeverage
        // value; the formula then matches calcOpenAmount's branch with no position.
        if (!(contract > 0)) contract = minOrderSize;
        if (isInverse) {
            return NumberFormatUtils.truncate(lastPrice * openPrice * contract, 0);
        }
        return NumberFormatUtils.truncate(lastPrice / openPrice * contract, precision);
    }

    /**
     * 计算多空两侧的数值及乘以成本率后的金额
     */
    public static List<List<Double>> calcRoundedLevels(String symbol, OrderParams order, boolean multi) {
        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(symbol);
        TPositionModel buyPos = FundService.getInstance().getPositionForMode(symbol, "Long");
        TPositionModel sellPos = FundService.getInstance().getPositionForMode(symbol, "Short");
        // order.size feeds the long fee factor and order.price the short one, each used only when
        // FundService has no open position on that side.
        double buyCount = order.size;
        double sellCount = order.price;
        double buyMarginCostRate = buyPos != null ? buyPos.buyValueCostRate : MarketInfoCache.getInstance().calcTakerFeeFactorMinus(buyCount);
        double sellMarginCostRate = sellPos != null ? sellPos.sellValueCostRate : MarketInfoCache.getInstance().calcTakerFeeFactorPlus(sellCount);
        double lowerBoundCount = order.lowerBound;
        double upperBoundCount = order.upperBound;
        double lowerBoundPrice = order.minPrice;
        double upperBoundPrice = order.maxPrice;
        double lowerCostN;
        double upperCostN;
        // Both bounds start priced at order.minPrice: linear is count × price, inverse is count ÷
        // price.
        if (isInverse) {
            lowerCostN = lowerBoundCount / lowerBoundPrice;
        } else {
            lowerCostN = lowerBoundPrice * lowerBoundCount;
        }
        if (isInverse) {
            upperCostN = upperBoundCount / lowerBoundPrice;
        } else {
            upperCostN = lowerBoundPrice * upperBoundCount;
        }

        // With multi false, the lower count pairs with the smaller price and the upper count with
        // the larger one. minPrice 100, maxPrice 120 and bounds 2 and 3 give linear 200 and 360,
        // while multi true keeps 200 and 300.
        if (!multi) {
            // Equal prices take this branch, which recomputes the lower side to the same value.
            if (lowerBoundPrice >= upperBoundPrice) {
                if (isInverse) {
                    lowerCostN = lowerBoundCount / upperBoundPrice;
                } else {
                    lowerCostN = upperBoundPrice * lowerBoundCount;
                }
            } else if (isInverse) {
                upperCostN = upperBoundCount / upperBoundPrice;
            } else {
                upperCostN = upperBoundPrice * upperBoundCount;
            }
        }
        double lowerCostAfterRate = lowerCostN * buyMarginCostRate;

        double upperCostAfterRate = upperCostN * sellMarginCostRate;

        // Shape is [[lower, upper], [lower × long rate, upper × short rate]]; callers index by
        // position.
        return Arrays.asList(Arrays.asList(lowerCostN, upperCostN), Arrays.asList(lowerCostAfterRate, upperCostAfterRate));
    }

    /**
     * 按持仓方向的成本率折算后计算数量，并按精度修正
     *
     * */
    public static List<Double> calcModelAmounts(TPositionModel model, double costFactor, double markPrice, double bondN) {
        //现货、合约的计算不一样
        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(model.symbol);
        double buyMarginCostRate = model.buyValueCostRate;
        double sellMarginCostRate = model.sellValueCostRate;
        // saveN is the smaller and totalN the larger of costFactor and markPrice; when markPrice
        // is not positive, saveN becomes costFactor and totalN markPrice itself.
        double saveN = costFactor >= markPrice && markPrice > 0 ? markPrice : costFactor;
        double totalN = costFactor >= markPrice && markPrice > 0 ? costFactor : markPrice;
        // Inverse amounts keep 0 decimals; linear ones use the symbol's base precision.
        int precision = isInverse ? 0 : MarketInfoCache.getInstance().getBasePrecision(model.symbol);
        boolean hasLong = isLongSide(model.side);
        double count;
        double amount;
        if (hasLong) {
            // Long: count is bondN over the buy rate, and linear amount is count ÷ saveN, so bondN
            // 10, rate 0.1 and saveN 30 give count 100 and amount 3.333…
            count = bondN / buyMarginCostRate;

            if (isInverse) {
                amount = NumberFormatUtils.multiply2(count, saveN);
            } else {
                amount = NumberFormatUtils.divide2(count, saveN);
            }
        } else {
            // Short does the same with the sell rate and totalN.
            count = bondN / sellMarginCostRate;

            if (isInverse) {
                amount = NumberFormatUtils.multiply2(count, totalN);
            } else {
                amount = NumberFormatUtils.divide2(count, totalN);
            }
        }

        double roundedAmount = NumberFormatUtils.truncate(amount, precision);
        // When truncation changes the amount, count is rebuilt from the kept amount at the same
        // price without the cost rate: amount 3.33 at 30 gives count 99.9. Otherwise count keeps
        // its value from before truncation.
        if (amount != roundedAmount) {
            if (hasLong) {
                if (isInverse) {
                    count = NumberFormatUtils.divide2(roundedAmount, saveN);
                } else {
                    count = saveN * roundedAmount;
                }

                amount = roundedAmount;
            } else {
                if (isInverse) {
                    count = NumberFormatUtils.divide2(roundedAmount, totalN);
                } else {
                    count = totalN * roundedAmount;
                }
                amount = roundedAmount;
            }
        }

        // Returned as [amount, count].
        return Arrays.asList(amount, count);
    }

    /** 按持仓方向的成本率折算后，结合价格计算数量 */
    public static double calcModelQuantity(TPositionModel model, double value, double price, int precision) {
        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(model.symbol);
        // value is divided by the side's rate, then linear divides by price at precision and
        // inverse multiplies at 0 decimals: value 10, rate 0.1 and price 25 give 4 linear and 2500
        // inverse.
        double amount = value / (isLongSide(model.side) ? model.buyValueCostRate : model.sellValueCostRate);
        if (isInverse) {
            return NumberFormatUtils.truncate(amount * price, 0);
        }
        return NumberFormatUtils.truncate(amount / price, precision);
    }

    /**
     * 计算多空两侧的数量及乘以成本率后的金额，并按精度修正
     */
    public static List<List<Double>> calcLevelAmounts(String symbol, OrderParams order) {
        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(symbol);
        TPositionModel buyPos = FundService.getInstance().getPositionForMode(symbol, "Long");
        TPositionModel sellPos = FundService.getInstance().getPositionForMode(symbol, "Short");
        double buyCount = order.size;
        double sellCount = order.price;
        double buyMarginCostRate = buyPos != null ? buyPos.buyValueCostRate : MarketInfoCache.getInstance().calcTakerFeeFactorMinus(buyCount);
        double sellMarginCostRate = sellPos != null ? sellPos.sellValueCostRate : MarketInfoCache.getInstance().calcTakerFeeFactorPlus(sellCount);
        double lowerBoundCount = order.lowerBound;
        double upperBoundCount = order.upperBound;
        double lowerBoundPrice = order.minPrice;
        double upperBoundPrice = order.maxPrice;
        // Costs here are the bound counts times the side rates, while the amounts below come from
        // the same counts divided (linear) or multiplied (inverse) by a price.
        double costStart = lowerBoundCount * buyMarginCostRate;

        double costLevel = upperBoundCount * sellMarginCostRate;
        // saveN and totalN are the smaller and larger of minPrice and maxPrice; a non-positive
        // maxPrice makes saveN minPrice and totalN maxPrice.
        double saveN = lowerBoundPrice >= upperBoundPrice && upperBoundPrice > 0 ? upperBoundPrice : lowerBoundPrice;
        double totalN = lowerBoundPrice >= upperBoundPrice && upperBoundPrice > 0 ? lowerBoundPrice : upperBoundPrice;
        double amountStart;
        double amountLevel;
        if (isInverse) {
            amountStart = lowerBoundCount * saveN;
        } else {
            // The start side always uses saveN and the level side totalN: linear lowerBound 100 at
            // saveN 30 gives 3.333…
            amountStart = NumberFormatUtils.divide2(lowerBoundCount, saveN);
        }
        if (isInverse) {
            amountLevel = upperBoundCount * totalN;
        } else {
            amountLevel = NumberFormatUtils.divide2(upperBoundCount, totalN);
        }
        int precision = isInverse ? 0 : MarketInfoCache.getInstance().getBasePrecision(symbol);
        double roundStart = NumberFormatUtils.truncate(amountStart, precision);
        // After truncation, the cost is rebuilt from the kept amount with the rate applied again,
        // for example linear 3.33 × 30 × rate.
        if (amountStart != roundStart) {
            if (isInverse) {
                costStart = NumberFormatUtils.divide2(roundStart, saveN) * buyMarginCostRate;
            } else {
                costStart = roundStart * saveN * buyMarginCostRate;
            }

            amountStart = roundStart;
        }

        double roundLevel = NumberFormatUtils.truncate(amountLevel, precision);
        if (amountLevel != roundLevel) {
            if (isInverse) {
                costLevel = NumberFormatUtils.divide2(roundLevel, totalN) * sellMarginCostRate;
            } else {
                costLevel = roundLevel * totalN * sellMarginCostRate;
            }

            amountLevel = roundLevel;
        }

        // Shape is [[amountStart, amountLevel], [costStart, costLevel]].
        return Arrays.asList(Arrays.asList(amountStart, amountLevel), Arrays.asList(costStart, costLevel));
    }

    /**
     * 按成本率折算后计算多空两侧的数量，并按精度修正
     */
    public static List<List<Double>> calcLevelTargets(String symbol, OrderParams order) {
        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(symbol);
        TPositionModel buyPos = FundService.getInstance().getPositionForMode(symbol, "Long");
        TPositionModel sellPos = FundService.getInstance().getPositionForMode(symbol, "Short");
        double buyCount = order.size;
        double sellCount = order.price;
        double buyMarginCostRate = buyPos != null ? buyPos.buyValueCostRate : MarketInfoCache.getInstance().calcTakerFeeFactorMinus(buyCount);
        double sellMarginCostRate = sellPos != null ? sellPos.sellValueCostRate : MarketInfoCache.getInstance().calcTakerFeeFactorPlus(sellCount);
        // Field roles differ from the other level methods: order.lowerBound and order.upperBound
        // are the start and level values, and order.minPrice and order.maxPrice are the two
        // prices, held in the locals upperBoundPrice and upperBoundCount.
        double lowerBoundPrice = order.lowerBound;
        double upperBoundPrice = order.minPrice;
        double upperBoundCount = order.maxPrice;
        // Values are divided by the rates first: lowerBound 10 at rate 0.1 gives costStart 100.
        double costStart = lowerBoundPrice / buyMarginCostRate;

        double costLevel = order.upperBound / sellMarginCostRate;
        double saveN = upperBoundPrice >= upperBoundCount && upperBoundCount > 0 ? upperBoundCount : upperBoundPrice;
        // upperBoundPrice is overwritten with the larger price, or with maxPrice when maxPrice is
        // not positive, so from here on it is the level side's price and saveN the start side's.
        upperBoundPrice = upperBoundPrice >= upperBoundCount && upperBoundCount > 0 ? upperBoundPrice : upperBoundCount;
        double amountStart;
        double amountLevel;
        if (isInverse) {
            amountStart = NumberFormatUtils.multiply2(costStart, saveN);
        } else {
            // Linear amountStart is costStart ÷ saveN: 100 ÷ 30 = 3.333…
            amountStart = NumberFormatUtils.divide2(costStart, saveN);
        }
        if (isInverse) {
            amountLevel = NumberFormatUtils.multiply2(costLevel, upperBoundPrice);
        } else {
            amountLevel = NumberFormatUtils.divide2(costLevel, upperBoundPrice);
        }
        int precision = isInverse ? 0 : MarketInfoCache.getInstance().getBasePrecision(symbol);
        double roundStart = NumberFormatUtils.truncate(amountStart, precision);
        // After truncation, the cost is rebuilt from the kept amount at the same price without the
        // rate: 3.33 × 30 = 99.9.
        if (amountStart != roundStart) {
            if (isInverse) {
                costStart = NumberFormatUtils.divide2(roundStart, saveN);
            } else {
                costStart = saveN * roundStart;
            }

            amountStart = roundStart;
        }

        double roundLevel = NumberFormatUtils.truncate(amountLevel, precision);
        if (amountLevel != roundLevel) {
            if (isInverse) {
                costLevel = NumberFormatUtils.divide2(roundLevel, upperBoundPrice);
            } else {
                costLevel = upperBoundPrice * roundLevel;
            }

            amountLevel = roundLevel;
        }

        // Same [[amounts], [costs]] shape as calcLevelAmounts.
        return Arrays.asList(Arrays.asList(amountStart, amountLevel), Arrays.asList(costStart, costLevel));
    }

    /** 按持仓方向计算数量及乘以成本率后的金额，并按精度修正 */
    public static List<Double> calcBondAfterConsts(TPositionModel model, double initialN, double costNow, double costLevel, double upperN) {
        //现货、合约的计算不一样
        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(model.symbol);
        double buyCostRate = model.buyValueCostRate;
        double sellCostRate = model.sellValueCostRate;
        // saveN is the smaller and totalN the larger of initialN and costNow, with the same
        // fallback for a non-positive costNow as calcModelAmounts.
        double saveN = initialN >= costNow && costNow > 0 ? costNow : initialN;
        double totalN = initialN >= costNow && costNow > 0 ? initialN : costNow;
        int precision = isInverse ? 0 : MarketInfoCache.getInstance().getBasePrecision(model.symbol);
        boolean hasLong = isLongSide(model.side);
        double bondN;
        double minBondN;
        // Long takes bondN from costLevel × buy rate and prices costLevel at saveN; short takes
        // bondN from upperN × sell rate but still prices costLevel, at totalN. upperN is read only
        // on the short side.
        if (hasLong) {
            bondN = costLevel * buyCostRate;

            if (isInverse) {
                minBondN = costLevel * saveN;
            } else {
                minBondN = NumberFormatUtils.divide2(costLevel, saveN);
            }
        } else {
            bondN = upperN * sellCostRate;

            if (isInverse) {
                minBondN = costLevel * totalN;
            } else {
                minBondN = NumberFormatUtils.divide2(costLevel, totalN);
            }
        }

        // If truncation changes minBondN, bondN is rebuilt from the kept value at the same price
        // with the side's rate applied again: linear costLevel 100, saveN 30 and rate 0.1 give
        // 3.333…, kept as 3.33, and bondN 3.33 × 30 × 0.1 = 9.99.
        double roundedMaxBond = NumberFormatUtils.truncate(minBondN, precision);
        if (minBondN != roundedMaxBond) {
            if (hasLong) {
                if (isInverse) {
                    bondN = NumberFormatUtils.divide2(roundedMaxBond, saveN);
                } else {
                    bondN = roundedMaxBond * saveN;
                }

                bondN = bondN * buyCostRate;
                minBondN = roundedMaxBond;
            } else {
                if (isInverse) {
                    bondN = NumberFormatUtils.divide2(roundedMaxBond, totalN);
                } else {
                    bondN = roundedMaxBond * totalN;
                }

                bondN = bondN * sellCostRate;
                minBondN = roundedMaxBond;
            }
        }

        // Returned as [minBondN, bondN].
        return Arrays.asList(minBondN, bondN);
    }

    /** 是否为多头方向 */
    public static boolean isLongSide(String side) {
        // Exact, case-sensitive match on "Long" or "Buy"; null or any other string counts as the
        // short side.
        return "Long".equals(side) || "Buy".equals(side);
    }
}
