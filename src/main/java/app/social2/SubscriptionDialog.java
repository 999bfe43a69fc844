/*
 * Shows a bottom sheet describing the current subscription to a channel and forwards cancel and
 * change requests. initViews inflates the layout, binds the views and calls updateUi, which fills
 * them by subscribe type, payment interval and renewal state. setSubscription swaps the model and
 * fills the views again. The primary and secondary buttons call the SubscriptionListener with the
 * current subscription's channel id, and user actions are also reported to PointReporter. The
 * pay-with row opens a popup, built on first use, whose choice only changes the row's label.
 */
package app.social2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uikit.StyleRes;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dravadex.pro.bean.social.creator.ResumeSubscriptionModel;
import com.dravadex.pro.point.PointReporter;

import app.resources.ColorRes;
import app.resources.ResourceIdsA;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.resources.ResourceIds2;
import app.social.comments.TextOptionAdapter;
import app.util.DateUtils;
import appconfig.PaymentLabels;
import compat.ColorUtil;

import java.util.ArrayList;

/**
 * As a Material BottomSheetDialog, the content view set in initViews is presented as a sheet from
 * the bottom of the screen.
 */
public class SubscriptionDialog extends BottomSheetDialog {
    public Context context;
    public ResumeSubscriptionModel subscription;
    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView createdText;
    public TextView amountText;
    public TextView payWithButton;
    public SubscriptionListener listener;
    public TextView primaryButton;
    public TextView secondaryButton;
    public TextView pauseText;
    public TextView nextChargeText;
    public RelativeLayout intervalLayout;
    public RelativeLayout statusLayout;
    /**
     * Filled once, on the first tap on pay with; PayWithItemClickListener reads labels from it by
     * position.
     */
    public ArrayList<String> payWithOptions = new ArrayList();
    public TextOptionAdapter payWithAdapter;
    public ListPopupWindow payWithPopup;
    public RelativeLayout paymentLayout;
    /**
     * Restored by the active-renewal branch after a muted state has changed the button's text
     * color.
     */
    private ColorStateList primaryTextColors;
    /**
     * Not changed within this class; it is sent as the count in onChangeSubscription.
     */
    public int quantity = 1;

    public SubscriptionDialog(Context context, ResumeSubscriptionModel subscriptionModel, SubscriptionListener listener) {
        super(context, StyleRes.bottom_sheet_dialog_style);
        this.context = context;
        this.subscription = subscriptionModel;
        this.listener = listener;
        this.initViews();
    }

    /**
     * Lets the nested listener reach payWithButton through the dialog it was given.
     */
    public static TextView getPayWithView(SubscriptionDialog dialog) {
        return dialog.payWithButton;
    }

    private void initViews() {
        this.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(this.getContext(), ColorRes.subscription_sheet_background)));
        // Inflated with a null parent, so the root's own layout parameters are not applied before
        // setContentView.
        View root = LayoutInflater.from(this.context).inflate(ResourceIdsB.dialog_subscription, null);
        this.setContentView(root);
        this.iconView = root.findViewById(ResourceIds.iv_close);
        this.titleView = root.findViewById(ResourceIds.tv_subscription_title);
        this.subtitleView = root.findViewById(ResourceIds.tv_subscription_subtitle);
        this.createdText = root.findViewById(ResourceIds.tv_create_time);
        this.amountText = root.findViewById(ResourceIds.tv_amount);
        this.primaryButton = root.findViewById(ResourceIds.tv_primary_action);
        // Read before updateUi runs, while the button still has the colors from the layout.
        this.primaryTextColors = this.primaryButton.getTextColors();
        this.statusLayout = root.findViewById(ResourceIds.rl_subscription_status);
        this.secondaryButton = root.findViewById(ResourceIds.tv_secondary_action);
        this.intervalLayout = root.findViewById(ResourceIds.rl_renewal_interval);
        this.payWithButton = root.findViewById(ResourceIds.tv_pay_with);
        this.pauseText = root.findViewById(ResourceIds.tv_pause_info);
        this.nextChargeText = root.findViewById(ResourceIds.tv_next_charge);
        this.paymentLayout = root.findViewById(ResourceIds.rl_payment);
        this.iconView.setOnClickListener((view) -> {
            this.onCloseClick(view);
        });
        // Runs last, after every view field is bound, because it writes to most of them.
        this.updateUi();
    }

    private void onCloseClick(View view) {
        this.dismiss();
        PointReporter.getInstance().trackModalClosed("social_subscription_close");
    }

    private void onCancelClick(View view) {
        PointReporter.getInstance().trackButtonClick("social_subscription_cancel", "social");
        if (this.listener != null) {
            // Sends only the channel id of the current subscription, and the dialog stays open.
            this.listener.onCancelSubscription(this.subscription.getCurrentSubscription().getChannelId());
        }

    }

    /**
     * Fills the views from subscription and does nothing when it is null. It branches on subscribe
     * type: Free, RalviRa (by payment interval and renewal state), or anything else. Each
     * branch sets only some views; the rest keep whatever an earlier call left.
     */
    private void updateUi() {
        if (this.subscription != null) {
            // Read once here; the pause flag is also captured by the primary button's click
            // handler below, so a tap reports the state of this call.
            boolean isPauseAutoRenewal = this.subscription.getCurrentSubscription().isPauseAutoRenewal();
            boolean isAutoRenewal = this.subscription.getCurrentSubscription().isAutoRenewal();
            // Free: the title is the permanent one, the payment row is hidden, and the primary
            // button shows whether content is paused, with muted colors when it is.
            if (this.subscription.getCurrentSubscription().getSubscribeType().equals("Free")) {
                this.titleView.setText(this.context.getString(ResourceIds2.subscription_title_permanent));
                this.subtitleView.setText(this.context.getString(ResourceIds2.subscription_desc_free));
                this.paymentLayout.setVisibility(View.GONE);
                if (this.subscription.getCurrentSubscription().isPauseContent()) {
                    this.primaryButton.setBackgroundResource(ResourceIdsA.bg_button_muted);
                    this.primaryButton.setText(this.context.getString(ResourceIds2.action_content_paused));
                    this.primaryButton.setTextColor(ColorUtil.getColor(this.context, ColorRes.button_text_muted));
                } else {
                    this.primaryButton.setBackgroundResource(ResourceIdsA.bg_button_active);
                    this.primaryButton.setText(this.context.getString(ResourceIds2.action_content_active));
                }
            } else if (this.subscription.getCurrentSubscription().getSubscribeType().equals("RalviRa")) {
                if (this.subscription.getCurrentSubscription().getSubscribeType().equals("AffiliateAutoSub")) {
                    this.titleView.setText(this.context.getString(ResourceIds2.subscription_title_default));
                    this.subtitleView.setText(this.context.getString(ResourceIds2.subscription_desc_default));
                    if (this.subscription.getCurrentSubscription().isPauseContent()) {
                        this.primaryButton.setText(this.context.getString(ResourceIds2.action_content_paused));
                        this.primaryButton.setBackgroundResource(ResourceIdsA.bg_button_muted);
                    } else {
                        this.primaryButton.setText(this.context.getString(ResourceIds2.action_content_active));
                        this.primaryButton.setBackgroundResource(ResourceIdsA.bg_button_active);
                    }
                } else if (this.subscription.getCurrentSubscription().getPaymentInterval().equals("Forever")) {
                    this.titleView.setText(this.context.getString(ResourceIds2.subscription_title_permanent));
                    this.subtitleView.setText(this.context.getString(ResourceIds2.subscription_desc_forever));
                    this.primaryButton.setText(this.context.getString(ResourceIds2.action_content_active));
                    this.primaryButton.setBackgroundResource(ResourceIdsA.bg_button_active);
                    this.secondaryButton.setVisibility(View.GONE);
                    this.secondaryButton.setOnClickListener((view) -> {
                        this.onCancelClick(view);
                    });
                    this.subtitleView.setVisibility(View.VISIBLE);
                } else {
                    this.secondaryButton.setVisibility(View.VISIBLE);
                    this.secondaryButton.setOnClickListener((view) -> {
                        this.onCancelRequested(view);
                    });
                    this.titleView.setText(PaymentLabels.getLabel(this.subscription.getCurrentSubscription().getPaymentInterval()));
                    this.subtitleView.setVisibility(View.GONE);
                    this.intervalLayout.setVisibility(View.VISIBLE);
                    // With renewal off, only the muted secondary button with the turned-off text
                    // remains; the primary button, pause text, interval row and next-charge line
                    // are hidden.
                    if (!isAutoRenewal) {
                        this.secondaryButton.setBackgroundResource(ResourceIdsA.bg_button_muted);
                        this.primaryButton.setVisibility(View.GONE);
                        this.pauseText.setVisibility(View.GONE);
                        this.intervalLayout.setVisibility(View.GONE);
                        this.secondaryButton.setTextColor(ColorUtil.getColor(this.context, ColorRes.button_text_muted));
                        this.nextChargeText.setVisibility(View.GONE);
                        this.secondaryButton.setText(ResourceIds2.renewal_turned_off);
                    } else if (isPauseAutoRenewal) {
                        this.pauseText.setText(String.format(this.context.getString(ResourceIds2.renewal_paused_until), this.subscription.getCurrentSubscription().getPauseEndDateStr()));
                        this.pauseText.setVisibility(View.VISIBLE);
                        this.primaryButton.setBackgroundResource(ResourceIdsA.bg_button_muted);
                        this.primaryButton.setText(this.context.getString(ResourceIds2.action_renewal_paused));
                        this.primaryButton.setTextColor(ColorUtil.getColor(this.context, ColorRes.button_text_muted));
                        this.nextChargeText.setVisibility(View.VISIBLE);
                        this.secondaryButton.setText(ResourceIds2.action_cancel_renewal);
                        this.secondaryButton.setBackgroundResource(ResourceIdsA.bg_button_active);
                        this.primaryButton.setVisibility(View.VISIBLE);
                        this.intervalLayout.setVisibility(View.GONE);
                    } else {
                        this.primaryButton.setBackgroundResource(ResourceIdsA.bg_button_active);
                        this.primaryButton.setText(this.context.getString(ResourceIds2.action_renewal_active));
                        this.primaryButton.setTextColor(this.primaryTextColors);
                        this.pauseText.setVisibility(View.GONE);
                        this.nextChargeText.setVisibility(View.VISIBLE);
                        this.secondaryButton.setText(ResourceIds2.action_cancel_renewal);
                        this.secondaryButton.setBackgroundResource(ResourceIdsA.bg_button_active);
                        this.primaryButton.setVisibility(View.VISIBLE);
                    }

                    // Whole days from now to the next charge date; a negative count hides the
                    // next-charge line.
                    long diff = DateUtils.daysBetween(System.currentTimeMillis(), this.subscription.getCurrentSubscription().getNextChargeDate());
                    // Formatted as a month abbreviation, a two-digit day and a four-digit year.
                    String nextChargeDate = DateUtils.formatDate(this.subscription.getCurrentSubscription().getNextChargeDate(), "MMM dd, yyyy");
                    // This sets only the text and not the visibility, so a line hidden by the
                    // renewal-off branch stays hidden.
                    if (diff >= 0L) {
                        this.nextChargeText.setText(String.format(this.context.getString(ResourceIds2.next_charge_date), nextChargeDate));
                    } else {
                        this.nextChargeText.setVisibility(View.GONE);
                    }
                }
            } else {
                this.paymentLayout.setVisibility(View.GONE);
                this.titleView.setText(this.context.getString(ResourceIds2.subscription_title_default));
                this.subtitleView.setText(this.context.getString(ResourceIds2.subscription_desc_default));
            }

            // Created time, amount and the pay-with click are set only for a subscribed model;
            // otherwise the status row is hidden.
            if (!this.subscription.isSubscribed()) {
                this.statusLayout.setVisibility(View.GONE);
            } else {
                this.statusLayout.setVisibility(View.VISIBLE);
                this.createdText.setText(this.subscription.getCurrentSubscription().getCreateTimeStr());
                // The amount is appended to "$" by plain string concatenation.
                this.amountText.setText("$" + this.subscription.getCurrentSubscription().getAmount());
                this.payWithButton.setOnClickListener((view) -> {
                    this.onPayWithClick(view);
                });
            }

            // Set for every subscribe type, so the primary button always sends a change request.
            this.primaryButton.setOnClickListener((view) -> {
                this.onChangeClick(isPauseAutoRenewal, view);
            });
        }
    }

    public final void onCancelRequested(View view) {
        PointReporter.getInstance().trackButtonClick("social_subscription_cancel", "social");
        if (this.listener != null) {
            this.listener.onCancelSubscription(this.subscription.getCurrentSubscription().getChannelId());
        }

    }

    public final void onPayWithClick(View view) {
        PointReporter.getInstance().trackModalOpened("social_pay_with");
        // The popup and its two options are built only on the first tap; later taps reuse them, so
        // the options are not added twice.
        if (this.payWithPopup == null) {
            this.payWithOptions.add(this.context.getString(ResourceIds2.pay_with_option_first));
            this.payWithOptions.add(this.context.getString(ResourceIds2.pay_with_option_second));
            this.payWithPopup = new ListPopupWindow(this.context);
            this.payWithPopup.setBackgroundDrawable(ColorUtil.getDrawable(this.context, ResourceIdsA.bg_popup));
            this.payWithAdapter = new TextOptionAdapter(this.context, this.payWithOptions);
            // The first option starts out selected.
            this.payWithAdapter.setSelectedIndex(0);
            this.payWithPopup.setAdapter(this.payWithAdapter);
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int widthPixels = dm.widthPixels;
            // The popup spans the full display width in pixels.
            this.payWithPopup.setWidth(widthPixels);
            // 80 is Gravity.BOTTOM.
            this.payWithPopup.setDropDownGravity(80);
            this.payWithPopup.setAnchorView(view);
        }

        // A new item listener is set on every open and replaces the previous one.
        this.payWithPopup.setOnItemClickListener(new SubscriptionDialog.PayWithItemClickListener(this));
        this.payWithPopup.show();
    }

    public final void onChangeClick(boolean isPause, View view) {
        PointReporter.getInstance().trackButtonClick("social_change_subscription", "social");
        if (this.listener != null) {
            // isPause is the pause flag captured when updateUi last bound this handler, and
            // quantity is sent as the count.
            this.listener.onChangeSubscription(false, isPause, this.subscription.getCurrentSubscription().getChannelId(), this.quantity, this.subscription, "", 0.0D);
        }

    }

    public void setSubscription(ResumeSubscriptionModel subscriptionModel) {
        this.subscription = subscriptionModel;
        // updateUi rebinds the primary button's handler, so it carries the new model's pause flag.
        this.updateUi();
    }

    public class PayWithItemClickListener implements AdapterView.OnItemClickListener {
        public final SubscriptionDialog dialog;

        public PayWithItemClickListener(SubscriptionDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The selection, the label and the popup change only on screen; nothing is sent to the
            // listener.
            this.dialog.payWithAdapter.setSelectedIndex(position);
            SubscriptionDialog.getPayWithView(this.dialog).setText(this.dialog.payWithOptions.get(position));
            this.dialog.payWithPopup.dismiss();
            // The chosen option's text is reported along with the click.
            PointReporter.getInstance().trackButtonClickWithMark("social_pay_with", "social", this.dialog.payWithOptions.get(position));
        }
    }
}
