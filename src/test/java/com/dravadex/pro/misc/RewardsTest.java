/*
 * Robolectric tests that drive the sidebar's rewards screen against per-user records in the stub
 * state. A test logs a user in through SocialTesting, then open() builds SidebarActivity and waits
 * until the bonus list shows two items and the drops list one blind box. Taps on list rows are
 * then checked against the bonus and box records, which rewards() and bonus() read back. Since
 * answers arrive later, each check polls with await instead of asserting once.
 */
package com.dravadex.pro.misc;

import static com.dravadex.pro.social.SocialTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static stub.StubServer.obj;

import com.dravadex.pro.manager.rewards.model.RewardsItem;
import com.dravadex.pro.social.SocialTesting;
import com.dravadex.pro.ui.sidebar.SidebarActivity;
import com.dravadex.pro.ui.sidebar.rewards.RewardsAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import app.dialogs.RewardsDialog;
import app.rewards.BlindBoxAdapter;
import app.rewards.RewardsTabsFragment;
import stub.MiscRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    /**
     * Reads the user's rewards record from the Accounts part of the shared stub state; the state
     * creates that part with Accounts::new when it has none yet.
     */
    static MiscRoutes.Rewards rewards(State.User user) {
        return SocialTesting.state().part(MiscRoutes.Accounts.class, MiscRoutes.Accounts::new).rewards.get(user.id);
    }

    /**
     * Returns the first of the user's bonus objects whose id matches, or null while no bonus has
     * that id.
     */
    static JSONObject bonus(State.User user, int id) {
        return rewards(user).bonuses.stream().filter(b -> b.optInt("id") == id).findFirst().orElse(null);
    }

    static RewardsTabsFragment open() {
        RewardsTabsFragment page = Robolectric.buildActivity(SidebarActivity.class).setup().get().rewardsFragment;
        // The counts of two bonuses and one box are the stub's starting data for a new user, so
        // every test here begins from that same screen; bonussesFragment is null-checked first
        // because it may not exist yet when the activity is set up.
        await(() -> page.bonussesFragment != null && page.bonussesFragment.items.size() == 2 && page.dropsFragment.blindBoxes.size() == 1);
        return page;
    }

    /** Taps the action button of the bonus of that type, as the list shows it now. */
    static int tap(RewardsTabsFragment page, String type) {
        // The live list is read, so the row index found matches what the adapter shows after any
        // reload.
        List<RewardsItem> items = page.bonussesFragment.items;
        int row = 0;
        // Takes the first row of that type; nothing bounds the search, so a type absent from the
        // list ends in an IndexOutOfBoundsException rather than a wrong tap.
        while (!type.equals(items.get(row).getBonusType())) {
            row++;
        }
        ((RewardsAdapter.RewardsViewHolder) SocialTesting.holder(page.bonussesFragment.recyclerView, row)).actionButton.performClick();
        // The id is read from the same row index after the click.
        return items.get(row).getId();
    }

    @Test(timeout = 120000)
    public void freeVolumeIsOpenedAndPickedUpAndACreditRedeemed() {
        State.User user = SocialTesting.login(SocialTesting.nick("hunter"));
        RewardsTabsFragment page = open();
        // The first tap on the free-volume bonus opens it; the test waits until both the stub
        // record and the shown row say UnUse, so the second tap acts on the refreshed row.
        int free = tap(page, "FreeVolumeBonus");
        await(() -> "UnUse".equals(bonus(user, free).optString("status"))
                && page.bonussesFragment.items.stream().anyMatch(b -> b.getId() == free && "UnUse".equals(b.getStatus())));
        // A second tap on the same bonus takes it into use.
        tap(page, "FreeVolumeBonus");
        await(() -> "Using".equals(bonus(user, free).optString("status")));

        // A credit bonus goes to Using after a single tap.
        int credit = tap(page, "FuturesCreditBonus");
        await(() -> "Using".equals(bonus(user, credit).optString("status")));
    }

    @Test(timeout = 120000)
    public void openedDropTurnsIntoABonusAndMovesToTheHistory() {
        State.User user = SocialTesting.login(SocialTesting.nick("opener"));
        RewardsTabsFragment page = open();
        // The only box starts outside the history.
        assertFalse(page.dropsFragment.blindBoxes.get(0).isHistory());
        ((BlindBoxAdapter.BlindBoxViewHolder) SocialTesting.holder(page.dropsFragment.recyclerView, 0)).statusButton.performClick();
        // Two starting bonuses plus the one made from the opened box give three.
        await(() -> rewards(user).bonuses.size() == 3);
        assertEquals("Opened", rewards(user).boxes.get(0).optString("status"));
        // The check reads index 0, so the stub must hold the new bonus first in its list.
        assertEquals("NormalBonus", rewards(user).bonuses.get(0).optString("bonusType"));
        // The opened box stays the single entry but is now flagged as history, and its button text
        // reads Opened.
        await(() -> page.dropsFragment.blindBoxes.size() == 1 && page.dropsFragment.blindBoxes.get(0).isHistory());
        assertEquals("Opened", ((BlindBoxAdapter.BlindBoxViewHolder) SocialTesting.holder(page.dropsFragment.recyclerView, 0))
                .statusButton.getText().toString());
    }

    /** Of two position bonuses, the one tapped second gets its own form, and it is the one taken up. */
    @Test(timeout = 120000)
    public void theSecondPositionBonusTappedIsTheOneTakenUp() throws Exception {
        State.User user = SocialTesting.login(SocialTesting.nick("positions"));
        RewardsTabsFragment page = open();
        // An array, so the ids can be read inside the await lambda.
        int[] ids = new int[2];
        // The shared state stays locked while ids are taken and bonuses added, so both happen as
        // one step.
        synchronized (SocialTesting.state()) {
            MiscRoutes.Accounts accounts = SocialTesting.state().part(MiscRoutes.Accounts.class, MiscRoutes.Accounts::new);
            long now = System.currentTimeMillis();
            for (int i = 0; i < 2; i++) {
                // Ids come from the same counter the stub uses, so they can't clash with its own
                // bonuses.
                ids[i] = accounts.nextId++;
                // Both bonuses are alike except for id; endTime is one day (86,400,000 ms) after
                // now.
                rewards(user).bonuses.add(obj("id", ids[i], "userID", user.id, "bonusType", "PerpPositionBonus", "status", "UnUse",
                        "bonusAmount", "50", "bindCurrency", "USDT", "bindSymbol", "BTCUSDT", "maxLeverage", "20",
                        "displayName", "PerpPositionBonus", "promotionalType", "PerpPositionBonus", "titleType", "PerpPositionBonus",
                        "createTime", now, "startTime", now, "endTime", now + 86_400_000L, "requires", new JSONArray()));
            }
        }
        // The listener that a pull reaches, called as the layout calls it.
        Field listener = SmartRefreshLayout.class.getDeclaredField("mRefreshListener");
        // The refresh listener is a private field of SmartRefreshLayout, so reflection is needed
        // to call it without a real pull gesture.
        listener.setAccessible(true);
        ((OnRefreshListener) listener.get(page.bonussesFragment.refreshLayout)).onRefresh(page.bonussesFragment.refreshLayout);
        // The reload brings the list from two to four rows.
        await(() -> page.bonussesFragment.items.size() == 4);

        // The tap hits the first position bonus; its form is closed without submitting.
        tap(page, "PerpPositionBonus");
        SocialTesting.dialog(RewardsDialog.class).closeButton.performClick();
        ((RewardsAdapter.RewardsViewHolder) SocialTesting.holder(page.bonussesFragment.recyclerView, 3)).actionButton.performClick();
        // The submit goes to the form opened by the second tap; the check below shows it applies
        // to that bonus and not the first.
        SocialTesting.dialog(RewardsDialog.class).submitButton.performClick();
        await(() -> "Using".equals(bonus(user, ids[1]).optString("status")));
        assertEquals("UnUse", bonus(user, ids[0]).optString("status"));
    }
}
