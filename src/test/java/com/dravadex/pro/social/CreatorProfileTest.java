/*
 * Robolectric tests of a creator's social profile screen. open launches SocialProfileActivity for
 * a nickname with the creator flag set and waits until its user data has loaded. Seeded stub state
 * covers the channel, favourites, closed PnL and trades, and the tests compare the header, closed
 * orders and holdings with it. The other tests cover following, which raises the server's follower
 * set and the shown count, and on the user's own profile the rejected introduction, the favourites
 * picker and its event bus registration, and picking an avatar.
 */
package com.dravadex.pro.social;

import static com.dravadex.pro.social.SocialTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static stub.StubServer.obj;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.ui.main.social.user.SocialProfileActivity;
import com.dravadex.pro.ui.setting.account.CurrencySelectDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.market.MarketListManager;
import app.resources.ResourceIds;
import app.social2.MarketSpotDialog;
import stub.AccountRoutes;
import stub.ContractRoutes;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class CreatorProfileTest {

    static SocialProfileActivity open(String nickName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialProfileActivity.class)
                .putExtra("creatorName", nickName).putExtra("isCreator", true);
        SocialProfileActivity activity = Robolectric.buildActivity(SocialProfileActivity.class, intent).setup().get();
        // Callers read the header right after open, so the loaded user data is waited for first.
        await(() -> activity.userData != null);
        return activity;
    }

    @Test(timeout = 120000)
    public void profileShowsItsSectionsAndFollowingCountsOnTheServer() {
        State.User me = SocialTesting.login(SocialTesting.nick("visitor"));
        String name = SocialTesting.nick("Desk");
        State.User creator = SocialTesting.user(name);
        synchronized (SocialTesting.state()) {
            SocialTesting.social().openChannel(creator, "Desk channel");
            SocialTesting.social().profile(creator).favourites.add("BTCUSDT");
            // The closed PnL record and the trade below share order id o-77, so the closed orders
            // view is expected to show exactly one order.
            ContractRoutes.account(SocialTesting.state(), creator).closedPnl.add(obj("orderID", "o-77", "symbol", "BTCUSDT",
                    "currency", "USDT", "side", "Sell", "closedPnl", 12.5, "closedRoi", 8.2, "closedTime", 1_700_000_000_000L));
            SocialTesting.social().profile(creator).trades.add(obj("orderId", "o-77", "displayPnlType", ""));
        }
        SocialProfileActivity activity = open(name);
        assertEquals(name, activity.headerView.nicknameView.getText().toString());
        // Before the follow tap, the creator has no followers.
        assertEquals("0", activity.headerView.followersView.getText().toString());
        await(() -> activity.closedOrdersView.getOrderCount() == 1);
        await(() -> activity.holdingsView.favouriteIds.contains("BTCUSDT"));

        activity.headerView.followButton.performClick();
        // getOrDefault with an empty set avoids a null before the creator has any follower entry.
        await(() -> SocialTesting.social().followers.getOrDefault(creator.id, java.util.Collections.emptySet()).contains(me.id));
        await(() -> "1".equals(activity.headerView.followersView.getText().toString()));
    }

    /** On their own profile, an introduction that the server refuses shows the server's error. */
    @Test(timeout = 120000)
    public void refusedIntroductionShowsTheServersError() {
        String name = SocialTesting.nick("Intro");
        SocialTesting.login(name);
        SocialProfileActivity activity = open(name);
        // On one's own profile the same button is expected to reveal the summary editor's save
        // button.
        activity.headerView.followButton.performClick();
        assertEquals(true, activity.tradeSummaryView.saveButton.isShown());
        // Longer than the 500 characters that the config allows.
        activity.tradeSummaryView.introEdit.setText("a".repeat(600));
        activity.tradeSummaryView.saveButton.performClick();
        // The server's refusal reaches the user as a toast containing "too long".
        await(() -> SocialTesting.toast().contains("too long"));
    }

    /** On their own profile, a pair ticked in the favourites picker is kept by the server. */
    @Test(timeout = 120000)
    public void ownFavouritesPickerAddsAPairOnTheServer() {
        String name = SocialTesting.nick("Own");
        State.User me = SocialTesting.login(name);
        SocialProfileActivity activity = open(name);
        // The spot list is waited for first, so the picker has pairs to show.
        await(() -> !MarketListManager.getInstance().getVisibleSpotList().isEmpty());
        activity.holdingsView.editButton.performClick();
        RecyclerView list = activity.holdingsView.picker.listView;
        // The picker loads on the shared work looper, which a loaded machine's first tests keep busy.
        com.dravadex.pro.start.Host.awaitInStep(60_000, () -> list.getChildCount() > 0);
        // The first row's favourite mark is ticked, then confirmed, so exactly one pair should
        // reach the server.
        list.getChildAt(0).findViewById(ResourceIds.productFavorite).performClick();
        activity.holdingsView.picker.confirmButton.performClick();
        await(() -> {
            // The profile is read under the shared state's lock, as the seeding code also locks
            // it.
            synchronized (SocialTesting.state()) {
                return SocialTesting.social().profile(me).favourites.size() == 1;
            }
        });
    }

    /** A closed favourites picker leaves the event bus, so it and its screen are not kept; reopened, it is back on. */
    @Test(timeout = 120000)
    public void closedFavouritesPickerLeavesTheEventBus() {
        String name = SocialTesting.nick("Bus");
        SocialTesting.login(name);
        SocialProfileActivity activity = open(name);
        activity.holdingsView.editButton.performClick();
        MarketSpotDialog picker = activity.holdingsView.picker;
        // The picker is closed through its own close icon.
        picker.findViewById(ResourceIds.iv_close).performClick();
        assertFalse(picker.isShowing());
        assertFalse(EventBus.getDefault().isRegistered(picker));
        activity.holdingsView.editButton.performClick();
        // Reopening registers the same picker instance on the bus again.
        assertTrue(EventBus.getDefault().isRegistered(picker));
    }

    /** On their own profile, an avatar picked from the card's list becomes the photo the card shows. */
    @Test(timeout = 120000)
    public void ownAvatarPickedOnTheCardIsTheOneItShows() {
        String name = SocialTesting.nick("Face");
        State.User me = SocialTesting.login(name);
        SocialProfileActivity activity = open(name);
        // The follow button is tapped first on the own profile, before the photo editor is opened.
        activity.headerView.followButton.performClick();
        activity.headerView.editPhotoButton.performClick();
        await(() -> SocialTesting.dialog(CurrencySelectDialog.class) != null);
        CurrencySelectDialog picker = SocialTesting.dialog(CurrencySelectDialog.class);
        // Row 3 is picked, and avatarUrls.get(3) is expected to be its URL, so adapter positions
        // must match that list's indexes.
        SocialTesting.holder(picker.recyclerView, 3).itemView.performClick();
        picker.confirmView.performClick();
        String picked = picker.avatarUrls.get(3);
        // The picked URL must reach both the stub account profile and the header's shown photo.
        await(() -> picked.equals(AccountRoutes.of(SocialTesting.state()).profile(me).avatar));
        await(() -> picked.equals(activity.headerView.userData.getPhotoUri()));
    }
}
