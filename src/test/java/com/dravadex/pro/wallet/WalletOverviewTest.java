package com.dravadex.pro.wallet;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dravadex.pro.ui.main.wallet.page.WalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WalletOverviewTest {

    /** The wallet overview shows the spot account's value from the server's balances. */
    @Test(timeout = 120000)
    public void overviewShowsSpotBalance() {
        WalletTesting.loginWithBalances("USDT", 1234.5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class).putExtra("index", 0);
        Activity activity = Robolectric.buildActivity(WalletActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();

        assertTrue(WalletTesting.texts(root).toString(),
                WalletTesting.waitFor(() -> WalletTesting.shows(root, "1,234.50")));
    }

    /** The derivatives wallet names the bonus of each futures account from the bonus config. */
    @Test(timeout = 120000)
    public void derivativesAccountsNameTheirBonus() {
        WalletTesting.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class).putExtra("index", 2);
        View root = Robolectric.buildActivity(WalletActivity.class, intent).setup().get().getWindow().getDecorView();

        assertTrue(WalletTesting.allTexts(root).toString(),
                WalletTesting.waitFor(() -> WalletTesting.allTexts(root).contains("Futures Credit Bonus")));
    }
}
