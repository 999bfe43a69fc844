/*
 * Static helpers that turn the current position, open orders and cached risk-limit tables into
 * leverage values, risk limits and selectable leverage options for a perpetual instrument. Each
 * method reads positions and orders from the FundService singleton and tier data from the
 * MarketInfoCache singleton on every call, and nothing is stored here, so results follow whatever
 * those hold at that moment. Several methods share one pattern: sum position value plus matching
 * order notional, take the first risk-limit tier whose limit covers that sum, then find the margin
 * config with the same initial margin rate and read its options array.
 */
package app.trade.calc;

import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;

import com.dravadex.pro.manager.config.item.MarginConfig;
import com.dravadex.pro.manager.config.item.PerpetualProduct;
import com.dravadex.pro.manager.config.item.RiskLimitConfig.RiskLimitItem;
import com.dravadex.pro.manager.ws.funds.FundService;

import app.config.cache.MarketInfoCache;
import app.util.NumberFormatUtils;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class LeverageCalc {

    /**
     * With no position the text falls back to "10x"; otherwise the position's own leverageStr is
     * returned unchanged.
     */
    public static String getLeverageText(TPositionModel position) {
        String lev = "10x";
        if (position != null)
            lev = position.leverageStr;
        return lev;
    }

    /**
     * posSide is passed to getPositionForMode as given; no one-way or hedge mapping happens here.
     */
    public static double getLeverage(String instId, String posSide) {
        double leverage = -1;// -1 when there is no position
        TPositionModel position = FundService.getInstance().getPositionForMode(instId, posSide);
        if (position != null) {
            leverage = position.leverage;
        }
        return leverage;
    }

    /**
     * Treats 1/leverage as a margin rate and scans tiers from last to first, taking the first tier
     * whose initMarginRate that rate meets or exceeds. Example: leverage 20 gives 0.05; with tier
     * rates 0.01, 0.02, 0.05, 0.1 the backward scan skips 0.1 and stops on 0.05, returning that
     * tier's limit.
     */
    public static long findRiskLimitByLeverage(String instId, double leverage) {
        List<RiskLimitItem> riskLimitItem = MarketInfoCache.getInstance().getRiskLimits(instId);
        double dMmr = 1 / leverage;
        RiskLimitItem selectedTier = null;

        for (int i = riskLimitItem.size() - 1; i >= 0; i--) {
            RiskLimitItem tier = riskLimitItem.get(i);
            if (dMmr >= tier.initMarginRate) {
                selectedTier = tier;
                break;
            }
        }
        // Reaching here means 1/leverage is below every tier's initMarginRate: an empty table
        // yields the fixed 500000 limit, otherwise the first tier is used.
        if (selectedTier == null) {
            if (riskLimitItem.isEmpty())
                return 500000L;
            else
                selectedTier = riskLimitItem.get(0);
        }
        return selectedTier.limit;
    }

    /**
     * Total is the side's position value plus orderQty * price of that side's orders; the first
     * tier in list order whose limit is at least that total wins.
     */
    public static long findRiskLimitByValue(String instId, boolean bid) {
        List<RiskLimitItem> riskLimitItemLists = MarketInfoCache.getInstance().getRiskLimits(instId);

        TPositionModel p = FundService.getInstance().getPositionForMode(instId, bid ? "Long" : "Short");

        double value = p == null ? 0 : p.value;
        List<TContractOrderModel> orders = FundService.getInstance().getOrders(instId);
        for (TContractOrderModel order : orders) {
            // An order counts toward the long total only when its posSide is "Long"; every other
            // posSide counts toward the short total.
            if (order.posSide.equals("Long") == bid) {
                value += order.orderQty * order.price;
            }
        }
        RiskLimitItem tier = null;
        for (RiskLimitItem item : riskLimitItemLists) {
            if (value <= item.limit) {
                tier = item;
                break;
            }
        }
        // A total above every limit, or an empty tier list, falls back to 500000.
        if (tier == null) {
            return 500000L;
        }
        return tier.limit;
    }

    /**
     * Order of sources: position leverage, else the product's defaultLeverage, else 10; the result
     * is rounded half-up to two decimals.
     */
    public static double getRoundedLeverage(String instId, String posSide) {
        double lv = 10;
        TPositionModel position = FundService.getInstance().getPositionForMode(instId, posSide);
        if (position != null) {
            lv = position.leverage;
        } else {
            PerpetualProduct productModel = MarketInfoCache.getInstance().getPerpetualProduct(instId);
            if (productModel != null) {
                lv = productModel.defaultLeverage;
            }
        }
        return NumberFormatUtils.roundHalfUp(lv, 2);
    }

    /**
     * Same sources as getRoundedLeverage, but a position's leverage is taken as its absolute
     * value, and a zero leverage is replaced by getMaxLeverage for the same side.
     */
    public static double getAbsLeverage(String instId, String posSide) {
        double lv = 10;
        TPositionModel position = FundService.getInstance().getPositionForMode(instId, posSide);
        if (position != null) {
            lv = Math.abs(position.leverage);
            if (lv <= 0) {
                lv = getMaxLeverage(instId, posSide);
            }
        } else {
            PerpetualProduct productModel = MarketInfoCache.getInstance().getPerpetualProduct(instId);
            if (productModel != null) {
                lv = productModel.defaultLeverage;
            }
        }
        return NumberFormatUtils.roundHalfUp(lv, 2);
    }

    /**
     * Side is "Merged" in one-way mode, else "Long" or "Short"; order notional is still split by
     * whether posSide equals "Long". With no tier covering the total, or no margin config sharing
     * its rate, the list [1, 100] is returned.
     */
    public static List<Double> getTierRatios(String instId, boolean bid) {
        List<RiskLimitItem> riskLimitItemLists = MarketInfoCache.getInstance().getRiskLimits(instId);
        List<MarginConfig> marginConfigs = MarketInfoCache.getInstance().getRiskTiers();
        String posSide;

        if (FundService.getInstance().isOneWayMode(instId))
            posSide = "Merged";
        else
            posSide = bid ? "Long" : "Short";
        TPositionModel p = FundService.getInstance().getPositionForMode(instId, posSide);
        double value = p == null ? 0 : p.value;
        List<TContractOrderModel> orders = FundService.getInstance().getOrders(instId);
        for (TContractOrderModel order : orders) {
            if ((order.posSide.equals("Long") == bid)) {
                value += order.orderQty * order.price;
            }
        }
        RiskLimitItem tier = null;
        for (RiskLimitItem item : riskLimitItemLists) {
            if (value <= item.limit) {
                tier = item;
                break;
            }
        }
        MarginConfig tierConfig = null;
        if (tier != null) {
            for (MarginConfig marginConfig : marginConfigs) {
                // Rates are matched with exact double equality, so a config is found only when
                // both values are identical.
                if (marginConfig.initMarginRate == tier.initMarginRate) {
                    tierConfig = marginConfig;
                    break;
                }
            }
        }
        if (tierConfig != null) {
            // The primitive double options are boxed into a new List; the fallback from
            // Arrays.asList is fixed-size, so callers cannot add to it.
            return Arrays.stream(tierConfig.options).boxed().collect(Collectors.toList());
        } else {
            return Arrays.asList(1D, 100D);
        }
    }

    /**
     * Same tier and config lookup as getTierRatios, but the position is fetched by getPositionById
     * and only its value is used, with no order notional added.
     */
    public static List<Double> getTierRatiosByPosition(String instId, String posSide) {
        List<RiskLimitItem> riskLimitItemLists = MarketInfoCache.getInstance().getRiskLimits(instId);
        List<MarginConfig> marginConfigs = MarketInfoCache.getInstance().getRiskTiers();
        TPositionModel p = FundService.getInstance().getPositionById(instId, posSide);
        double value = p == null ? 0 : p.value;
        RiskLimitItem tier = null;
        for (RiskLimitItem item : riskLimitItemLists) {
            if (value <= item.limit) {
                tier = item;
                break;
            }
        }
        MarginConfig tierConfig = null;
        if (tier != null) {
            for (MarginConfig marginConfig : marginConfigs) {
                if (marginConfig.initMarginRate == tier.initMarginRate) {
                    tierConfig = marginConfig;
                    break;
                }
            }
        }
        if (tierConfig != null) {
            return Arrays.stream(tierConfig.options).boxed().collect(Collectors.toList());
        } else {
            return Arrays.asList(1D, 100D);
        }
    }

    /**
     * Same side choice, value sum and tier lookup as getTierRatios, returning a single number: the
     * matched config's last option, or 100 when no tier or config matches.
     */
    public static double getLastTierRatio(String instId, boolean bid) {
        List<RiskLimitItem> riskLimitItemLists = MarketInfoCache.getInstance().getRiskLimits(instId);
        List<MarginConfig> marginConfigs = MarketInfoCache.getInstance().getRiskTiers();
        String posSide;
        if (FundService.getInstance().isOneWayMode(instId))
            posSide = "Merged";
        else
            posSide = bid ? "Long" : "Short";
        TPositionModel p = FundService.getInstance().getPositionForMode(instId, posSide);
        double value = p == null ? 0 : p.value;
        List<TContractOrderModel> orders = FundService.getInstance().getOrders(instId);
        for (TContractOrderModel order : orders) {
            if ((order.posSide.equals("Long") == bid)) {
                value += order.orderQty * order.price;
            }
        }
        RiskLimitItem tier = null;
        for (RiskLimitItem item : riskLimitItemLists) {
            if (value <= item.limit) {
                tier = item;
                break;
            }
        }
        MarginConfig tierConfig = null;
        if (tier != null) {
            for (MarginConfig marginConfig : marginConfigs) {
                if (marginConfig.initMarginRate == tier.initMarginRate) {
                    tierConfig = marginConfig;
                    break;
                }
            }
        }
        if (tierConfig != null) {
            double[] ratios = tierConfig.options;
            // The last element is returned as stored; no maximum is computed over the array.
            return ratios[ratios.length - 1];
        } else {
            return 100;
        }
    }

    /**
     * With a position, picks the tier whose limit equals its riskLimit and returns the last option
     * of the config sharing that tier's rate. Without a position or a matching config, falls back
     * to 1/initMarginRate of the first tier when some config has that rate, else 1. Example: first
     * tier rate 0.02 gives 1/0.02 = 50.
     */
    public static double getMaxLeverage(String instId, String posSide) {
        List<RiskLimitItem> riskLimitItemLists = MarketInfoCache.getInstance().getRiskLimits(instId);
        TPositionModel p = FundService.getInstance().getPositionForMode(instId, posSide);
        List<MarginConfig> marginConfigs = MarketInfoCache.getInstance().getRiskTiers();
        double level = 1;
        RiskLimitItem tier = null;
        if (p != null) {
            for (RiskLimitItem item : riskLimitItemLists) {
                if (item.limit == p.riskLimit) {
                    tier = item;
                    break;
                }
            }
            // No exact limit match: use the first tier in list order whose limit is larger than
            // the position's riskLimit.
            if (tier == null) {
                for (RiskLimitItem item : riskLimitItemLists) {
                    if (item.limit > p.riskLimit) {
                        tier = item;
                        break;
                    }
                }
            }
        }
        if (tier != null) {
            for (MarginConfig marginConfig : marginConfigs) {
                if (marginConfig.initMarginRate == tier.initMarginRate) {
                    double[] ratios = marginConfig.options;
                    level = ratios[ratios.length - 1];
                    return NumberFormatUtils.roundHalfUp(level, 2);
                }
            }
        }
        // Fall back to the first risk limit tier
        if (riskLimitItemLists.size() > 0) {
            RiskLimitItem riskLimitItem = riskLimitItemLists.get(0);
            for (MarginConfig marginConfig : marginConfigs) {
                if (marginConfig.initMarginRate == riskLimitItem.initMarginRate) {
                    // The config only confirms the rate exists; its rate equals the first tier's,
                    // so 1/mmr is the inverse of that tier's rate.
                    double mmr = marginConfig.initMarginRate;
                    level = 1 / mmr;
                    level = NumberFormatUtils.roundHalfUp(level, 2);
                    break;
                }
            }
        }
        return level;
    }

    /**
     * Multi mode always reports false. The posSide argument is overwritten with "Merged" in
     * one-way mode and "Long" otherwise, so only that position's flag is read.
     */
    public static boolean isCrossLeverage(String instId, String posSide) {
        if (FundService.getInstance().isMultiMode(instId)) return false;
        posSide = FundService.getInstance().isOneWayMode(instId) ? "Merged" : "Long";
        TPositionModel p = FundService.getInstance().getPositionForMode(instId, posSide);
        boolean crossLeverage = false;
        if (p != null)
            crossLeverage = p.isCrossLeverage;
        return crossLeverage;
    }
}
