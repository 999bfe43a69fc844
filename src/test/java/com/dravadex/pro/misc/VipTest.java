/*
 * Robolectric tests of the VIP screens, fed from the stub's per-user VIP account and its level
 * table. The first test sets a trading volume and checks that the VIP, benefit and level-list
 * screens all reflect the level the server derives from it. The second checks that a pull to
 * refresh on the level list neither clears the rows while the table reloads nor adds a second
 * copy.
 */
package com.dravadex.pro.misc;

import static com.dravadex.pro.social.SocialTesting.await;
import static org.junit.Assert.assertEquals;

import com.dravadex.pro.manager.vip.model.VipListModel;
import com.dravadex.pro.social.SocialTesting;
import com.dravadex.pro.ui.sidebar.vip._v4.VipActivity;
import com.dravadex.pro.ui.sidebar.vip._v4.VipBenefitActivity;
import com.dravadex.pro.ui.sidebar.vip._v4.VipListActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import app.manager.VipManager;
import app.vip2.VipListFragment;
import stub.MiscRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class VipTest {

    @Test(timeout = 120000)
    public void levelBenefitsAndTheLevelTableComeFromTheServer() {
        State.User user = SocialTesting.login(SocialTesting.nick("whale"));
        synchronized (SocialTesting.state()) {
            // Under the state lock, creates the user's VIP account if missing and gives it a
            // volume of 2,000,000, which the stub ranks as level 2.
            SocialTesting.state().part(MiscRoutes.Accounts.class, MiscRoutes.Accounts::new).vip
                    .computeIfAbsent(user.id, id -> new MiscRoutes.VipAccount()).tradingVolume = 2_000_000;
        }
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        await(() -> vip.vipModel != null);
        assertEquals(2, vip.vipModel.vipLevel);
        assertEquals("VIP 2", vip.topCard.titleView.getText().toString());

        VipBenefitActivity benefits = Robolectric.buildActivity(VipBenefitActivity.class).setup().get();
        await(() -> "VIP 2".equals(benefits.topCard.titleView.getText().toString()));

        VipListActivity list = Robolectric.buildActivity(VipListActivity.class).setup().get();
        // The level list lives in the activity's first fragment.
        VipListFragment levels = (VipListFragment) list.getSupportFragmentManager().getFragments().get(0);
        // Six rows are the stub's full level table.
        await(() -> levels.vipList != null && levels.vipList.size() == 6);
    }

    /** A pull to refresh keeps the level rows shown while the table reloads, and does not double them. */
    @Test(timeout = 120000)
    public void pullToRefreshKeepsTheLevelRows() throws Exception {
        SocialTesting.login(SocialTesting.nick("pull"));
        VipListActivity list = Robolectric.buildActivity(VipListActivity.class).setup().get();
        VipListFragment levels = (VipListFragment) list.getSupportFragmentManager().getFragments().get(0);
        await(() -> levels.vipList != null && levels.vipList.size() == 6);
        // The row count is taken before the refresh, to compare right after it.
        int shown = levels.adapter.getItemCount();
        // The old model is kept to detect the reload by identity, since the manager stores a new
        // object when the table arrives.
        VipListModel before = VipManager.getInstance().vipList;

        // The listener that a pull reaches, called as the layout calls it.
        Field listener = SmartRefreshLayout.class.getDeclaredField("mRefreshListener");
        listener.setAccessible(true);
        ((OnRefreshListener) listener.get(levels.refreshLayout)).onRefresh(levels.refreshLayout);
        // Checked at once after onRefresh, before any answer, so the rows must stay while the
        // reload is in flight.
        assertEquals(shown, levels.adapter.getItemCount());
        await(() -> VipManager.getInstance().vipList != before);
        // Still six rows after the reload: the new table replaced the old one rather than being
        // appended to it.
        assertEquals(6, levels.vipList.size());
    }
}
