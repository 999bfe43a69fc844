/*
 * Robolectric tests of the main screen's tab controller, the tab bar and the drawer. The open
 * helper puts a tab index in the launch intent, launches MainTabActivity and lets 500 ms pass
 * before callers inspect it. The assertions fix the index order: 0 home, 1 market, 2 futures, 3
 * BraviBexFragment, 4 wallet. The tests check the current fragment and its visibility, the bar
 * buttons' selected flags, the login gate on the wallet tab, a tab swapped in through showTab, and
 * the futures page event that opens the drawer.
 */
package com.dravadex.pro.shell;

import static com.dravadex.pro.start.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dravadex.pro.R;
import com.dravadex.pro.start.Host;
import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.main.bottom.TabButtonContainer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.futures.FuturesTabFragment;
import appconfig.ExtraKeys;
import bravibex.BraviBexFragment;
import ui.home.HomeTabFragment;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @After
    public void close() {
        Host.close();
    }

    /**
     * The 500 ms pass after launch gives the selected tab's fragment time to settle before its
     * state is asserted.
     */
    private static MainTabActivity open(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
                .putExtra(ExtraKeys.mainTabIndex, tab);
        MainTabActivity main = Host.launch(MainTabActivity.class, intent);
        Host.pass(500);
        return main;
    }

    @Test(timeout = 120000)
    public void aTabIndexInTheIntentSelectsItsTab() {
        MainTabActivity main = open(2);
        assertTrue(main.tabController.getCurrentFragment() instanceof FuturesTabFragment);
        assertTrue(((Fragment) main.tabController.getCurrentFragment()).isVisible());
        TabButtonContainer bar = main.findViewById(R.id.tab_bar);
        // Buttons use the same indexes as tabs, so the futures button is selected and the home
        // button is not.
        assertTrue(bar.buttons.get(2).selected);
        assertFalse(bar.buttons.get(0).selected);
    }

    @Test(timeout = 120000)
    public void tappingTheTabBarSwitchesTabs() {
        // Logging out first makes the wallet tap below ask for a login.
        Host.logOut();
        MainTabActivity main = open(0);
        TabButtonContainer bar = main.findViewById(R.id.tab_bar);
        Fragment home = (Fragment) main.tabController.getCurrentFragment();
        assertTrue(home instanceof HomeTabFragment);

        bar.buttons.get(1).performClick();
        Host.pass(500);
        assertTrue(main.tabController.getCurrentFragment() instanceof app.market2.MarketFragment);
        assertTrue(((Fragment) main.tabController.getCurrentFragment()).isVisible());
        // The previous tab's fragment stays attached but hidden, so the same home instance reports
        // isHidden.
        assertTrue(home.isHidden());

        bar.buttons.get(3).performClick();
        Host.pass(500);
        assertTrue(main.tabController.getCurrentFragment() instanceof BraviBexFragment);

        // The wallet asks for a login first and the tab stays.
        bar.buttons.get(4).performClick();
        // Host.started finds the login screen's intent, and the tab does not change, so
        // BraviBexFragment is still current.
        assertNotNull(Host.started(LoginActivity.class));
        assertTrue(main.tabController.getCurrentFragment() instanceof BraviBexFragment);
    }

    @Test(timeout = 120000)
    public void aTabShownInPlaceOfTheCurrentOneBecomesTheCurrentTab() {
        MainTabActivity main = open(2);
        TabButtonContainer bar = main.findViewById(R.id.tab_bar);
        // As a login change does: home replaces the futures tab.
        main.tabController.showTab(0, false);
        Host.pass(500);
        // After the swap, the bar selects home and deselects futures.
        assertTrue(bar.buttons.get(0).selected);
        assertFalse(bar.buttons.get(2).selected);
        // Tapping futures must switch back to it, so the controller has to stop counting futures
        // as the current tab.
        bar.buttons.get(2).performClick();
        Host.pass(500);
        assertTrue(main.tabController.getCurrentFragment() instanceof FuturesTabFragment);
    }

    @Test(timeout = 120000)
    public void theFuturesSymbolOpensThePickerDrawer() {
        MainTabActivity main = open(2);
        ((FuturesTabFragment) main.tabController.getCurrentFragment()).onPageEvent(null, 3);
        Host.pass(1000);
        // Robolectric draws no frames: the drawer's slide moves on with each drawn frame.
        main.drawerLayout.computeScroll();
        // The drawer-open flag is polled after computeScroll.
        await(() -> main.isDrawerOpen);
        // The drawer's content container holds the activity's marketFragment, and that fragment is
        // visible.
        assertEquals(main.marketFragment, main.getSupportFragmentManager().findFragmentById(R.id.drawer_content));
        assertTrue(main.marketFragment.isVisible());
    }
}
