/*
 * Checks contract preferences in three tests. The per-symbol preferences screen shows the hedge
 * position mode, and its leverage row's dialog switches the display to effective leverage. That
 * change is read back from TradeConfirmSettings, the activity's field and the row's value text.
 * Two tests rely on TradeSymbolSettings keeping state across a simulated restart. restart clears
 * its static map and loaded flag, so later reads cannot come from memory. The positions-tab test
 * picks the current-symbol scope, reopens the futures screen and expects the filter to persist.
 */
package com.dravadex.pro.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;
import com.dravadex.pro.ui.main.contract.module.position.PositionModule;
import com.dravadex.pro.ui.main.contract.page.ContractPrefersActivity;
import com.dravadex.pro.view.base.ItemPickerSheet;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.ResourceIdsB;
import appconfig.ExtraKeys;
import res.ViewIds;
import settings.TradeConfirmSettings;
import settings.TradeSymbolSettings;

@RunWith(RobolectricTestRunner.class)
public class PrefersTest {

    /** The per-symbol preferences: position mode shown, leverage display switched to effective. */
    @Test(timeout = 120000)
    public void leverageDisplayPreference() {
        Perp.logIn(5000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContractPrefersActivity.class);
        intent.putExtra(ExtraKeys.symbol, "BTCUSDT");
        ContractPrefersActivity activity = Robolectric.buildActivity(ContractPrefersActivity.class, intent).setup().get();
        // A freshly logged-in user's BTCUSDT is expected in hedge mode.
        assertEquals("Hedge", activity.valueText.getText().toString());

        View row = activity.findViewById(ResourceIdsB.leadingItem2);
        Perp.click(row);
        Dialog dialog = Perp.dialog();
        // The effective row is picked and then title2 is tapped; the assertions below need both
        // taps to have applied the setting.
        Perp.click(dialog.findViewById(ViewIds.effectiveRow));
        Perp.click(dialog.findViewById(ViewIds.title2));

        assertTrue(TradeConfirmSettings.getInstance().isDisplayEffectiveLeverage());
        assertEquals(true, activity.effectiveLeverage);
        assertTrue(((TextView) row.findViewById(ResourceIdsB.value)).getText().length() > 0);
    }

    /** The position picked on each symbol is kept across restarts, each beside the others. */
    @Test(timeout = 120000)
    public void pickedPositionsKeptAcrossRestarts() {
        pickPosition("BTCUSDT", "p1");
        pickPosition("ETHUSDT", "p2");
        // Clearing the in-memory picks before the reads makes getPositionId answer from stored
        // data, not from the map the picks just filled.
        restart();
        // Each symbol keeps its own id, so the ETHUSDT pick did not overwrite the BTCUSDT one.
        assertEquals("p1", TradeSymbolSettings.getPositionId("BTCUSDT"));
        assertEquals("p2", TradeSymbolSettings.getPositionId("ETHUSDT"));
    }

    /** The positions tab's current-symbol filter, once picked, still holds when the trade screen opens again. */
    @Test(timeout = 120000)
    public void positionsFilterKeptOnReopen() {
        Perp.logIn(5000);
        Perp.order("{\"symbol\":\"BTCUSDT\",\"side\":\"Buy\",\"posSide\":\"Long\",\"ordType\":\"Market\",\"orderQty\":\"0.01\"}");
        Perp.order("{\"symbol\":\"ETHUSDT\",\"side\":\"Buy\",\"posSide\":\"Long\",\"ordType\":\"Market\",\"orderQty\":\"0.1\"}");
        PositionModule positions = positionsTab();
        // Two orders on two symbols give two rows while the scope is all symbols.
        Perp.await(() -> rows(positions) == 2);
        // Item 1 narrows the list to the shown symbol, leaving one of the two rows.
        pickSymbolScope(positions, 1);
        Perp.await(() -> rows(positions) == 1);

        // Calling positionsTab again opens the futures screen anew, so this module starts from the
        // kept settings.
        PositionModule reopened = positionsTab();
        Perp.await(() -> rows(reopened) > 0);
        assertEquals(1, rows(reopened));
        assertEquals(positions.orderSelectView.symbolText.getText(), reopened.orderSelectView.symbolText.getText());
        // Puts the scope back to all symbols so the kept filter does not carry into later tests.
        pickSymbolScope(reopened, 0);
    }

    private static PositionModule positionsTab() {
        // The first tab of the USDT page's position tab view holds the positions module.
        return (PositionModule) Perp.futures(Perp.openFutures(0)).usdtPage.positionTabView.tabs.get(0);
    }

    private static int rows(PositionModule positions) {
        // Counts 0 while the list or its adapter is not yet built, so await conditions can run
        // before the tab exists.
        return positions.recyclerView == null || positions.recyclerView.getAdapter() == null ? 0 : positions.recyclerView.getAdapter().getItemCount();
    }

    /** Taps the symbol selector and picks item 0 (all symbols) or 1 (current symbol). */
    private static void pickSymbolScope(PositionModule positions, int item) {
        Perp.click(positions.orderSelectView.symbolText);
        ItemPickerSheet sheet = positions.orderSelectView.symbolTypePopup;
        // Calls the sheet's listener directly with the chosen item instead of tapping a row, then
        // closes the sheet itself.
        sheet.listener.onItemSelected(item, sheet.items.get(item));
        sheet.dismiss();
    }

    /** A new run (the stored picks not read yet) in which the user picks a position on the symbol. */
    private static void pickPosition(String symbol, String positionId) {
        restart();
        TPositionModel position = new TPositionModel();
        position.symbol = symbol;
        position.positionID = positionId;
        TradeSymbolSettings.updatePosition(position, false);
    }

    private static void restart() {
        // A new empty map plus the reset flag make the next access behave as the first of a new
        // run.
        TradeSymbolSettings.positionIdBySymbol = new HashMap<>();
        TradeSymbolSettings.positionTopLoaded = false;
    }
}
