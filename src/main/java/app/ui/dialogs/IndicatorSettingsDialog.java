/*
 * Shows a bottom sheet of switch rows for trade confirmation settings and writes each tap straight
 * back into the TradeConfirmSettings instance fetched at construction. The constructor inflates
 * the layout, fetches the settings and only then binds the rows, because binding reads the stored
 * flags to draw each icon. Every switch shares the dialog's onClick, which flips one flag and
 * redraws that switch from the re-read value.
 */
package app.ui.dialogs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import styles.StyleRes;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;

import settings.TradeConfirmSettings;

import compat.ColorUtil;

public class IndicatorSettingsDialog extends BottomSheetDialog implements View.OnClickListener {

    /**
     * Obtained once in the constructor; every toggle reads and writes its flags through this
     * reference rather than keeping a copy.
     */
    public TradeConfirmSettings settings;
    public ImageView firstToggle;
    public ImageView secondToggle;
    public ImageView thirdToggle;
    public ImageView fourthToggle;

    public IndicatorSettingsDialog(Context context) {
        super(context, StyleRes.bottom_sheet_dialog);
        View content = LayoutInflater.from(context).inflate(ResourceIdsB.dialog_confirm_settings, null);
        setContentView(content);
        settings = TradeConfirmSettings.getInstance();
        bindRows(content);
        getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(getContext(), ColorRes.dialog_background)));
    }

    public final void bindRows(View content) {
        ((TextView) content.findViewById(ResourceIds.title_text)).setText(ResourceIds2.confirm_settings);
        View firstRow = content.findViewById(ResourceIds.place_order_confirm_layout);
        View secondRow = content.findViewById(ResourceIds.adjust_leverage_confirm_layout);
        View thirdRow = content.findViewById(ResourceIds.cancel_order_confirm_layout);
        View fourthRow = content.findViewById(ResourceIds.close_position_confirm_layout);
        // The close-position row is hidden, but its switch is still bound, drawn and given the
        // click listener below.
        fourthRow.setVisibility(View.GONE);
        firstToggle = firstRow.findViewById(ResourceIds.switch_icon);
        secondToggle = secondRow.findViewById(ResourceIds.switch_icon);
        thirdToggle = thirdRow.findViewById(ResourceIds.switch_icon);
        fourthToggle = fourthRow.findViewById(ResourceIds.switch_icon);
        TextView firstLabel = firstRow.findViewById(ResourceIds.switch_label_text);
        TextView secondLabel = secondRow.findViewById(ResourceIds.switch_label_text);
        TextView thirdLabel = thirdRow.findViewById(ResourceIds.switch_label_text);
        TextView fourthLabel = fourthRow.findViewById(ResourceIds.switch_label_text);
        firstLabel.setText(ResourceIds2.place_order_confirm);
        secondLabel.setText(ResourceIds2.adjust_leverage_confirm);
        thirdLabel.setText(ResourceIds2.cancel_order_confirm);
        fourthLabel.setText(ResourceIds2.close_position_confirm);
        // Icons start from the stored flags rather than from a fixed default.
        setToggleIcon(firstToggle, settings.isPlaceOrderConfirm());
        setToggleIcon(secondToggle, settings.isAdjustLeverageConfirm());
        setToggleIcon(thirdToggle, settings.isCancelOrderConfirm());
        setToggleIcon(fourthToggle, settings.isClosePositionConfirm());
        // All four switches share this dialog as listener; onClick tells them apart by object
        // reference.
        firstToggle.setOnClickListener(this);
        secondToggle.setOnClickListener(this);
        thirdToggle.setOnClickListener(this);
        fourthToggle.setOnClickListener(this);
        content.findViewById(ResourceIds.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IndicatorSettingsDialog.this.dismiss();
            }
        });
    }

    /**
     * Maps the flag to the on or off drawable; used both when binding and after every flip.
     */
    public final void setToggleIcon(ImageView view, boolean isOn) {
        view.setImageResource(isOn ? ResourceIdsA.ic_switch_on : ResourceIdsA.ic_switch_off);
    }

    @Override
    public void onClick(View v) {
        // Compared by reference, not by id, because every row's switch carries the same
        // switch_icon id, so getId() could not tell them apart.
        if (v == firstToggle) {
            // Flip, then redraw from the getter rather than from a local result: a stored true
            // becomes false and the icon switches to off.
            settings.setPlaceOrderConfirm(!settings.isPlaceOrderConfirm());
            setToggleIcon(firstToggle, settings.isPlaceOrderConfirm());
            return;
        }
        if (v == secondToggle) {
            settings.setAdjustLeverageConfirm(!settings.isAdjustLeverageConfirm());
            setToggleIcon(secondToggle, settings.isAdjustLeverageConfirm());
            return;
        }
        if (v == thirdToggle) {
            settings.setCancelOrderConfirm(!settings.isCancelOrderConfirm());
            setToggleIcon(thirdToggle, settings.isCancelOrderConfirm());
            return;
        }
        if (v == fourthToggle) {
            settings.setClosePositionConfirm(!settings.isClosePositionConfirm());
            setToggleIcon(fourthToggle, settings.isClosePositionConfirm());
        }
    }
}
