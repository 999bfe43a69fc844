/*
 * Opens a long and taps the row's share button, then checks that the card's ll_action view is
 * visible and taps it. It waits until the user's social profile in the stub holds exactly one live
 * position. That position's positionID must match the account's BTCUSDT long slot, and finally the
 * card must close.
 */
package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;

import com.dravadex.pro.ui.main.contract.module.position.PositionModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.resources.ResourceIds;
import stub.SocialRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class SharePositionTest {

    /** A position row's share card puts the position on the user's social profile. */
    @Test(timeout = 120000)
    public void shareAPositionCard() {
        State.User user = Perp.logIn(5000);
        Perp.order("{\"symbol\":\"BTCUSDT\",\"side\":\"Buy\",\"posSide\":\"Long\",\"ordType\":\"Market\",\"orderQty\":\"0.01\"}");
        PositionModule positions = Perp.positionsTab();

        Perp.click(Perp.row(positions.recyclerView, 0).findViewById(ResourceIds.btn_share));
        Dialog card = Perp.dialog();
        View share = card.findViewById(ResourceIds.ll_action);
        assertEquals(View.VISIBLE, share.getVisibility());
        Perp.click(share);

        // The list is fetched once and then polled, so the stub has to add to this same list in
        // place for the wait to end.
        List<JSONObject> shown = SocialRoutes.Social.of(Perp.state()).profile(user).livePositions;
        Perp.await(() -> shown.size() == 1);
        assertEquals(Perp.slot(user, "BTCUSDT", "Long").positionID, shown.get(0).optString("positionID"));
        Perp.await(() -> !card.isShowing());
    }
}
