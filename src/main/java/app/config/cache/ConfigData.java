/*
 * Parses a JSON product configuration into plain collections: currencies by code, spot and
 * perpetual product lists, risk limits by symbol, margin entries, a default fee rate, a version
 * and an md5 checksum. parse builds a fresh instance and returns it only when parseJson succeeds,
 * so its callers never get a half-filled object. parseJson can also be rerun on an existing
 * instance, which clears it and fills it again.
 */
package app.config.cache;

import com.dravadex.pro.manager.config.item.Currencies;
import com.dravadex.pro.manager.config.item.DefaultFeeRate;
import com.dravadex.pro.manager.config.item.MarginConfig;
import com.dravadex.pro.manager.config.item.PerpetualProduct;
import com.dravadex.pro.manager.config.item.RiskLimitConfig;
import com.dravadex.pro.manager.config.item.SpotProduct;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigData {
    /**
     * Read from "version", and 0 when the key is absent.
     */
    public long version;

    public ConcurrentHashMap<String, Currencies> currencies = new ConcurrentHashMap<>();
    public CopyOnWriteArrayList<SpotProduct> spotPairList = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<PerpetualProduct> perpPairList = new CopyOnWriteArrayList<>();
    public ConcurrentHashMap<String, RiskLimitConfig> riskLimits = new ConcurrentHashMap<>();
    public ArrayList<MarginConfig> leverages = new ArrayList<>();
    public DefaultFeeRate defaultFeeRate;
    public String md5Checksum;

    public static ConfigData create() {
        return new ConfigData();
    }

    /**
     * Returns null when the text is not valid JSON or any item constructor throws, and the partly
     * filled instance is dropped.
     */
    public static ConfigData parse(String json) {
        ConfigData parse = new ConfigData();
        if (parse.parseJson(json)) {
            return parse;
        }
        return null;
    }

    /**
     * Any exception, including a malformed top-level object, is caught and reported as false.
     * Collections cleared before the failure stay empty or partly filled, so callers that need
     * all-or-nothing should go through parse.
     */
    public boolean parseJson(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            version = jsonObject.optLong("version", 0L);
            // Cleared up front so a re-parse replaces the old items rather than appending to them;
            // defaultFeeRate and md5Checksum are simply overwritten further down.
            currencies.clear();
            leverages.clear();
            perpPairList.clear();
            spotPairList.clear();
            riskLimits.clear();

            JSONArray currenciesArray = jsonObject.optJSONArray("currencies");
            if (currenciesArray != null) {
                for (int i = 0; i < currenciesArray.length(); i++) {
                    Currencies currenciesItem = new Currencies(currenciesArray.optJSONObject(i));
                    // Only currencies flagged for display are kept, keyed by code; a later entry
                    // with the same code replaces an earlier one.
                    if (currenciesItem.enableDisplay) {
                        currencies.put(currenciesItem.currency, currenciesItem);
                    }
                }
            }

            JSONArray marginConfigArray = jsonObject.optJSONArray("leverages");
            if (marginConfigArray != null) {
                for (int i = 0; i < marginConfigArray.length(); i++) {
                    MarginConfig marginItem = new MarginConfig(marginConfigArray.optJSONObject(i));
                    leverages.add(marginItem);
                }
            }

            JSONArray spotPairsArray = jsonObject.optJSONArray("spotPairs");
            if (spotPairsArray != null) {
                for (int i = 0; i < spotPairsArray.length(); i++) {
                    JSONObject spotPairItem = spotPairsArray.optJSONObject(i);
                    // Array entries that are not JSON objects are skipped rather than handed to
                    // the constructor.
                    if (spotPairItem != null) {
                        SpotProduct product = new SpotProduct(spotPairItem);
                        spotPairList.add(product);
                    }
                }
            }

            // The fee rate is read as the string form of its value and converted with the shared
            // JSON helper, not through an item constructor.
            String defaultFeeRateStr = jsonObject.optString("defaultFeeRate");
            defaultFeeRate = JsonUtils.fromJson(defaultFeeRateStr, DefaultFeeRate.class);

            JSONArray perpPairsArray = jsonObject.optJSONArray("perpPairs");
            if (perpPairsArray != null) {
                for (int i = 0; i < perpPairsArray.length(); i++) {
                    JSONObject perpPairItem = perpPairsArray.optJSONObject(i);
                    if (perpPairItem != null) {
                        PerpetualProduct product = new PerpetualProduct(perpPairItem);
                        perpPairList.add(product);
                    }
                }
            }

            JSONArray riskLimitsArray = jsonObject.optJSONArray("riskLimits");
            if (riskLimitsArray != null) {
                for (int i = 0; i < riskLimitsArray.length(); i++) {
                    RiskLimitConfig riskConfig = new RiskLimitConfig(riskLimitsArray.optJSONObject(i));
                    // One config object is stored under each of its symbols, so several keys share
                    // the same instance; a symbol listed in two configs ends up mapped to the
                    // later one.
                    for (String symbol : riskConfig.symbols) {
                        riskLimits.put(symbol, riskConfig);
                    }
                }
            }

            // Empty when absent; the manager stores this value as its cached version marker.
            md5Checksum = jsonObject.optString("md5Checksum", "");
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
