/*
 * Robolectric test that gives a logged-in user three identity-verification records on the stub
 * server, opens the main tab screen and taps the home avatar. It then launches the sidebar from
 * the intent that tap recorded and waits for the sidebar's status label. Host carries the login
 * and stub state, and each test ends with Host.close.
 */
package com.dravadex.pro.shell;

import static com.dravadex.pro.start.Host.await;

import android.content.Intent;

import com.dravadex.pro.start.Host;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.main.home.leftmenu.HomeLeftMenuActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resources.ResourceIds;
import stub.ShellRoutes;
import stub.State;
import stub.StubServer;
import ui.home.HomeTabFragment;

@RunWith(RobolectricTestRunner.class)
public class SidebarTest {

    @After
    public void close() {
        Host.close();
    }

    @Test(timeout = 120000)
    public void theHomeAvatarOpensTheSidebarWithTheVerifiedLevel() {
        State.User user = Host.logIn("sidebar");
        synchronized (Host.state()) {
            ShellRoutes.Kyc kyc = Host.state().part(ShellRoutes.Kyc.class, ShellRoutes.Kyc::new);
            // Only L1 and L2 are PROCESSED and L3 is PENDING, so the label expected below is the
            // text for level 2.
            kyc.of(user).add(StubServer.obj("level", "L1", "status", "PROCESSED"));
            kyc.of(user).add(StubServer.obj("level", "L2", "status", "PROCESSED"));
            kyc.of(user).add(StubServer.obj("level", "L3", "status", "PENDING"));
        }
        MainTabActivity main = Host.launch(MainTabActivity.class, null);
        HomeTabFragment home = (HomeTabFragment) main.tabController.getCurrentFragment();
        home.getView().findViewById(ResourceIds.ivAvatar).performClick();

        // The avatar tap only records the sidebar's intent, so the test launches the sidebar
        // itself from that intent.
        Intent sidebar = Host.started(HomeLeftMenuActivity.class);
        HomeLeftMenuActivity menu = Host.launch(HomeLeftMenuActivity.class, sidebar);
        String level2 = menu.getString(com.dravadex.pro.R.string.kyc_level_2);
        // The level arrives after launch, so the label is polled rather than read once.
        await(() -> level2.equals(menu.leftTopView.statusText.getText().toString()));
    }
}
