/*
 * Drives the price-alert screen against the stub server. A logged-in user sets a 70000 alert on
 * sBTCUSDT. The test waits until the stub's record and the screen's list both show the alert. It
 * then taps the row's action icon and waits until the record is gone and the empty view shows.
 */
package com.dravadex.pro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dravadex.pro.ui.main.home.alert.AlertSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resources.ResourceIds;
import stub.HomeRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class PriceAlertTest {

    @Test(timeout = 120000)
    public void priceAlertIsSetListedAndDeleted() {
        State.User user = Home.logIn();
        HomeRoutes.UserHome home = Home.of(user);
        AlertSettingActivity activity = Home.alertSettings("sBTCUSDT", true);

        activity.inputView.setTextValue(70000);
        Home.click(activity.submitButton);
        // Both conditions are awaited together, because the stub's record and the list view are
        // separate states and the test needs both to agree.
        Home.await(() -> home.priceAlerts.size() == 1 && activity.alertList.getVisibility() == View.VISIBLE);
        assertEquals(70000, home.priceAlerts.get(0).optDouble("price"), 0);
        assertEquals(1, activity.adapter.getGroupCount());
        View row = activity.adapter.getChildView(0, 0, true, null, activity.alertList);
        // The price text is checked only by its prefix, so a grouped form such as "70,000" passes
        // whatever digits or decimals follow it.
        assertTrue(((TextView) row.findViewById(ResourceIds.tv_price)).getText().toString().startsWith("70,000"));

        Home.click(row.findViewById(ResourceIds.iv_action));
        Home.await(() -> home.priceAlerts.isEmpty() && activity.emptyView.getVisibility() == View.VISIBLE);
    }
}
