/*
 * Covers the coin search screen opened with mAction 2: a typed query filters the list, and tapping
 * a coin opens the deposit page for that coin. It also covers the popular-coins section built from
 * the server's HOT_DEPOSIT_CURRENCY content when that content names a coin the deposit list lacks.
 */
package com.dravadex.pro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.R;
import com.dravadex.pro.ui.main.wallet.SearchCoinActivity;
import com.dravadex.pro.ui.main.wallet.page.DepositActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CoinPickerTest {

    /** Picking a coin to deposit: searching "sol" and tapping its row opens the deposit page of SOL. */
    @Test(timeout = 120000)
    public void searchAndPickOpensDeposit() {
        WalletTesting.loginWithBalances("USDT", 100);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchCoinActivity.class).putExtra("mAction", 2);
        SearchCoinActivity activity = Robolectric.buildActivity(SearchCoinActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.coin_recycler);
        // More than three rows must be loaded before typing, so the filter runs over rows that are
        // already bound.
        assertTrue(WalletTesting.waitFor(() -> WalletTesting.rows(list).size() > 3));
        ((EditText) activity.findViewById(R.id.search_edit)).setText("sol");

        // clickRow inside waitFor keeps retrying until a row reading SOL exists and has been
        // clicked; the row texts are the failure message.
        assertTrue(WalletTesting.rows(list).toString(), WalletTesting.waitFor(() -> WalletTesting.clickRow(list, "SOL")));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DepositActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("SOL", started.getStringExtra("currency"));
    }

    /** A popular coin the server names but the deposit list lacks is left out; the list still shows and picks. */
    @Test(timeout = 120000)
    public void popularCoinMissingFromListIsSkipped() {
        WalletTesting.loginWithBalances("USDT", 100);
        synchronized (WalletTesting.state()) {
            // The content entry is a supplier that builds a new array, NOPE then SOL, each time;
            // it is set under the stub state's lock.
            WalletTesting.state().content.put("HOT_DEPOSIT_CURRENCY", () -> new JSONArray().put(new JSONObject(Map.of("currency", "NOPE"))).put(new JSONObject(Map.of("currency", "SOL"))));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchCoinActivity.class).putExtra("mAction", 2);
        SearchCoinActivity activity = Robolectric.buildActivity(SearchCoinActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.coin_recycler);
        // A first entry that is hot and equal to SOL shows that NOPE, though listed first, was
        // dropped and the list still built.
        assertTrue(WalletTesting.waitFor(() -> activity.displayCurrencies.size() > 0 && activity.displayCurrencies.get(0).isHot));
        assertEquals("SOL", activity.displayCurrencies.get(0).currency);

        assertTrue(WalletTesting.rows(list).toString(), WalletTesting.waitFor(() -> WalletTesting.clickRow(list, "SOL")));
        assertEquals("SOL", shadowOf(activity).getNextStartedActivity().getStringExtra("currency"));
    }
}
