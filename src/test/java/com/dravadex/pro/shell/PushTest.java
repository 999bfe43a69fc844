/*
 * Robolectric tests of push messages from delivery to tap. receiveAndTap() builds an FCM data
 * bundle with a notification part, passes it to the app's messaging service, finds the resulting
 * notification by title, and returns the intent its tap sends. Tests launch
 * FirebasePushClickActivity with that intent and check which screen it opens, both with the app
 * closed and while it runs, plus a message whose image fails to load.
 */
package com.dravadex.pro.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravadex.pro.start.Host;
import com.dravadex.pro.third.firebase.DravadexFirebaseMsgService;
import com.dravadex.pro.third.firebase.FirebasePushClickActivity;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.setting.profile.AskedQuestionsActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appconfig.ExtraKeys;
import ui.ActivityTracker;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @After
    public void close() {
        Host.close();
    }

    /**
     * JUnit makes a new instance per test, so each test reads the application current at that
     * time.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** FCM delivers a message with a notification part; the user taps the notification shown. */
    private Intent receiveAndTap(String id, Bundle data) {
        // The gcm.n.* keys form the notification part of the message, and gcm.n.e set to 1 marks
        // it as one; the title and body carry the id so the notification can be told apart.
        data.putString("google.message_id", id);
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Title " + id);
        data.putString("gcm.n.body", "Body " + id);
        // The service is created through Robolectric and given the message directly instead of
        // waiting for FCM delivery.
        DravadexFirebaseMsgService service = Robolectric.buildService(DravadexFirebaseMsgService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        // The last notification with the matching title wins, if there are several.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (("Title " + id).equals(shadowOf(notification).getContentTitle().toString())) {
                shown = notification;
            }
        }
        assertNotNull(shown);
        assertEquals("Body " + id, shadowOf(shown).getContentText().toString());
        // The saved intent of the content PendingIntent is what a tap would send.
        return shadowOf(shown.contentIntent).getSavedIntent();
    }

    @Test(timeout = 120000)
    public void aTappedPushOpensThePageItNames() {
        Bundle data = new Bundle();
        // The page key names the screen to open, here the FAQ.
        data.putString("page", "faq_home");
        Intent tap = receiveAndTap("m1", data);
        // Finishing every other activity mimics a tap while the app is closed.
        ActivityTracker.getInstance().finishActivitiesExcept(FirebasePushClickActivity.class); // the app is closed
        Host.launch(FirebasePushClickActivity.class, tap);
        // The app was not open: the main screen starts and then opens the page.
        Host.launch(MainTabActivity.class, Host.started(MainTabActivity.class));
        assertNotNull(Host.started(AskedQuestionsActivity.class));
    }

    @Test(timeout = 120000)
    public void aTappedAppViewPushRoutesInTheRunningApp() {
        Host.launch(MainTabActivity.class, null);
        Bundle data = new Bundle();
        // An OpenAppView push whose payload names market opens the main screen on tab 1.
        data.putString("type", "OpenAppView");
        data.putString("payload", "{\"appPage\":\"market\"}");
        Host.launch(FirebasePushClickActivity.class, receiveAndTap("m2", data));
        assertEquals(1, Host.started(MainTabActivity.class).getIntExtra(ExtraKeys.mainTabIndex, -1));
    }

    /** A push whose image can't be fetched is still shown, without the image. */
    @Test(timeout = 120000)
    public void aPushWhoseImageFailsIsStillShown() {
        Bundle data = new Bundle();
        data.putString("google.message_id", "m3");
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Title m3");
        data.putString("gcm.n.body", "Body m3");
        // An image URL on the stub server with no such file, so the fetch fails.
        data.putString("gcm.n.image", Host.server().httpUrl() + "/no-such-push-image.png");
        Robolectric.buildService(DravadexFirebaseMsgService.class).create().get().onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls, since the notification may be posted after the failed image fetch.
        Host.await(() -> shadowOf(manager).getAllNotifications().stream()
                .anyMatch(n -> "Title m3".equals(String.valueOf(shadowOf(n).getContentTitle()))));
    }
}
