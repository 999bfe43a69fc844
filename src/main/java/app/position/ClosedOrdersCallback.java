/*
 * Finishes the closed-trade share request that PositionShareSheet starts. On success it hides the
 * sheet's action spinner, shows the share-success snackbar and closes the dialog. On failure it
 * does the same but shows the server's error message.
 */
package app.position;

import android.view.View;

import com.dravadex.pro.bean.social.ClosedOrderData;
import com.dravadex.pro.network.exception.DravadexException;

import app.resources.StringIds;

import java.util.List;

import app.callback.RequestCallback;

import ui2.DravadexSnackbar;

public class ClosedOrdersCallback implements RequestCallback<List<ClosedOrderData>> {

    /**
     * The owning sheet, whose spinner and dialog both callbacks act on.
     */
    public final PositionShareSheet sheet;

    public ClosedOrdersCallback(PositionShareSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onSuccess(List<ClosedOrderData> result) {
        sheet.actionProgress.setVisibility(View.GONE);
        DravadexSnackbar.showInfoResId(StringIds.share_success);
        sheet.dialog.dismiss();
    }

    @Override
    public void onError(DravadexException e) {
        sheet.actionProgress.setVisibility(View.GONE);
        DravadexSnackbar.showError(e.errorMsg);
        sheet.dialog.dismiss();
    }

}
