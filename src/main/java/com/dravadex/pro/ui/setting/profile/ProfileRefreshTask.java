/*
 * Runnable that, when run, clears the given ProfileActivity's login state through finishLogoutFor.
 */
package com.dravadex.pro.ui.setting.profile;

public class ProfileRefreshTask implements Runnable {
    public final ProfileActivity activity;

    public ProfileRefreshTask(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ProfileActivity.finishLogoutFor(activity);
    }
}
