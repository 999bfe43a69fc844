/*
 * Lists the user's devices in DeviceActivity and removes them through a confirm dialog. The stub
 * refuses to remove the device whose bid is mapped to the current session token. Another device's
 * removal shrinks both the screen's list and the stub profile.
 */
package com.dravadex.pro.account;

import static com.dravadex.pro.account.Ui.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dravadex.pro.ui.setting.account.DeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import alert.UserManagerProvider;
import app.resources.ResourceIds;
import dialog.ConfirmDialog;
import stub.AccountRoutes;
import stub.State;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /**
     * Builds a stub device keyed by bid, with its first and latest login times set to the same
     * value. It is stored in the profile under that same bid.
     */
    private static void device(AccountRoutes.Profile profile, String bid, String name, long loginTime) {
        AccountRoutes.Device device = new AccountRoutes.Device(bid);
        device.name = name;
        device.ip = "local";
        device.firstLoginTime = device.loginTime = loginTime;
        profile.devices.put(bid, device);
    }

    private static View row(DeviceActivity activity, int position) {
        return Ui.row(activity.recyclerView, position);
    }

    @Test(timeout = 120000)
    public void otherDevicesAreListedAndRemovedButNotTheOneInUse() {
        State.User user = Ui.logIn(Ui.email("devices"));
        AccountRoutes.Profile profile = Ui.accounts().profile(user);
        // Maps the app's current session token to the bid this-phone, which is how the stub tells
        // which device is in use.
        Ui.accounts().sessionDevices.put(UserManagerProvider.getInstance().getToken(), "this-phone");
        device(profile, "this-phone", "This phone", System.currentTimeMillis());
        // 86,400,000 ms is 24 hours, so the tablet's login is one day older than the phone's.
        device(profile, "old-tablet", "Old tablet", System.currentTimeMillis() - 86_400_000L);

        DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        await(() -> activity.devices.size() == 2);
        // Row 0 shows the phone, the device with the newer login time.
        assertEquals("This phone", ((TextView) row(activity, 0).findViewById(ResourceIds.deviceText)).getText().toString());

        // Deleting the device in use is refused with CURRENT_DEVICE, and the profile still holds
        // it.
        row(activity, 0).findViewById(ResourceIds.deleteIcon).performClick();
        Ui.click(Ui.dialog(ConfirmDialog.class).confirmView);
        String error = StubServer.ERROR_TEXTS.get(AccountRoutes.CURRENT_DEVICE);
        await(() -> error.equals(Ui.snackbar()));
        assertTrue(profile.devices.containsKey("this-phone"));

        // Row 1 is the old tablet, which the stub allows to be removed.
        row(activity, 1).findViewById(ResourceIds.deleteIcon).performClick();
        Ui.click(Ui.dialog(ConfirmDialog.class).confirmView);
        await(() -> activity.devices.size() == 1);
        assertFalse(profile.devices.containsKey("old-tablet"));
        // Only the phone is left in the screen's list after the reload.
        assertEquals("This phone", activity.devices.get(0).device);
    }
}
