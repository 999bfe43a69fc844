/*
 * Builds a perpetual contract from JSON on top of the shared product fields. The constructor runs
 * parseBothHave first, then reads the index, mark, funding and settlement keys. Finally it
 * compares quoteCurrency with settleCurrency to set inverse and settleSign.
 */
package com.dravadex.pro.manager.config.item;

import org.json.JSONObject;

public class PerpetualProduct extends BaseProduct {

    /**
     * 指数
     */
    public String indexSymbol;
    /**
     * 标记
     */
    public String markSymbol;

    /**
     * 结算时支付的资费
     */
    public String fundingSymbol;
    /**
     * 预测的结算时支付的资费
     */
    public String predictFundingSymbol;
    /**
     * 资费频率多久结算一次(小时)
     */
    public int fundingInterval = 8;
    /**
     * 合约标的资产
     */
    public String underlyingAssets;
    /**
     * 多方资费上限
     */
    public String fundingCap = "";
    /**
     * 空方资费底线上限
     */
    public String fundingFloor = "";
    /**
     * 是否为本位合约
     */
    public boolean inverse = false;

    /**
     * 结算币种
     * e.g. ETH
     * */
    public String settleCurrency;

    /**
     * 结算时的符号
     */
    public int settleSign;
    /**
     * 默认杠杆倍数
     */
    public double defaultLeverage;

    /**
     * 面值
     */
    public int contractSize;

    /**
     * Leaves every field at its declared default; only the JSON constructor parses anything.
     */
    public PerpetualProduct() {
        isSpot = false;
    }

    public PerpetualProduct(JSONObject jsonObject) {
        // Null input returns before any parsing, so symbol and the other strings stay null.
        if (jsonObject == null) {
            return;
        }
        super.parseBothHave(jsonObject);

        indexSymbol = jsonObject.optString("indexSymbol", "");
        markSymbol = jsonObject.optString("markSymbol", "");
        fundingSymbol = jsonObject.optString("fundingSymbol", "");
        predictFundingSymbol = jsonObject.optString("predictFundingSymbol", "");
        fundingInterval = jsonObject.optInt("fundingInterval", 8);
        underlyingAssets = jsonObject.optString("underlyingAssets", "");
        fundingCap = jsonObject.optString("fundingCap", "");
        fundingFloor = jsonObject.optString("fundingFloor", "");
        settleCurrency = jsonObject.optString("settleCurrency", "");

        defaultLeverage = jsonObject.optDouble("defaultLeverage", 10);

        // Parsed from the first space-separated token: "1 ETH" gives 1, and a missing key gives
        // -1.
        contractSize = splitInt(jsonObject.optString("contractSize"));

        // quoteCurrency is never null here because parseBothHave falls back to an empty string.
        // Settling in the quote currency, as ETH-USDT settled in USDT, gives inverse false and
        // settleSign 1; settling in ETH gives inverse true and settleSign -1.
        boolean isAssetRelate = quoteCurrency.equals(settleCurrency);
        inverse = !isAssetRelate;
        settleSign = isAssetRelate ? 1 : -1;
        isSpot = false;
    }

}
