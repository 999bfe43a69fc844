package com.dravadex.pro.account;

import static com.dravadex.pro.account.Ui.await;
import static org.junit.Assert.assertEquals;

import com.dravadex.pro.R;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.main.home.leftmenu.HomeLeftMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import alert.UserManagerProvider;
import dialog.ActionDialog;
import stub.State;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test(timeout = 120000)
    public void sideMenuLogoutEndsTheSessionAndTheSocketsLogin() {
        State.User user = Ui.logIn(Ui.email("logout"));
        String token = UserManagerProvider.getInstance().getToken();
        // The main screen under the menu keeps the socket; an already open one logs in as the
        // order pages have it (FundService.requestRefresh when the socket's user is not this one).
        ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class).setup();
        FundService.getInstance().requestRefresh(false);
        await(() -> !StubServer.shared().connsOf(user).isEmpty());

        HomeLeftMenuActivity menu = Robolectric.buildActivity(HomeLeftMenuActivity.class).setup().get();
        menu.findViewById(R.id.tv_logout).performClick();
        await(() -> Ui.dialog(ActionDialog.class) != null);
        Ui.click(Ui.button(Ui.dialog(ActionDialog.class), "Log out"));

        await(() -> !Ui.state().sessions.containsKey(token));
        await(() -> !UserManagerProvider.getInstance().isLoggedIn());
        assertEquals("", UserManagerProvider.getInstance().getToken());
        await(() -> StubServer.shared().connsOf(user).isEmpty());
        tabs.pause().stop().destroy();
    }
}
