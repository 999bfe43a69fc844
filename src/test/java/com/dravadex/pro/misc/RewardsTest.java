package com.dravadex.pro.misc;

import static com.dravadex.pro.social.SocialTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dravadex.pro.manager.rewards.model.RewardsItem;
import com.dravadex.pro.social.SocialTesting;
import com.dravadex.pro.ui.sidebar.SidebarActivity;
import com.dravadex.pro.ui.sidebar.rewards.RewardsAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.rewards.BlindBoxAdapter;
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

    static RewardsTabsFragment open() {
        RewardsTabsFragment page = Robolectric.buildActivity(SidebarActivity.class).setup().get().rewardsFragment;
        await(() -> page.bonussesFragment != null && page.bonussesFragment.items.size() == 2 && page.dropsFragment.blindBoxes.size() == 1);
        return page;
    }

    /** Taps the action button of the bonus of that type, as the list shows it now. */
    static int tap(RewardsTabsFragment page, String type) {
        List<RewardsItem> items = page.bonussesFragment.items;
        int row = 0;
        while (!type.equals(items.get(row).getBonusType())) {
            row++;
        }
        ((RewardsAdapter.RewardsViewHolder) SocialTesting.holder(page.bonussesFragment.recyclerView, row)).actionButton.performClick();
        return items.get(row).getId();
    }

    @Test(timeout = 120000)
    public void freeVolumeIsOpenedAndPickedUpAndACreditRedeemed() {
        State.User user = SocialTesting.login(SocialTesting.nick("hunter"));
        RewardsTabsFragment page = open();
        int free = tap(page, "FreeVolumeBonus");
        await(() -> "UnUse".equals(bonus(user, free).optString("status"))
                && page.bonussesFragment.items.stream().anyMatch(b -> b.getId() == free && "UnUse".equals(b.getStatus())));
        tap(page, "FreeVolumeBonus");
        await(() -> "Using".equals(bonus(user, free).optString("status")));

        int credit = tap(page, "FuturesCreditBonus");
        await(() -> "Using".equals(bonus(user, credit).optString("status")));
    }

    @Test(timeout = 120000)
    public void openedDropTurnsIntoABonusAndMovesToTheHistory() {
        State.User user = SocialTesting.login(SocialTesting.nick("opener"));
        RewardsTabsFragment page = open();
        assertFalse(page.dropsFragment.blindBoxes.get(0).isHistory());
        ((BlindBoxAdapter.BlindBoxViewHolder) SocialTesting.holder(page.dropsFragment.recyclerView, 0)).statusButton.performClick();
        await(() -> rewards(user).bonuses.size() == 3);
        assertEquals("Opened", rewards(user).boxes.get(0).optString("status"));
        assertEquals("NormalBonus", rewards(user).bonuses.get(0).optString("bonusType"));
        await(() -> page.dropsFragment.blindBoxes.size() == 1 && page.dropsFragment.blindBoxes.get(0).isHistory());
        assertEquals("Opened", ((BlindBoxAdapter.BlindBoxViewHolder) SocialTesting.holder(page.dropsFragment.recyclerView, 0))
                .statusButton.getText().toString());
    }
}
