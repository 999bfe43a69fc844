/*
 * Drives the side menu's logout under Robolectric against the shared StubServer and checks what it
 * changes on both sides: the server's session and socket connections for the user, the app's kept
 * token and login state, and the home header's layout. Each test logs in with Ui.logIn, builds the
 * screens it needs, taps the logout entry, confirms in the ActionDialog and then polls with
 * Ui.await until the expected state appears. Each test tears down its MainTabActivity controller
 * as its last step.
 */
package com.dravadex.pro.account;

import static com.dravadex.pro.account.Ui.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.dravadex.pro.R;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.main.home.leftmenu.HomeLeftMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import alert.UserManagerProvider;
import app.home.HomeHeaderView;
import appconfig.ExtraKeys;
import dialog.ActionDialog;
import stub.State;
import stub.StubServer;
import ui.home.HomeTabFragment;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test(timeout = 120000)
    public void sideMenuLogoutEndsTheSessionAndTheSocketsLogin() {
        State.User user = Ui.logIn(Ui.email("logout"));
        // The token is read while still logged in, because after logout the app keeps an empty
        // string and the server-side check below needs the old value.
        String token = UserManagerProvider.getInstance().getToken();
        // The main screen under the menu keeps the socket; an already open one logs in as the
        // order pages have it (FundService.requestRefresh when the socket's user is not this one).
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
        FundService.getInstance().requestRefresh(false);
        // The connection must exist before logout, so the empty check at the end shows that logout
        // closed it rather than that it never opened.
        await(() -> !StubServer.shared().connsOf(user).isEmpty());

        HomeLeftMenuActivity menu = Robolectric.buildActivity(HomeLeftMenuActivity.class).setup().get();
        menu.findViewById(R.id.tv_logout).performClick();
        await(() -> Ui.dialog(ActionDialog.class) != null);
        // Ui.click idles the main looper 400 ms before clicking, for the click debouncing, and
        // Ui.button throws if no shown button reads "Log out".
        Ui.click(Ui.button(Ui.dialog(ActionDialog.class), "Log out"));

        // The server's sessions map is checked for the old token first, then the app's own state,
        // then the socket.
        await(() -> !Ui.state().sessions.containsKey(token));
        await(() -> !UserManagerProvider.getInstance().isLoggedIn());
        // After logout the kept token reads as an empty string, not null.
        assertEquals("", UserManagerProvider.getInstance().getToken());
        await(() -> StubServer.shared().connsOf(user).isEmpty());
        tabs.pause().stop().destroy();
    }

    /** After logging out, the home header shows the sign-in prompt and no longer the user's assets. */
    @Test(timeout = 120000)
    public void logoutHidesTheHomeAssets() {
        Ui.logIn(Ui.email("logouthome"));
        // Tab index 0 makes the current fragment the HomeTabFragment that the cast below needs.
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra(ExtraKeys.mainTabIndex, 0)).setup();
        HomeHeaderView header = ((HomeTabFragment) tabs.get().tabController.getCurrentFragment()).headerView;
        // The assets must be visible before logout, so the GONE check afterwards shows a change.
        assertEquals(View.VISIBLE, header.assetsContainer.getVisibility());

        HomeLeftMenuActivity menu = Robolectric.buildActivity(HomeLeftMenuActivity.class).setup().get();
        menu.findViewById(R.id.tv_logout).performClick();
        await(() -> Ui.dialog(ActionDialog.class) != null);
        Ui.click(Ui.button(Ui.dialog(ActionDialog.class), "Log out"));

        // The header switches after the server answers, so the test waits for the sign-in layout
        // before asserting the assets are gone.
        await(() -> header.loggedOutLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, header.assetsContainer.getVisibility());
        tabs.pause().stop().destroy();
    }
}
