package com.dravadex.pro.misc;

import static com.dravadex.pro.social.SocialTesting.await;
import static org.junit.Assert.assertEquals;

import com.dravadex.pro.social.SocialTesting;
import com.dravadex.pro.ui.sidebar.vip._v4.VipActivity;
import com.dravadex.pro.ui.sidebar.vip._v4.VipBenefitActivity;
import com.dravadex.pro.ui.sidebar.vip._v4.VipListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.vip2.VipListFragment;
import stub.MiscRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class VipTest {

    @Test(timeout = 120000)
    public void levelBenefitsAndTheLevelTableComeFromTheServer() {
        State.User user = SocialTesting.login(SocialTesting.nick("whale"));
        synchronized (SocialTesting.state()) {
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
        VipListFragment levels = (VipListFragment) list.getSupportFragmentManager().getFragments().get(0);
        await(() -> levels.vipList != null && levels.vipList.size() == 6);
    }
}
