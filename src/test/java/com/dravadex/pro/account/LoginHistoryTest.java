/*
 * Seeds a user's activity log and checks that ActivitiesActivity lists LOGIN and SECURITY events
 * on separate tabs. The newest event comes first on each tab.
 */
package com.dravadex.pro.account;

import static com.dravadex.pro.account.Ui.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dravadex.pro.ui.setting.account.ActivitiesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.State;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginHistoryTest {

    /**
     * Each event is inserted at index 0, so the one added last sits at the head of the list.
     */
    private static void event(State.User user, String type, String name, long time) {
        Ui.accounts().profile(user).activities.add(0, StubServer.obj("type", type, "traceTypeName", name,
                "device", "Pixel", "deviceType", "Android", "ip", "local", "country", "Home", "time", time));
    }

    @Test(timeout = 120000)
    public void loginsAndSecurityEventsAreListedApart() {
        State.User user = Ui.logIn(Ui.email("history"));
        long now = System.currentTimeMillis();
        // 7,200,000 ms is two hours and 3,600,000 ms is one hour, so the three events are spaced
        // an hour apart, the last one now.
        event(user, "LOGIN", "Login", now - 7_200_000L);
        event(user, "SECURITY", "Change password", now - 3_600_000L);
        event(user, "LOGIN", "QR code login", now);

        // LOGIN_TYPE opens the logins tab. Its two LOGIN rows show the QR code login, the newest,
        // at the top.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitiesActivity.class)
                .putExtra("activityType", ActivitiesActivity.LOGIN_TYPE);
        ActivitiesActivity activity = Robolectric.buildActivity(ActivitiesActivity.class, intent).setup().get();
        await(() -> activity.rows.size() == 2);
        assertEquals("QR code login", activity.rows.get(0).getTraceType());

        // Switching to the security radio reloads the list with the one SECURITY event.
        activity.securityRadio.performClick();
        await(() -> activity.rows.size() == 1);
        assertEquals("Change password", activity.rows.get(0).getTraceType());
    }
}
