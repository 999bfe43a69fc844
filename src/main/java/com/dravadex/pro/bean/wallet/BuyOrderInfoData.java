/*
 * Describes one recorded purchase order: channel, status, currency pair, planned amounts, fees,
 * price, creation time, ids and direction. Every field is private and reached only through plain
 * getters and setters. Implements Serializable with no serialVersionUID, so Java derives one from
 * the class shape, and changing fields can stop previously serialized instances from being read
 * back.
 */
package com.dravadex.pro.bean.wallet;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class BuyOrderInfoData implements Serializable {
    private String channelName;

    /**
     * Status is a free string; no set of allowed values is enforced.
     */
    private String status;

    //购买币对
    private String crypto;

    //购买数量
    private double cryptoPlanAmount;

    //支付币对
    private String fiat;

    //支付数量
    private String fiatPlanAmount;

    /**
     * Fee and price stay as strings, unlike cryptoPlanAmount, which is numeric.
     */
    private String currencyFee;
    private String price;

    /**
     * Creation time is a long, stored and returned unconverted.
     */
    private long createTime;
    private String orderId;
    private String fiatFee;
    private String fiatAmount;

    /**
     * Numeric id held as a double, separate from the string orderId.
     */
    private double id;

    /**
     * Direction is a free string with no checked values.
     */
    private String direction;

    public String getChannelName() {
        return channelName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCrypto() {
        return crypto;
    }

    public double getCryptoPlanAmount() {
        return cryptoPlanAmount;
    }

    public String getCurrencyFee() {
        return currencyFee;
    }

    public String getDirection() {
        return direction;
    }

    public String getFiat() {
        return fiat;
    }

    public String getFiatAmount() {
        return fiatAmount;
    }

    public String getFiatFee() {
        return fiatFee;
    }

    public String getFiatPlanAmount() {
        return fiatPlanAmount;
    }

    public double getId() {
        return id;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCrypto(String crypto) {
        this.crypto = crypto;
    }

    public void setCryptoPlanAmount(double cryptoPlanAmount) {
        this.cryptoPlanAmount = cryptoPlanAmount;
    }

    public void setCurrencyFee(String currencyFee) {
        this.currencyFee = currencyFee;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setFiat(String fiat) {
        this.fiat = fiat;
    }

    public void setFiatAmount(String fiatAmount) {
        this.fiatAmount = fiatAmount;
    }

    public void setFiatFee(String fiatFee) {
        this.fiatFee = fiatFee;
    }

    public void setFiatPlanAmount(String fiatPlanAmount) {
        this.fiatPlanAmount = fiatPlanAmount;
    }

    public void setId(double id) {
        this.id = id;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
