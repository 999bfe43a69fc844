/*
 * Holds one deposit record behind getters and setters and turns its raw numbers into display
 * strings. The amount and fee strings use the value scale MarketInfoCache returns for currency, so
 * currency must be set before they are read. getAllAmountStr and getAmountStr rebuild their result
 * and overwrite the stored field on every call. getFeeStr builds its string once and then returns
 * the cached copy. Status text comes from displayStatus, not status, through StatusUtils.
 */
package com.dravadex.pro.bean.fund;

import androidx.annotation.Keep;

import app.util.DateUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import status.StatusUtils;

import app.config.cache.MarketInfoCache;

@Keep
public class DepositDetailModel
{
    private int ID;
    private String txHash;
    private String status;
    private String displayStatus;
    /**
     * createTime is a double while updateTime is a long. Only updateTime feeds the formatted time.
     */
    private double createTime;
    private int addressID;
    private String address;
    private String tag;
    private int confirmations;
    private int finalizedConfirmations;
    private double amount;
    private String currency;
    private String network;
    private String chain;
    private String phone;
    private String email;
    private String nickName;
    private int creditedConfirmations;
    private int unlockedConfirmations;
    /**
     * estimatedTime and updateTime are longs while the other time and code fields are doubles, so
     * setters must be given values of the matching type.
     */
    private long estimatedTime;
    private String type;
    private double fee;
    private double errorCode;
    private String errorMsg;
    private long updateTime;
    private String chainDisplayName;
    private double currencyCode;
    private boolean binding;

    /**
     * These are cached display strings. Only feeStr is reused between calls; the other two are
     * recomputed by their getters.
     */
    private String allAmountStr;
    private String amountStr;
    private String feeStr;

    public int getID()
    {
        return ID;
    }

    public String getTxHash()
    {
        return txHash;
    }

    public String getStatus()
    {
        return status;
    }

    /**
     * Reads displayStatus, so a record with only status set passes null to StatusUtils.
     */
    public String getStatusShow()
    {
      return StatusUtils.getStatusText(displayStatus);
    }

    public double getCreateTime()
    {
        return createTime;
    }

    public int getAddressID()
    {
        return addressID;
    }

    public String getAddress()
    {
        return address;
    }

    public int getConfirmations()
    {
        return confirmations;
    }

    public String getCurrency()
    {
        return currency;
    }

    public String getNetwork()
    {
        return network;
    }

    public String getChain()
    {
        return chain;
    }

    public String getPhone()
    {
        return phone;
    }

    public String getEmail()
    {
        return email;
    }

    public String getNickName()
    {
        return nickName;
    }

    public String getDisplayStatus()
    {
        return displayStatus;
    }

    public int getFinalizedConfirmations()
    {
        return finalizedConfirmations;
    }

    public int getCreditedConfirmations()
    {
        return creditedConfirmations;
    }

    public int getUnlockedConfirmations()
    {
        return unlockedConfirmations;
    }

    public long getEstimatedTime()
    {
        return estimatedTime;
    }

    public String getType()
    {
        return type;
    }

    public double getErrorCode()
    {
        return errorCode;
    }

    public String getErrorMsg()
    {
        return errorMsg;
    }

    public long getUpdateTime()
    {
        return updateTime;
    }

    public String getChainDisplayName()
    {
        return chainDisplayName;
    }

    public double getCurrencyCode()
    {
        return currencyCode;
    }

    public boolean isBinding()
    {
        return binding;
    }

    public double getFee()
    {
      return fee;
    }

    public double getAmount()
    {
      return amount;
    }

    public String getTag()
    {
        return tag;
    }

    /**
     * Formats updateTime, not createTime, as a full date and time.
     */
    public String getFundsTimeStr()
    {
        return DateUtils.formatDate(updateTime, "yyyy-MM-dd HH:mm:ss");
    }

    public String getAllAmountStr()
    {
        // The scale depends on currency, so currency must be set before this is called.
        int precision = MarketInfoCache.getInstance().getCurrencyValueScale(currency);
        // Adds the fee to the amount, then round-trips the sum through its string form. Example:
        // amount 2.0 and fee 0.5 give "2.5", which parses back to 2.5 before it is formatted with
        // the scale. The 0.0 default applies only if the string fails to parse.
        double parseAmount = NumberFormatUtils.parseDoubleOrDefault( (amount + fee) + "" , 0.0);
        // Overwrites allAmountStr on each call, so a value stored by setAllAmountStr does not
        // survive the next call of this getter.
        allAmountStr = NumberFormatUtils.formatFixed(parseAmount, precision);
        return allAmountStr;
    }

    public String getAmountStr()
    {
        int precision = MarketInfoCache.getInstance().getCurrencyValueScale(currency);
        // Unlike the total, this string also gets thousands separators after fixed formatting.
        // amountStr is overwritten here on every call.
        amountStr = StringUtils.addThousandsSeparators(NumberFormatUtils.formatFixed(NumberFormatUtils.parseDoubleOrDefault(amount + "", 0.0), precision));
        return amountStr;
    }

    public String getFeeStr()
    {
        // feeStr is built once. Later changes to fee or currency are not reflected until
        // setFeeStr(null) clears it.
        if (feeStr == null)
        {
            int precision = MarketInfoCache.getInstance().getCurrencyValueScale(currency);
            feeStr = NumberFormatUtils.formatFixed(NumberFormatUtils.parseDoubleOrDefault(fee + "", 0.0), precision);
        }
        return feeStr;
    }

    public void setID(int id) {
        this.ID = id;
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

    public void setCreateTime(double createTime) {
        this.createTime = createTime;
    }

    public void setAddressID(int addressID) {
        this.addressID = addressID;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTag(String tag) {
        this.tag = tag;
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

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setChain(String chain) {
        this.chain = chain;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setCreditedConfirmations(int creditedConfirmations) {
        this.creditedConfirmations = creditedConfirmations;
    }

    public void setUnlockedConfirmations(int unlockedConfirmations) {
        this.unlockedConfirmations = unlockedConfirmations;
    }

    public void setEstimatedTime(long estimatedTime) {
        this.estimatedTime = estimatedTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public void setErrorCode(double errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setChainDisplayName(String chainDisplayName) {
        this.chainDisplayName = chainDisplayName;
    }

    public void setCurrencyCode(double currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setBinding(boolean binding) {
        this.binding = binding;
    }

    /**
     * Stores a string that getAllAmountStr replaces on its next call.
     */
    public void setAllAmountStr(String allAmountStr) {
        this.allAmountStr = allAmountStr;
    }

    /**
     * Setting null forces getFeeStr to rebuild from fee and currency. Any other value is returned
     * as is.
     */
    public void setFeeStr(String feeStr) {
        this.feeStr = feeStr;
    }

    /**
     * Stores a string that getAmountStr replaces on its next call.
     */
    public void setAmountStr(String amountStr) {
        this.amountStr = amountStr;
    }
}
