/*
 * Checks the wallet screens under Robolectric: the spot overview value, the bonus names on the
 * derivatives tab, the search clear button, how a reused bonus row binds while amounts are hidden,
 * and the home fragment's spinner when hidden. The first three build the wallet page and search
 * its view tree for texts. The last two build a view holder or a fragment directly over a wallet
 * activity. The hidden-amounts flag is a global setting, so the test that sets it restores it in a
 * finally block.
 */
package com.dravadex.pro.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.ws.message.BonusWalletModel;
import com.dravadex.pro.ui.main.wallet.WalletHomeFragment;
import com.dravadex.pro.ui.main.wallet.page.WalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.wallet.assets.BonusWalletViewHolder;

@RunWith(RobolectricTestRunner.class)
public class WalletOverviewTest {

    /** The wallet overview shows the spot account's value from the server's balances. */
    @Test(timeout = 120000)
    public void overviewShowsSpotBalance() {
        // The check expects 1234.5 formatted with a thousands separator and two decimals.
        WalletTesting.loginWithBalances("USDT", 1234.5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class).putExtra("index", 0);
        Activity activity = Robolectric.buildActivity(WalletActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();

        // texts() collects only shown views; the list becomes the failure message.
        assertTrue(WalletTesting.texts(root).toString(),
                WalletTesting.waitFor(() -> WalletTesting.shows(root, "1,234.50")));
    }

    /** The derivatives wallet names the bonus of each futures account from the bonus config. */
    @Test(timeout = 120000)
    public void derivativesAccountsNameTheirBonus() {
        WalletTesting.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class).putExtra("index", 2);
        View root = Robolectric.buildActivity(WalletActivity.class, intent).setup().get().getWindow().getDecorView();

        // allTexts rather than texts: the bonus name counts even where its view is not shown.
        assertTrue(WalletTesting.allTexts(root).toString(),
                WalletTesting.waitFor(() -> WalletTesting.allTexts(root).contains("Futures Credit Bonus")));
    }

    /** Typing into the spot wallet's search shows its clear button. */
    @Test(timeout = 120000)
    public void searchTextShowsTheClearButton() {
        WalletTesting.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class).putExtra("index", 0);
        View root = Robolectric.buildActivity(WalletActivity.class, intent).setup().get().getWindow().getDecorView();
        // Waits until the search input is in the tree before typing into it.
        assertTrue(WalletTesting.waitFor(() -> root.findViewById(ResourceIds.walletSearchInput) != null));

        ((EditText) root.findViewById(ResourceIds.walletSearchInput)).setText("BTC");
        // Checked straight after setText with no wait, so the clear button must show as the text
        // changes.
        assertEquals(View.VISIBLE, root.findViewById(ResourceIds.walletSearchClear).getVisibility());
    }

    /** A bonus row bound while amounts are hidden shows the action of its own status, not the last row's. */
    @Test(timeout = 120000)
    public void hiddenBonusRowShowsTheActionOfItsStatus() {
        WalletTesting.login();
        Activity activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // Inflated with a null parent, outside any list, and bound by hand.
        BonusWalletViewHolder row = new BonusWalletViewHolder(LayoutInflater.from(activity).inflate(ResourceIdsB.itemBonusWallet, null));
        // A first bind with Claimable while amounts are visible, so the second bind rebinds a row
        // that already holds another status.
        row.bind(bonus("Claimable"));
        // A global setting on the shared ConfigManager; the finally block clears it again.
        ConfigManager.getInstance().setAssetsHidden(true);
        try {
            row.bind(bonus("Locking"));
            // Unlock is expected for the Locking status, whatever the earlier Claimable bind left
            // behind.
            assertEquals("Unlock", row.actionText.getText().toString());
            assertEquals("∗∗∗∗∗∗∗", row.balanceText.getText().toString());
        } finally {
            // Restored so that other tests in the process see amounts again.
            ConfigManager.getInstance().setAssetsHidden(false);
        }
    }

    /** Hiding the wallet home tab while logged in loads no daily assets, so it leaves no spinner showing. */
    @Test(timeout = 120000)
    public void hiddenHomeTabLeavesNoSpinner() {
        WalletTesting.login();
        // The fragment is built directly over an activity and is not added through a fragment
        // manager.
        WalletHomeFragment home = new WalletHomeFragment(Robolectric.buildActivity(WalletActivity.class).setup().get());
        home.onVisibilityChanged(false);
        // Checked straight after the call with no wait.
        assertEquals(View.GONE, home.loadingView.getVisibility());
    }

    /**
     * Sets only currency, display currency, a balance of 10 and the status; status is the only
     * field the tests vary.
     */
    private static BonusWalletModel.BonusWalletItem bonus(String status) {
        BonusWalletModel.BonusWalletItem item = new BonusWalletModel.BonusWalletItem();
        item.currency = "USDT";
        item.displayCurrency = "USDT";
        item.balance = 10;
        item.status = status;
        return item;
    }
}
