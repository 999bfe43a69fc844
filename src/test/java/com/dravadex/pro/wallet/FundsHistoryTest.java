/*
 * Logs in with deposits of 300 USDT and 0.01 BTC and moves 75 USDT from spot to perp through the
 * server API. It then opens the funds history page. The test checks that the deposit list has two
 * rows naming both coins and amounts, and that after the pager switches to its third page the
 * transfer list has one row containing 75.
 */
package com.dravadex.pro.wallet;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.ui.main.wallet.page.funds.FundsTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FundsHistoryTest {

    /** The funds history lists the account's deposits on its deposit tab and its transfer on the transfer tab. */
    @Test(timeout = 120000)
    public void listsDepositsAndTransfers() {
        WalletTesting.login("USDT", 300, "BTC", 0.01);
        // Posted as the logged-in user before the page opens, so the page's first load already
        // includes it; post throws if the server answers with an error.
        WalletTesting.post("/service-spot/transfers/transfer-spot-perp", "{\"currency\":\"USDT\",\"moveOp\":\"OP_SPOT_TO_PERP\",\"amount\":\"75\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FundsTabActivity.class).putExtra("type", 0);
        FundsTabActivity page = Robolectric.buildActivity(FundsTabActivity.class, intent).setup().get();
        RecyclerView deposits = page.firstPage.recyclerView;
        RecyclerView transfers = page.thirdPage.recyclerView;

        // Two rows, one for each deposit made at login; the current rows are the failure message.
        assertTrue(WalletTesting.rows(deposits).toString(), WalletTesting.waitFor(() -> WalletTesting.rows(deposits).size() == 2));
        String rows = WalletTesting.rows(deposits).toString();
        assertTrue(rows, rows.contains("USDT") && rows.contains("300") && rows.contains("BTC") && rows.contains("0.01"));
        // Item 2 is the pager's third page, the one whose list the transfers check reads.
        page.viewPager.setCurrentItem(2);
        // rows() lays the list out again on each call, so rows added after the switch become
        // children before they are counted.
        assertTrue(WalletTesting.rows(transfers).toString(), WalletTesting.waitFor(() -> WalletTesting.rows(transfers).size() == 1
                && WalletTesting.rows(transfers).get(0).contains("75")));
    }
}
