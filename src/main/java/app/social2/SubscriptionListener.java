/*
 * Receives cancel and change requests from SubscriptionDialog, each keyed by the current
 * subscription's channel id.
 */
package app.social2;

import com.dravadex.pro.bean.social.creator.ResumeSubscriptionModel;

public interface SubscriptionListener {
    void onCancelSubscription(String channelId);

    /**
     * SubscriptionDialog always passes upgrade false, settleCurrency "" and amount 0.
     */
    void onChangeSubscription(boolean upgrade, boolean pauseAutoRenewal, String channelId, int count, ResumeSubscriptionModel model, String settleCurrency, double amount);
}
