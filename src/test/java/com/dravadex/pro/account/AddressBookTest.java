package com.dravadex.pro.account;

import static com.dravadex.pro.account.Ui.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.ui.setting.account.AddAddressActivity;
import com.dravadex.pro.ui.setting.account.WithdrawalAddressActivity;
import com.dravadex.pro.view.base.CommonTopBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources.ResourceIds;
import dialog.ConfirmDialog;
import stub.State;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    @Test(timeout = 60000)
    public void savedAddressIsListedAndDeleted() {
        State.User user = Ui.logIn(Ui.email("book"));
        Ui.accounts().profile(user).addresses.add(StubServer.obj("ID", 70000 + user.id, "userID", user.id,
                "currency", "USDT", "currencyCode", 1, "chain", "TRC20", "network", "TRC20", "chainDisplayName", "TRON",
                "chainID", 1, "address", "TXk9bQ3mYy1r5n8sVuP2hZ7", "tag", "", "remark", "Cold wallet",
                "verifyTag", false, "binding", true, "isDelete", 0, "networkUnavailable", false,
                "createTime", System.currentTimeMillis(), "updateTime", System.currentTimeMillis()));

        WithdrawalAddressActivity list = Robolectric.buildActivity(WithdrawalAddressActivity.class).setup().get();
        await(() -> list.addresses.size() == 1);
        assertEquals("TXk9bQ3mYy1r5n8sVuP2hZ7", list.addresses.get(0).address);

        RecyclerView rows = list.findViewById(com.dravadex.pro.R.id.rv_list);
        View row = Ui.row(rows, 0);
        row.findViewById(ResourceIds.editAction).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(AddAddressActivity.class.getName(), edit.getComponent().getClassName());

        AddAddressActivity editor = Robolectric.buildActivity(AddAddressActivity.class, edit).setup().get();
        ((CommonTopBar) editor.findViewById(ResourceIds.top_bar)).getRightImageView().performClick();
        Ui.click(Ui.dialog(ConfirmDialog.class).confirmView);
        await(() -> Ui.accounts().profile(user).addresses.isEmpty());
        await(editor::isFinishing);
    }
}
