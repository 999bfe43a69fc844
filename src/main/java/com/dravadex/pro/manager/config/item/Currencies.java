/*
 * Describes one currency's display and wallet settings, built either directly from a code and name
 * or from a JSON object. The JSON constructor reads each flag with its own fallback and finishes
 * by computing sort, which groups currencies by their first letter. assets and balanceUSDT are not
 * set by any constructor here.
 */
package com.dravadex.pro.manager.config.item;

import androidx.annotation.Keep;

import java.util.regex.Pattern;

import org.json.JSONObject;

@Keep
public class Currencies implements Cloneable {

    public String currency = "";
    /**
     * 币种中文名称
     */
    public String name = "";
    public int code = 0;
    /**
     * 一次最大提币数量
     */
    public long maxValue = 0;
    public static int TWO_WAY_PERPETUAL = 2;
    /**
     * 需要标记提币地址
     */
    public boolean needAddrTag;
    /**
     * 币种净值精度
     */
    public int valuePrecision;
    /**
     * 单币可用余额显示计算
     */
    public int displayPrecision;
    /**
     * 是否可以充值
     */
    public boolean enableDeposit;
    /**
     * 是否可以提币
     */
    public boolean enableWithdraw;
    /**
     * 是否可以合约划转
     */
    public boolean enableTransfer2Perp;
    /**
     * 币对的 UI 排序标识
     */
    public String sort;
    /**
     * 同币种排在一起，两个是 hot  an 排在前面
     */
    public boolean isHot;
    public double assets = 0.0;
    public double balanceUSDT = 0.0;
    /**
     * 标识在 app_pro UI 界面可见
     */
    public boolean enableDisplay = true;
    public boolean isShowTitle;
    /**
     * 在 app_pro UI 界面币种背景色
     */
    public String backgroundColor = "";

    /**
     * Pattern.matches must match the whole string, so only a single ASCII letter passes; "B"
     * passes, while "BT" and "1" do not.
     */
    private static boolean isEnglishLetter(String text) {
        String pattern = "[a-zA-Z]";
        return Pattern.matches(pattern, String.valueOf(text));
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Uppercases the first character and uses it as the group key, else "#": "btc" gives "B" and
     * "1inch" gives "#". currency must be non-empty, since substring(0, 1) on an empty string
     * throws StringIndexOutOfBoundsException.
     */
    public String getSort() {
        String firstCode = currency.substring(0, 1).toUpperCase();
        if (isEnglishLetter(firstCode)) {
            sort = firstCode.toUpperCase();
        } else {
            sort = "#";
        }
        return sort;
    }

    public Currencies(String currency, String name, boolean needAddrTag) {
        this.currency = currency;
        this.name = name;
        this.needAddrTag = needAddrTag;
    }

    public Currencies(String currency, String name) {
        this.currency = currency;
        this.name = name;
    }

    public Currencies(JSONObject jsonObject) {
        // A null object returns early, leaving the field defaults in place and sort unset.
        if (jsonObject == null) {
            return;
        }

        currency = jsonObject.optString("currency", "");
        name = jsonObject.optString("name", "");
        code = jsonObject.optInt("code", 0);
        maxValue = jsonObject.optLong("maxValue", 0);
        needAddrTag = jsonObject.optBoolean("needAddrTag", false);
        valuePrecision = jsonObject.optInt("valuePrecision", 2);
        displayPrecision = jsonObject.optInt("displayPrecision", 2);
        enableDeposit = jsonObject.optBoolean("enableDeposit", false);
        enableWithdraw = jsonObject.optBoolean("enableWithdraw", false);
        enableTransfer2Perp = jsonObject.optBoolean("enableTransfer2Perp", false);
        backgroundColor = jsonObject.optString("backgroundColor", "");
        enableDisplay = jsonObject.optBoolean("enableDisplay", true);
        // Runs last so it sees the parsed currency; a missing currency key leaves an empty string,
        // and getSort then throws.
        sort = getSort();
    }
}
