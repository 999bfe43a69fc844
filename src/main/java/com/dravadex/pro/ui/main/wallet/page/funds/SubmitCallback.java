/*
 * Handles the reply to a conversion cancel sent by FundsPages.cancelOrder. Both outcomes hide the
 * loading dialog. Success reloads conversion history as a fresh list with showAll true and shows a
 * success message, while failure shows a generic failure message.
 */
package com.dravadex.pro.ui.main.wallet.page.funds;

import app.callback.RequestCallback;
import app.resources.StringIds;

import com.dravadex.pro.network.exception.DravadexException;

import ui2.DravadexSnackbar;

public class SubmitCallback implements RequestCallback<String> {

    public final FundsPages fundsPages;

    public SubmitCallback(FundsPages fundsPages) {
        this.fundsPages = fundsPages;
    }

    @Override
    public void onSuccess(String s) {
        fundsPages.hideLoading();
        fundsPages.loadConvertHistory(false, true);
        DravadexSnackbar.showInfoResId(StringIds.SUCCESS);
    }

    @Override
    public void onError(DravadexException error) {
        fundsPages.hideLoading();
        DravadexSnackbar.showErrorResId(StringIds.FAIL);
    }
}
