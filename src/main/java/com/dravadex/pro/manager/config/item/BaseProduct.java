/*
 * Holds the trading-pair fields shared by spot and perpetual products and fills them from one
 * server JSON object. Subclass constructors call parseBothHave first, then read their own keys and
 * may derive values from the shared fields it set, such as quoteCurrency. Size and price strings
 * go through splitDouble, which keeps only the first space-separated token and returns -1 when the
 * key is absent. The listing helpers read status and listTime to decide visibility.
 */
package com.dravadex.pro.manager.config.item;

import androidx.annotation.Keep;

import app.util.NumberFormatUtils;

import org.json.JSONObject;

@Keep
public abstract class BaseProduct {

    /**
     * 交易对符号
     * e.g. ETH-USDT
     */
    public String symbol;
    /**
     * 数字货币逻辑类型
     * e.g. SPOT
     */
    public String type;
    /**
     * 数字货币指定id
     */
    public int code;
    /**
     * 基础币种
     * e.g. ETH
     */
    public String baseCurrency;

    /**
     * 计价币种
     * e.g. USDT
     */
    public String quoteCurrency;

    /**
     * 是否为 SPOT
     */
    public boolean isSpot = false;

    /**
     * 基础币种精度
     */
    public int basePrecision = 6;
    /**
     * 计价币种精度
     */
    public int quotePrecision = 2;
    /**
     * 报价精度
     */
    public int pricePrecision = 1;
    /**
     * 基础币种最小下单增量
     */
    public double baseTickSize;
    /**
     * 报价最小增量
     */
    public double priceTickSize;
    /**
     * 计价币种最小增量
     */
    public double quoteTickSize;

    /**
     * 最小市价买单金额
     */
    public double minQuoteOrderSize;
    /**
     * 最大市价买单金额
     */
    public double maxQuoteOrderSize;
    /**
     * 最大市价卖单数量
     */
    public double maxBaseOrderSize;

    /**
     * 买单金额提示值
     */
    public double tipQuoteOrderSize;
    /**
     * 卖单数量提示值
     */
    public double tipBaseOrderSize;

    /**
     * 最低价格
     */
    public double minPrice;
    /**
     * 最高价格
     */
    public double maxPrice;
    /**
     * taker费率
     */
    public double defaultTakerFeeRate = 0.001;
    /**
     * maker费率
     */
    public double defaultMakerFeeRate = 0.001;
    /**
     * 当前合约状态
     */
    public String status = "Listed";

    /**
     * 合约描述
     */
    public String description;

    /**
     * 上架时间
     */
    public long listTime;

    /**
     * Counts the characters after the first dot, so "0.001" gives 3; a string with no dot gives
     * its whole length ("10" gives 2), because indexOf returns -1 and substring(0) keeps
     * everything.
     */
    public int getPrecision(String tick) {
        int dotIndex = tick.indexOf(".");
        String temp = tick.substring(dotIndex+1);
        return temp.length();
    }

    /**
     * 当前合约在自选 tab 下展示信息
     * @return true 则展示， false 则隐藏
     */
    public boolean isCanShowInFavor() {
        // Visible only when status matches "Listed" ignoring case and the clock is past listTime;
        // with listTime left at 0, any current time passes.
        long currentTime = System.currentTimeMillis();
        return status.equalsIgnoreCase("Listed") && (currentTime > listTime);
    }

    /**
     * 当前合约在市场 tab 下展示信息
     * @return true 则展示， false 则隐藏
     */
    public boolean isCanShowInMarket() {
        long currentTime = System.currentTimeMillis();
        return status.equalsIgnoreCase("Listed") && (currentTime > listTime);
    }

    /**
     * 当前合约是否已经被下架
     * @return true 已下架，false 上架中
     */
    public boolean isSuspend() {
        // Unlike the listing checks, this comparison is case-sensitive, so "suspend" returns
        // false.
        return status.equals("Suspend");
    }

    public void parseBothHave(JSONObject jsonObject) {

        symbol = jsonObject.optString("symbol", "");
        type = jsonObject.optString("type", "");
        code = jsonObject.optInt("code", 0);
        baseCurrency = jsonObject.optString("baseCurrency", "");
        quoteCurrency = jsonObject.optString("quoteCurrency", "");

        // Missing precision keys become 0 here, replacing the field defaults of 6, 2 and 1; the
        // fee rates below likewise fall from 0.001 to 0 when absent.
        basePrecision = jsonObject.optInt("baseQtyPrecision", 0);
        quotePrecision = jsonObject.optInt("quoteQtyPrecision", 0);
        pricePrecision = jsonObject.optInt("pricePrecision", 0);

        // optString without a fallback yields an empty string for a missing key, which splitDouble
        // turns into -1.
        baseTickSize = splitDouble(jsonObject.optString("baseTickSize"));
        priceTickSize = splitDouble(jsonObject.optString("quoteTickSize"));
        // Derived rather than read: 1.01 and 10^quotePrecision (100 when quotePrecision is 2) go
        // to NumberFormatUtils.divide2, and the result is truncated at quotePrecision, so this
        // depends on the precision parsed just above.
        quoteTickSize = NumberFormatUtils.truncate(NumberFormatUtils.divide2(1.01, Math.pow(10,quotePrecision)), quotePrecision);

        minQuoteOrderSize = splitDouble(jsonObject.optString("minQuoteOrderSize"));
        maxQuoteOrderSize = splitDouble(jsonObject.optString("maxQuoteOrderSize"));
        maxBaseOrderSize = splitDouble(jsonObject.optString("maxBaseOrderSize"));
        tipBaseOrderSize = splitDouble(jsonObject.optString("tipBaseOrderSize"));
        tipQuoteOrderSize = splitDouble(jsonObject.optString("tipQuoteOrderSize"));

        minPrice = splitDouble(jsonObject.optString("minPrice"));
        maxPrice = splitDouble(jsonObject.optString("maxPrice"));

        defaultTakerFeeRate = jsonObject.optDouble("defaultTakerFeeRate", 0);
        defaultMakerFeeRate = jsonObject.optDouble("defaultMakerFeeRate", 0);

        status = jsonObject.optString("status", "Listed");

        description = jsonObject.optString("description", "");

        listTime = jsonObject.optLong("listTime", 0);
    }

    /**
     * Takes the first space-separated token, so "0.01 ETH" gives 0.01; null, empty or all-space
     * input gives -1, and a non-numeric first token makes Double.parseDouble throw
     * NumberFormatException.
     */
    public double splitDouble(String value) {
        if (value == null || value.isEmpty()) {
            return -1;
        }
        String[] tokens = value.split(" ");
        return tokens.length > 0 ? Double.parseDouble(tokens[0]) : -1;
    }

    /**
     * Same token rule as splitDouble but parsed with Integer.parseInt, so a decimal such as "0.5"
     * throws NumberFormatException.
     */
    public int splitInt(String value) {
        if (value == null || value.isEmpty()) {
            return -1;
        }
        String[] tokens = value.split(" ");
        return tokens.length > 0 ? Integer.parseInt(tokens[0]) : -1;
    }
}
