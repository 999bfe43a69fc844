/*
 * Lets the confirm dialog show and hide the activity's loading dialog around its request.
 */
package com.dravadex.pro.ui.main.wallet.page.buycrypto;

public class OrderDialogLoadingListener implements BuyConfirmDialog.ConfirmStateListener {
    private final BuyCryptoActivity owner;

    public OrderDialogLoadingListener(BuyCryptoActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onRequestFinished() {
        owner.dismissLoadingDialog();
    }

    @Override
    public void onRequestStarted() {
        owner.showLoadingDialog();
    }
}
