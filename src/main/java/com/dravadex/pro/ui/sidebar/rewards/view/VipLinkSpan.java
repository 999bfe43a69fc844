/*
 * Clickable span for the rules text's VIP link; a tap does nothing but log a "VIP" event through
 * FirebaseManager.
 */
package com.dravadex.pro.ui.sidebar.rewards.view;

import android.view.View;

import app.firebase.FirebaseManager;

public class VipLinkSpan extends RewardsItemView.LinkSpan {

    public VipLinkSpan(RewardsItemView view) {
        view.super();
    }

    @Override
    public void onClick(View widget) {
        FirebaseManager.getInstance().logEvent("VIP");
    }
}
