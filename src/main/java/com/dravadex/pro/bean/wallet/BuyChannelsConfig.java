/*
 * Holds the list of purchase channels, each with its currency pair, price and fee strings, fiat
 * and crypto limits, and supported payment methods. Every field is private and reached only
 * through plain getters and setters; nothing is parsed, validated or derived, so callers must
 * convert the string amounts themselves.
 */
package com.dravadex.pro.bean.wallet;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class BuyChannelsConfig {
    /**
     * Stays null until it is set or filled from incoming data, so callers should check it before
     * iterating.
     */
    private List<Channel> channels;

    public List<Channel> getChannels() {
        return channels;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    /**
     * One provider offer for a crypto/fiat pair. All prices, amounts and fees are kept as strings
     * exactly as received.
     */
    @Keep
    public static class Channel {
        private String channelName;
        private String crypto;
        private String fiat;

        /**
         * Price without fee; priceWithFee below holds the fee-inclusive figure, and neither is
         * computed from the other here.
         */
        private String price;
        /**
         * Separate limit ranges for the fiat side and the crypto side of the purchase.
         */
        private Quota fiatQuota;
        private Quota cryptoQuota;
        /**
         * Payment method names and their images are held as two independent lists; no code here
         * keeps their sizes or order aligned.
         */
        private List<String> supportPayWay;
        private List<String> supportPayWayImage;
        /**
         * The fiat and crypto amounts are stored independently, so nothing here keeps them
         * consistent with price.
         */
        private String fiatAmount;
        private String cryptoAmount;
        private String priceWithFee;
        /**
         * The fee appears in both units, and each figure is set separately.
         */
        private String feeByCrypto;
        private String feeByFiat;

        public String getChannelName() {
            return channelName;
        }

        public String getCrypto() {
            return crypto;
        }

        public String getCryptoAmount() {
            return cryptoAmount;
        }

        public Quota getCryptoQuota() {
            return cryptoQuota;
        }

        public String getFeeByCrypto() {
            return feeByCrypto;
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

        public Quota getFiatQuota() {
            return fiatQuota;
        }

        public String getPrice() {
            return price;
        }

        public String getPriceWithFee() {
            return priceWithFee;
        }

        public List<String> getSupportPayWay() {
            return supportPayWay;
        }

        public List<String> getSupportPayWayImage() {
            return supportPayWayImage;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public void setCrypto(String crypto) {
            this.crypto = crypto;
        }

        public void setCryptoAmount(String cryptoAmount) {
            this.cryptoAmount = cryptoAmount;
        }

        public void setCryptoQuota(Quota cryptoQuota) {
            this.cryptoQuota = cryptoQuota;
        }

        public void setFeeByCrypto(String feeByCrypto) {
            this.feeByCrypto = feeByCrypto;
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

        public void setFiatQuota(Quota fiatQuota) {
            this.fiatQuota = fiatQuota;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setPriceWithFee(String priceWithFee) {
            this.priceWithFee = priceWithFee;
        }

        public void setSupportPayWay(List<String> supportPayWay) {
            this.supportPayWay = supportPayWay;
        }

        public void setSupportPayWayImage(List<String> supportPayWayImage) {
            this.supportPayWayImage = supportPayWayImage;
        }
    }

    /**
     * A limit range for a channel. Nothing here checks that min is at most max.
     */
    @Keep
    public static class Quota {
        /**
         * Both bounds default to 0 when they are never set.
         */
        private double max;
        private double min;
        public double getMax() {
            return max;
        }

        public double getMin() {
            return min;
        }

        public void setMax(double max) {
            this.max = max;
        }

        public void setMin(double min) {
            this.min = min;
        }
    }

}
