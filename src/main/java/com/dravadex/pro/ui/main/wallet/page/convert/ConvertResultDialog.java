/*
 * Shows a conversion summary dialog with a total, a fee and a received amount, all in USDT, in one
 * of two modes chosen by showResult. Before a conversion it shows details, options, a confirm
 * button and a message. After a conversion, a status panel and a hint take their place and the
 * dismiss button becomes the main action. bindView must run before showResult, because it fills
 * the view fields that showResult writes to. Confirm calls the ConfirmListener if there is one,
 * and the close area and the dismiss button both close the dialog.
 */
package com.dravadex.pro.ui.main.wallet.page.convert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import theme.StyleRes;

import app.resources.ColorRes;
import resources.DrawableRes;
import resources.Id;
import resources.LayoutRes;
import resources.StringRes;

import app.util.NumberFormatUtils;

import dialog.BaseDialog;

import compat.ColorUtil;

public class ConvertResultDialog extends BaseDialog {

    public TextView totalText, confirmButton, feeText, receivedText, messageText, dismissButton, statusText,
            hintTitleText, hintBodyText, subtitleText;
    public RelativeLayout optionsPanel, detailLayout;
    public LinearLayout statusPanel;
    public View detailsView;
    /**
     * May be null, in which case confirm does nothing. Confirming never dismisses the dialog, with
     * or without a listener.
     */
    public ConfirmListener listener;

    public interface ConfirmListener {
        void onConfirm();
    }

    public ConvertResultDialog(Context context, ConfirmListener listener) {
        super(context, 2, StyleRes.dialog_style);
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return LayoutRes.dialog_convert_result;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void bindView(View v) {
        // Paints the window behind the layout with the dialog background colour resource.
        getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(getContext(), ColorRes.dialog_background)));
        v.findViewById(Id.close_area).setOnClickListener(e -> {
            onCloseClick(e);
        });
        bindViews();
    }

    /**
     * Looks up every view that showResult uses and wires the dismiss and confirm buttons.
     */
    private void bindViews() {
        totalText = findViewById(Id.tv_total);
        subtitleText = findViewById(Id.tv_subtitle);
        receivedText = findViewById(Id.tv_received);
        messageText = findViewById(Id.tv_message);
        detailLayout = findViewById(Id.rl_detail);
        feeText = findViewById(Id.tv_fee);
        confirmButton = findViewById(Id.btn_confirm);
        dismissButton = findViewById(Id.btn_dismiss);
        statusPanel = findViewById(Id.ll_status);
        detailsView = findViewById(Id.v_details);
        optionsPanel = findViewById(Id.rl_options);
        statusText = findViewById(Id.tv_status_title);
        hintTitleText = findViewById(Id.tv_hint_title);
        hintBodyText = findViewById(Id.tv_hint_body);
        dismissButton.setOnClickListener((v) -> onDismissClick(v));
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    private void onDismissClick(View v) {
        dismiss();
    }

    private void onConfirmClick(View v) {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * The three amounts are written in both modes. Each goes through formatPlainTrimmed and gets a
     * " USDT" suffix, while message is shown only when result is false.
     */
    @SuppressLint("SetTextI18n")
    public void showResult(double total, double fee, double receivedValue, boolean result, boolean confirmed,
                           String message) {
        totalText.setText(NumberFormatUtils.formatPlainTrimmed(total) + " USDT");
        receivedText.setText(NumberFormatUtils.formatPlainTrimmed(receivedValue) + " USDT");
        feeText.setText(NumberFormatUtils.formatPlainTrimmed(fee) + " USDT");
        // When result is true, the completed layout is shown: details, options and confirm are
        // hidden and the dismiss button gets the enabled background. The confirmed flag then
        // decides which hint appears.
        if (result) {
            statusPanel.setVisibility(View.VISIBLE);
            detailsView.setVisibility(View.GONE);
            optionsPanel.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            statusText.setText(context.getString(StringRes.result_title));
            dismissButton.setBackgroundResource(DrawableRes.bg_button_enabled);
            dismissButton.setText(context.getString(StringRes.result_button));
            hintTitleText = findViewById(Id.tv_hint_title);
            hintBodyText = findViewById(Id.tv_hint_body);
            if (confirmed) {
                hintTitleText.setText(StringRes.confirmed_hint_title);
                String body = context.getString(StringRes.confirmed_hint_body);
                SpannableStringBuilder builder = new SpannableStringBuilder(body);
                String highlighted = context.getString(StringRes.confirmed_hint_bold);
                // The bold text must occur inside the body, because its index sets where the span
                // starts. For example, a body "Funds arrive in 5 minutes" with bold text "5
                // minutes" gives index 16 and length 9, so the span covers 16 to 25.
                int index = body.indexOf(highlighted);
                int length = highlighted.length();
                // Shows the highlighted part of the hint in bold.
                builder.setSpan(new StyleSpan(Typeface.BOLD), index, index + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                hintBodyText.setText(builder);
            } else {
                hintTitleText.setText(StringRes.hint_title);
                hintBodyText.setText(StringRes.hint_body);
            }
        } else {
            // When result is false, the confirmation layout comes back, so one dialog instance can
            // switch between the two modes.
            statusPanel.setVisibility(View.GONE);
            detailsView.setVisibility(View.VISIBLE);
            optionsPanel.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
            statusText.setText(context.getString(StringRes.confirm_title));
            dismissButton.setBackgroundResource(DrawableRes.bg_button_secondary);
            dismissButton.setText(context.getString(StringRes.confirm_button));
            messageText.setText(message);
        }
    }
}
