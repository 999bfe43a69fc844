/*
 * Receives the result of a withdrawal-cancel request made from FundsInfoActivity; both outcomes
 * dismiss the loading dialog that cancelWithdraw showed, and success also marks the record as
 * cancelled and hides the cancel button.
 */
package com.dravadex.pro.ui.main.wallet.page.funds;

import android.view.View;

import app.callback.RequestCallback;
import app.resources.ResourceIds2;
import com.dravadex.pro.network.exception.DravadexException;
import ui2.DravadexSnackbar;

public class CancelWithdrawCallback implements RequestCallback<String> {

    /**
     * Held so the result can update this screen's views.
     */
    private final FundsInfoActivity activity;

    public CancelWithdrawCallback(FundsInfoActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onError(DravadexException e) {
        activity.dismissLoadingDialog();
        DravadexSnackbar.showErrorResId(ResourceIds2.cancelWithdrawFailed);
    }

    @Override
    public void onSuccess(String result) {
        activity.dismissLoadingDialog();
        activity.statusText.setText(ResourceIds2.cancelledStatus);
        activity.cancelButton.setVisibility(View.GONE);
        DravadexSnackbar.showInfoResId(ResourceIds2.cancelWithdrawSuccess);
    }
}
