/*
 * Shows the wallet's action row and turns each tap into a screen launch plus an analytics button
 * event tagged with the wallet page. Deposit, withdrawal and transfer are fixed to USDT, and
 * transfer opens with the spot-to-perpetual operation. Withdrawal depends on the user's
 * authenticator state: without it, a dialog is shown instead of the withdraw screen.
 */
package com.dravadex.pro.ui.main.wallet.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import alert.UserManagerProvider;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;

import appconfig.TransferOperations;

import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.wallet.page.DepositActivity;
import com.dravadex.pro.ui.main.wallet.page.TransferActivity;
import com.dravadex.pro.ui.main.wallet.page.buycrypto.BuyCryptoActivity;
import com.dravadex.pro.ui.main.wallet.page.convert.ConvertTabActivity;
import com.dravadex.pro.ui.main.wallet.page.withdraw.WithdrawActivity;
import com.dravadex.pro.ui.setting.account.GoogleAuthSettingActivity;

import dialog.ActionDialog;

public class WalletMenuView extends FrameLayout {
    
    /**
     * Context passed to the constructor, kept for launching activities and building dialogs.
     */
    public Context context;
    public LinearLayout depositItem;
    public LinearLayout withdrawItem;
    public LinearLayout buyCryptoItem;
    public LinearLayout convertItem;
    public LinearLayout transferItem;
    
    public WalletMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(ResourceIdsB.view_wallet_menu, this);
        initViews();
    }




    
    /**
     * Called once from initView after inflation. Each listener is a method reference into this
     * view, so every item must exist in the inflated layout.
     */
    public final void initViews() {
        depositItem = findViewById(ResourceIds.deposit_item);
        withdrawItem = findViewById(ResourceIds.withdraw_item);
        buyCryptoItem = findViewById(ResourceIds.buy_crypto_item);
        convertItem = findViewById(ResourceIds.convert_item);
        transferItem = findViewById(ResourceIds.transfer_item);
        
        depositItem.setOnClickListener(this::onDepositClick);
        withdrawItem.setOnClickListener(this::onWithdrawClick);
        transferItem.setOnClickListener(this::onTransferClick);
        buyCryptoItem.setOnClickListener(this::onBuyCryptoClick);
        convertItem.setOnClickListener(this::onConvertClick);
    }
    
    
  
    public final void onDepositClick(View view) {
        DepositActivity.launch(context, "USDT", false);
        PointReporter.getInstance().trackButtonClick("wallet_item_deposit","wallet");
    }

    /**
     * Runs through the dialog's cancel listener, so the button with the google_auth_cancel label
     * is the one that opens the authenticator setting screen.
     */
    public final void onGoogleAuthConfirm(ActionDialog dialog) {
        GoogleAuthSettingActivity.start(context);
    }
    public final void onWithdrawClick(View view) {
        // A totp value other than 1 shows the prompt instead of opening withdrawal. The withdraw
        // click is tracked in both cases.
        if (UserManagerProvider.getInstance().getUserStateInfo().totp != 1) {
            Dialog dialog = new ActionDialog.ActionDialogBuilder(context)
                    .content(context.getString(ResourceIds2.google_auth_required))
                    .confirmText(context.getString(ResourceIds2.google_auth_confirm))
                    .confirmColor(context.getColor(ColorRes.dialog_confirm))
                    .cancelColor(context.getColor(ColorRes.dialog_cancel))
                    .cancelText(context.getString(ResourceIds2.google_auth_cancel))
                    .cancelListener(this::onGoogleAuthConfirm)
                    .build();
            // Replaces the dialog window background with the app's dialog colour before showing
            // it.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getColor(ColorRes.dialog_background)));
            dialog.show();
        } else {
            WithdrawActivity.start(context, "USDT");
        }
        PointReporter.getInstance().trackButtonClick("wallet_item_withdraw","wallet");
    }

    public final void onTransferClick(View view) {
        TransferActivity.start(context, "USDT", TransferOperations.spotToPerpOperation);
        PointReporter.getInstance().trackButtonClick("wallet_item_transfer","wallet");
        
    }
    
    public final void onBuyCryptoClick(View view) {
        BuyCryptoActivity.start(context);
        PointReporter.getInstance().trackButtonClick("wallet_item_crypto","wallet");
    }
    
    public final void onConvertClick(View view) {
        ConvertTabActivity.start(context);
        PointReporter.getInstance().trackButtonClick("wallet_item_convert","wallet");
    }
}
