package com.dravadex.pro.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.dravadex.pro.start.Host;
import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.main.DeepLinkDispatcherActivity;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.main.contract.page.KChartActivity;
import com.dravadex.pro.ui.main.wallet.page.DepositActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appconfig.ExtraKeys;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @After
    public void close() {
        Host.close();
    }

    /** A link tapped on the device: the manifest's VIEW handler for dravadex:// links gets it. */
    private static void open(String link) {
        // Resolving through the package manager checks the manifest's intent filter too, not just
        // the dispatcher's code.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(DeepLinkDispatcherActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        DeepLinkDispatcherActivity dispatcher = Host.launch(DeepLinkDispatcherActivity.class, view);
        assertTrue(dispatcher.isFinishing());
    }

    @Test(timeout = 120000)
    public void linksOpenTheScreensOfTheirRoutes() {
        Host.logOut();
        // Logged out, the market link still opens the main screen on tab 1.
        open("dravadex://app/market");
        Intent market = Host.started(MainTabActivity.class);
        assertEquals(1, market.getIntExtra(ExtraKeys.mainTabIndex, -1));
        MainTabActivity main = Host.launch(MainTabActivity.class, market);
        assertTrue(main.tabController.getCurrentFragment() instanceof app.market2.MarketFragment);

        // The symbol query parameter becomes the chart screen's symbol extra.
        open("dravadex://app/charts?symbol=ETHUSDT");
        assertEquals("ETHUSDT", Host.started(KChartActivity.class).getStringExtra(ExtraKeys.symbol));

        // A route that needs an account asks for a login first, and opens once logged in.
        open("dravadex://app/deposit");
        // Logged out, deposit starts the login screen instead.
        assertNotNull(Host.started(LoginActivity.class));
        Host.logIn("links");
        open("dravadex://app/deposit");
        assertNotNull(Host.started(DepositActivity.class));
    }

    /** A number too long for an int, such as a campaign id, keeps the parameters after it. */
    @Test(timeout = 120000)
    public void aLongNumberKeepsTheLinksLaterParameters() {
        // 20261217001 is above the int maximum of 2,147,483,647, yet the symbol after it must
        // still reach the chart screen.
        open("dravadex://app/charts?campaign=20261217001&symbol=ETHUSDT");
        assertEquals("ETHUSDT", Host.started(KChartActivity.class).getStringExtra(ExtraKeys.symbol));
    }
}
