/*
 * Describes one chain option of a currency, including limits, fees, confirmation counts and
 * validation patterns, and fills itself from a JSONObject. TChainSettingResp creates one item per
 * array element and keeps it only when inUse is true after parsing.
 */
package com.dravadex.pro.bean.chain;

import androidx.annotation.Keep;

import org.json.JSONObject;

/**
 * One chain option of a currency, filled field by field from JSON by parseFromJson.
 */
@Keep
public class TChainSettingItem {
    public int currencyCode;
    public String currencyName;
    public String currencyDisplayName;
    public String network;
    public String chainName;
    public String chainTxUrl;
    public int chainID;
    public String displayName;
    /**
     * Defaults to false. TChainSettingResp drops any item where this is still false after
     * parseFromJson.
     */
    public boolean inUse = false;
    public boolean chainEnable = false;
    public int tagPolicy = 0;
    public double fixedFee;
    public double ratio;
    public double withdrawMinAmount;
    public double withdrawMaxAmount;
    public int decimal = 0;
    public double depositMinAmount;
    public int confirmations = 0;
    public String contractAddress;
    public String addressRegex;
    public String tagRegex;
    public int unlockedConfirmations = 0;
    public int depositAddressCnt = 0;
    public double estimatedTime = 0;

    public TChainSettingItem() {
    }

    // 解析单条链配置
    // { "currencyCode": "4", "currencyName": "COP", "network": "Tron", "currencyDisplayName": "COP", "chainName": "TRC10", "chainDisplayName": "TRON (TRC10)", "chainID": "31751", "inUse": "true", "chainEnable": "true" }
    public void parseFromJson(JSONObject jsonObject) {
        // A null object leaves every field at its current value, so a freshly made item keeps
        // inUse false and is then dropped.
        if (jsonObject == null) {
            return;
        }
        // optInt returns 0 for a missing key and converts numeric strings, so the quoted "4" in
        // the sample above becomes 4. Every assignment here overwrites, so parsing again into the
        // same item resets fields the new JSON omits to 0, false or an empty string.
        currencyCode = jsonObject.optInt("currencyCode");
        // Strings fall back to an empty string rather than null when the key is missing.
        currencyName = jsonObject.optString("currencyName", "");
        network = jsonObject.optString("network", "");
        currencyDisplayName = jsonObject.optString("currencyDisplayName", "");
        chainName = jsonObject.optString("chainName", "");
        chainTxUrl = jsonObject.optString("chainTxUrl", "");
        chainID = jsonObject.optInt("chainID");
        // The key read is chainDisplayName, not displayName. TChainSettingResp matches its lookups
        // against this field.
        displayName = jsonObject.optString("chainDisplayName", "");
        // optBoolean also accepts the string "true", as in the sample. It gives false when the key
        // is missing or holds anything else.
        inUse = jsonObject.optBoolean("inUse");
        chainEnable = jsonObject.optBoolean("chainEnable");
        tagPolicy = jsonObject.optInt("tagPolicy", 0);
        fixedFee = jsonObject.optDouble("fixedFee", 0);
        ratio = jsonObject.optDouble("ratio", 0);
        withdrawMinAmount = jsonObject.optDouble("withdrawMinAmount", 0);
        withdrawMaxAmount = jsonObject.optDouble("withdrawMaxAmount", 0);
        decimal = jsonObject.optInt("decimal", 0);
        depositMinAmount = jsonObject.optDouble("depositMinAmount", 0);
        confirmations = jsonObject.optInt("confirmations", 0);
        contractAddress = jsonObject.optString("contractAddress", "");
        addressRegex = jsonObject.optString("addressRegex", "");
        tagRegex = jsonObject.optString("tagRegex", "");
        unlockedConfirmations = jsonObject.optInt("unlockedConfirmations", 0);
        depositAddressCnt = jsonObject.optInt("depositAddressCnt", 0);
        estimatedTime = jsonObject.optDouble("estimatedTime", 0);
    }
}
