/*
 * Tracks the selected symbol for each market in static fields: USDT-margined contracts,
 * USDC-margined contracts, coin-margined contracts and spot. Each contract getter loads its value
 * from preferences on first use, replaces a value that SymbolUtils does not accept with a BTC
 * default, and records the result as currentSymbol. setSymbol sorts a symbol into the right slot
 * and persists it. A symbol-to-identifier map is persisted as JSON, loaded on the first lookup
 * that misses, and updated by updateOrder and updatePosition.
 */
package settings;

import android.text.TextUtils;

import app.kline2.ChartItem;
import app.prefs.PrefsRegistry;
import app.util.JsonUtils;

import com.google.common.reflect.TypeToken;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;

import symbol.SymbolUtils;

import java.util.Objects;

import java.lang.reflect.Type;
import java.util.HashMap;

public class TradeSymbolSettings {

    public static String spotSymbolValue = "";
    /**
     * Set by the three contract getters and by setSymbol when it changes a value; the spot methods
     * never touch it.
     */
    public static String currentSymbol = "";
    public static String contractSymbol = "";
    public static String usdcMarginSymbol = "";
    public static String coinMarginSymbolValue = "";
    public static boolean positionTopLoaded;
    /**
     * Loaded lazily in getPositionId; positionTopLoaded records that the stored copy has been
     * read.
     */
    public static HashMap<String, String> positionIdBySymbol = new HashMap<>();

    public static String lastPositionId = "";
    public static boolean skipPositionMap = false;
    public static boolean orderFlag = false;
    public static String lastClientOrderId = "";

    private final static String contractSymbolKey = "contract_symbol_key";
    private final static String coinMarginSymbolKey = "contract_coin_margin_key";
    private final static String usdcMarginSymbolKey = "contract_usdc_margin_key";
    private final static String spotSymbolKey = "spot_symbol_key";
    private final static String contractSymbolPositionTopKey = "contract_symbol_position_top_key";


    /**
     * Returns the cached value only; it stays empty until a contract getter or setSymbol assigns
     * it.
     */
    public static String getCurrentSymbol() {
        return currentSymbol;
    }

    /**
     * The validity check runs on every call, not just after loading, so an unaccepted cached value
     * is replaced by BTCUSDT. Each call also makes the USDT contract symbol current.
     */
    public static String getContractSymbol() {
        if (contractSymbol.isEmpty()) {
            contractSymbol = PrefsRegistry.getDefaultPrefs().getString(contractSymbolKey, "BTCUSDT");
        }
        if (!SymbolUtils.isUsdtMarginSymbol(contractSymbol))
            contractSymbol = "BTCUSDT";
        currentSymbol = contractSymbol;
        return currentSymbol;
    }

    public static String getUsdcMarginSymbol() {
        if (usdcMarginSymbol.isEmpty()) {
            usdcMarginSymbol = PrefsRegistry.getDefaultPrefs().getString(usdcMarginSymbolKey, "BTCUSDC");
        }
        if (!SymbolUtils.isUsdcMarginSymbol(usdcMarginSymbol))
            usdcMarginSymbol = "BTCUSDC";
        currentSymbol = usdcMarginSymbol;
        return currentSymbol;
    }

    public static String getCoinMarginSymbol() {
        if (coinMarginSymbolValue.isEmpty()) {
            coinMarginSymbolValue = PrefsRegistry.getDefaultPrefs().getString(coinMarginSymbolKey, "cBTCUSD");
        }
        if (!SymbolUtils.isCoinMarginSymbol(coinMarginSymbolValue))
            coinMarginSymbolValue = "cBTCUSD";

        currentSymbol = coinMarginSymbolValue;
        return currentSymbol;
    }

    /**
     * Coin margin is tested first, then USDC, and anything else goes to the USDT contract slot
     * without validation. The comparison ignores case, and currentSymbol moves only on a change.
     * Example: if currentSymbol is cBTCUSD and contractSymbol is already BTCUSDT,
     * setSymbol("BTCUSDT") leaves currentSymbol at cBTCUSD.
     */
    public static void setSymbol(String contractCoinSymbol){
        boolean isCoinMargin = SymbolUtils.isCoinMarginSymbol(contractCoinSymbol);
        boolean isUsdcMargin = SymbolUtils.isUsdcMarginSymbol(contractCoinSymbol);
        if (isCoinMargin) {
            if (!coinMarginSymbolValue.equalsIgnoreCase(contractCoinSymbol)) {
                coinMarginSymbolValue = contractCoinSymbol;
                PrefsRegistry.getDefaultPrefs().putString(coinMarginSymbolKey, coinMarginSymbolValue);
                currentSymbol = coinMarginSymbolValue;
            }
        } else if (isUsdcMargin) {
            if (!usdcMarginSymbol.equalsIgnoreCase(contractCoinSymbol)) {
                usdcMarginSymbol = contractCoinSymbol;
                PrefsRegistry.getDefaultPrefs().putString(usdcMarginSymbolKey, usdcMarginSymbol);
                currentSymbol = usdcMarginSymbol;
            }
        } else {
            if (!contractSymbol.equalsIgnoreCase(contractCoinSymbol)) {
                contractSymbol = contractCoinSymbol;
                PrefsRegistry.getDefaultPrefs().putString(contractSymbolKey, contractSymbol);
                currentSymbol = contractSymbol;
            }
        }


    }


    /**
     * Unlike the contract getters, the stored value is not validated and currentSymbol is left
     * alone.
     */
    public static String getSpotSymbol() {
        if (spotSymbolValue.isEmpty()) {
            spotSymbolValue = PrefsRegistry.getDefaultPrefs().getString(spotSymbolKey, "sBTCUSDT");
        }
        return spotSymbolValue;
    }

    public static void setSpotSymbol(String spotSymbol){
        if (!spotSymbolValue.equalsIgnoreCase(spotSymbol)) {
            spotSymbolValue = spotSymbol;
            PrefsRegistry.getDefaultPrefs().putString(spotSymbolKey, spotSymbolValue);
        }
    }


    /**
     * Writes the whole in-memory map, replacing the stored copy.
     */
    public static void savePositionTop() {
        String json = JsonUtils.gson.toJson(positionIdBySymbol);
        PrefsRegistry.getDefaultPrefs().putString(contractSymbolPositionTopKey, json);
    }

    /**
     * An empty symbol returns an empty string and a cached symbol returns its value. Otherwise the
     * stored map is loaded once before the final lookup, which returns null when the symbol is
     * still missing.
     */
    public static String getPositionId(String symbol) {
        if (TextUtils.isEmpty(symbol)) {
            return "";
        }
        if (positionIdBySymbol == null) {
            positionIdBySymbol = new HashMap<>();
            return "";
        }
        if(positionIdBySymbol.containsKey(symbol)){
            return positionIdBySymbol.get(symbol);
        }
        // Stored map is loaded once; a failed parse is retried on the next lookup
        if (!positionTopLoaded) {
            try {
                String positionTop = PrefsRegistry.getDefaultPrefs().getString(contractSymbolPositionTopKey, "");
                Type type = new TypeToken<HashMap<String, String>>() {
                }.getType();
                // Gson returns null for the empty default, so the current map is kept and the load
                // still counts as done.
                HashMap<String, String> map = JsonUtils.gson.fromJson(positionTop, type);
                if (map != null) {
                    positionIdBySymbol = map;
                }
                positionTopLoaded = true;

            } catch (Exception e) {
                Objects.requireNonNull(e.getMessage());
            }
        }
        return positionIdBySymbol.get(symbol);
    }

    public static void updateOrder(ChartItem item, boolean skipPositionMap, boolean orderFlag) {
        TradeSymbolSettings.skipPositionMap = skipPositionMap;
        // In skip mode only the item's title is kept, as lastPositionId; the map and orderFlag are
        // left as they were.
        if (skipPositionMap) {
            TradeSymbolSettings.lastPositionId = item.title;
            return;
        }
        TradeSymbolSettings.orderFlag = orderFlag;
        // Loads the stored map first unless the symbol is already cached. This way the save below
        // writes the earlier entries together with the new one, instead of a map holding only this
        // entry.
        getPositionId(item.name);
        positionIdBySymbol.put(item.name, item.key);
        savePositionTop();
    }

    /**
     * Same flow as updateOrder, keyed by the position's symbol; a null position changes only
     * skipPositionMap.
     */
    public static void updatePosition(TPositionModel position, boolean skipPositionMap) {
        TradeSymbolSettings.skipPositionMap = skipPositionMap;
        if (skipPositionMap || position == null) {
            return;
        }
        getPositionId(position.symbol);
        positionIdBySymbol.put(position.symbol, position.positionID);
        savePositionTop();
    }

}
