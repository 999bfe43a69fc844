/*
 * Finishes the confirm dialog's order request. On success it reports the created order through
 * OrderCallback and closes the dialog. On error it enables confirm again, keeps the dialog open
 * and shows the error message in a toast. Both paths call onRequestFinished.
 */
package com.dravadex.pro.ui.main.wallet.page.buycrypto;

import com.dravadex.pro.bean.wallet.BuyOrderData;
import com.dravadex.pro.network.exception.DravadexException;

import app.callback.RequestCallback;

import ui2.ToastHelper;

public class OrderRequestCallback implements RequestCallback<BuyOrderData> {
    public final com.dravadex.pro.ui.main.wallet.page.buycrypto.BuyConfirmDialog dialog;

    public OrderRequestCallback(com.dravadex.pro.ui.main.wallet.page.buycrypto.BuyConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(BuyOrderData data) {

        if (dialog.stateListener != null) {
            dialog.stateListener.onRequestFinished();
        }
        if (dialog.orderCallback != null) {
            dialog.orderCallback.onOrderCreated(data);
        }
        dialog.confirmButton.setEnabled(true);
        dialog.dismiss();

    }

    @Override
    public void onError(DravadexException error) {


        // Enabling confirm again lets the user retry from the still-open dialog.
        dialog.confirmButton.setEnabled(true);
        if (dialog.stateListener != null) {
            dialog.stateListener.onRequestFinished();
        }
        ToastHelper.showError(error.errorMsg);

    }

}
