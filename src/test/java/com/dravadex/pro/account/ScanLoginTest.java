/*
 * Checks approval of a web login by QR code. A pending QR login is made in the server's state, and
 * the side menu's scan launcher gets its code back as if the scanner had read it.
 * ScanLoginActivity then shows the requesting device and confirms. The test reads the token the
 * server put on the QR login and checks that it belongs to the logged-in user.
 */
package com.dravadex.pro.account;

import static com.dravadex.pro.account.Ui.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dravadex.pro.ui.login_sign.ScanLoginActivity;
import com.dravadex.pro.ui.main.home.leftmenu.HomeLeftMenuActivity;
import com.dravadex.pro.ui.setting.account.CaptureActivity;
import com.journeyapps.barcodescanner.ScanOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources.ResourceIds;
import stub.AccountRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class ScanLoginTest {

    @Test(timeout = 120000)
    public void scannedWebLoginIsApproved() {
        State.User user = Ui.logIn(Ui.email("qr"));
        // Makes a pending login with a device label, the loopback address and a city; the returned
        // code is the text the QR would hold.
        String code = Ui.accounts().newQrLogin("Chrome on Linux", java.net.InetAddress.getLoopbackAddress().getHostAddress(), "Test City");

        // The side menu's scanner (CaptureActivity) answers with the QR code's text.
        HomeLeftMenuActivity menu = Robolectric.buildActivity(HomeLeftMenuActivity.class).setup().get();
        // The launch only records the scanner's start, which the next line picks up.
        menu.scanLauncher.launch(new ScanOptions().setCaptureActivity(CaptureActivity.class));
        Intent scanner = shadowOf(menu).getNextStartedActivity();
        // receiveResult answers the launcher as if the scanner had returned RESULT_OK with the
        // code under SCAN_RESULT.
        shadowOf(menu).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));

        Intent next = Ui.started(menu);
        assertEquals(ScanLoginActivity.class.getName(), next.getComponent().getClassName());
        ScanLoginActivity approve = Robolectric.buildActivity(ScanLoginActivity.class, next).setup().get();
        // The screen shows the device label given to newQrLogin.
        assertEquals("Chrome on Linux", ((TextView) approve.findViewById(ResourceIds.tv_device)).getText().toString());

        approve.findViewById(ResourceIds.btn_confirm).performClick();
        // The server sets the token on this same record once the login is approved.
        AccountRoutes.QrLogin qr = Ui.accounts().qrLogins.get(code);
        await(() -> qr.token != null);
        assertNotNull(Ui.state().userForToken(qr.token));
        assertEquals(user.id, Ui.state().userForToken(qr.token).id);
        // The screen closes after approving.
        await(approve::isFinishing);
    }
}
