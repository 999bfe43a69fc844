package com.dravadex.pro.social;

import static com.dravadex.pro.social.SocialTesting.await;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.dravadex.pro.R;
import com.dravadex.pro.ui.setting.account.ChangeNameActivity;
import com.dravadex.pro.ui.setting.account.CurrencySelectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.AccountRoutes;
import stub.State;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static AccountRoutes.Profile profile(State.User user) {
        return AccountRoutes.of(SocialTesting.state()).profile(user);
    }

    @Test(timeout = 120000)
    public void avatarFromTheServersListAndNewNicknameAreSaved() {
        State.User user = SocialTesting.login(SocialTesting.nick("named"));
        ChangeNameActivity activity = Robolectric.buildActivity(ChangeNameActivity.class).setup().get();

        activity.findViewById(R.id.avatar_edit).performClick();
        await(() -> SocialTesting.dialog(CurrencySelectDialog.class) != null);
        CurrencySelectDialog picker = SocialTesting.dialog(CurrencySelectDialog.class);
        assertEquals(8, picker.coins.size());
        SocialTesting.holder(picker.recyclerView, 2).itemView.performClick();
        picker.confirmView.performClick();
        await(() -> picker.coins.get(2).equals(profile(user).avatar));

        String name = SocialTesting.nick("Renamed");
        ((EditText) activity.findViewById(R.id.name_edit)).setText(name);
        activity.findViewById(R.id.done_btn).performClick();
        await(activity::isFinishing);
        assertEquals(name, profile(user).nickName);
    }

    @Test(timeout = 120000)
    public void takenNicknameShowsTheServersError() {
        State.User user = SocialTesting.login(SocialTesting.nick("keeper"));
        String other = SocialTesting.nick("Other");
        SocialTesting.user(other);
        ChangeNameActivity activity = Robolectric.buildActivity(ChangeNameActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.name_edit)).setText(other);
        activity.findViewById(R.id.done_btn).performClick();
        String error = StubServer.ERROR_TEXTS.get(AccountRoutes.NICKNAME_TAKEN);
        await(() -> error.equals(SocialTesting.snackbar()));
        assertEquals(false, activity.isFinishing());
        assertEquals(false, other.equals(profile(user).nickName));
    }
}
