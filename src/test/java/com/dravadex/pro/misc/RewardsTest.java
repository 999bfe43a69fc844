package com.dravadex.pro.misc;

import static com.dravadex.pro.social.SocialTesting.await;
import static org.junit.Assert.assertEquals;

import com.dravadex.pro.manager.rewards.model.RewardsItem;
import com.dravadex.pro.social.SocialTesting;
import com.dravadex.pro.ui.sidebar.SidebarActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.rewards.RewardsTabsFragment;
import stub.MiscRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    static MiscRoutes.Rewards rewards(State.User user) {
        return SocialTesting.state().part(MiscRoutes.Accounts.class, MiscRoutes.Accounts::new).rewards.get(user.id);
    }

    static JSONObject bonus(State.User user, int id) {
        return rewards(user).bonuses.stream().filter(b -> b.optInt("id") == id).findFirst().orElse(null);
    }

    @Test
    public void bonusIsOpenedAndADropTurnsIntoABonus() {
        State.User user = SocialTesting.login(SocialTesting.nick("hunter"));
        RewardsTabsFragment page = Robolectric.buildActivity(SidebarActivity.class).setup().get().rewardsFragment;
        await(() -> page.bonussesFragment != null && page.bonussesFragment.items.size() == 2);

        RewardsItem freeVolume = page.bonussesFragment.items.stream()
                .filter(b -> "FreeVolumeBonus".equals(b.getBonusType())).findFirst().get();
        page.bonussesFragment.onVolumeInit(freeVolume);
        await(() -> "UnUse".equals(bonus(user, freeVolume.getId()).optString("status")));

        await(() -> page.dropsFragment.blindBoxes.size() == 1);
        int box = page.dropsFragment.blindBoxes.get(0).getBlindBoxId();
        page.dropsFragment.openBlindBox(box, page.dropsFragment.blindBoxes.get(0).getCurrency());
        await(() -> rewards(user).bonuses.size() == 3);
        assertEquals("Opened", rewards(user).boxes.get(0).optString("status"));
        assertEquals("NormalBonus", rewards(user).bonuses.get(0).optString("bonusType"));
    }
}
