/*
 * Confirmation screen shown after a convert order. start places the ConvertConfirmModel and the
 * isLimit flag in the intent, and onCreate reads both before bindViews fills the layout. A limit
 * order shows the hold banner, the time-left label and the held-amount message. Any other order
 * shows the from/to amounts and the rate line. Close finishes the screen; view-order opens the
 * matching history tab and then finishes.
 */
package com.dravadex.pro.ui.main.wallet.page.convert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.convert.TimeRangeOptions;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.wallet.ConvertConfirmModel;

public class ConvertSuccessActivity extends BaseActivity {

    private ConvertConfirmModel convertModel;

    private TextView fromAmountText;
    private TextView toAmountText;
    private TextView titleText;
    private ImageView iconView;
    private TextView rateText;
    private LinearLayout closeLayout;

    private boolean isLimit;
    private TextView remarkText;
    private LinearLayout viewOrderLayout;

    // 限价冻结相关 UI
    private RelativeLayout holdBanner;
    private TextView timeLeftText;
    private LinearLayout marketInfoLayout;
    private TextView holdStatusText;
    private TextView holdMessageText;
    private LinearLayout limitHoldLayout;

    private void onCloseClicked(View view) {
        finish();
    }

    private void onViewOrderClicked(View view) {
        // Opens history tab 1 for a market order and 0 for a limit order, matching the tab
        // screen's mapping.
        ConvertOrderActivity.start(ConvertSuccessActivity.this, !isLimit ? 1 : 0);
        finish();
    }

    public static void start(Context context, ConvertConfirmModel convertConfirmModel, boolean isLimit) {
        Intent intent = new Intent(context, ConvertSuccessActivity.class);
        intent.putExtra("convertConfirmModel", convertConfirmModel);
        intent.putExtra("isLimit", isLimit);
        context.startActivity(intent);
    }

    private void bindViews() {
        fromAmountText = findViewById(ResourceIds.fromAmountText);
        toAmountText = findViewById(ResourceIds.toAmountText);
        titleText = findViewById(ResourceIds.titleText);
        iconView = findViewById(ResourceIds.icon);
        rateText = findViewById(ResourceIds.rateText);
        closeLayout = findViewById(ResourceIds.closeLayout);
        remarkText = findViewById(ResourceIds.remarkText);
        viewOrderLayout = findViewById(ResourceIds.viewOrderLayout);
        holdBanner = findViewById(ResourceIds.holdBanner);
        timeLeftText = findViewById(ResourceIds.timeLeftText);
        marketInfoLayout = findViewById(ResourceIds.marketInfoLayout);
        holdStatusText = findViewById(ResourceIds.holdStatusText);
        holdMessageText = findViewById(ResourceIds.holdMessageText);
        limitHoldLayout = findViewById(ResourceIds.limitHoldLayout);

        // Without a model, views are found but nothing is filled in, and neither click listener is
        // attached.
        if (convertModel == null) {
            return;
        }

        if (isLimit) {
            limitHoldLayout.setVisibility(View.VISIBLE);
            marketInfoLayout.setVisibility(View.GONE);
            holdBanner.setVisibility(View.VISIBLE);
            // timeLeftType is used as an index into the list of time-range labels, so it must be
            // within that list's bounds.
            timeLeftText.setText(TimeRangeOptions.getTimeRangeLabels().get(convertModel.timeLeftType));
            holdStatusText.setText(ResourceIds2.orderHeld);
            String html = "Your <font color='#FFFFFF'> "
                    + convertModel.fromAmount + " "
                    + convertModel.fromCurrencyName
                    + " is currently held </font> for this order. You can cancel the order at any time to release your asset.";
            // Html.fromHtml renders the font tag, so only the amount and currency name are drawn
            // in white.
            holdMessageText.setText(Html.fromHtml(html));
        } else {
            // The market branch leaves the hold views with their layout-defined visibility and
            // sets only the summary texts.
            fromAmountText.setText(String.format("%s %s", convertModel.fromAmount, convertModel.fromCurrencyName));
            toAmountText.setText(String.format("%s %s", convertModel.toAmount, convertModel.toCurrencyName));
            rateText.setText(String.format("1 %s = %s %s", convertModel.fromCurrencyName, convertModel.conversionPrice, convertModel.toCurrencyName));
        }

        closeLayout.setOnClickListener(this::onCloseClicked);
        viewOrderLayout.setOnClickListener(this::onViewOrderClicked);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Extras are read before setContentView and bindViews, because bindViews decides the
        // layout branch from them; a missing isLimit means market.
        convertModel = intent.getParcelableExtra("convertConfirmModel");
        isLimit = intent.getBooleanExtra("isLimit", false);

        setContentView(ResourceIdsB.activityConvertSuccess);
        bindViews();
    }
}
