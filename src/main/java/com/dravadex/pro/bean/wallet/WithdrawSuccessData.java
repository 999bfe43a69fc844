/*
 * Holds the details of one withdrawal as private fields with plain getters and setters and no
 * derived values. ID, userId and addressID identify it, chain, chainId, network, address and tag
 * describe its route, and status plus a set of stage timestamps kept as doubles track its
 * progress. Two groups of accessors are aliases: getID/getId and setID/setId share the int ID, and
 * getChainName/setChainName share chain with getChain/setChain. Amounts and fee are doubles, while
 * convertUsdtAmount is held as a string.
 */
package com.dravadex.pro.bean.wallet;

import androidx.annotation.Keep;

@Keep
public class WithdrawSuccessData {
    /**
     * Single storage for both spellings of the ID accessors.
     */
    private int ID;
    private String address;
    /**
     * An int here, unlike the double of the same name in WithdrawHistoryData.RowItem, so moving a
     * value from the double field to this one needs a cast.
     */
    private int addressID;
    private double amount;
    /**
     * auditedAt and the other stage timestamps ending in At are doubles with no formatting helpers
     * in this class.
     */
    private double auditedAt;
    private double broadcastedAt;
    private double cancelledAt;
    private String chain;
    /**
     * Numeric chain id stored as a double, separate from the chain name string behind getChain and
     * getChainName.
     */
    private double chainId;
    private String confirmCode;
    private double confirmedAt;
    /**
     * A boolean read through isCreateAddress, the only accessor here that uses the is prefix.
     */
    private boolean createAddress;
    private String currency;
    /**
     * Contact field stored exactly as given, with no validation.
     */
    private String email;
    private double expiredAt;
    private double fee;
    private double memberLevel;
    private String network;
    private String nickName;
    private double packedAt;
    private double rejectedAt;
    /**
     * An opaque string with plain accessors that nothing in the class reads or checks.
     */
    private String shaKey;
    private String status;
    private double submittedAt;
    private double succeedAt;
    private String tag;
    private double userId;
    private double willExpiredAt;
    private String withdrawBid;
    private String withdrawCountryCode;
    private String withdrawIp;
    /**
     * Kept as text and returned untouched.
     */
    private String convertUsdtAmount;


    public String getConvertUsdtAmount() {
        return convertUsdtAmount;
    }

    public void setConvertUsdtAmount(String convertUsdtAmount) {
        this.convertUsdtAmount = convertUsdtAmount;
    }
    public String getAddress() {
        return address;
    }

    public int getAddressID() {
        return addressID;
    }

    public double getAmount() {
        return amount;
    }

    public double getAuditedAt() {
        return auditedAt;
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

    // Same value as chain.
    public String getChainName() {
        return chain;
    }

    /**
     * Writes chain, so setChain and setChainName overwrite each other. The last call wins.
     */
    public void setChainName(String chainName) {
        this.chain = chainName;
    }

    public double getChainId() {
        return chainId;
    }

    public String getConfirmCode() {
        return confirmCode;
    }

    public double getConfirmedAt() {
        return confirmedAt;
    }

    public String getCurrency() {
        return currency;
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

    /**
     * Alias of getId, and both read the same field.
     */
    public int getID() {
        return ID;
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

    public double getRejectedAt() {
        return rejectedAt;
    }

    public String getShaKey() {
        return shaKey;
    }

    public String getStatus() {
        return status;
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

    public double getUserId() {
        return userId;
    }

    public double getWillExpiredAt() {
        return willExpiredAt;
    }

    public String getWithdrawBid() {
        return withdrawBid;
    }

    public String getWithdrawCountryCode() {
        return withdrawCountryCode;
    }

    public String getWithdrawIp() {
        return withdrawIp;
    }

    public boolean isCreateAddress() {
        return createAddress;
    }


    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressID(int addressID) {
        this.addressID = addressID;
    }

    /**
     * Stores the raw amount, and nothing here formats it or combines it with fee.
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAuditedAt(double auditedAt) {
        this.auditedAt = auditedAt;
    }

    public void setBroadcastedAt(double broadcastedAt) {
        this.broadcastedAt = broadcastedAt;
    }

    public void setCancelledAt(double cancelledAt) {
        this.cancelledAt = cancelledAt;
    }

    /**
     * Also changes what getChainName returns, because both read chain.
     */
    public void setChain(String chain) {
        this.chain = chain;
    }

    /**
     * Independent of chain, so setting one leaves the other as it is.
     */
    public void setChainId(double chainId) {
        this.chainId = chainId;
    }

    public void setConfirmCode(String confirmCode) {
        this.confirmCode = confirmCode;
    }

    public void setConfirmedAt(double confirmedAt) {
        this.confirmedAt = confirmedAt;
    }

    public void setCreateAddress(boolean createAddress) {
        this.createAddress = createAddress;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExpiredAt(double expiredAt) {
        this.expiredAt = expiredAt;
    }

    /**
     * Kept apart from amount, and no total is computed in this class.
     */
    public void setFee(double fee) {
        this.fee = fee;
    }

    /**
     * Alias of setId, so whichever of the two runs last decides ID.
     */
    public void setID(int id) {
        this.ID = id;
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

    public void setRejectedAt(double rejectedAt) {
        this.rejectedAt = rejectedAt;
    }

    public void setShaKey(String shaKey) {
        this.shaKey = shaKey;
    }

    /**
     * Stored as given, since this class has no display mapping for status.
     */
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

    /**
     * Takes a double, unlike the int ID.
     */
    public void setUserId(double userId) {
        this.userId = userId;
    }

    /**
     * Like every stage timestamp here, it is stored as a double with no conversion or check.
     */
    public void setWillExpiredAt(double willExpiredAt) {
        this.willExpiredAt = willExpiredAt;
    }

    public void setWithdrawBid(String withdrawBid) {
        this.withdrawBid = withdrawBid;
    }

    public void setWithdrawCountryCode(String withdrawCountryCode) {
        this.withdrawCountryCode = withdrawCountryCode;
    }

    public void setWithdrawIp(String withdrawIp) {
        this.withdrawIp = withdrawIp;
    }
}
