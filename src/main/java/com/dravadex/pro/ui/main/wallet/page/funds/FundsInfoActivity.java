/*
 * Shows the detail of one deposit, withdrawal or transfer record passed in the intent as
 * "historyType" plus a serialized "historyData" object. Deposits and withdrawals also ask
 * UserProfileManager for the chain's explorer URL; once found, tapping the transaction hash opens
 * that URL with the hash appended in a web view. Withdrawals still pending email confirmation or
 * review get a cancel button that opens a confirm dialog and then calls WithdrawManager, with
 * CancelWithdrawCallback updating statusText and cancelButton afterwards.
 */
package com.dravadex.pro.ui.main.wallet.page.funds;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;
import app.util.StringUtils;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.chain.TChainSettingItem;
import com.dravadex.pro.bean.chain.TChainSettingResp;
import com.dravadex.pro.bean.fund.DepositHistoryModel;
import com.dravadex.pro.bean.wallet.TransferHistoryData;
import com.dravadex.pro.bean.wallet.WithdrawHistoryData;
import dialog.ActionDialog;
import com.dravadex.pro.manager.UserProfileManager;
import com.dravadex.pro.manager.wallet.WithdrawManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.web.WebViewActivity;

import java.util.ArrayList;

public class FundsInfoActivity extends BaseActivity {

    public ImageView coinIcon;
    public TextView amountText;
    public TextView titleText;
    public TextView detailAmountText;
    public TextView chainText;
    public TextView timeText;
    public TextView txHashText;
    /**
     * CancelWithdrawCallback writes the cancelled status here.
     */
    public TextView statusText;
    public TextView addressText;
    public LinearLayout ticketLayout;
    public LinearLayout txHashLayout;

    public LinearLayout extraLayout;
    /**
     * Shown only for cancellable withdrawals; CancelWithdrawCallback hides it after a successful
     * cancel.
     */
    public TextView cancelButton;

    public Context context;
    /**
     * Stays empty until the chain-settings request finds a matching chain; while empty, tapping
     * the hash does nothing.
     */
    public String explorerUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceIdsB.activityFundsInfo);

        context = this;

        // Views must be bound before loadHistoryData fills them.
        bindViews();

        loadHistoryData();
    }

    private void bindViews() {
        coinIcon = findViewById(ResourceIds.coinIcon);
        amountText = findViewById(ResourceIds.amountText);
        titleText = findViewById(ResourceIds.titleText);
        detailAmountText = findViewById(ResourceIds.detailAmountText);
        chainText = findViewById(ResourceIds.chainText);
        timeText = findViewById(ResourceIds.timeText);
        txHashText = findViewById(ResourceIds.txHashText);
        addressText = findViewById(ResourceIds.addressText);
        statusText = findViewById(ResourceIds.statusText);

        txHashText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        ticketLayout = findViewById(ResourceIds.ticketLayout);
        txHashLayout = findViewById(ResourceIds.txHashLayout);
        extraLayout = findViewById(ResourceIds.extraLayout);
        cancelButton = findViewById(ResourceIds.cancelButton);
    }

    /**
     * 获取浏览器地址
     */
    public final void loadChainExplorerUrl(String currency, final String chain) {
        // Without a currency no request is made, so explorerUrl stays empty.
        if (StringUtils.isBlank(currency)) {
            return;
        }

        showLoadingDialog();
        UserProfileManager.getInstance().getChainSettings(currency, "", new RequestCallback<TChainSettingResp>() {
            @Override
            public void onError(DravadexException e) {
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(TChainSettingResp resp) {
                resp.chainSettings.toString();

                dismissLoadingDialog();

                // The response is keyed by currency; the loop takes the first item whose chainName
                // equals the chain exactly (case-sensitive), and leaves explorerUrl unchanged when
                // none matches.
                ArrayList<TChainSettingItem> chainSettingItems = resp.chainSettings.get(currency);

                for (int i = 0; i < chainSettingItems.size(); i++) {
                    if (chainSettingItems.get(i).chainName.equals(chain)) {
                        explorerUrl = chainSettingItems.get(i).chainTxUrl;
                        break;
                    }
                }
            }
        });
    }

    /**
     * 加载历史记录
     */
    private void loadHistoryData() {
        Intent intent = getIntent();

        // 1 is a deposit, 2 a withdrawal, 3 a transfer; the default 0 and any other value leave
        // the screen unfilled. "historyData" must be the class matching the type or the cast
        // fails.
        int type = intent.getIntExtra("historyType", 0);

        if (type > 0) {
            if (type == 1) {
                DepositHistoryModel historyModel = (DepositHistoryModel) intent.getSerializableExtra("historyData");
                if (historyModel != null) {
                    String currency = historyModel.currency;

                    DomainConfig.loadCoinIcon(context, currency, coinIcon);

                    amountText.setText(String.format("%s %s", historyModel.getAmountStr(), currency));
                    titleText.setText(getText(ResourceIds2.depositTitle));
                    detailAmountText.setText(String.format("%s %s", historyModel.getAmountStr(), currency));

                    chainText.setText(historyModel.chain);
                    timeText.setText(historyModel.getFundsTimeStr());

                    // A blank hash hides the row and attaches no click handler.
                    if (StringUtils.isBlank(historyModel.txHash)) {
                        txHashLayout.setVisibility(View.GONE);
                    } else {
                        txHashLayout.setVisibility(View.VISIBLE);

                        txHashLayout.setOnClickListener(view -> openDepositTxLink(currency, historyModel, view));
                    }

                    txHashText.setText(historyModel.txHash);
                    addressText.setText(historyModel.address);
                    statusText.setText(historyModel.status);

                    // Started after the views are filled; a tap before this request returns still
                    // finds explorerUrl empty and is ignored.
                    loadChainExplorerUrl(currency, historyModel.chain);
                }
            } else if (type == 2) {
                WithdrawHistoryData.RowItem withdrawHistory = (WithdrawHistoryData.RowItem) intent.getSerializableExtra("historyData");
                if (withdrawHistory != null) {
                    String currency = withdrawHistory.getCurrency();
                    DomainConfig.loadCoinIcon(context, currency, coinIcon);

                    amountText.setText(String.format("%s %s", withdrawHistory.getAmountStr(), currency));
                    titleText.setText(getText(ResourceIds2.withdrawTitle));
                    detailAmountText.setText(String.format("%s %s", withdrawHistory.getAmountStr(), currency));

                    chainText.setText(withdrawHistory.getChain());
                    timeText.setText(withdrawHistory.getFundsTimeStr());

                    if (StringUtils.isBlank(withdrawHistory.getTxHash())) {
                        txHashLayout.setVisibility(View.GONE);
                    } else {
                        txHashLayout.setVisibility(View.VISIBLE);

                        txHashLayout.setOnClickListener(view -> openWithdrawTxLink(currency, withdrawHistory, view));
                    }

                    txHashText.setText(withdrawHistory.getTxHash());
                    addressText.setText(withdrawHistory.getAddress());
                    statusText.setText(withdrawHistory.getStatusShow());

                    loadChainExplorerUrl(currency, withdrawHistory.getChain());

                    // PendingEmailConfirmation
                    // PendingReview
                    if (withdrawHistory.getStatus().equals("PendingEmailConfirmation") ||
                            withdrawHistory.getStatus().equals("PendingReview")) {
                        // Only these two statuses make this code show the button and attach the
                        // cancel handler.
                        cancelButton.setVisibility(View.VISIBLE);

                        cancelButton.setOnClickListener(view -> onCancelClick(withdrawHistory, view));
                    }
                }
            } else if (type == 3) {
                TransferHistoryData.TransactionRow transferHistory = (TransferHistoryData.TransactionRow) intent.getSerializableExtra("historyData");
                if (transferHistory != null) {
                    String currency = transferHistory.getCurrency();
                    DomainConfig.loadCoinIcon(context, currency, coinIcon);

                    amountText.setText(String.format("%s %s", transferHistory.getAmountStr(), currency));
                    titleText.setText(getText(ResourceIds2.transferTitle));
                    detailAmountText.setText(String.format("%s %s", transferHistory.getAmountStr(), currency));

                    timeText.setText(transferHistory.getFundsTimeStr());
                    statusText.setText(transferHistory.getStatus());

                    // Transfers have no chain, hash or address, so those sections are hidden
                    // instead of filled.
                    ticketLayout.setVisibility(View.GONE);
                    txHashLayout.setVisibility(View.GONE);

                    extraLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds the confirm dialog for cancelling withdrawal id; the listener passed to
     * cancelListener is the one that calls cancelWithdraw.
     */
    private void showCancelDialog(final int id) {
        Dialog dialog = new ActionDialog.ActionDialogBuilder(this)
                .content(getString(ResourceIds2.cancelWithdrawMessage))
                .confirmText(getString(ResourceIds2.dialogConfirmText))
                .confirmColor(ContextCompat.getColor(context, ColorRes.dialogConfirmColor))
                .cancelColor(ContextCompat.getColor(context, ColorRes.dialogCancelColor))
                .cancelText(getString(ResourceIds2.dialogCancelText))
                .cancelListener(messageDialog -> cancelWithdraw(id, messageDialog))
                .build();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, ColorRes.dialogBackground)));

        dialog.show();
    }

    /**
     * 取消提币
     */
    public final void cancelWithdraw(int id, ActionDialog dialog) {
        // The loading dialog shown here is dismissed by CancelWithdrawCallback on both success and
        // error.
        showLoadingDialog();
        WithdrawManager.getInstance().cancelWithdraw(id, new CancelWithdrawCallback(this));

    }

    /**
     * 打开打币的txHash
     */
    public final void openDepositTxLink(String currency, DepositHistoryModel historyModel, View view) {
        // Ignored until loadChainExplorerUrl has found a URL.
        if (StringUtils.isBlank(explorerUrl)) {
            return;
        }
        // For NEO a leading "0x" is removed before building the link: "0xabc" becomes "abc". This
        // writes back to the model, so later taps reuse the stripped value while the displayed
        // text keeps the original.
        if ("NEO".equals(currency)) {
            if (historyModel.txHash.startsWith("0x")) {
                historyModel.txHash = historyModel.txHash.substring(2);
            }
        }
        // The hash is appended directly, so the configured chainTxUrl has to end exactly where the
        // hash belongs.
        WebViewActivity.start(this, currency, explorerUrl + historyModel.txHash);
    }

    /**
     * 打开提币txHash
     */
    public final void openWithdrawTxLink(String currency, WithdrawHistoryData.RowItem withdrawHistory, View view) {
        if (StringUtils.isBlank(explorerUrl)) {
            return;
        }
        if ("NEO".equals(currency)) {
            if (withdrawHistory.getTxHash().startsWith("0x")) {
                // Same NEO handling as for deposits, written back through the setter.
                withdrawHistory.setTxHash(withdrawHistory.getTxHash().substring(2));
            }
        }
        WebViewActivity.start(this, currency, explorerUrl + withdrawHistory.getTxHash());
    }

    public final void onCancelClick(WithdrawHistoryData.RowItem withdrawHistory, View view) {
        // Only the record id is needed; the dialog passes it on to cancelWithdraw.
        showCancelDialog(withdrawHistory.getId());
    }
}
