/*
 * Robolectric tests of two main-screen notices: the prompt to turn on notifications and the
 * network tip. The prompt depends on the notification permission, the notification setting and a
 * stored last-click time, and must not show again within a week of being closed. The tip follows
 * connectivity broadcasts and shows only after a stretch offline.
 */
package com.dravadex.pro.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.dravadex.pro.start.Host;
import com.dravadex.pro.view.base.NetworkTipWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.PrefsRegistry;
import app.resources.ResourceIds;
import dialogs.NotificationsDialog;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    @After
    public void close() {
        Host.close();
    }

    private static NotificationsDialog prompt() {
        return MainScreenTest.shown(NotificationsDialog.class);
    }

    @Test(timeout = 120000)
    public void theNotificationPromptShowsAtMostWeekly() {
        Application app = RuntimeEnvironment.getApplication();
        // Permission granted but notifications off, with no earlier click, so the prompt is due.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        PrefsRegistry.getDefaultPrefs().putLong("notifications_click_time", 0L);

        MainScreenTest.start();
        NotificationsDialog prompt = prompt();
        // The confirm button is hidden in this state.
        assertEquals(View.GONE, prompt.findViewById(ResourceIds.tv_confirm).getVisibility());
        prompt.closeButton.performClick();
        assertFalse(prompt.isShowing());

        // A second start right after closing it shows no prompt.
        MainScreenTest.start();
        assertNull(prompt());

        // Eight days ago is past the weekly limit, so the prompt returns.
        PrefsRegistry.getDefaultPrefs().putLong("notifications_click_time", System.currentTimeMillis() - 8 * 86_400_000L);
        MainScreenTest.start();
        assertTrue(prompt().isShowing());
    }

    @Test(timeout = 120000)
    public void theNetworkTipShowsWhileOffline() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the online state can be restored.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The tip is the first child of the main layout.
        NetworkTipWidget tip = (NetworkTipWidget) MainScreenTest.start().mainLayout.getChildAt(0);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.pass(100);
        assertEquals(View.GONE, tip.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // 36 seconds pass offline before the check, so the tip is expected to appear only after a
        // delay.
        Host.pass(36_000);
        assertEquals(View.VISIBLE, tip.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.pass(100);
        assertEquals(View.GONE, tip.getVisibility());
    }
}
