package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravadex.pro.ui.main.contract.page.ContractHistoryActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.contract.orders.ClosedPnlPage;
import app.contract.orders.ContractHistoryView;
import app.contract.orders.OrderListFragment;
import appconfig.ExtraKeys;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /** Order history, closed PnL and trades of a user who opened, closed and cancelled. */
    @Test(timeout = 120000)
    public void ordersClosedPnlAndTrades() {
        State.User user = Perp.logIn(5000);
        Perp.order("{\"symbol\":\"BTCUSDT\",\"side\":\"Buy\",\"posSide\":\"Long\",\"ordType\":\"Market\",\"orderQty\":\"0.1\"}");
        Perp.order("{\"symbol\":\"BTCUSDT\",\"side\":\"Sell\",\"posSide\":\"Long\",\"ordType\":\"Market\",\"orderQty\":\"0.1\",\"closeOnTrigger\":true}");
        String id = Perp.order("{\"symbol\":\"BTCUSDT\",\"side\":\"Buy\",\"posSide\":\"Long\",\"ordType\":\"Limit\",\"price\":\"30000\",\"orderQty\":\"0.2\"}").optString("orderID");
        Perp.api("DELETE", "/perpetual/orders?symbol=BTCUSDT&orderID=" + id, null);
        JSONObject closed = Perp.account(user).closedPnl.get(0);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContractHistoryActivity.class);
        intent.putExtra(ExtraKeys.symbol, "BTCUSDT");
        intent.putExtra("page_inner_index", 2);
        ContractHistoryActivity activity = Robolectric.buildActivity(ContractHistoryActivity.class, intent).setup().get();

        ContractHistoryView orders = (ContractHistoryView) activity.tabView.tabs.get(2);
        Perp.await(() -> orders.orders.size() == 3);
        assertTrue(text(orders.listView.getAdapter().getView(0, null, orders.listView)).contains("Open Long|"));
        assertTrue(text(orders.listView.getAdapter().getView(0, null, orders.listView)).endsWith("|Canceled|"));
        assertTrue(text(orders.listView.getAdapter().getView(1, null, orders.listView)).contains("Close Long|"));
        assertTrue(text(orders.listView.getAdapter().getView(1, null, orders.listView)).endsWith("|Filled|"));

        activity.tabView.setCurrentIndex(3);
        ClosedPnlPage pnl = (ClosedPnlPage) activity.tabView.tabs.get(3);
        Perp.await(() -> pnl.adapter != null && pnl.adapter.getCount() == 1);
        // Prices move between the two fills, so the net PnL may have either sign.
        double v = closed.optDouble("closedPnl");
        String net = (v > 0 ? "+" : v < 0 ? "-" : "") + String.format("%.2f USDT", Math.abs(v));
        assertTrue(text(pnl.adapter.getView(0, null, pnl.listView)).contains("Label closed pnl|" + net + "|"));

        activity.tabView.setCurrentIndex(4);
        OrderListFragment trades = (OrderListFragment) activity.tabView.tabs.get(4);
        Perp.await(() -> trades.total == 2);
        assertEquals(2, trades.adapter.getCount());
    }

    /** The visible texts of a row, each followed by "|". */
    static String text(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
