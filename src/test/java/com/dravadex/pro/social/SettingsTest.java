/*
 * Tests of the settings host that SettingActivity opens at a tab index passed as an extra. One
 * checks that it shows five tabs with the asked one selected. The other checks that a notification
 * switch on tab 1 is saved to the user's home settings on the server and then shown as on.
 */
package com.dravadex.pro.social;

import static com.dravadex.pro.social.SocialTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dravadex.pro.ui.setting.SettingActivity;
import com.dravadex.pro.ui.setting.settings.SettingSettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.StringIds;
import app.settings.SettingTabFragment;
import stub.HomeRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Builds SettingActivity with KEY_INDEX set and takes its first fragment. The cast fails if
     * the host fragment is not the first one.
     */
    static SettingTabFragment open(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra(SettingTabFragment.KEY_INDEX, tab);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        return (SettingTabFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    @Test(timeout = 120000)
    public void hostShowsTheFiveTabsAtTheAskedOne() {
        SocialTesting.login(SocialTesting.nick("tabs"));
        SettingTabFragment fragment = open(1);
        assertEquals(5, fragment.tabPageView.adapter.getCount());
        assertEquals(1, fragment.tabPageView.getCurrentItem());
        // The fifth page, at index 4, is titled with the creator tab string.
        assertEquals(fragment.getString(StringIds.tab_creator), fragment.tabPageView.adapter.getPageTitle(4).toString());
    }

    @Test(timeout = 120000)
    public void preferenceSwitchIsSavedOnTheServer() {
        State.User user = SocialTesting.login(SocialTesting.nick("pref"));
        SettingSettingFragment settings = open(1).settingFragment;
        // Waits until the switch flags are loaded before reading the switch. A new user's trading
        // notifications start off.
        await(() -> settings.switchFlagMap != null);
        assertTrue(!settings.notificationTradingSwitch.switchView.isChecked());

        settings.notificationTradingSwitch.switchView.performClick();
        HomeRoutes.UserHome home = SocialTesting.state().part(HomeRoutes.Home.class, HomeRoutes.Home::new).of(user);
        // Waits for the server's switch map first, then for the switch in the screen to show as
        // checked.
        await(() -> Boolean.TRUE.equals(home.switches.get("notificationTrading")));
        await(() -> settings.notificationTradingSwitch.switchView.isChecked());
    }
}
