/*
 * Holds one funds-flow record, mostly behind getters and setters, plus rawData for the source
 * object and an array of failed status names. Some display strings are computed and some are only
 * stored. getAmountStr and getFeeStr format amount and fee at the scale MarketInfoCache gives for
 * currency. getAllAmountStr and getTimeStr return whatever their setters stored, which is null
 * until set. Status text is derived from displayStatus through getDisplayStatus.
 */
package com.dravadex.pro.bean.fund;

import androidx.annotation.Keep;

import java.io.Serializable;

import app.util.DateUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import status.StatusUtils;

import app.config.cache.MarketInfoCache;

/**
 * 资金流水 实体类
 */
@Keep
public class FundsModel implements Serializable {

    private int ID;
    private String orderId; // 订单号
    private String txHash;
    private String status;
    private String displayStatus;
    private double bizCode;
    private long createTime;
    private String timeStr;
    private String address;
    private String feeStr;
    private String convertType;
    private double convertUsdtFee;//提币手续费
    /**
     * confirmations and finalizedConfirmations are public as well as reachable through getters and
     * setters, so either path may change them.
     */
    public int confirmations;
    public int finalizedConfirmations;
    private double amount;
    private String amountStr;
    private String currency;
    private String chain;
    private int creditedConfirmations;//已锁定数量 充币任务
    private int unlockedConfirmations;//未锁定数量 充币任务
    private long updateTime;
    private String allAmountStr;
    private double fee;

    /**
     * 非模型字段，原始数据
     */
    public Object rawData;

    /**
     * 失败状态
     */
    public String[] failed = new String[]{"Canceled", "Expired", "Rejected", "TransactionFailed", "Failed"};

    public int getID() {
        return ID;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getTxHash() {
        return txHash;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Goes through getDisplayStatus rather than the field, so a subclass overriding that getter
     * also changes the shown text.
     */
    public String getStatusShow() {
        return StatusUtils.getStatusText(getDisplayStatus());
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getAddress() {
        return address;
    }

    public String getChain() {
        return chain;
    }

    public double getAmount() {
        return amount;
    }

    /**
     * Returns only the stored value; nothing in this class sums amount and fee.
     */
    public String getAllAmountStr() {
        return allAmountStr;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDisplayStatus() {
        return displayStatus;
    }

    public double getBizCode() {
        return bizCode;
    }

    public double getFee() {
        return fee;
    }

    public int getCreditedConfirmations() {
        return creditedConfirmations;
    }

    public int getUnlockedConfirmations() {
        return unlockedConfirmations;
    }

    /**
     * Returns whatever setTimeStr stored; nothing in this class formats createTime or updateTime
     * into it.
     */
    public String getTimeStr() {
        return timeStr;
    }

    /**
     * Gives the full date and time of updateTime, formatted on each call and independent of
     * timeStr.
     */
    public String getFundsTimeStr() {
        return DateUtils.formatDate(updateTime, "yyyy-MM-dd HH:mm:ss");
    }

    public String getConvertType() {
        return convertType;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getConfirmations() {
        return confirmations;
    }

    public int getFinalizedConfirmations() {
        return finalizedConfirmations;
    }

    public String getAmountStr() {
        // Recomputed on each call, so amountStr follows the current amount and currency, and a
        // value set by setAmountStr lasts only until this runs.
        int precision = MarketInfoCache.getInstance().getCurrencyValueScale(currency);
        // The amount is turned into a string and parsed back with a 0.0 fallback. It is then
        // formatted with formatFixedTrimmed at the scale and given thousands separators. Example:
        // amount 1234.5 goes through the string "1234.5" back to 1234.5 before formatting.
        amountStr = StringUtils.addThousandsSeparators(NumberFormatUtils.formatFixedTrimmed(NumberFormatUtils.parseDoubleOrDefault("" + amount, 0.0), precision));
        return amountStr;
    }

    public String getFeeStr() {
        // Cached after the first call, so a later change to fee shows only after setFeeStr(null)
        // clears the cache. No thousands separators are added, unlike getAmountStr.
        if (feeStr == null) {
            int precision = MarketInfoCache.getInstance().getCurrencyValueScale(currency);
            feeStr = NumberFormatUtils.formatFixedTrimmed(NumberFormatUtils.parseDoubleOrDefault("" + fee, 0.0), precision);
        }
        return feeStr;
    }

    public void setID(int id) {
        this.ID = id;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTxHash(String txHash) {
        this.txHash = txHash;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDisplayStatus(String displayStatus) {
        this.displayStatus = displayStatus;
    }

    public void setBizCode(double bizCode) {
        this.bizCode = bizCode;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public void setConvertType(String convertType) {
        this.convertType = convertType;
    }

    public void setChain(String chain) {
        this.chain = chain;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setConfirmations(int confirmations) {
        this.confirmations = confirmations;
    }

    public void setFinalizedConfirmations(int finalizedConfirmations) {
        this.finalizedConfirmations = finalizedConfirmations;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCreditedConfirmations(int creditedConfirmations) {
        this.creditedConfirmations = creditedConfirmations;
    }

    public void setUnlockedConfirmations(int unlockedConfirmations) {
        this.unlockedConfirmations = unlockedConfirmations;
    }

    public void setAmountStr(String amountStr) {
        this.amountStr = amountStr;
    }

    public void setAllAmountStr(String allAmountStr) {
        this.allAmountStr = allAmountStr;
    }

    /**
     * Passing null makes getFeeStr rebuild on its next call.
     */
    public void setFeeStr(String feeStr) {
        this.feeStr = feeStr;
    }
}
