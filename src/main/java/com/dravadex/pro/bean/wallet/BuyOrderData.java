/*
 * Carries the details of one purchase order, all as strings: channel, currency pair, price,
 * amounts, fees, wallet address, transaction hash, order id and a submit URL. Every field is
 * private and reached only through plain getters and setters; nothing is parsed or checked, so
 * amounts and fees need converting by the caller.
 */
package com.dravadex.pro.bean.wallet;

import androidx.annotation.Keep;

@Keep
public class BuyOrderData {
    /**
     * Identifies the channel that handles the order.
     */
    private String channelName;

    private String fiat;

    private String crypto;

    /**
     * Price without fee; priceWithFee holds the fee-inclusive figure, and neither is derived from
     * the other.
     */
    private String price;

    private String accountReferenceId;

    /**
     * Fiat amount and planned crypto amount are stored independently, with no consistency check.
     */
    private String fiatAmount;

    private String planCurrencyAmount;

    /**
     * Wallet address and transaction hash are plain strings, stored without any format check.
     */
    private String walletAddress;

    private String txHash;

    private String orderId;

    /**
     * The fee appears in both fiat and currency terms, and each is set separately.
     */
    private String feeByFiat;

    private String feeByCurrency;

    private String priceWithFee;

    /**
     * Kept as a raw string; nothing here parses or checks it as a URL.
     */
    private String submitUrl;

    public String getAccountReferenceId() {
        return accountReferenceId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getCrypto() {
        return crypto;
    }

    public String getFeeByCurrency() {
        return feeByCurrency;
    }

    public String getFeeByFiat() {
        return feeByFiat;
    }

    public String getFiat() {
        return fiat;
    }

    public String getFiatAmount() {
        return fiatAmount;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPlanCurrencyAmount() {
        return planCurrencyAmount;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceWithFee() {
        return priceWithFee;
    }

    public String getSubmitUrl() {
        return submitUrl;
    }

    public String getTxHash() {
        return txHash;
    }

    public String getWalletAddress() {
        return walletAddress;
    }

    public void setAccountReferenceId(String accountReferenceId) {
        this.accountReferenceId = accountReferenceId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setCrypto(String crypto) {
        this.crypto = crypto;
    }

    public void setFeeByCurrency(String feeByCurrency) {
        this.feeByCurrency = feeByCurrency;
    }

    public void setFeeByFiat(String feeByFiat) {
        this.feeByFiat = feeByFiat;
    }

    public void setFiat(String fiat) {
        this.fiat = fiat;
    }

    public void setFiatAmount(String fiatAmount) {
        this.fiatAmount = fiatAmount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPlanCurrencyAmount(String planCurrencyAmount) {
        this.planCurrencyAmount = planCurrencyAmount;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceWithFee(String priceWithFee) {
        this.priceWithFee = priceWithFee;
    }

    public void setSubmitUrl(String submitUrl) {
        this.submitUrl = submitUrl;
    }

    public void setTxHash(String txHash) {
        this.txHash = txHash;
    }

    public void setWalletAddress(String walletAddress) {
        this.walletAddress = walletAddress;
    }
}
