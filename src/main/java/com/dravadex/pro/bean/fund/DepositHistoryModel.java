/*
 * Holds one deposit-history row in public fields and builds its display strings lazily. The amount
 * string and the short time string are computed on first read and then cached, so currency, amount
 * and updateTime must be set before those getters run.
 */
package com.dravadex.pro.bean.fund;

import androidx.annotation.Keep;

import java.io.Serializable;

import app.util.DateUtils;
import app.util.NumberFormatUtils;

import status.StatusUtils;

import app.config.cache.MarketInfoCache;

/**
 * 充币记录实体类模型
 */
@Keep
public class DepositHistoryModel implements Serializable 
{

    public int ID;

    /**
     * String fields start empty, and network and chain start as "--", so a row missing them still
     * shows text rather than null.
     */
    public String txHash = "";

    public long createTime;

    public String status = "";

    public String displayStatus = "";
    /**
     * 充币地址
     */
    public String address = "";

    /**
     * sourceAddress
     */
    public String sourceAddress;
    /**
     * 确认次数 未锁定数量
     */
    public int confirmations = 0;
    /**
     * 最终确认次数 已锁定数量
     */
    public int finalizedConfirmations = 0;
    /**
     * 充币数量
     */
    public double amount = 0;
    /**
     * 币种 名称
     */
    public String currency = "";

    // 网络
    public String network = "--";
    // 链display name
    public String chain = "--";
    /**
     * 交易链接
     */
    public String chainTxUrl = "";

    public int errorCode;
    public String errorMsg;
    /**
     * 充币类型
     */
    public String type;
    public long updateTime;
    public int creditedConfirmations;
    public int unlockedConfirmations;

    public String timeStr;
    public String amountStr;

    public String getAmountStr() {
        // Built once with formatFixedTrimmed at the currency's value scale. A later change to
        // amount or currency needs amountStr reset to null before it shows.
        if (amountStr == null) {
            int precision = MarketInfoCache.getInstance().getCurrencyValueScale(currency);
            amountStr = NumberFormatUtils.formatFixedTrimmed(amount, precision);
        }
        return amountStr;
    }

    public String getTimeStr()
    {
        if (timeStr == null)
        {
            // Shows only the month, day, hour and minute of updateTime. The result is cached in
            // timeStr after the first call.
            timeStr = DateUtils.formatDate(updateTime, "MM-dd HH:mm");
        }
        return timeStr;
    }

    public String getFundsTimeStr()
    {
        // Full date and time of updateTime, built on each call and kept apart from timeStr.
        return DateUtils.formatDate(updateTime, "yyyy-MM-dd HH:mm:ss");
    }

    // 显示用的状态文本
    public String getStatusShow() {
        return StatusUtils.getStatusText(displayStatus);
    }
}
