/*
 * Models a withdrawal history: a total and a list of RowItem records, mapped by Gson from the
 * "total" and "rows" keys. Each RowItem carries the withdrawal's currency, amount, fee, chain and
 * address data, contact fields, status strings and a set of stage timestamps. Three display texts
 * are built on first use and cached in public fields: the amount alone and the amount plus fee,
 * both scaled by the currency's value scale from MarketInfoCache, and a short creation time. No
 * setter clears these caches, so a cached value stays until its public field is reset to null.
 */
package com.dravadex.pro.bean.wallet;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

import app.util.DateUtils;
import app.util.NumberFormatUtils;

import status.StatusUtils;

import app.config.cache.MarketInfoCache;

import com.google.gson.annotations.SerializedName;

@Keep
public class WithdrawHistoryData {

    @SerializedName("total")
    private double total;
    @SerializedName("rows")
    private ArrayList<RowItem> rows;

    /**
     * Returns the stored list, not a copy, so edits made by the caller change this object.
     */
    public ArrayList<RowItem> getRows() {
        return rows;
    }

    public double getTotal() {
        return total;
    }

    /**
     * Static nested and Serializable, so rows can exist and be serialized without the outer
     * holder. Its fields carry no SerializedName, so any name-based mapping uses the Java field
     * names as they stand.
     */
    public static class RowItem implements Serializable {

        /**
         * Stored as an int, and read and written through getId and setId.
         */
        private int ID;
        private String tag;
        private double userID;
        /**
         * Base value for getAmountStr and, together with fee, for getAllAmountStr.
         */
        private double amount;
        /**
         * Public cache for getAmountStr. Null means not yet formatted, and assigning null forces a
         * reformat with the current amount and currency.
         */
        public String amountStr;
        private String currency;
        private double currencyCode;
        private String network;
        private double chainID;
        private double memberLevel;
        private String chain;
        private String nickName;
        private String email;
        private String phone;
        private String countryCode;
        private double fee;
        private String address;
        private String txHash;
        private double addressID;
        private String bID;
        private String status;
        /**
         * Source for getStatusShow, while status is returned raw by getStatus.
         */
        private String displayStatus;
        /**
         * These whole-number timestamps are the only ones formatted: both date getters use
         * createTime, and no text is built from updateTime.
         */
        private long createTime;
        private long updateTime;
        /**
         * Stage timestamps from here to willExpiredAt are doubles with plain getters and setters,
         * and none of them feeds a derived text.
         */
        private double submittedAt;
        private double confirmedAt;
        private double auditedAt;
        private double packedAt;
        private double broadcastedAt;
        private double cancelledAt;
        private double rejectedAt;
        private double succeedAt;
        private double expiredAt;
        private double willExpiredAt;
        private String rejectReason;
        private String confirmCode;
        /**
         * Kept as a string and returned untouched, with no scaling applied.
         */
        private String convertUsdtAmount;
        /**
         * Both counters start at 0 and stay 0 when no value is supplied.
         */
        public int confirmations = 0;
        public int finalizedConfirmations = 0;
        /**
         * Cache for getTimeStr only. getFundsTimeStr formats createTime on each call.
         */
        public String timeStr;
        /**
         * Public cache for getAllAmountStr, separate from amountStr, so the two texts are
         * formatted and reset independently.
         */
        public String allAmountStr;

        public String getAddress() {
            return address;
        }

        public double getAddressID() {
            return addressID;
        }

        /**
         * Adds fee to amount before formatting. For example, amount 10.0 and fee 0.5 give the text
         * "10.5", which is parsed back with 0 as the fallback and formatted to the currency's
         * scale. The result is stored and reused on later calls.
         */
        public String getAllAmountStr() {
            if (allAmountStr == null) {
                int scale = MarketInfoCache.getInstance().getCurrencyValueScale(currency);
                allAmountStr = NumberFormatUtils.formatFixedTrimmed(NumberFormatUtils.parseDoubleOrDefault("" + (amount + fee), 0d), scale);
            }
            return allAmountStr;
        }

        public double getAmount() {
            return amount;
        }

        /**
         * Follows the same path as getAllAmountStr but for amount alone, and without the thousands
         * separators that TransferHistoryData adds. The text is computed on the first call only.
         */
        public String getAmountStr() {
            if (amountStr == null) {
                int scale = MarketInfoCache.getInstance().getCurrencyValueScale(currency);
                amountStr = NumberFormatUtils.formatFixedTrimmed(NumberFormatUtils.parseDoubleOrDefault("" + amount, 0d), scale);
            }
            return amountStr;
        }

        public double getAuditedAt() {
            return auditedAt;
        }

        public String getBID() {
            return bID;
        }

        public double getBroadcastedAt() {
            return broadcastedAt;
        }

        public double getCancelledAt() {
            return cancelledAt;
        }

        public String getChain() {
            return chain;
        }

        public double getChainID() {
            return chainID;
        }

        public String getConfirmCode() {
            return confirmCode;
        }

        public int getConfirmations() {
            return confirmations;
        }

        public double getConfirmedAt() {
            return confirmedAt;
        }

        public String getConvertUsdtAmount() {
            return convertUsdtAmount;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getCurrency() {
            return currency;
        }

        public double getCurrencyCode() {
            return currencyCode;
        }

        public String getDisplayStatus() {
            return displayStatus;
        }

        public String getEmail() {
            return email;
        }

        public double getExpiredAt() {
            return expiredAt;
        }

        public double getFee() {
            return fee;
        }

        public int getFinalizedConfirmations() {
            return finalizedConfirmations;
        }

        public String getFundsTimeStr() {
            // Formatted on each call, so the "MM-dd HH:mm" text cached in timeStr is not used here.
            return DateUtils.formatDate(createTime, "yyyy-MM-dd HH:mm:ss");
        }

        public int getId() {
            return ID;
        }

        public double getMemberLevel() {
            return memberLevel;
        }

        public String getNetwork() {
            return network;
        }

        public String getNickName() {
            return nickName;
        }

        public double getPackedAt() {
            return packedAt;
        }

        public String getPhone() {
            return phone;
        }

        public String getRejectReason() {
            return rejectReason;
        }

        public double getRejectedAt() {
            return rejectedAt;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Maps displayStatus, not status, through StatusUtils, so setStatus has no effect on this
         * text.
         */
        public String getStatusShow() {
            return StatusUtils.getStatusText(displayStatus);
        }

        public double getSubmittedAt() {
            return submittedAt;
        }

        public double getSucceedAt() {
            return succeedAt;
        }

        public String getTag() {
            return tag;
        }

        public String getTimeStr() {
            // Caches createTime as "MM-dd HH:mm" text. getFundsTimeStr does not write this cache.
            if (timeStr == null)
                timeStr = DateUtils.formatDate(createTime, "MM-dd HH:mm");
            return timeStr;
        }

        public String getTxHash() {
            return txHash;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public double getUserID() {
            return userID;
        }

        public double getWillExpiredAt() {
            return willExpiredAt;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setAddressID(double addressID) {
            this.addressID = addressID;
        }

        /**
         * Leaves amountStr and allAmountStr as they are, so texts already formatted keep the old
         * amount.
         */
        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setAuditedAt(double auditedAt) {
            this.auditedAt = auditedAt;
        }

        public void setBID(String BID) {
            this.bID = BID;
        }

        public void setBroadcastedAt(double broadcastedAt) {
            this.broadcastedAt = broadcastedAt;
        }

        public void setCancelledAt(double cancelledAt) {
            this.cancelledAt = cancelledAt;
        }

        public void setChain(String chain) {
            this.chain = chain;
        }

        public void setChainID(double chainID) {
            this.chainID = chainID;
        }

        public void setConfirmCode(String confirmCode) {
            this.confirmCode = confirmCode;
        }

        public void setConfirmations(int confirmations) {
            this.confirmations = confirmations;
        }

        public void setConfirmedAt(double confirmedAt) {
            this.confirmedAt = confirmedAt;
        }

        public void setConvertUsdtAmount(String convertUsdtAmount) {
            this.convertUsdtAmount = convertUsdtAmount;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        /**
         * Does not clear timeStr, so getTimeStr can keep the old time while getFundsTimeStr shows
         * the new one at once.
         */
        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        /**
         * Does not reformat cached amount texts, which keep the scale of the currency that was set
         * when they were first built.
         */
        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setCurrencyCode(double currencyCode) {
            this.currencyCode = currencyCode;
        }

        /**
         * Changes what getStatusShow returns, which setStatus does not.
         */
        public void setDisplayStatus(String displayStatus) {
            this.displayStatus = displayStatus;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setExpiredAt(double expiredAt) {
            this.expiredAt = expiredAt;
        }

        /**
         * Leaves allAmountStr as it is, so a total that was already built keeps the old fee.
         */
        public void setFee(double fee) {
            this.fee = fee;
        }

        public void setFinalizedConfirmations(int finalizedConfirmations) {
            this.finalizedConfirmations = finalizedConfirmations;
        }

        public void setId(int id) {
            this.ID = id;
        }

        public void setMemberLevel(double memberLevel) {
            this.memberLevel = memberLevel;
        }

        public void setNetwork(String network) {
            this.network = network;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setPackedAt(double packedAt) {
            this.packedAt = packedAt;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setRejectReason(String rejectReason) {
            this.rejectReason = rejectReason;
        }

        public void setRejectedAt(double rejectedAt) {
            this.rejectedAt = rejectedAt;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setSubmittedAt(double submittedAt) {
            this.submittedAt = submittedAt;
        }

        public void setSucceedAt(double succeedAt) {
            this.succeedAt = succeedAt;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setTxHash(String txHash) {
            this.txHash = txHash;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public void setUserID(double userID) {
            this.userID = userID;
        }

        public void setWillExpiredAt(double willExpiredAt) {
            this.willExpiredAt = willExpiredAt;
        }
    }
}
