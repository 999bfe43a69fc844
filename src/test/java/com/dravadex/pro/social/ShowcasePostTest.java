/*
 * Tests that a filled futures order can be attached as a showcase to a new post. Each test funds
 * the user, places a market buy with a direct HTTP call and opens the post dialog. It then picks
 * the futures showcase type and the first order in the dialog's list. The server's post must carry
 * exactly one showcase holding that order's id. The second test switches the showcase type away
 * and back before picking, so the list is used again after its slot was cleared.
 */
package com.dravadex.pro.social;

import static com.dravadex.pro.social.SocialTesting.await;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.R;
import com.dravadex.pro.ui.main.social.SocialTabActivity;
import com.dravadex.pro.ui.main.social.post.ShowcasePostDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import alert.UserManagerProvider;
import app.comments.SocialFeedFragment;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stub.ContractRoutes;
import stub.SocialRoutes;
import stub.State;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShowcasePostTest {

    /** A market buy on the stand-in exchange, as the logged-in user; its order id. */
    static String filledFuturesOrder() throws Exception {
        // Sends the app's current login token, so the order belongs to the logged-in user. The
        // body is a 0.01 BTCUSDT long at market price.
        Request request = new Request.Builder().url(StubServer.shared().httpUrl() + "/perpetual/orders")
                .header("x-authorization", UserManagerProvider.getInstance().getToken())
                .post(RequestBody.create("{\"symbol\":\"BTCUSDT\",\"side\":\"Buy\",\"posSide\":\"Long\",\"ordType\":\"Market\",\"orderQty\":\"0.01\"}",
                        MediaType.get("application/json")))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Reads result.orderID from the reply. A body without it throws and fails the test
            // before any screen is opened.
            return new JSONObject(response.body().string()).getJSONObject("result").getString("orderID");
        }
    }

    /** Picks the first futures order of the dialog's list, once its row is shown, and posts it with text. */
    static void postWithFirstOrder(ShowcasePostDialog dialog, RecyclerView orders, String text) {
        // A one-element array, so the await lambda can hand the found row back to the code after
        // it.
        View[] row = new View[1];
        await(() -> {
            RecyclerView.ViewHolder holder = SocialTesting.holder(orders, 1);
            row[0] = holder == null ? null : holder.itemView;
            // The row must exist and its leverage text must end in "x", which means the order's
            // data is bound and not just an empty view.
            return row[0] != null && ((TextView) row[0].findViewById(R.id.tv_leverage)).getText().toString().endsWith("x");
        });
        row[0].findViewById(R.id.iv_select).performClick();
        dialog.contentEdit.setText(text);
        dialog.confirmButton.performClick();
    }

    @Test(timeout = 120000)
    public void filledFuturesOrderIsShowcasedInANewPost() throws Exception {
        State.User user = SocialTesting.login(SocialTesting.nick("trader"));
        synchronized (SocialTesting.state()) {
            // Funds the account with 5000 USDT so the market buy can fill.
            ContractRoutes.account(SocialTesting.state(), user).balances.put("USDT", 5000.0);
        }
        String orderId = filledFuturesOrder();
        SocialTabActivity activity = Robolectric.buildActivity(SocialTabActivity.class).setup().get();
        SocialFeedFragment page = FeedTest.feed(activity);

        activity.findViewById(R.id.tv_post).performClick();
        ShowcasePostDialog dialog = SocialTesting.dialog(ShowcasePostDialog.class);
        dialog.selectType("Showcase Futures Trade", 1, dialog.typeSelect1);
        RecyclerView orders = dialog.contractView.findViewById(R.id.recycler_view);
        postWithFirstOrder(dialog, orders, "Caught the breakout");

        await(() -> FeedTest.serverFeed(user, "Caught the breakout") != null);
        SocialRoutes.Feed feed = FeedTest.serverFeed(user, "Caught the breakout");
        // Exactly one showcase, of type Perpetual, pointing at the order placed above.
        assertEquals(1, feed.showcases.length());
        assertEquals("Perpetual", feed.showcases.getJSONObject(0).getString("caseType"));
        assertEquals(orderId, feed.showcases.getJSONObject(0).getString("orderId"));
        // The app's copy of the new post must also show its single showcase.
        await(() -> page.feeds.get(0).getShowcases().size() == 1);
    }

    @Test(timeout = 120000)
    public void futuresOrderPickedAfterTheSlotWasClearedIsShowcased() throws Exception {
        State.User user = SocialTesting.login(SocialTesting.nick("trader"));
        synchronized (SocialTesting.state()) {
            ContractRoutes.account(SocialTesting.state(), user).balances.put("USDT", 5000.0);
        }
        String orderId = filledFuturesOrder();
        SocialTabActivity activity = Robolectric.buildActivity(SocialTabActivity.class).setup().get();
        FeedTest.feed(activity);

        activity.findViewById(R.id.tv_post).performClick();
        ShowcasePostDialog dialog = SocialTesting.dialog(ShowcasePostDialog.class);
        dialog.selectType("Showcase Futures Trade", 1, dialog.typeSelect1);
        RecyclerView orders = dialog.contractView.findViewById(R.id.recycler_view);
        // Waits for the order list to fill before clearing the slot, so the reset happens after
        // the list has loaded once.
        await(() -> SocialTesting.holder(orders, 1) != null);
        // Choosing "Add Showcase" clears the showcase slot; choosing the futures type again should
        // bring the same order list back.
        dialog.selectType("Add Showcase", 1, dialog.typeSelect1);
        dialog.selectType("Showcase Futures Trade", 1, dialog.typeSelect1);
        postWithFirstOrder(dialog, orders, "Second try at the breakout");

        await(() -> FeedTest.serverFeed(user, "Second try at the breakout") != null);
        SocialRoutes.Feed feed = FeedTest.serverFeed(user, "Second try at the breakout");
        // After the reset there is still exactly one showcase, holding the order placed above.
        assertEquals(1, feed.showcases.length());
        assertEquals(orderId, feed.showcases.getJSONObject(0).getString("orderId"));
    }
}
