/*
 * Bottom sheet dialog that collects an amount, a payment interval and a payout day, then sends
 * them to SocialManager.setChannelAuthority under the type "RalviRa". The constructor runs
 * initialize to wire views, limits and listeners; callers may then call bindAuthority to prefill
 * the form and showForChannel to display it. Submitting validates the inputs and sets the
 * submitting flag. It then takes a channel id from the bound authority, or creates the channel
 * first, and posts the request. A successful request dismisses the dialog, and the dismiss
 * listener reports the flag to ResultListener. updateInterval keeps selectedInterval, maxAmount
 * and the hint in step, using two parallel interval lists indexed by picker position.
 */
package app.ralvira;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.theme.AppStyles;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dravadex.pro.bean.social.CreatorChannelModel;
import com.dravadex.pro.bean.social.creator.ChannelModel;
import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.view.base.ItemPickerSheet;
import com.dravadex.pro.view.base.TradeEditText;

import app.resources.AppColors;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.resources.ResourceIds2;

import java.util.ArrayList;
import java.util.List;

import app.callback.RequestCallback;
import compat.ColorUtil;
import ui2.DravadexSnackbar;

public class RalviRaDialog extends BottomSheetDialog {

    /**
     * Assigned in initialize from the inflated layout.
     */
    public Context context;
    public ImageView closeButton;
    public TradeEditText amountInput;
    public TextView currencyText;
    public RelativeLayout intervalLayout;
    public TextView intervalText;
    public TradeEditText dayInput;
    public Button submitButton;

    /**
     * Built on the first interval click and reused on later clicks.
     */
    public ItemPickerSheet intervalPicker;

    /**
     * Parallel lists: the label at index i here matches the request value at index i in
     * intervalValues, so both must keep the same order and length.
     */
    public final List<ItemPickerSheet.Item> intervalOptions = new ArrayList<>();
    public final List<String> intervalValues = new ArrayList<>();
    /**
     * Value sent with the request; starts as PerMonth and otherwise changes only through
     * updateInterval.
     */
    public String selectedInterval;

    /**
     * Set by showForChannel; used only when no authority is bound, to create the channel.
     */
    public String channelId = "";
    public ResultListener resultListener;
    /**
     * Set by bindAuthority; when present, its channelId is used directly and no channel is
     * created.
     */
    public ChannelModel.ChannelAuthority authority;

    /**
     * True from a valid submit until a failure or dismissal; it blocks repeated submits and is the
     * value reported on dismiss.
     */
    public boolean submitting = false;
    /**
     * Read once when the dialog is constructed; null selects the fixed fallback limits.
     */
    public CreatorChannelModel creatorChannel = ConfigManager.creatorChannel;
    /**
     * These bounds are shown in the amount hint.
     */
    public double minAmount = 0.02;
    public double maxAmount = 200;

    public RalviRaDialog(Context context, ResultListener resultListener) {
        super(context, AppStyles.bottomSheetTheme);
        initialize(context, resultListener);
    }

    /**
     * The id is read only at submit time, so setting it after show does not change the request.
     */
    public void showForChannel(String channelId) {
        super.show();
        this.channelId = channelId;
    }

    public final void initialize(Context context, ResultListener resultListener) {
        getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(getContext(), AppColors.dialog_background)));

        this.context = context;
        this.resultListener = resultListener;

        View root = LayoutInflater.from(context).inflate(ResourceIdsB.dialog_paid_access, null);
        setContentView(root);

        closeButton = findViewById(ResourceIds.iv_close);
        amountInput = findViewById(ResourceIds.et_amount);
        currencyText = findViewById(ResourceIds.tv_currency);
        intervalLayout = findViewById(ResourceIds.rl_interval);
        intervalText = findViewById(ResourceIds.tv_interval);
        dayInput = findViewById(ResourceIds.et_payout_day);
        submitButton = findViewById(ResourceIds.btn_submit);

        // The amount accepts fractional input and the payout day accepts only whole numbers.
        amountInput.setFloatAvailable(true);
        amountInput.configure(999_999_999, 2, 0.01);
        dayInput.setFloatAvailable(false);
        dayInput.configure(31, 0, 1);

        // Labels are added in the same order as intervalValues below.
        intervalOptions.add(new ItemPickerSheet.Item(0, getContext().getString(ResourceIds2.per_month)));
        intervalOptions.add(new ItemPickerSheet.Item(0, getContext().getString(ResourceIds2.per_quarter)));
        intervalOptions.add(new ItemPickerSheet.Item(0, getContext().getString(ResourceIds2.per_year)));
        intervalOptions.add(new ItemPickerSheet.Item(0, getContext().getString(ResourceIds2.forever)));

        // PerMonth is the default, matching position 0.
        intervalValues.add("PerMonth");
        intervalValues.add("PerQuarter");
        intervalValues.add("PerYear");
        intervalValues.add("Forever");
        selectedInterval = "PerMonth";

        // With no config, the range is 0.02 to 999 and the hint reads "$ 0.02 - 999.0". Otherwise
        // the range comes from the config minimum and monthly maximum, matching the default
        // monthly interval.
        if (creatorChannel == null) {
            minAmount = 0.02;
            maxAmount = 999;
        } else {
            minAmount = creatorChannel.minSubscribeAmount;
            maxAmount = creatorChannel.maxMonthlyAmount;
        }
        amountInput.setHint("$ " + minAmount + " - " + maxAmount);

        closeButton.setOnClickListener(this::onCloseClick);
        intervalLayout.setOnClickListener(this::onIntervalClick);
        submitButton.setOnClickListener(this::onSubmitClick);
        // A plain close reports false. A successful request dismisses while the flag is still
        // true, so it reports true. The flag is cleared afterwards so a reused dialog starts
        // fresh.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (RalviRaDialog.this.resultListener != null) {
                    RalviRaDialog.this.resultListener.onResult(submitting);
                }
                submitting = false;
            }
        });
    }

    private void onCloseClick(View v) {
        // The picker is closed first so it is not left showing after the dialog closes.
        if (intervalPicker != null && intervalPicker.isShowing()) {
            intervalPicker.dismiss();
        }
        dismiss();
    }

    /**
     * The first click builds the picker and gives it the options and callback; show() then runs on
     * every click, including the first.
     */
    private void onIntervalClick(View v) {
        if (intervalPicker == null) {
            intervalPicker = new ItemPickerSheet(getContext(), 0x11);
            intervalPicker.setTitleText(ResourceIds2.payment_interval);
            intervalPicker.show(intervalOptions, this::onIntervalSelected);
        }
        intervalPicker.show();
    }

    /**
     * The item is ignored because the position indexes both parallel lists.
     */
    public final void onIntervalSelected(int position, ItemPickerSheet.Item item) {
        updateInterval(position);
    }


    private void onSubmitClick(View v) {
        // Blocks double taps while a request is in flight.
        if (submitting) {
            return;
        }
        double au = amountInput.getEditTextValue();
        // Empty text or a non-positive value is rejected with a snackbar, and submitting stays
        // false.
        if (TextUtils.isEmpty(amountInput.getText()) || au <= 0) {
            DravadexSnackbar.forDialog(this).infoWithResId(ResourceIds2.enter_valid_amount);
            return;
        }
        double du = dayInput.getEditTextValue();
        if (TextUtils.isEmpty(dayInput.getText()) || du <= 0) {
            DravadexSnackbar.forDialog(this).infoWithResId(ResourceIds2.enter_valid_payout_day);
            return;
        }
        // Set before the async work starts. Only the error callbacks and a missing channel clear it.
        submitting = true;
        resolveChannel(channelId);
    }

    // Uses the bound authority's channel if present, otherwise creates the channel first.
    private void resolveChannel(String channelId) {
        if (authority != null) {
            requestRalviRa(authority.channelId);
            return;
        }
        // The same id is passed twice; on success, the returned channel's id is used instead.
        SocialManager.getInstance().createChannelInfo(channelId, channelId, new RequestCallback<ChannelModel.Channel>() {
            @Override
            public void onError(DravadexException e) {
                DravadexSnackbar.forDialog(RalviRaDialog.this).error(e.errorMsg);
                submitting = false;
            }

            @Override
            public void onSuccess(ChannelModel.Channel channel) {
                // A null channel counts as a failure, so the flag is cleared and the user can
                // retry.
                if (channel == null) {
                    DravadexSnackbar.forDialog(RalviRaDialog.this).infoWithResId(ResourceIds2.channel_not_found);
                    submitting = false;
                } else {
                    requestRalviRa(channel.getChannelId());
                }
            }
        });
    }

    /**
     * Sends the raw text of both inputs with the current selectedInterval.
     */
    private void requestRalviRa(String channelId) {
        String amount = amountInput.getEditTextString();
        String date = dayInput.getEditTextString();
        SocialManager.getInstance().setChannelAuthority("RalviRa", channelId, amount, selectedInterval, date, new RequestCallback<String>() {
            @Override
            public void onError(DravadexException e) {
                DravadexSnackbar.forDialog(RalviRaDialog.this).error(e.errorMsg);
                submitting = false;
            }

            @Override
            public void onSuccess(String response) {
                RalviRaDialog.this.dismiss();
            }
        });
    }

    /**
     * Prefills the form from an existing authority; null leaves everything unchanged. amount and
     * paidOutDate must be numeric strings, or Double.parseDouble throws.
     */
    public void bindAuthority(ChannelModel.ChannelAuthority _authority) {
        if (_authority == null) {
            return;
        }
        authority = _authority;
        amountInput.setTextValue(Double.parseDouble(_authority.amount));
        currencyText.setText(_authority.currency);
        // An unknown value falls back to position 0 (PerMonth); for example, "PerYear" gives 2 and
        // selects the yearly maximum.
        int interval = intervalValues.indexOf(_authority.paymentInterval);
        if (interval < 0) interval = 0;
        updateInterval(interval);
        dayInput.setTextValue(Double.parseDouble(_authority.paidOutDate));
    }

    /**
     * Valid positions are 0 to 3; any other position throws from the list lookups before the
     * switch. For example, position 1 with no config sets maxAmount to 999, and the hint keeps
     * minAmount from initialize.
     */
    public final void updateInterval(int position) {
        intervalText.setText(intervalOptions.get(position).text);
        selectedInterval = intervalValues.get(position);
        switch (position) {
            case 0: {
                maxAmount = (creatorChannel == null) ? 999 : creatorChannel.maxMonthlyAmount;
                break;
            }
            case 1: {
                maxAmount = (creatorChannel == null) ? 999 : creatorChannel.maxQuarterlyAmount;
                break;
            }
            case 2: {
                maxAmount = (creatorChannel == null) ? 999 : creatorChannel.maxYearlyAmount;
                break;
            }
            case 3: {
                maxAmount = (creatorChannel == null) ? 999 : creatorChannel.maxForeverAmount;
                break;
            }
        }
        amountInput.setHint("$ " + minAmount + " - " + maxAmount);
    }

    /**
     * Receives the submitting flag at dismissal: true after a successful request, false after a
     * plain close or a failed request.
     */
    public interface ResultListener {
        void onResult(boolean result);
    }
}
