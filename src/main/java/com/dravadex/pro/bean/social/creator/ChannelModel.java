/*
 * Groups three parts into one bean with getters and setters and no logic of its own: a channel's
 * id, name and URL, a set of string-valued payment and subscription fields, and a set of
 * string-valued privacy fields. The three parts are non-static inner classes, so each instance
 * must be created through an enclosing ChannelModel. The outer object starts with all three
 * references null until a setter fills them. @Keep stops code shrinking from removing or renaming
 * these classes and their members.
 */
package com.dravadex.pro.bean.social.creator;

import androidx.annotation.Keep;

@Keep
public class ChannelModel {

    /**
     * Stays null unless setChannel is called, so callers of getChannel must allow for a null
     * result.
     */
    private Channel channel;

    /**
     * Null until setChannelAuthority runs; nothing here creates a default instance.
     */
    private ChannelAuthority channelAuthority;

    /**
     * Null until setPrivacyAuthority runs, like the other two parts.
     */
    private PrivacyAuthority privacyAuthority;

    public Channel getChannel() {
        return channel;
    }

    public ChannelAuthority getChannelAuthority() {
        return channelAuthority;
    }

    public PrivacyAuthority getPrivacyAuthority() {
        return privacyAuthority;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public void setChannelAuthority(ChannelAuthority channelAuthority) {
        this.channelAuthority = channelAuthority;
    }

    public void setPrivacyAuthority(PrivacyAuthority privacyAuthority) {
        this.privacyAuthority = privacyAuthority;
    }

    /**
     * As a non-static inner class, Channel holds an implicit reference to its ChannelModel and
     * cannot be constructed without one.
     */
    @Keep
    public class Channel {

        private String channelId;

        private String channelName;

        private String channelUrl;

        public String getChannelId() {
            return channelId;
        }

        public String getChannelName() {
            return channelName;
        }

        public String getChannelUrl() {
            return channelUrl;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public void setChannelUrl(String channelUrl) {
            this.channelUrl = channelUrl;
        }
    }

    /**
     * These fields are public and also have accessors, so code can change them directly without
     * going through the setters.
     */
    @Keep
    public class ChannelAuthority {

        /**
         * amount is kept as a String, not a number, so any arithmetic or comparison needs the
         * caller to parse it first.
         */
        public String amount;

        public String channelId;

        public String currency;

        /**
         * paidOutDate is a String too, unlike the long timestamps used elsewhere in this package,
         * so no date formatting applies to it here.
         */
        public String paidOutDate;

        public String paymentInterval;

        public String settleCurrency;
        public String subscribeType;

        public String getAmount() {
            return amount;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getCurrency() {
            return currency;
        }

        public String getPaidOutDate() {
            return paidOutDate;
        }

        public String getPaymentInterval() {
            return paymentInterval;
        }

        public String getSettleCurrency() {
            return settleCurrency;
        }

        public String getSubscribeType() {
            return subscribeType;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setPaidOutDate(String paidOutDate) {
            this.paidOutDate = paidOutDate;
        }

        public void setPaymentInterval(String paymentInterval) {
            this.paymentInterval = paymentInterval;
        }

        public void setSettleCurrency(String settleCurrency) {
            this.settleCurrency = settleCurrency;
        }

        public void setSubscribeType(String subscribeType) {
            this.subscribeType = subscribeType;
        }
    }

    /**
     * Unlike ChannelAuthority, this class keeps its fields private, so they change only through
     * the setters; every value is a String.
     */
    @Keep
    public class PrivacyAuthority {

        private String autoAffAccess;

        private String featuredTrade;

        private String livePosition;

        private String privacyAuthorityId;

        public String getAutoAffAccess() {
            return autoAffAccess;
        }

        public String getFeaturedTrade() {
            return featuredTrade;
        }

        public String getLivePosition() {
            return livePosition;
        }

        public String getPrivacyAuthorityId() {
            return privacyAuthorityId;
        }

        public void setAutoAffAccess(String autoAffAccess) {
            this.autoAffAccess = autoAffAccess;
        }

        public void setFeaturedTrade(String featuredTrade) {
            this.featuredTrade = featuredTrade;
        }

        public void setLivePosition(String livePosition) {
            this.livePosition = livePosition;
        }

        public void setPrivacyAuthorityId(String privacyAuthorityId) {
            this.privacyAuthorityId = privacyAuthorityId;
        }
    }

}
