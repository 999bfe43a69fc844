/*
 * Parses a risk limit table: the symbols it covers and a list of tiers, each with a quantity limit
 * and margin figures. Every tier keeps the raw strings next to the numbers parsed from them, the
 * rates through parseWithSuffix and the amount through parseDoubleOrZeroIfNotEmpty. Tiers stay in
 * the order the server sends them.
 */
package com.dravadex.pro.manager.config.item;

import java.util.ArrayList;
import java.util.List;

import app.util.NumberFormatUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RiskLimitConfig {
    /**
     * 包括的oracle_symbol
     */
    public List<String> symbols = new ArrayList<>();
    public ArrayList<RiskLimitItem> riskLimits = new ArrayList<>();

    public static class RiskLimitItem {
        /**
         * 数量限额
         */
        public long limit;
        /**
         * 起始保证金率(小数)
         */
        public double initMarginRate;
        /**
         * 维持保证金率(小数)
         */
        public double maintMarginRate;
        /**
         * 速算值
         */
        public double maintAmount;


        public String initMarginRateText;
        public String maintMarginRateText;
        public String maintAmountText;

        public void parse(JSONObject json) {
            if (json == null) {
                return;
            }
            // A null object has already returned above, so in that case limit and the rates stay 0
            // and all three text fields stay null.
            limit = json.optLong("limit", 0);

            initMarginRateText = json.optString("initMarginRate", "");
            maintMarginRateText = json.optString("maintMarginRate", "");
            maintAmountText = json.optString("maintAmount", "");

            initMarginRate = NumberFormatUtils.parseWithSuffix(initMarginRateText);
            maintMarginRate = NumberFormatUtils.parseWithSuffix(maintMarginRateText);
            maintAmount = NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(maintAmountText);
        }
    }

    public RiskLimitConfig(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        riskLimits.clear();
        symbols.clear();

        JSONArray symbolsArray = jsonObject.optJSONArray("symbols");
        if (symbolsArray != null) {
            for(int i=0; i<symbolsArray.length(); i++) {
                // Each array slot adds one entry, so symbols has as many entries as the array.
                symbols.add(symbolsArray.optString(i));
            }
        }

        JSONArray limitsArray = jsonObject.optJSONArray("riskLimits");
        if (limitsArray != null) {
            for(int i=0; i<limitsArray.length(); i++) {
                // A slot that is not an object still adds a tier, parsed from null and left with
                // default values.
                RiskLimitItem config = new RiskLimitItem();
                config.parse(limitsArray.optJSONObject(i));
                riskLimits.add(config);
            }
        }
    }
}
