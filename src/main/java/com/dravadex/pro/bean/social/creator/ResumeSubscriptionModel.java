/*
 * Holds two subscription snapshots, a current one and a new one, plus a subscribed flag, as plain
 * beans with getters and setters. Both snapshots are non-static inner classes, so they can only be
 * created through an enclosing ResumeSubscriptionModel, and both references start null on the
 * outer object. Only CurrentSubscription adds logic: three getters turn its long timestamps into
 * strings by passing them to DateUtils.formatDate with the pattern yyyy-MM-dd. @Keep keeps these
 * classes and members from being removed or renamed by code shrinking.
 */
package com.dravadex.pro.bean.social.creator;

import androidx.annotation.Keep;

import app.util.DateUtils;

@Keep
public class ResumeSubscriptionModel {

    /**
     * Null until setCurrentSubscription is called; getCurrentSubscription returns it as is, with
     * no fallback.
     */
    private CurrentSubscription currentSubscription;

    /**
     * Also null until set, and independent of currentSubscription, so either can be present
     * without the other.
     */
    private NewSubscription newSubscription;

    /**
     * A primitive boolean, so it reads false when never set, whatever the two snapshots hold.
     */
    private boolean subscribed;

    public CurrentSubscription getCurrentSubscription() {
        return currentSubscription;
    }

    public NewSubscription getNewSubscription() {
        return newSubscription;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setCurrentSubscription(CurrentSubscription currentSubscription) {
        this.currentSubscription = currentSubscription;
    }

    public void setNewSubscription(NewSubscription newSubscription) {
        this.newSubscription = newSubscription;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }


    /**
     * Fields are private and reachable only through accessors. Only subscribeType,
     * paymentInterval, pauseEndDate and nextChargeDate carry explicit defaults; the other String
     * fields, such as channelId, currency and confirmCancel, start null.
     */
    @Keep
    public class CurrentSubscription {

        private boolean affiliateRelation;

        /**
         * amount is a double, so fractional values are held in binary floating point and may not
         * print exactly as they were sent.
         */
        private double amount;

        private boolean autoRenewal;

        private String channelId;

        private String confirmCancel;

        /**
         * createTime is a long timestamp, handed unchanged to DateUtils.formatDate by
         * getCreateTimeStr.
         */
        private long createTime;

        private String currency;

        private boolean needRestart;

        private boolean pauseAutoRenewal;

        private boolean pauseContent;

        private String pauseEndDateStr;

        private long subscribeEndDate;

        /**
         * Defaulting to "" lets getSubscribeType be compared or shown without a null check, unless
         * a setter later passes null.
         */
        private String subscribeType = "";

        private String paymentInterval = "";

        /**
         * Both default to 0, so their formatted getters hand 0 to DateUtils.formatDate when no
         * date has been set.
         */
        private long pauseEndDate = 0;
        private long nextChargeDate = 0;

        public double getAmount() {
            return amount;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getConfirmCancel() {
            return confirmCancel;
        }

        public long getCreateTime() {
            return createTime;
        }

        /**
         * Builds the display string on each call instead of caching it, so a later setCreateTime
         * shows up at once.
         */
        public String getCreateTimeStr() {
            return DateUtils.formatDate(createTime,"yyyy-MM-dd");
        }

        public String getCurrency() {
            return currency;
        }

        public long getNextChargeDate() {
            return nextChargeDate;
        }

        /**
         * Formats nextChargeDate with the same yyyy-MM-dd pattern as the other two string getters,
         * recomputed on each call.
         */
        public String getNextChargeDateStr() {
            return DateUtils.formatDate(nextChargeDate,"yyyy-MM-dd");
        }

        public long getPauseEndDate() {
            return pauseEndDate;
        }

        public String getPauseEndDateStr() {
            return DateUtils.formatDate(pauseEndDate,"yyyy-MM-dd");
        }

        public String getPaymentInterval() {
            return paymentInterval;
        }

        public long getSubscribeEndDate() {
            return subscribeEndDate;
        }

        public String getSubscribeType() {
            return subscribeType;
        }

        public boolean isAffiliateRelation() {
            return affiliateRelation;
        }

        public boolean isAutoRenewal() {
            return autoRenewal;
        }

        public boolean isNeedRestart() {
            return needRestart;
        }

        public boolean isPauseAutoRenewal() {
            return pauseAutoRenewal;
        }

        public boolean isPauseContent() {
            return pauseContent;
        }

        public void setAffiliateRelation(boolean affiliateRelation) {
            this.affiliateRelation = affiliateRelation;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setAutoRenewal(boolean autoRenewal) {
            this.autoRenewal = autoRenewal;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public void setConfirmCancel(String confirmCancel) {
            this.confirmCancel = confirmCancel;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setNeedRestart(boolean needRestart) {
            this.needRestart = needRestart;
        }

        public void setNextChargeDate(long nextChargeDate) {
            this.nextChargeDate = nextChargeDate;
        }

        public void setPauseAutoRenewal(boolean pauseAutoRenewal) {
            this.pauseAutoRenewal = pauseAutoRenewal;
        }

        public void setPauseContent(boolean pauseContent) {
            this.pauseContent = pauseContent;
        }

        public void setPauseEndDate(long pauseEndDate) {
            this.pauseEndDate = pauseEndDate;
        }

        public void setPauseEndDateStr(String pauseEndDateStr) {
            this.pauseEndDateStr = pauseEndDateStr;
        }

        public void setPaymentInterval(String paymentInterval) {
            this.paymentInterval = paymentInterval;
        }

        public void setSubscribeEndDate(long subscribeEndDate) {
            this.subscribeEndDate = subscribeEndDate;
        }

        public void setSubscribeType(String subscribeType) {
            this.subscribeType = subscribeType;
        }
    }

    /**
     * Shaped like CurrentSubscription but not the same: pauseEndDate is a String here, there are
     * no formatted date getters, autoRenewalPause exists only here, and affiliateRelation and
     * needRestart are absent.
     */
    @Keep
    public class NewSubscription {

        private double amount;

        private boolean autoRenewal;

        /**
         * autoRenewalPause and pauseAutoRenewal are separate booleans; setting one leaves the
         * other unchanged.
         */
        private boolean autoRenewalPause;

        private String channelId;

        private String confirmCancel;

        private long createTime;

        private String currency;

        /**
         * nextChargeDate has no explicit default, but as a primitive long it still starts at 0.
         */
        private long nextChargeDate;

        private boolean pauseAutoRenewal;

        private boolean pauseContent;

        /**
         * Stored as a String, while CurrentSubscription keeps its pauseEndDate as a long; code
         * moving a value between the two must convert it.
         */
        private String pauseEndDate;

        private String paymentInterval;

        private long subscribeEndDate;

        /**
         * No default here, so subscribeType and paymentInterval start null, unlike the "" defaults
         * in CurrentSubscription.
         */
        private String subscribeType;

        public double getAmount() {
            return amount;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getConfirmCancel() {
            return confirmCancel;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getCurrency() {
            return currency;
        }

        public long getNextChargeDate() {
            return nextChargeDate;
        }

        public String getPauseEndDate() {
            return pauseEndDate;
        }

        public String getPaymentInterval() {
            return paymentInterval;
        }

        public long getSubscribeEndDate() {
            return subscribeEndDate;
        }

        public String getSubscribeType() {
            return subscribeType;
        }

        public boolean isAutoRenewal() {
            return autoRenewal;
        }

        public boolean isAutoRenewalPause() {
            return autoRenewalPause;
        }

        public boolean isPauseAutoRenewal() {
            return pauseAutoRenewal;
        }

        public boolean isPauseContent() {
            return pauseContent;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setAutoRenewal(boolean autoRenewal) {
            this.autoRenewal = autoRenewal;
        }

        public void setAutoRenewalPause(boolean autoRenewalPause) {
            this.autoRenewalPause = autoRenewalPause;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public void setConfirmCancel(String confirmCancel) {
            this.confirmCancel = confirmCancel;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setNextChargeDate(long nextChargeDate) {
            this.nextChargeDate = nextChargeDate;
        }

        public void setPauseAutoRenewal(boolean pauseAutoRenewal) {
            this.pauseAutoRenewal = pauseAutoRenewal;
        }

        public void setPauseContent(boolean pauseContent) {
            this.pauseContent = pauseContent;
        }

        public void setPauseEndDate(String pauseEndDate) {
            this.pauseEndDate = pauseEndDate;
        }

        public void setPaymentInterval(String paymentInterval) {
            this.paymentInterval = paymentInterval;
        }

        public void setSubscribeEndDate(long subscribeEndDate) {
            this.subscribeEndDate = subscribeEndDate;
        }

        public void setSubscribeType(String subscribeType) {
            this.subscribeType = subscribeType;
        }
    }
}
