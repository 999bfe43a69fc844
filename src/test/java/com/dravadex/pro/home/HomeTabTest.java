/*
 * Robolectric tests of the main screen's home tab, run against the shared server state that Home
 * exposes. Each test logs in a fresh user through Home.logIn and builds either MainTabActivity at
 * main tab index 0 or the shortcut editor TopMenuServices. Because banners, messages, menus and
 * dialogs arrive asynchronously, each check first polls with Home.await and only then asserts.
 * Server-side user data such as shortcuts and switches is read and written through the
 * HomeRoutes.UserHome that Home.of returns, and writes happen under the lock on Home.state(), the
 * same monitor Home.of takes. Several assertions compare the server's stored lists with what the
 * UI shows or saves.
 */
package com.dravadex.pro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravadex.pro.manager.ws.message.MessageEventModel;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.main.home.topview.TopMenuServices;
import com.dravadex.pro.ui.main.home.topview.TopMenuView;
import com.dravadex.pro.ui.web.WebViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appconfig.ExtraKeys;
import dialogs.JsonMessageDialog;
import event.UiEvent;
import resources.ViewIds;
import shortcut.TopMenuItem;
import stub.HomeRoutes;
import ui.home.HomeTabFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Collects the top menu's titles in display order, so a whole menu can be compared to an
     * expected list in one equals call.
     */
    private static List<String> titles(TopMenuView menu) {
        List<String> list = new ArrayList<>();
        for (TopMenuItem item : menu.items) {
            list.add(item.title);
        }
        return list;
    }

    @Test(timeout = 120000)
    public void homeShowsBannersAnnouncementAndTheUsersShortcuts() {
        HomeRoutes.UserHome home = Home.of(Home.logIn());
        // Shortcuts are replaced under the state lock before the activity is built, so the first
        // menu load already sees "vip" and "convert" and the await below can match exactly.
        synchronized (Home.state()) {
            home.shortcuts = new ArrayList<>(Arrays.asList("vip", "convert"));
        }
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra(ExtraKeys.mainTabIndex, 0))
                .setup().get();
        // With mainTabIndex 0 the current fragment is the home tab, which makes this cast hold.
        HomeTabFragment tab = (HomeTabFragment) main.tabController.getCurrentFragment();

        // One banner for each hot perpetual of the market.
        Home.await(() -> tab.bannerController.banners != null && tab.bannerController.banners.size() == 3);
        // The container is checked only after three banners are in, so its visibility follows from
        // loaded data rather than from the initial layout.
        assertEquals(View.VISIBLE, tab.bannerController.bannerContainer.getVisibility());
        assertEquals("BTC perpetual", tab.bannerController.banners.get(0).title);

        Home.await(() -> tab.vfMsgs.getChildCount() > 0);
        // Only the first child of the message flipper is read, and the announcement is matched by
        // its opening words.
        assertTrue(((TextView) tab.vfMsgs.getChildAt(0)).getText().toString().startsWith("Prices on this server are simulated"));

        TopMenuView menu = tab.headerView.topMenuView;
        // The two saved keys appear as their display titles, "vip" as "VIP Program" and "convert"
        // as "Convert", with "More" always appended last.
        Home.await(() -> titles(menu).equals(Arrays.asList("VIP Program", "Convert", "More")));

        // The blog's latest articles, and the prompt for the new account's unopened bonus.
        Home.await(() -> tab.latestArticles.articles.size() == 2);
        assertEquals(View.VISIBLE, tab.latestArticles.container.getVisibility());
        assertEquals("New spot pairs listed", tab.latestArticles.articles.get(0).getTitle());
        // The dialog shows up asynchronously, so the test waits for the latest dialog to be a
        // JsonMessageDialog before casting it.
        Home.await(() -> ShadowDialog.getLatestDialog() instanceof JsonMessageDialog);
        assertEquals("Welcome bonus", ((JsonMessageDialog) ShadowDialog.getLatestDialog()).titleView.getText().toString());
    }

    @Test(timeout = 120000)
    public void aSiteMessageRaisesTheAnnouncementBadgeNotTheSocialOne() {
        Home.logIn();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra(ExtraKeys.mainTabIndex, 0))
                .setup().get();
        HomeTabFragment tab = (HomeTabFragment) main.tabController.getCurrentFragment();
        // The badge counts are in (a new account has a welcome message and an unused bonus).
        Home.await(() -> tab.tabTarget != -1);
        // The baseline is captured only after tabTarget shows that the counts are in; otherwise a
        // late initial count could look like the increment.
        int before = tab.countMsg;
        // The social badge text is recorded so the test can prove that the site message leaves it
        // unchanged.
        String social = tab.socialCountView.getText().toString();
        MessageEventModel message = new MessageEventModel();
        message.method = "UserSiteMessage";
        // Method "UserSiteMessage", posted on the default EventBus under "UI_EVENT_SERVICE_MSG",
        // must bump the announcement count; with a baseline of 2 the badge must read "3".
        EventBus.getDefault().post(new UiEvent<>("UI_EVENT_SERVICE_MSG", message));
        Home.await(() -> tab.countMsg == before + 1);
        assertEquals(View.VISIBLE, tab.announcementCountView.getVisibility());
        assertEquals(String.valueOf(before + 1), tab.announcementCountView.getText().toString());
        assertEquals(social, tab.socialCountView.getText().toString());
    }

    @Test(timeout = 120000)
    public void aUserWithNoSavedShortcutsSeesTheDefaultsWithOneMoreAndSavesNoMore() {
        HomeRoutes.UserHome home = Home.of(Home.logIn());
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra(ExtraKeys.mainTabIndex, 0))
                .setup().get();
        TopMenuView menu = ((HomeTabFragment) main.tabController.getCurrentFragment()).headerView.topMenuView;
        // Five default shortcuts plus a single "More", which is the exact list every rebuild must
        // produce.
        List<String> defaults = Arrays.asList("Buy Crypto", "Transfer", "Rewards", "Quest", "Tournaments", "More");
        // Waiting for "More" only covers the first build; the next two lines then force two more
        // rebuilds.
        Home.await(() -> titles(menu).contains("More"));
        // Each rebuild (the server's answer, the home tab shown again) shows the defaults and "More" once.
        menu.loadItems();
        // The assertion runs right after these rebuilds without an await, so any entry added
        // twice, such as a second "More", would show up here.
        EventBus.getDefault().post(new UiEvent<>("UI_EVENT_HOME_SHOW", 0));
        assertEquals(defaults, titles(menu));

        // A separate editor activity, whose Save writes the shortcuts back to the server state
        // that home holds.
        TopMenuServices edit = Robolectric.buildActivity(TopMenuServices.class).setup().get();
        Home.click(edit.editButton);
        // The first editButton click enters edit mode, this click adds "vip" by its position in
        // allItems, and the second editButton click saves.
        Home.click(edit.menuGrid.getChildAt(edit.allItems.indexOf("vip")).findViewById(ViewIds.menuEditIcon));
        Home.click(edit.editButton);
        // The user starts with no saved shortcuts, so home.shortcuts stays null until this save
        // reaches the server.
        Home.await(() -> home.shortcuts != null);
        // The saved list is the defaults' keys followed by "vip"; "More" is a menu entry only and
        // is not stored.
        assertEquals(Arrays.asList("crypto", "transfer", "rewards", "quest", "tournaments", "vip"), home.shortcuts);
    }

    @Test(timeout = 120000)
    public void editedShortcutsAndTheHideSwitchAreSaved() {
        HomeRoutes.UserHome home = Home.of(Home.logIn());
        TopMenuServices edit = Robolectric.buildActivity(TopMenuServices.class).setup().get();
        Home.click(edit.editButton);
        Home.click(edit.menuGrid.getChildAt(edit.allItems.indexOf("vip")).findViewById(ViewIds.menuEditIcon));
        // "quest" is removed by its current index in selectedItems, which must be read after "vip"
        // was added.
        Home.click(edit.shortcutContainer.getChildAt(edit.selectedItems.indexOf("quest")).findViewById(ViewIds.shortcutRemove));
        Home.click(edit.editButton);
        // The test waits until the server's list equals the editor's selection, so the checks that
        // follow see the saved state.
        Home.await(() -> edit.selectedItems.equals(home.shortcuts));
        assertTrue(home.shortcuts.contains("vip") && !home.shortcuts.contains("quest"));

        // Flipping the switch must store false under "dashboardShortcuts" in the user's switches
        // on the server.
        edit.editSwitch.setChecked(!edit.editSwitch.isChecked());
        Home.await(() -> Boolean.FALSE.equals(home.switches.get("dashboardShortcuts")));
    }

    @Test(timeout = 120000)
    public void aPromptWhosePlatformIsAJsonArrayStillOpensItsAppTarget() throws Exception {
        Home.logIn();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra(ExtraKeys.mainTabIndex, 0))
                .setup().get();
        HomeTabFragment tab = (HomeTabFragment) main.tabController.getCurrentFragment();
        // The platform field is a JSON array string, ["Android"], rather than a plain value, and
        // the button's app target is "sidebar_rewards".
        tab.showWelcomeDialog(new JSONObject().put("title", "Welcome bonus").put("button", "View rewards")
                .put("button_app_target", "sidebar_rewards").put("platform", "[\"Android\"]"));
        ((JsonMessageDialog) ShadowDialog.getLatestDialog()).buttonView.performClick();
        // The button click must start WebViewActivity, which shows the target was followed despite
        // the array-valued platform.
        assertEquals(WebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
