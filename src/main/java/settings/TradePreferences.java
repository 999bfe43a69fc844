/*
 * Static trade-screen preferences backed by the default preferences. Many keys are built by
 * appending a boolean, an int or a symbol to a base key, giving one stored value per combination.
 * Getters re-read preferences on each call and copy the result into a static field. Toggles flip
 * that field and write it back without reading preferences first, so a getter must run before its
 * toggle for the flip to start from the stored value.
 */
package settings;

import app.prefs.PrefsRegistry;

import com.dravadex.pro.common.constant.trade.OrderTradeType;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;

public class TradePreferences {
    public static String contractTradeUnitKey = "key_contract_trade_unit";
    public static String positionOnlyCurrentKey = "key_position_only_current";
    public static String contractCloseTradeUnitKey = "key_contract_close_trade_unit";
    public static String orderTradeTypeKey = "key_order_trade_type";

    public static String conditionalTradeTypeKey = "key_conditional_trade_type"; //条件单交易类型

    public static String orderbookDepthKey = "key_orderbook_depth"; // 深度 key

    public static int tradeUnit;
    public static int closeTradeUnit;
    /**
     * Holds the last value passed to setPositionOnlyCurrent for any type; isTradeTypeAllowed reads
     * the per-type preference instead.
     */
    public static boolean positionOnlyCurrent = true;
    public static boolean spotOrderShowAll = false;

    /**
     * Start as Limit, but the getters fall back to Market when nothing is stored, so these initial
     * values last only until the first read.
     */
    public static int orderTradeType = OrderTradeType.Limit.ordinal();
    public static int conditionalTradeType = OrderTradeType.Limit.ordinal();

    public static boolean depthEnabled = true;
    public static double multiModeLeverage = 10.0d;

    public static boolean prepKlinePosition = true;
    /**
     * Starts true while its stored default is false, so toggling before calling
     * isPrepKlinePositionName writes false.
     */
    public static boolean prepKlinePositionName = true;
    public static boolean prepKlineOrder = true;
    public static boolean spotKlineOrder = true;

    public static int getTradeUnit() {
        tradeUnit = PrefsRegistry.getDefaultPrefs().getInt(contractTradeUnitKey, 1);
        return tradeUnit;
    }

    /**
     * Key example: isSpot true and symbol BTCUSDT read key_orderbook_depthtrueBTCUSDT; the result
     * is 0 when nothing is stored.
     */
    public static int getOrderbookDepth(boolean isSpot, String symbol) {
        return PrefsRegistry.getDefaultPrefs().getInt(orderbookDepthKey + isSpot + symbol, 0);
    }

    public static boolean isPrepKlinePosition() {
        return prepKlinePosition = PrefsRegistry.getDefaultPrefs().getBoolean("key_prep_kline_position", Boolean.TRUE);
    }
    /**
     * Flips the cached field, so the result matches the stored flag only if isPrepKlinePosition
     * ran first.
     */
    public static void togglePrepKlinePosition() {
        prepKlinePosition = !prepKlinePosition;
        PrefsRegistry.getDefaultPrefs().putFlag("key_prep_kline_position", prepKlinePosition);
    }

    public static boolean isPrepKlinePositionName() {
        return prepKlinePositionName = PrefsRegistry.getDefaultPrefs().getBoolean("key_prep_kline_position_name", Boolean.FALSE);
    }
    public static void togglePrepKlinePositionName() {
        prepKlinePositionName = !prepKlinePositionName;
        PrefsRegistry.getDefaultPrefs().putFlag("key_prep_kline_position_name", prepKlinePositionName);
    }

    /**
     * Spot and contract use separate keys and separate cached fields.
     */
    public static boolean isKlineOrderEnabled(boolean isSpot) {
        if (isSpot) {
            return isSpotKlineOrder();
        }
        return prepKlineOrder = PrefsRegistry.getDefaultPrefs().getBoolean("key_prep_kline_order", Boolean.TRUE);
    }

    public static void toggleKlineOrder(boolean isSpot) {
        if (isSpot) {
            toggleSpotKlineOrder();
        } else {
            prepKlineOrder = !prepKlineOrder;
            PrefsRegistry.getDefaultPrefs().putFlag("key_prep_kline_order", prepKlineOrder);
        }
    }

    public static boolean isSpotKlineOrder() {
        return spotKlineOrder = PrefsRegistry.getDefaultPrefs().getBoolean("key_spot_kline_order", Boolean.TRUE);
    }
    public static void toggleSpotKlineOrder() {
        spotKlineOrder = !spotKlineOrder;
        PrefsRegistry.getDefaultPrefs().putFlag("key_spot_kline_order", spotKlineOrder);
    }

    /**
     * Reduce-only and normal orders use keys ending in true or false. Both share the
     * orderTradeType field, which holds whichever value was read or set last.
     */
    public static int getOrderTradeType(boolean reduceOnly) {
        orderTradeType = PrefsRegistry.getDefaultPrefs().getInt(orderTradeTypeKey + reduceOnly, OrderTradeType.Market.ordinal());
        return orderTradeType;
    }

    public static int getConditionalTradeType(boolean reduceOnly) {
        conditionalTradeType = PrefsRegistry.getDefaultPrefs().getInt(conditionalTradeTypeKey + reduceOnly, OrderTradeType.Market.ordinal());
        return conditionalTradeType;
    }

    public static int getCloseTradeUnit() {
        closeTradeUnit = PrefsRegistry.getDefaultPrefs().getInt(contractCloseTradeUnitKey, 1);
        return closeTradeUnit;
    }

    /**
     * The current-symbol filter that setPositionOnlyCurrent saved for this type; off until one is
     * saved.
     */
    public static boolean isTradeTypeAllowed(int type) {
        return PrefsRegistry.getDefaultPrefs().getBoolean(positionOnlyCurrentKey + type, Boolean.FALSE);
    }


    public static void setConditionalTradeType(int type, boolean reduceOnly) {
        conditionalTradeType = type;
        PrefsRegistry.getDefaultPrefs().putInt(conditionalTradeTypeKey + reduceOnly, type);

    }


    public static void setOrderTradeType(int type, boolean reduceOnly) {
        orderTradeType = type;
        PrefsRegistry.getDefaultPrefs().putInt(orderTradeTypeKey + reduceOnly, type);
    }

    public static void setTradeUnit(int tradeUnit) {
        TradePreferences.tradeUnit = tradeUnit;
        PrefsRegistry.getDefaultPrefs().putInt(contractTradeUnitKey, tradeUnit);
    }

    public static void setCloseTradeUnit(int closeTradeUnit) {
        TradePreferences.closeTradeUnit = closeTradeUnit;
        PrefsRegistry.getDefaultPrefs().putInt(contractCloseTradeUnitKey, closeTradeUnit);
    }

    /**
     * Key example: type 2 writes key_position_only_current2, and isTradeTypeAllowed(2) reads the
     * same entry.
     */
    public static void setPositionOnlyCurrent(boolean positionOnlyCurrent, int type) {
        TradePreferences.positionOnlyCurrent = positionOnlyCurrent;
        PrefsRegistry.getDefaultPrefs().putFlag(positionOnlyCurrentKey + type, positionOnlyCurrent);
    }

    public static void setOrderbookDepth(boolean isSpot, String symbol, int dep) {
        PrefsRegistry.getDefaultPrefs().putInt(orderbookDepthKey + isSpot + symbol, dep);
    }

    /**
     * Defaults to true when nothing is stored, while the field starts as false before the first
     * read.
     */
    public static boolean isSpotOrderShowAll() {
        return spotOrderShowAll = PrefsRegistry.getDefaultPrefs().getBoolean("key_spot_order_show_all", Boolean.TRUE);
    }

    public static void setSpotOrderShowAll(boolean spotOrderShowAll) {
        TradePreferences.spotOrderShowAll = spotOrderShowAll;
        PrefsRegistry.getDefaultPrefs().putFlag("key_spot_order_show_all", spotOrderShowAll);
    }

    /**
     * True only when a position exists for the symbol and mode and its size is above zero; a
     * missing position counts as none.
     */
    public static boolean hasOpenPosition(String symbol, String positionMode) {
        TPositionModel position = FundService.getInstance().getPositionForMode(symbol, positionMode);
        return position != null && position.size > 0;
    }


}
