/*
 * Switches BTCUSDT to multi position mode through the stub API and opens a multi-mode market long.
 * The position is then renamed through the editor dialog on its row. The stub account's multi list
 * is polled until the new name lands, and it must still hold one entry, so the rename changed the
 * position rather than adding one.
 */
package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.dravadex.pro.ui.main.contract.module.position.PositionModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resources.ResourceIds;
import stub.State;

@RunWith(RobolectricTestRunner.class)
public class RenameTest {

    /** In multi-trade mode a position is renamed through its row's name editor. */
    @Test(timeout = 120000)
    public void renameAMultiTradePosition() {
        State.User user = Perp.logIn(5000);
        // The mode switch comes first so that the order with posSide Multi opens a multi position.
        Perp.api("PUT", "/perpetual/positions/switch-pos-mode", "{\"symbol\":\"BTCUSDT\",\"targetPosMode\":\"Multi\"}");
        Perp.order("{\"symbol\":\"BTCUSDT\",\"side\":\"Buy\",\"posSide\":\"Multi\",\"posMode\":\"Multi\",\"ordType\":\"Market\",\"orderQty\":\"0.01\",\"leverage\":5}");
        PositionModule positions = Perp.positionsTab();

        View row = Perp.row(positions.recyclerView, 0);
        // The edit control sits inside the row's multi_position_edit container.
        Perp.click(row.findViewById(ResourceIds.multi_position_edit).findViewById(ResourceIds.position_edit));
        Dialog dialog = Perp.dialog();
        ((EditText) dialog.findViewById(ResourceIds.name_edit)).setText("Swing");
        Perp.click(dialog.findViewById(ResourceIds.submit_button));

        Perp.await(() -> "Swing".equals(Perp.account(user).multi.get(0).name));
        assertEquals(1, Perp.account(user).multi.size());
    }
}
