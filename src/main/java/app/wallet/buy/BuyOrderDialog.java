/*
 * Dialog that shows a fiat buy or sell order. showOrder stores the order and its status and then
 * calls bindOrder to fill the views. If bindView has not yet found the views, bindOrder looks them
 * up itself. The heading and description depend on the status, and the wording of both amount
 * lines depends on the order direction. Tapping the details area or the close button dismisses the
 * dialog; tapping the description opens FundsTabActivity.
 */
package app.wallet.buy;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import styles.StyleRes;

import com.dravadex.pro.bean.wallet.BuyOrderInfoData;
import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsTabActivity;

import res.LayoutIds;
import app.resources.ResourceIds;
import res.StringIds;

import app.util.NumberFormatUtils;

import dialog.BaseDialog;

public class BuyOrderDialog extends BaseDialog {
    public TextView amountView;
    public ImageView closeButton;

    public Context context;
    public TextView channelView;
    public TextView planAmountView;
    public TextView statusView;
    public TextView statusDetailView;
    public LinearLayout detailsLayout;
    public TextView actionButton;
    public BuyOrderInfoData orderInfo;
    public String status;
    public BuyOrderDialog(Context context) {
        super(context, 2, StyleRes.dialog_style);
        this.context=context;
    }
    private void onCloseClick(View view) {
        dismiss();
    }
    @Override
    public int getLayoutId() {
        return LayoutIds.dialog_buy_order;
    }

    @Override
    public void bindView(View view) {
        closeButton = findViewById(ResourceIds.close_button);
        closeButton.setOnClickListener(v -> {
            onCloseClick(v);
        });
        channelView = findViewById(ResourceIds.channel_name);
        amountView = findViewById(ResourceIds.order_amount);
        planAmountView = findViewById(ResourceIds.plan_amount);
        detailsLayout = findViewById(ResourceIds.details_layout);
        actionButton = findViewById(ResourceIds.action_button);
    }

    public final void bindOrder() {
        // A null channelView means bindView has not run yet, so the views are found here. This
        // close button uses onDismissClick, which also just dismisses.
        if(channelView == null){
            closeButton = findViewById(ResourceIds.close_button);
            closeButton.setOnClickListener(this::onDismissClick);
            channelView = findViewById(ResourceIds.channel_name);
            amountView = findViewById(ResourceIds.order_amount);
            planAmountView = findViewById(ResourceIds.plan_amount);
            detailsLayout = findViewById(ResourceIds.details_layout);
            actionButton = findViewById(ResourceIds.action_button);
        }
        String fiatSymbol  = ConfigManager.getFiatUnit(orderInfo.getFiat());
        channelView.setText(orderInfo.getChannelName());
        // Only the exact string "Buy" counts as a buy; any other direction is shown as a sell.
        boolean isBuy = orderInfo.getDirection().equals("Buy");
        // For a buy with crypto plan amount 0.5 BTC, the plan line reads "0.5 BTC". For a sell it
        // shows the fiat plan amount with the fiat symbol and fiat code.
        planAmountView.setText(String.format("%s %s",isBuy ? NumberFormatUtils.formatPlainTrimmed(orderInfo.getCryptoPlanAmount()) : fiatSymbol + orderInfo.getFiatPlanAmount(),isBuy ? orderInfo.getCrypto() : orderInfo.getFiat()));
        // For a buy the amount line shows the fiat amount with the fiat symbol and code; for a
        // sell it shows the crypto plan amount and crypto code.
        amountView.setText(String.format("%s %s",isBuy ? fiatSymbol + orderInfo.getFiatAmount() : NumberFormatUtils.formatPlainTrimmed(orderInfo.getCryptoPlanAmount()),isBuy ? orderInfo.getFiat() : orderInfo.getCrypto()));
        detailsLayout.setOnClickListener(v -> {
            onLayoutClick(v);
        });
        // The status views are looked up on every call rather than in bindView.
        statusView = findViewById(ResourceIds.status_text);
        statusDetailView = findViewById(ResourceIds.status_detail);
        // Only four statuses are handled. Any other status leaves both status views unchanged.
        if(status.equals("Succeeded")){
            statusView.setText(StringIds.order_succeeded);
            // Each description template is filled with the order direction; the processing
            // template also gets the channel name.
            statusDetailView.setText(String.format(context.getString(StringIds.order_succeeded_desc),orderInfo.getDirection()));
            statusDetailView.setVisibility(View.VISIBLE);
        } else if(status.equals("Processing")){
            statusView.setText(StringIds.order_processing);
            statusDetailView.setText(String.format(context.getString(StringIds.order_processing_desc),orderInfo.getDirection(),orderInfo.getChannelName()));
            statusDetailView.setVisibility(View.VISIBLE);
        } else  if(status.equals("Failed")){
            statusView.setText(StringIds.order_failed);
            statusDetailView.setText(String.format(context.getString(StringIds.order_failed_desc),orderInfo.getDirection()));
            statusDetailView.setVisibility(View.VISIBLE);
        } else  if(status.equals("Submitted")){
            statusView.setText(StringIds.order_submitted);
            // Submitted uses its own heading but reuses the processing description.
            statusDetailView.setText(String.format(context.getString(StringIds.order_processing_desc),orderInfo.getDirection(),orderInfo.getChannelName()));
            statusDetailView.setVisibility(View.VISIBLE);
        }
        actionButton.setText(isBuy ? StringIds.order_action_buy : StringIds.order_action_sell );
        // Tapping the description opens FundsTabActivity with 4 as its argument, and the dialog
        // stays open.
        statusDetailView.setOnClickListener(v -> {
            onDetailClick(v);
        });
    }
    public final void onDismissClick(View view) {
        dismiss();
    }
    public final void onLayoutClick(View view) {
        dismiss();
    }
    public final void onDetailClick(View view) {
        FundsTabActivity.start(context,4);
    }
    /**
     * Must be called for the dialog to show anything, because bindOrder reads orderInfo and
     * status. The status is copied from the order before binding.
     */
    public void showOrder(BuyOrderInfoData orderInfo){
        this.orderInfo = orderInfo;
        status = orderInfo.getStatus();
        bindOrder();
    }
}
