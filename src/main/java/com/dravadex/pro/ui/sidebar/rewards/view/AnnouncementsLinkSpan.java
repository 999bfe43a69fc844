/*
 * Clickable span for the rules text's announcements link; a tap does nothing but log an
 * "ANNOUNCEMENTS" event through FirebaseManager.
 */
package com.dravadex.pro.ui.sidebar.rewards.view;

import android.view.View;

import app.firebase.FirebaseManager;

public class AnnouncementsLinkSpan extends RewardsItemView.LinkSpan {

    public AnnouncementsLinkSpan(RewardsItemView view) {
        view.super();
    }

    @Override
    public void onClick(View widget) {
        FirebaseManager.getInstance().logEvent("ANNOUNCEMENTS");
    }
}
