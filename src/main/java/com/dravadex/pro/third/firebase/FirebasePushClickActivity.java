/*
 * Activity started from a notification tap that shows no UI of its own. It reports the open event,
 * lets PushMessageHandler inspect the intent and logs notification_clicked to Firebase. It then
 * routes the click and finishes at once.
 */
package com.dravadex.pro.third.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.dravadex.pro.ui.main.MainTabActivity;

import ui.ActivityTracker;
import logging.AppLog;
import logging.Logger;
import app.firebase.FirebaseManager;
import app.firebase.PushMessageHandler;

/**
 * Firebase 通知消息点击打开的 Activity
 */
public class FirebasePushClickActivity extends Activity {

    public static final boolean logEnabled = AppLog.isEnabled();

    public final Logger getLogger() {
        return AppLog.withTag("Firebase.PushClickActivity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // 监控
            DravadexFirebaseMsgService.reportPushEvent(DravadexFirebaseMsgService.PUSH_CLIENT_OPEN, getIntent());

            PushMessageHandler.getInstance().interceptPushClick(getIntent());

            // 埋点
            FirebaseManager.getInstance().logEvent("notification_clicked");

            // When MainTabActivity is already open, the handler acts on the click from here;
            // otherwise the main screen is started instead.
            if (ActivityTracker.getInstance().isActivityOpen(MainTabActivity.class)) {
                PushMessageHandler.getInstance().handlePushClick(this);
            } else {
                MainTabActivity.start(this);
            }
        } catch (Exception e) {
            getLogger().error(e);
        }

        // Runs even after an exception, so this activity never stays on screen.
        finish();
    }
}
