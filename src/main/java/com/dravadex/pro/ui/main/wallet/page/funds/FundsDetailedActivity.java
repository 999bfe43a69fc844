/*
 * Shows the detail screen for one wallet history entry, chosen by the historyType and historyData
 * intent extras: deposits (0), withdrawals (1), transfers (2), fiat channel orders (4) and convert
 * records (3, 10, 11), each reusing the same rows under different labels. For deposits and
 * withdrawals it first paints from the passed FundsModel, then requests the full record; that
 * reply repaints the screen, fetches chain settings to fill explorerUrl for the tx-hash link, and
 * copies fresh status and confirmation counts back into fundsModel. Pull-to-refresh repeats the
 * request for the current type. Pending withdrawals can be cancelled through a confirm dialog
 * whose reply, handled by CancelCallback, reloads the detail. Leaving by the top-bar button or
 * back returns position, fundsModel and historyType with RESULT_OK.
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

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.chain.TChainSettingItem;
import com.dravadex.pro.bean.chain.TChainSettingResp;
import com.dravadex.pro.bean.fund.AddressData;
import com.dravadex.pro.bean.fund.DepositDetailModel;
import com.dravadex.pro.bean.fund.FundsModel;
import com.dravadex.pro.bean.wallet.BuyOrderInfoData;
import com.dravadex.pro.bean.wallet.ConvertHistoryData;
import com.dravadex.pro.manager.UserProfileManager;
import com.dravadex.pro.manager.wallet.ChannelOrderApi;
import com.dravadex.pro.manager.wallet.WalletRequestManager;
import com.dravadex.pro.manager.wallet.WithdrawManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.setting.account.AddAddressActivity;
import com.dravadex.pro.ui.web.WebViewActivity;
import com.dravadex.pro.view.base.CommonTopBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.callback.RequestCallback;
import app.config.DomainConfig;
import dialog.ActionDialog;
import com.dravadex.pro.R;
import status.StatusUtils;
import app.ui.AmountFormatter;
import ui2.DravadexSnackbar;
import ui2.ToastHelper;
import app.util.DateUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import java.util.ArrayList;

/**
 * 历史item 内部跳转到 具体订单
 */
public class FundsDetailedActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate and used for colours, icon loading and clipboard copies.
     */
    public Context context;

    public ImageView coinIcon;
    public TextView titleText;
    public TextView labelText;
    public TextView amountText;
    public TextView chainText;
    public TextView timeText;
    public TextView txHashText;
    public TextView addressText;
    public TextView feeText;
    public TextView statusText;
    /**
     * Explorer base URL for the current currency and chain, filled by loadChainSettings; the tx
     * hash is appended to it. While it is blank, tapping the tx-hash row does nothing.
     */
    public String explorerUrl = "";
    public TextView firstLabel;
    public TextView secondLabel;
    public TextView headerText;
    public TextView pendingButton;
    public LinearLayout txHashLayout;
    public LinearLayout confirmationLayout;
    public TextView confirmationHintText;
    public TextView estimatedTimeText;
    public ImageView copyTxHashButton;

    public FundsModel fundsModel;
    /**
     * Besides 0 and 1, bindIntentData also handles 2 (transfer), 4 (fiat order) and 3, 10, 11
     * (convert); a negative value skips all filling and other values leave the views as inflated.
     * The value also picks the request made on pull-to-refresh and is sent back in returnResult.
     */
    public int historyType = 0;  //0 1 分别为充值 提币
    public LinearLayout bottomLayout;
    public LinearLayout orderLayout;
    /**
     * Channel order id, set only for type 4 and passed to loadBuyOrder by the refresh listener.
     */
    public String orderId;
    /**
     * Record ID taken from fundsModel for types 0 and 1 and reused by the refresh listener.
     */
    public int historyId;
    /**
     * Text put on the clipboard by the tx-hash copy button; only the deposit and withdrawal paths
     * set it, so it stays empty for other types.
     */
    public String txHashValue = "";
    /**
     * Text put on the clipboard by the address copy buttons for deposits and withdrawals.
     */
    public String addressValue = "";
    /**
     * Row index from the caller, -1 when the extra is missing; echoed back unchanged in
     * returnResult.
     */
    public int position = -1;
    public SmartRefreshLayout refreshLayout;
    public TextView addAddressButton;
    public View addressHintView;
    public ImageView feeIcon;
    public LinearLayout withdrawLayout;
    public ImageView copyAddressButton;
    public TextView subLabelText;
    public TextView orderStatusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views must be looked up before bindIntentData, which writes to them and starts requests
        // whose callbacks touch them again.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_detail);
        context = this;
        initViews();

        bindIntentData();

    }

    private void initViews() {
        CommonTopBar topBar = findViewById(R.id.top_bar);
        topBar.getRightImageView().setOnClickListener(this::onTopBarRightClick);

        coinIcon = findViewById(R.id.coin_icon);
        titleText = findViewById(R.id.title);
        labelText = findViewById(R.id.label);
        subLabelText = findViewById(R.id.sub_label);
        amountText = findViewById(R.id.amount);
        headerText = findViewById(R.id.header);
        chainText = findViewById(R.id.chain);
        timeText = findViewById(R.id.time);
        txHashText = findViewById(R.id.txHash);
        addressText = findViewById(R.id.address);
        statusText = findViewById(R.id.status);
        bottomLayout = findViewById(R.id.layout_bottom);
        txHashLayout = findViewById(R.id.layout_txHash);
        orderLayout = findViewById(R.id.layout_trade);
        withdrawLayout = findViewById(R.id.layout_withdraw);
        feeText = findViewById(R.id.fee);
        pendingButton = findViewById(R.id.pending_button);
        firstLabel = findViewById(R.id.first_label);
        secondLabel = findViewById(R.id.second_label);
        copyTxHashButton = findViewById(R.id.copy_txHash_button);
        copyAddressButton = findViewById(R.id.copy_address_button);
        estimatedTimeText = findViewById(R.id.estimated_time);
        confirmationLayout = findViewById(R.id.layout_confirmation);
        confirmationHintText = findViewById(R.id.tx_calc);
        orderStatusText = findViewById(R.id.order_status);
        addressHintView = findViewById(R.id.address_hint_view);
        feeIcon = findViewById(R.id.fee_auto);
        refreshLayout = findViewById(R.id.refresh_layout);
        addAddressButton = findViewById(R.id.add_address_button);

        // For types 0, 1 and 4 the matching request's callback ends the refresh animation; any
        // other type has no request, so the refresh is finished with a 3000 ms delay instead.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                if (historyType == 0) {
                    loadDepositDetail(historyId);
                } else if (historyType == 1) {
                    loadWithdrawDetail(historyId);
                } else if (historyType == 4) {
                    loadBuyOrder(orderId);
                } else {
                    FundsDetailedActivity.this.refreshLayout.finishRefresh(3000);
                }
            }
        });

        // The copy button only reads txHashValue at click time, so it picks up whatever the latest
        // detail reply stored.
        copyTxHashButton.setOnClickListener(this::onCopyTxHashClick);
    }

    /**
     * Reads the type and row position, then fills the views from the historyData extra for that
     * type; a missing extra stops early. The deposit and withdrawal branches also start the detail
     * and chain-settings requests, whose callbacks later overwrite what is painted here.
     */
    private void bindIntentData() {
        Intent intent = getIntent();
        historyType = intent.getIntExtra("historyType", 0);
        position = intent.getIntExtra("position", -1);
        // A negative type returns before any view is filled; position is still kept for
        // returnResult.
        if (historyType < 0) {
            return;
        }

        if (historyType == 0) {
            // 充值
            fundsModel = (FundsModel) intent.getSerializableExtra("historyData");
            if (fundsModel == null) {
                return;
            }
            historyId = fundsModel.getID();
            // The deposit branch shows the loading dialog itself before the detail request;
            // loadChainSettings below is called with isProgress true and shows it again.
            showLoadingDialog();
            loadDepositDetail(historyId);
            // The listener is attached before the displayStatus check, so copying works even when
            // that early return is taken; addressValue then stays empty until the
            // loadDepositDetail reply sets it.
            copyAddressButton.setOnClickListener(this::copyAddress);
            // Without a display status the remaining rows are left for the loadDepositDetail reply
            // to fill.
            if (fundsModel.getDisplayStatus() == null) {
                return;
            }

            DomainConfig.loadCoinIcon(context, fundsModel.getCurrency(), coinIcon);
            // Title is "<amount> <currency>", the amount passed through trimTrailingZeros.
            titleText.setText(String.format("%s %s", NumberFormatUtils.trimTrailingZeros(fundsModel.getAmountStr()), fundsModel.getCurrency()));
            labelText.setText(getText(R.string.func_deposit));
            amountText.setText(NumberFormatUtils.trimTrailingZeros(fundsModel.getAmountStr()));
            chainText.setText(fundsModel.getChain());
            timeText.setText(fundsModel.getFundsTimeStr());
            // The tx-hash row and its explorer link appear only when the hash is not blank.
            if (StringUtils.isBlank(fundsModel.getTxHash())) {
                txHashLayout.setVisibility(View.GONE);
            } else {
                txHashLayout.setVisibility(View.VISIBLE);
                txHashLayout.setOnClickListener(this::openTxHashInWeb);
            }
            txHashText.setText(fundsModel.getTxHash());
            txHashText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            txHashValue = fundsModel.getTxHash();

            addressText.setText(fundsModel.getAddress());
            addressValue = fundsModel.getAddress();
            // Confirming or Processing show a counter and the tx_calc2 hint; for example 3 of 12
            // confirmations gives the processing string followed by "3/12 confirming".
            if (fundsModel.getDisplayStatus().equals("Confirming") || fundsModel.getStatusShow().equals("Processing")) {
                statusText.setText(getString(R.string.processing) + fundsModel.getConfirmations() + "/" + fundsModel.getFinalizedConfirmations() + " confirming");
                confirmationLayout.setVisibility(View.VISIBLE);
                confirmationHintText.setText(R.string.tx_calc2);
            } else {
                statusText.setText(fundsModel.getStatusShow());
                confirmationLayout.setVisibility(View.GONE);
            }

            // Runs after the block above and sets statusText again: a Processing status ends in
            // the status text itself, e.g. the processing string + "3/12 Processing", and any
            // other status shows its plain text.
            if (fundsModel.getStatusShow().equals("Processing")) {
                statusText.setText(getString(R.string.processing) + fundsModel.getConfirmations() + "/" + fundsModel.getFinalizedConfirmations() + " " + fundsModel.getStatusShow());
            } else {
                statusText.setText(fundsModel.getStatusShow());
            }

            // Colour is chosen from statusShow, not displayStatus; see updateStatusColor for the
            // three colour groups.
            updateStatusColor(fundsModel.getStatusShow());
            // The reply fills explorerUrl, which openTxHashInWeb needs before the tx-hash row does
            // anything.
            loadChainSettings(fundsModel.getCurrency(), fundsModel.getChain(), true);
        } else if (historyType == 1) {
            //提币
            withdrawLayout.setVisibility(View.VISIBLE);
            headerText.setText(R.string.transaction_detail);
            fundsModel = (FundsModel) intent.getSerializableExtra("historyData");
            if (fundsModel == null) {
                return;
            }
            historyId = fundsModel.getID();
            // Unlike the deposit branch, no loading dialog is shown before this request; one
            // appears only through loadChainSettings below when the record has a display status.
            loadWithdrawDetail(historyId);
            copyAddressButton.setOnClickListener(this::copyAddressFromWithdraw);
            if (fundsModel.getDisplayStatus() == null) {
                return;
            }
            DomainConfig.loadCoinIcon(context, fundsModel.getCurrency(), coinIcon);
            // The title uses getAllAmountStr while the amount row uses getAmountStr and the fee
            // row getFeeStr.
            titleText.setText(String.format("%s %s", NumberFormatUtils.trimTrailingZeros(fundsModel.getAllAmountStr()), fundsModel.getCurrency()));
            labelText.setText(getText(R.string.withdraw));
            amountText.setText(NumberFormatUtils.trimTrailingZeros(fundsModel.getAmountStr()));
            feeText.setText(NumberFormatUtils.trimTrailingZeros(fundsModel.getFeeStr()));
            chainText.setText(fundsModel.getChain());
            timeText.setText(fundsModel.getFundsTimeStr());
            if (StringUtils.isBlank(fundsModel.getTxHash())) {
                txHashLayout.setVisibility(View.GONE);
            } else {
                txHashLayout.setVisibility(View.VISIBLE);
                txHashLayout.setOnClickListener(this::openWithdrawTxInWeb);
            }
            txHashText.setText(fundsModel.getTxHash());
            txHashText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            addressText.setText(fundsModel.getAddress());
            statusText.setText(fundsModel.getStatusShow());
            loadChainSettings(fundsModel.getCurrency(), fundsModel.getChain(), true);
            // Confirming shows "<confirmations>/<finalized> confirmations", e.g. "2/6
            // confirmations", with the tx_calc hint; any other status shows its plain text.
            if (fundsModel.getDisplayStatus().equals("Confirming")) {
                statusText.setText(fundsModel.getConfirmations() + "/" + fundsModel.getFinalizedConfirmations() + " confirmations");
                confirmationLayout.setVisibility(View.VISIBLE);
                confirmationHintText.setText(R.string.tx_calc);
                updateStatusColor(fundsModel.getStatusShow());
            } else {
                statusText.setText(fundsModel.getStatusShow());
                confirmationLayout.setVisibility(View.GONE);
                updateStatusColor(fundsModel.getStatusShow());
            }

            // Sets the confirmation row's visibility again after the block above, so a Processing
            // display status also shows it.
            if (fundsModel.getDisplayStatus().equals("Confirming") || fundsModel.getDisplayStatus().equals("Processing")) {
                confirmationLayout.setVisibility(View.VISIBLE);
                confirmationHintText.setText(R.string.tx_calc);
            } else {
                confirmationLayout.setVisibility(View.GONE);
            }
        } else if (historyType == 2) {
            // Transfers have no request to repeat, so pull-to-refresh is turned off and the record
            // is painted only from the extra.
            refreshLayout.setEnableRefresh(false);
            FundsModel transferModel = (FundsModel) intent.getSerializableExtra("historyData");
            if (transferModel == null) {
                return;
            }

            DomainConfig.loadCoinIcon(context, transferModel.getCurrency(), coinIcon);
            titleText.setText(String.format("%s %s", transferModel.getAmountStr(), transferModel.getCurrency()));
            labelText.setText(getText(R.string.eft));
            amountText.setText(transferModel.getAmountStr());
            timeText.setText(transferModel.getFundsTimeStr());
            statusText.setText(transferModel.getStatus());
            updateStatusColor(transferModel.getStatus());
            // Rows are relabelled: the first shows amount, the second trade record, and the
            // tx-hash and address rows hold send and receive labels instead of values.
            firstLabel.setText(R.string.amount);
            secondLabel.setText(R.string.trade_record);
            // bizCode 20006 puts eft_send in the tx-hash row and eft_receive in the address row;
            // any other code swaps the two.
            if (transferModel.getBizCode() == 20006) {
                txHashText.setText(R.string.eft_send);
                addressText.setText(R.string.eft_receive);
            } else {
                txHashText.setText(R.string.eft_receive);
                addressText.setText(R.string.eft_send);
            }
            // Those rows hold fixed labels here, so their copy buttons and the bottom layout are
            // hidden.
            copyTxHashButton.setVisibility(View.GONE);
            copyAddressButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else if (historyType == 4) {
            //法币交易记录
            refreshLayout.setEnableRefresh(false);
            fundsModel = (FundsModel) intent.getSerializableExtra("historyData");
            if (fundsModel == null) {
                return;
            }
            // Kept for the refresh listener, which reloads the order status through loadBuyOrder.
            orderId = fundsModel.getOrderId();

            DomainConfig.loadCoinIcon(context, fundsModel.getCurrency(), coinIcon);

            coinIcon.setVisibility(View.GONE);
            titleText.setText(R.string.buy_order_details);
            titleText.setTextColor(getColor(R.color.C121212));
            findViewById(R.id.order_sell_detail_layout).setVisibility(View.VISIBLE);

            ImageView orderCoinIcon = findViewById(R.id.order_detail_icon);
            TextView orderCoinText = findViewById(R.id.order_coin_data);
            TextView orderFiatText = findViewById(R.id.order_fiat_data);
            TextView orderAmountText = findViewById(R.id.order_amount);
            TextView orderFeeText = findViewById(R.id.order_fee);
            findViewById(R.id.fee_auto).setVisibility(View.GONE);

            // Type 4 requires rawData to be a BuyOrderInfoData; the cast throws ClassCastException
            // for any other type.
            BuyOrderInfoData historyData = (BuyOrderInfoData) fundsModel.rawData;
            {
                this.orderStatusText.setText(StatusUtils.getStatusText(historyData.getStatus()));
                // Succeeded or Completed take C40BF7C, any status accepted by isFailedStatus takes
                // CFF5252, anything else CF78D34; loadBuyOrder repeats this mapping after a
                // refresh.
                if ((historyData.getStatus().equals("Succeeded")) || (historyData.getStatus().equals("Completed"))) {
                    this.orderStatusText.setTextColor(ContextCompat.getColor(context, R.color.C40BF7C));
                } else if (isFailedStatus(historyData.getStatus())) {
                    this.orderStatusText.setTextColor(ContextCompat.getColor(context, R.color.CFF5252));
                } else {
                    this.orderStatusText.setTextColor(ContextCompat.getColor(context, R.color.CF78D34));
                }

                // Buy orders show the planned crypto amount in the order row and the fiat amount
                // as the main amount, with the fee in fiat and the crypto icon. Sells swap the two
                // amounts, show the fee in crypto and load the fiat icon. A blank fiat amount
                // shows "--". The time row is reused for the price, e.g. "1 A = 2.5 B".
                if (historyData.getDirection().equals("Buy")) {
                    orderCoinText.setText(String.format("%s %s", NumberFormatUtils.formatPlainTrimmed(historyData.getCryptoPlanAmount()), historyData.getCrypto()));
                    amountText.setText(String.format("%s %s", !StringUtils.isBlank(historyData.getFiatAmount()) ? historyData.getFiatAmount() : "--", historyData.getFiat()));
                    chainText.setText(String.format("%s %s", historyData.getFiatFee(), historyData.getFiat()));
                    DomainConfig.loadCoinIcon(this, historyData.getCrypto(), orderCoinIcon);
                    timeText.setText(String.format("1 %s = %s %s", historyData.getCrypto(), historyData.getPrice(), historyData.getFiat()));
                } else {
                    amountText.setText(String.format("%s %s", NumberFormatUtils.formatPlainTrimmed(historyData.getCryptoPlanAmount()), historyData.getCrypto()));
                    orderCoinText.setText(String.format("%s %s", (!StringUtils.isBlank(historyData.getFiatAmount()) ? historyData.getFiatAmount() : "--"), historyData.getFiat()));
                    chainText.setText(String.format("%s %s", historyData.getCurrencyFee(), historyData.getCrypto()));
                    DomainConfig.loadFiatIcon(this, historyData.getFiat(), orderCoinIcon);
                    timeText.setText(String.format("1 %s = %s %s", historyData.getCrypto(), historyData.getPrice(), historyData.getFiat()));
                }

                // A null order id is shown as empty text, matching what copyOrderId copies.
                addressText.setText(historyData.getOrderId() == null ? "" : historyData.getOrderId());
                subLabelText.setText(R.string.action);
                labelText.setText(historyData.getChannelName());
                headerText.setText(R.string.order_detail);

                secondLabel.setText(R.string.order_number);
                orderFiatText.setText(R.string.sell_crypto);
                orderFeeText.setText(R.string.trans_currency);
                orderAmountText.setText(R.string.order_time);

                // The status row is reused for the creation time, formatted yyyy-MM-dd HH:mm:ss
                // and coloured C777E90.
                statusText.setText(DateUtils.formatDate(historyData.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));

                statusText.setTextColor(getColor(R.color.C777E90));

                txHashLayout.setVisibility(View.GONE);
                orderLayout.setVisibility(View.VISIBLE);
                // Copies the order id from this historyData rather than from a field, so a refresh
                // does not change what is copied.
                copyAddressButton.setOnClickListener(view -> copyOrderId(historyData, view));
            }
        } else {
            // Types 3, 10 and 11 paint a convert record from the ConvertRow in rawData. No request
            // is made, so a pull-to-refresh only ends after the 3000 ms delay in the listener.
            if (historyType == 10 || historyType == 11 || historyType == 3) {
                coinIcon.setVisibility(View.GONE);
                titleText.setText(R.string.buy_order_details);
                titleText.setTextColor(getColor(R.color.C121212));
                findViewById(R.id.order_sell_detail_layout).setVisibility(View.VISIBLE);
                ImageView orderCoinIcon = findViewById(R.id.order_detail_icon);
                TextView orderCoinText = findViewById(R.id.order_coin_data);
                TextView orderFiatText = findViewById(R.id.order_fiat_data);
                TextView orderAmountText = findViewById(R.id.order_amount);
                TextView orderFeeText = findViewById(R.id.order_fee);
                findViewById(R.id.fee_auto).setVisibility(View.VISIBLE);

                fundsModel = (FundsModel) intent.getSerializableExtra("historyData");
                ConvertHistoryData.ConvertRow historyData = (ConvertHistoryData.ConvertRow) fundsModel.rawData;
                DomainConfig.loadCoinIcon(this, historyData.toCurrencyName, orderCoinIcon);
                orderCoinText.setText(String.format("%s %s", historyData.toAmount, historyData.toCurrencyName));
                orderStatusText.setText(StatusUtils.getStatusText(historyData.status));
                if ((historyData.status.equals("Succeeded")) || (historyData.status.equals("Completed"))) {
                    orderStatusText.setTextColor(ContextCompat.getColor(context, R.color.C40BF7C));
                } else if (isFailedStatus(historyData.status)) {
                    orderStatusText.setTextColor(ContextCompat.getColor(context, R.color.CFF5252));
                } else {
                    orderStatusText.setTextColor(ContextCompat.getColor(context, R.color.CF78D34));
                }
                subLabelText.setText(R.string.amount);
                labelText.setText(historyData.fromAmount + " " + historyData.fromCurrencyName);
                headerText.setText(R.string.fee_details);
                // A positive fee shows e.g. "0.5 A" in C777E90 with the fee_auto icon hidden; zero
                // or less shows the content_24 string in CFFA825 with the icon visible.
                if (historyData.fee > 0) {
                    amountText.setText(NumberFormatUtils.formatPlainTrimmed(historyData.fee) + " " + historyData.fromCurrencyName);
                    feeIcon.setVisibility(View.GONE);
                    amountText.setTextColor(ContextCompat.getColor(context, R.color.C777E90));
                } else {
                    amountText.setText(context.getString(R.string.content_24));
                    feeIcon.setVisibility(View.VISIBLE);
                    amountText.setTextColor(ContextCompat.getColor(context, R.color.CFFA825));
                }
                orderFiatText.setText(R.string.trade_state);
                chainText.setText(R.string.convert_mode);
                orderAmountText.setText(R.string.trade_type);
                timeText.setText(historyData.type);
                firstLabel.setText(R.string.exchange_rate);
                // Exchange-rate row built from conversionPrice, e.g. "1 A = 0.98 B".
                txHashText.setText("1 " + historyData.fromCurrencyName + " " + "=" + " " + historyData.conversionPrice + " " + historyData.toCurrencyName);
                copyTxHashButton.setVisibility(View.VISIBLE);
                // The copy button slot now shows the ic_exchange_rate image; the click listener
                // set in initViews stays attached.
                copyTxHashButton.setImageResource(R.drawable.ic_exchange_rate);

                orderLayout.setVisibility(View.GONE);
                copyAddressButton.setVisibility(View.GONE);

                orderFeeText.setText(R.string.trade_time);
                // The status row holds updateTime here, coloured C777E90.
                statusText.setText(DateUtils.formatDate(historyData.updateTime, "yyyy-MM-dd HH:mm:ss"));
                statusText.setTextColor(context.getColor(R.color.C777E90));
            }

        }
    }

    /**
     * Same exit path as back: the result is set and the screen finishes.
     */
    private void onTopBarRightClick(View view) {
        returnResult();
    }

    /**
     * Copies the current txHashValue and confirms with a snackbar.
     */
    private void onCopyTxHashClick(View view) {
        AmountFormatter.copyText(context, txHashValue);
        DravadexSnackbar.showInfo(getString(R.string.tip_copy_success));
    }

    /**
     * The confirmListener submits the withdrawal cancel. No cancel listener is set.
     */
    public final void showCancelDialog(int id) {
        Dialog dialog = new ActionDialog.ActionDialogBuilder(this)
                .content(getString(R.string.wallet_funds_withdraw_title_cancel))
                .confirmText(getString(R.string.confirm))
                .confirmColor(ContextCompat.getColor(context, R.color.C121212))
                .cancelColor(ContextCompat.getColor(context, R.color.C40BF7C))
                .cancelText(getString(R.string.cancel))
                .confirmListener(
                        actionDialog -> cancelWithdraw(id, actionDialog)
                )
                .build();
        // The window background is set after build and before show, so the first display already
        // uses dialog_background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.dialog_background)));
        dialog.show();
    }

    /**
     * Sends back the row position, the possibly refreshed fundsModel and the type with RESULT_OK,
     * then finishes. For transfers (type 2) fundsModel is never assigned, so null is sent.
     */
    public final void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("position", this.position);
        intent.putExtra("historyData", this.fundsModel);
        intent.putExtra("historyType", historyType);
        this.setResult(RESULT_OK, intent);
        FundsDetailedActivity.this.finish();
    }

    @Override
    public void onBackPressed() {
        //设置回传结果
        returnResult();
        // returnResult has already set the result and called finish; the default back handling
        // still runs afterwards.
        super.onBackPressed();
    }

    //查询法币交易记录信息
    public final void loadBuyOrder(String orderId) {
        // Only repaints the order status text and its colour; the other order rows keep what
        // bindIntentData painted. Both outcomes dismiss the loading dialog and end a running
        // refresh.
        ChannelOrderApi.getInstance().fetchOrderInfo(orderId, new RequestCallback<BuyOrderInfoData>() {
            @Override
            public void onError(DravadexException e) {
                dismissLoadingDialog();
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }

                String errorMsg = e.errorMsg;
                ToastHelper.showError(errorMsg);
            }

            @Override
            public void onSuccess(BuyOrderInfoData buyOrderInfoData) {
                dismissLoadingDialog();
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
                orderStatusText.setText(StatusUtils.getStatusText(buyOrderInfoData.getStatus()));
                if ((buyOrderInfoData.getStatus().equals("Succeeded")) || (buyOrderInfoData.getStatus().equals("Completed"))) {
                    orderStatusText.setTextColor(ContextCompat.getColor(context, R.color.C40BF7C));
                } else {
                    if (isFailedStatus(buyOrderInfoData.getStatus())) {
                        orderStatusText.setTextColor(ContextCompat.getColor(context, R.color.CFF5252));
                    } else {
                        orderStatusText.setTextColor(ContextCompat.getColor(context, R.color.CF78D34));
                    }
                }
            }
        });
    }

    public final void loadChainSettings(String currency, String chain, boolean isProgress) {
        // A blank currency returns before any dialog or request, leaving explorerUrl unchanged.
        // isProgress picks whether a loading dialog is shown; calls from the detail replies pass
        // false.
        if (StringUtils.isBlank(currency)) {
            return;
        }
        if (isProgress) {
            showLoadingDialog();
        }

        UserProfileManager.getInstance().getChainSettings(currency, "", new RequestCallback<TChainSettingResp>() {

            @Override
            public void onSuccess(TChainSettingResp depositSetting) {
                depositSetting.chainSettings.toString();

                dismissLoadingDialog();
                // Takes the chainTxUrl of the first item in the currency's list whose chainName
                // equals chain; with no match explorerUrl keeps its previous value.
                ArrayList<TChainSettingItem> result = depositSetting.chainSettings.get(currency);
                for (int i = 0; i < result.size(); i++) {
                    if (result.get(i).chainName.equals(chain)) {
                        explorerUrl = result.get(i).chainTxUrl;
                        break;
                    }
                }

            }

            @Override
            public void onError(DravadexException e) {
                // On failure explorerUrl is left as it was, so a blank URL keeps the tx-hash link
                // inactive.
                dismissLoadingDialog();
            }

        });


    }

    //查看 充值记录
    public final void loadDepositDetail(int id) {


        // Requests the deposit by ID as a string, e.g. id 42 becomes "42". The reply repaints
        // every deposit row, replacing what bindIntentData set from the extra.
        WalletRequestManager.getInstance().getDepositDetail(id + "", new RequestCallback<DepositDetailModel>() {
            @Override
            public void onSuccess(DepositDetailModel depositDetailModel) {
                dismissLoadingDialog();
                // Ends the refresh only if one is running, so the first load and a pull share this
                // callback.
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }

                // Confirming or Processing use creditedConfirmations, e.g. 3 and 12 give the
                // processing string + " 3/12 confirmations", plus the estimated time and the
                // tx_calc2 hint. Unlocking uses unlockedConfirmations with routine_71 and
                // tx_calc3. Any other status shows only its text and hides the confirmation row.
                if (depositDetailModel.getDisplayStatus().equals("Confirming") || depositDetailModel.getStatusShow().equals("Processing")) {

                    statusText.setText(getString(R.string.processing) + " " + depositDetailModel.getConfirmations() + "/" + depositDetailModel.getCreditedConfirmations() + " confirmations");
                    confirmationLayout.setVisibility(View.VISIBLE);
                    estimatedTimeText.setText(DateUtils.formatDate(depositDetailModel.getEstimatedTime(), "yyyy-MM-dd HH:mm:ss"));
                    confirmationHintText.setText(R.string.tx_calc2);
                } else if (depositDetailModel.getDisplayStatus().equals("Unlocking")) {
                    statusText.setText(getString(R.string.routine_71) + " " + depositDetailModel.getConfirmations() + "/" + depositDetailModel.getUnlockedConfirmations() + " confirmations");
                    confirmationLayout.setVisibility(View.VISIBLE);
                    estimatedTimeText.setText(DateUtils.formatDate(depositDetailModel.getEstimatedTime(), "yyyy-MM-dd HH:mm:ss"));
                    confirmationHintText.setText(R.string.tx_calc3);
                } else {
                    statusText.setText(depositDetailModel.getStatusShow());
                    confirmationLayout.setVisibility(View.GONE);
                }
                updateStatusColor(depositDetailModel.getStatusShow());
                timeText.setText(depositDetailModel.getFundsTimeStr());

                DomainConfig.loadCoinIcon(context, depositDetailModel.getCurrency(), coinIcon);
                titleText.setText(String.format("%s %s", NumberFormatUtils.trimTrailingZeros(depositDetailModel.getAmountStr()), depositDetailModel.getCurrency()));
                labelText.setText(getText(R.string.func_deposit));
                amountText.setText(NumberFormatUtils.trimTrailingZeros(depositDetailModel.getAmountStr()));
                // The chain row shows getNetwork here, while loadChainSettings below matches on
                // getChain.
                chainText.setText(depositDetailModel.getNetwork());
                timeText.setText(depositDetailModel.getFundsTimeStr());
                if (StringUtils.isBlank(depositDetailModel.getTxHash())) {
                    txHashLayout.setVisibility(View.GONE);
                } else {
                    txHashLayout.setVisibility(View.VISIBLE);
                    // Replaces the listener from bindIntentData, so the link now uses this reply's
                    // model.
                    txHashLayout.setOnClickListener(view -> openTxInWeb(depositDetailModel, view));
                }
                txHashText.setText(depositDetailModel.getTxHash());
                txHashText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                txHashValue = depositDetailModel.getTxHash();
                addressText.setText(depositDetailModel.getAddress());
                addressValue = depositDetailModel.getAddress();
                updateStatusColor(depositDetailModel.getStatusShow());

                // Passing false keeps this follow-up lookup from showing another loading dialog.
                loadChainSettings(depositDetailModel.getCurrency(), depositDetailModel.getChain(), false);

                // Copies the refreshed status fields into fundsModel so returnResult hands them
                // back to the caller; the check covers calls made while fundsModel is null.
                if (fundsModel != null) {
                    fundsModel.setUpdateTime(depositDetailModel.getUpdateTime());
                    fundsModel.setStatus(depositDetailModel.getStatus());
                    fundsModel.setDisplayStatus(depositDetailModel.getDisplayStatus());
                    fundsModel.setConfirmations(depositDetailModel.getConfirmations());
                    fundsModel.setFinalizedConfirmations(depositDetailModel.getFinalizedConfirmations());
                }
            }

            @Override
            public void onError(DravadexException e) {
                dismissLoadingDialog();
                ToastHelper.showError(e.errorMsg);
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }
            }

            // For NEO a leading "0x" is cut before the hash is appended to explorerUrl, e.g.
            // "0xab12" becomes "ab12". The model is changed in place, so later taps find no
            // prefix.
            private void openTxInWeb(DepositDetailModel data, View view) {
                if (StringUtils.isBlank(explorerUrl)) {
                    return;
                }

                if ("NEO".equals(data.getCurrency())) {
                    if (data.getTxHash().startsWith("0x")) {
                        data.setTxHash(data.getTxHash().substring(2));
                    }
                }
                WebViewActivity.start(FundsDetailedActivity.this, data.getCurrency(), explorerUrl + data.getTxHash());
            }
        });
    }

    //查询提币记录
    public final void loadWithdrawDetail(int id) {

        // Also called by CancelCallback after a successful cancel to show the new status.
        WithdrawManager.getInstance().getWithdrawDetail(id + "", new RequestCallback<DepositDetailModel>() {
            @Override
            public void onSuccess(DepositDetailModel withdrawDetailModel) {
                dismissLoadingDialog();
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }

                // The add-address button shows when the address is not bound; addressHintView
                // appears when it and pendingButton are both visible. Here pendingButton still has
                // its visibility from before this reply; the pending block below checks again with
                // the new value.
                addAddressButton.setVisibility(withdrawDetailModel.isBinding() ? View.GONE : View.VISIBLE);
                if (addAddressButton.getVisibility() == View.VISIBLE && pendingButton.getVisibility() == View.VISIBLE) {
                    addressHintView.setVisibility(View.VISIBLE);
                }

                // Confirming shows "<confirmations>/<finalized> confirmations", e.g. "1/6
                // confirmations", with the estimated time and the tx_calc hint.
                if (withdrawDetailModel.getDisplayStatus().equals("Confirming")) {
                    statusText.setText(withdrawDetailModel.getConfirmations() + "/" + withdrawDetailModel.getFinalizedConfirmations() + " confirmations");
                    confirmationLayout.setVisibility(View.VISIBLE);
                    estimatedTimeText.setText(DateUtils.formatDate(withdrawDetailModel.getEstimatedTime(), "yyyy-MM-dd HH:mm:ss"));
                    confirmationHintText.setText(R.string.tx_calc);
                    updateStatusColor(withdrawDetailModel.getStatusShow());
                } else {
                    statusText.setText(withdrawDetailModel.getStatusShow());
                    confirmationLayout.setVisibility(View.GONE);
                    updateStatusColor(withdrawDetailModel.getStatusShow());
                }

                // Runs after the block above, so a Processing display status also shows the
                // confirmation row and estimated time.
                if (withdrawDetailModel.getDisplayStatus().equals("Confirming") || withdrawDetailModel.getDisplayStatus().equals("Processing")) {
                    confirmationLayout.setVisibility(View.VISIBLE);
                    estimatedTimeText.setText(DateUtils.formatDate(withdrawDetailModel.getEstimatedTime(), "yyyy-MM-dd HH:mm:ss"));
                    confirmationHintText.setText(R.string.tx_calc);
                } else {
                    confirmationLayout.setVisibility(View.GONE);
                }
                DomainConfig.loadCoinIcon(context, withdrawDetailModel.getCurrency(), coinIcon);
                titleText.setText(String.format("%s %s", NumberFormatUtils.trimTrailingZeros(withdrawDetailModel.getAllAmountStr()), withdrawDetailModel.getCurrency()));
                labelText.setText(getText(R.string.withdraw));
                // The second label is relabelled to fee for withdrawals.
                secondLabel.setText(R.string.fee);
                amountText.setText(NumberFormatUtils.trimTrailingZeros(withdrawDetailModel.getAmountStr()));
                feeText.setText(NumberFormatUtils.trimTrailingZeros(withdrawDetailModel.getFeeStr()));
                chainText.setText(withdrawDetailModel.getNetwork());
                timeText.setText(withdrawDetailModel.getFundsTimeStr());
                if (StringUtils.isBlank(withdrawDetailModel.getTxHash())) {
                    txHashLayout.setVisibility(View.GONE);
                } else {
                    txHashLayout.setVisibility(View.VISIBLE);
                    // Replaces the listener from bindIntentData, so the link now uses this reply's
                    // model.
                    txHashLayout.setOnClickListener(view -> openTxInWeb(withdrawDetailModel, view));
                }
                txHashText.setText(withdrawDetailModel.getTxHash());
                txHashText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                txHashValue = withdrawDetailModel.getTxHash();
                addressText.setText(withdrawDetailModel.getAddress());
                addressValue = withdrawDetailModel.getAddress();
                loadChainSettings(withdrawDetailModel.getCurrency(), withdrawDetailModel.getChain(), false);
                // PendingEmailConfirmation, PendingReview and Processing show the pending button,
                // wired to the cancel dialog for this record's ID; any other status hides it.
                if (withdrawDetailModel.getStatus().equals("PendingEmailConfirmation") || withdrawDetailModel.getStatus().equals("PendingReview") || withdrawDetailModel.getStatus().equals("Processing")) {
                    pendingButton.setVisibility(View.VISIBLE);
                    if (addAddressButton.getVisibility() == View.VISIBLE) {
                        addressHintView.setVisibility(View.VISIBLE);
                    }
                    pendingButton.setOnClickListener(view -> onCancelClick(withdrawDetailModel, view));
                } else {
                    pendingButton.setVisibility(View.GONE);
                }

                timeText.setText(withdrawDetailModel.getFundsTimeStr());

                // The listener captures this reply's model, so the editor opens with the latest
                // address data.
                addAddressButton.setOnClickListener(view -> onEditAddressClick(withdrawDetailModel, view));

                // Copies the refreshed status fields into fundsModel so returnResult hands them
                // back to the caller.
                if (fundsModel != null) {
                    fundsModel.setUpdateTime(withdrawDetailModel.getUpdateTime());
                    fundsModel.setStatus(withdrawDetailModel.getStatus());
                    fundsModel.setDisplayStatus(withdrawDetailModel.getDisplayStatus());
                    fundsModel.setConfirmations(withdrawDetailModel.getConfirmations());
                    fundsModel.setFinalizedConfirmations(withdrawDetailModel.getFinalizedConfirmations());
                }
            }

            // For NEO a leading "0x" is cut before the hash is appended to explorerUrl; the model
            // is changed in place, so later taps find no prefix.
            private void openTxInWeb(DepositDetailModel data, View view) {
                if (StringUtils.isBlank(explorerUrl)) {
                    return;
                }

                if ("NEO".equals(data.getCurrency())) {
                    if (data.getTxHash().startsWith("0x")) {
                        data.setTxHash(data.getTxHash().substring(2));
                    }
                }
                WebViewActivity.start(FundsDetailedActivity.this, data.getCurrency(), explorerUrl + data.getTxHash());
            }

            // Opens the confirm dialog; confirming calls cancelWithdraw with this record's ID.
            private void onCancelClick(DepositDetailModel data, View view) {
                showCancelDialog(data.getID());
            }

            // Builds an address item from the withdrawal (tag copied, remark empty, verifyTag
            // false) and opens AddAddressActivity in edit mode. This screen then finishes without
            // returnResult, so no result extras are set.
            private void onEditAddressClick(DepositDetailModel data, View view) {
                AddressData.AddressItem item = new AddressData.AddressItem();
                item.ID = data.getAddressID();
                item.currency = data.getCurrency();
                item.chain = data.getChain();
                item.address = data.getAddress();
                item.remark = "";
                item.network = data.getNetwork();
                item.verifyTag = false;
                item.tag = data.getTag();
                AddAddressActivity.startEdit(FundsDetailedActivity.this, item, true, true);
                FundsDetailedActivity.this.finish();
            }

            @Override
            public void onError(DravadexException e) {
                dismissLoadingDialog();
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }

                ToastHelper.showError(e.errorMsg);
            }
        });
    }

    /**
     * True only for an exact, case-sensitive match with one of six strings; both Canceled and
     * Cancelled count, and null returns false.
     */
    public final boolean isFailedStatus(String status) {
        String[] statusList = {"Canceled", "Expired", "Rejected", "TransactionFailed", "Cancelled", "Failed"};
        for (int i = 0; i < statusList.length; i++) {
            if (statusList[i].equals(status)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the loading dialog, which CancelCallback dismisses on either outcome; on success it
     * reloads the detail with the same id.
     */
    public final void cancelWithdraw(int id, ActionDialog dialog) {
        showLoadingDialog();
        WithdrawManager.getInstance().cancelWithdraw(id, new CancelCallback(this, id));
    }

    /**
     * Deposit link set in bindIntentData; it reads fundsModel, and the loadDepositDetail reply
     * later replaces this listener.
     */
    public final void openTxHashInWeb(View view) {
        if (StringUtils.isBlank(explorerUrl)) {
            return;
        }

        if ("NEO".equals(fundsModel.getCurrency())) {
            if (fundsModel.getTxHash().startsWith("0x")) {
                fundsModel.setTxHash(fundsModel.getTxHash().substring(2));
            }
        }
        WebViewActivity.start(FundsDetailedActivity.this, fundsModel.getCurrency(), explorerUrl + fundsModel.getTxHash());
    }

    /**
     * Copies addressValue, which is empty until a deposit has been painted.
     */
    public final void copyAddress(View view) {
        AmountFormatter.copyText(context, addressValue);
        DravadexSnackbar.showInfo(getString(R.string.tip_copy_success));
    }

    /**
     * Withdrawal link set in bindIntentData; it reads fundsModel, and the loadWithdrawDetail reply
     * later replaces this listener.
     */
    public final void openWithdrawTxInWeb(View view) {
        if (StringUtils.isBlank(explorerUrl)) {
            return;
        }

        if ("NEO".equals(fundsModel.getCurrency())) {
            if (fundsModel.getTxHash().startsWith("0x")) {
                fundsModel.setTxHash(fundsModel.getTxHash().substring(2));
            }
        }
        WebViewActivity.start(FundsDetailedActivity.this, fundsModel.getCurrency(), explorerUrl + fundsModel.getTxHash());
    }

    /**
     * Copies addressValue, which for withdrawals only the loadWithdrawDetail reply sets.
     */
    public final void copyAddressFromWithdraw(View view) {
        AmountFormatter.copyText(context, addressValue);
        DravadexSnackbar.showInfo(getString(R.string.tip_copy_success));
    }

    /**
     * A null order id is copied as empty text.
     */
    public final void copyOrderId(BuyOrderInfoData orderInfoData, View view) {
        AmountFormatter.copyText(context, orderInfoData.getOrderId() == null ? "" : orderInfoData.getOrderId());
        DravadexSnackbar.showInfo(getString(R.string.tip_copy_success));
    }

    /**
     * The failed check runs first and gives CFF5252; Success, Completed or Succeeded give C40BF7C;
     * anything else, e.g. Processing, gives CF78D34.
     */
    public final void updateStatusColor(String displayStatus) {
        if (isFailedStatus(displayStatus)) {
            statusText.setTextColor(ContextCompat.getColor(context, R.color.CFF5252));
        } else if (displayStatus.equals("Success") || displayStatus.equals("Completed") || displayStatus.equals("Succeeded")) {
            statusText.setTextColor(ContextCompat.getColor(context, R.color.C40BF7C));
        } else {
            statusText.setTextColor(ContextCompat.getColor(context, R.color.CF78D34));
        }
    }

}
