package com.dravadex.pro.account;

import static com.dravadex.pro.account.Ui.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dravadex.pro.R;
import com.dravadex.pro.ui.main.home.leftmenu.HomeLeftMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import alert.UserManagerProvider;
import dialog.ActionDialog;
import res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test(timeout = 60000)
    public void sideMenuLogoutEndsTheSession() {
        Ui.logIn(Ui.email("logout"));
        String token = UserManagerProvider.getInstance().getToken();
        HomeLeftMenuActivity menu = Robolectric.buildActivity(HomeLeftMenuActivity.class).setup().get();
        menu.findViewById(R.id.tv_logout).performClick();
        await(() -> Ui.dialog(ActionDialog.class) != null);
        // The menu's dialog puts the log-out action (onLogoutConfirmed) on its second button.
        Ui.click(Ui.dialog(ActionDialog.class).findViewById(ViewIds.tv_cancel));

        await(() -> !Ui.state().sessions.containsKey(token));
        await(() -> !UserManagerProvider.getInstance().isLoggedIn());
        assertEquals("", UserManagerProvider.getInstance().getToken());
        assertFalse(Ui.state().sessions.containsKey(token));
    }
}
