/*
 * Handles the reply to a withdrawal-cancel request started by FundsDetailedActivity. Both outcomes
 * hide the activity's loading dialog. On success it reloads the withdrawal detail for the stored
 * id so the new status shows, then posts a success snackbar; on error it posts a failure snackbar.
 */
package com.dravadex.pro.ui.main.wallet.page.funds;

import com.dravadex.pro.network.exception.DravadexException;

import app.callback.RequestCallback;
import com.dravadex.pro.R;
import ui2.DravadexSnackbar;

class CancelCallback  implements RequestCallback<String> {
    private final FundsDetailedActivity activity;
    private final int id;

    public CancelCallback(FundsDetailedActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onError(DravadexException e) {
        activity.dismissLoadingDialog();
        DravadexSnackbar.showErrorResId(R.string.wallet_funds_withdraw_cancel_fail);
    }

    @Override
    public void onSuccess(String s) {
        activity.dismissLoadingDialog();
        activity.loadWithdrawDetail(id);
        DravadexSnackbar.showInfoResId(R.string.wallet_funds_withdraw_cancel_success);
    }
}
