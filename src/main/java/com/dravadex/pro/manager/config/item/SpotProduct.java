/*
 * Builds a spot pair from JSON: the shared fields come from parseBothHave, then the price limit
 * percentages are read and formatTicks turns the parsed sizes into text. isSpot is set true by
 * both constructors.
 */
package com.dravadex.pro.manager.config.item;

import app.util.StringUtils;

import org.json.JSONObject;

public class SpotProduct extends BaseProduct {

    public SpotProduct() {
        isSpot = true;
    }

    /**
     * 基础币种最小下单增量String
     */
    public String baseTickText;
    /**
     * 报价最小增量String
     */
    public String priceTickText;

    /**
     * 最小市价买单金额 String
     */
    public String minQuoteOrderText = "10";
    /**
     * 最大市价买单金额 String
     */
    public String maxQuoteOrderText = "500000";
    /**
     * 最大市价卖单数量 String
     */
    public String maxBaseOrderText;
    /**
     * 卖单数量提示值 String
     */
    public String tipBaseOrderText;

    /**
     * 限价买单价格上线
     */
    public int buyPriceUpperLimit = 110;
    /**
     * 限价卖单价格下线
     */
    public int sellPriceLowerLimit = 90;

    /**
     * Reads the size fields, so it must run after parseBothHave; a missing size is -1 from
     * splitDouble and is formatted as such. It replaces the "10" and "500000" defaults, which only
     * the no-arg constructor keeps.
     */
    public final void formatTicks() {
        baseTickText = StringUtils.formatNumber(baseTickSize, true);
        priceTickText = StringUtils.formatNumber(priceTickSize, true);

        minQuoteOrderText = StringUtils.formatNumber(minQuoteOrderSize, true);
        maxQuoteOrderText = StringUtils.formatNumber(maxQuoteOrderSize, true);

        maxBaseOrderText = StringUtils.formatNumber(maxBaseOrderSize, true);
        tipBaseOrderText = StringUtils.formatNumber(tipBaseOrderSize, true);
    }

    public SpotProduct(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        super.parseBothHave(jsonObject);

        // Read from keys ending in Pct, defaulting to 110 and 90.
        buyPriceUpperLimit = jsonObject.optInt("buyPriceUpperLimitPct", 110);
        sellPriceLowerLimit = jsonObject.optInt("sellPriceLowerLimitPct", 90);

        formatTicks();
        isSpot = true;
    }

}
