/*
 * Sets up an isolated long through direct server calls, then changes its margin through the
 * history screen's positions tab and reads each change back from the server's position record; the
 * add step has to finish before the remove step opens a second dialog.
 */
package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;

import com.dravadex.pro.ui.main.contract.module.position.PositionModule;
import com.dravadex.pro.view.base.AddReduceEditView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resources.ResourceIds;
import app.ui.dialogs.PositionMarginDialog;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class MarginTest {

    /** An isolated long gets 25 USDT more margin through the positions tab's margin dialog, then gives 10 back. */
    @Test(timeout = 120000)
    public void addAndRemoveMarginOfAnIsolatedPosition() {
        State.User user = Perp.logIn(5000);
        // Isolated mode at 10x is set before the order, so the long opens isolated.
        Perp.api("PUT", "/perpetual/positions/leverage", "{\"symbol\":\"BTCUSDT\",\"marginMode\":\"Isolated\",\"longLeverage\":\"10\",\"shortLeverage\":\"10\"}");
        Perp.order("{\"symbol\":\"BTCUSDT\",\"side\":\"Buy\",\"posSide\":\"Long\",\"ordType\":\"Market\",\"orderQty\":\"0.01\"}");
        // Waits for the contract account's first push; the returned screen is not needed here.
        Perp.openFutures(0);

        PositionModule positions = (PositionModule) Perp.history(0).tabView.tabs.get(0);
        // One row: the long just opened.
        Perp.await(() -> positions.recyclerView != null && positions.recyclerView.getAdapter() != null
                && positions.recyclerView.getAdapter().getItemCount() == 1);
        View margin = Perp.row(positions.recyclerView, 0).findViewById(ResourceIds.cell_margin);
        Perp.click(margin.findViewById(ResourceIds.iv_action));
        Dialog dialog = Perp.dialog();
        ((AddReduceEditView) dialog.findViewById(ResourceIds.edit_amount)).getEditText().setText("25");
        Perp.click(dialog.findViewById(ResourceIds.btn_confirm));

        // Polls because the change reaches the server after the click returns.
        Perp.await(() -> Perp.slot(user, "BTCUSDT", "Long").extraMargin == 25);
        assertEquals("Isolated", Perp.slot(user, "BTCUSDT", "Long").marginMode);

        // Until this dialog closes, dialog() would still return it instead of the new one.
        Perp.await(() -> !dialog.isShowing());
        Perp.click(Perp.row(positions.recyclerView, 0).findViewById(ResourceIds.cell_margin).findViewById(ResourceIds.iv_action));
        PositionMarginDialog remove = (PositionMarginDialog) Perp.dialog();
        Perp.click(remove.decreaseTab);
        // Waits until the dialog shows the 25 added above before entering an amount.
        Perp.await(() -> remove.valueText.getText().toString().startsWith("25"));
        remove.amountEdit.getEditText().setText("10");
        Perp.click(remove.findViewById(ResourceIds.btn_confirm));
        // 25 added, 10 taken back: 15 left.
        Perp.await(() -> Perp.slot(user, "BTCUSDT", "Long").extraMargin == 15);
    }
}
