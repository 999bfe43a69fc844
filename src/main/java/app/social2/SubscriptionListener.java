package app.social2;

import com.dravadex.pro.bean.social.creator.ResumeSubscriptionModel;

public interface SubscriptionListener {
    void onCancelSubscription(String channelId);

    /**
     * SubscriptionDialog always passes confirmed false, note "" and amount 0.
     */
    void onChangeSubscription(boolean confirmed, boolean pauseAutoRenewal, String channelId, int count, ResumeSubscriptionModel model, String note, double amount);
}
