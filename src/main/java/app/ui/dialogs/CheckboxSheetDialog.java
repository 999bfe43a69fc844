/*
 * Bottom sheet with a single option row that toggles the stored notification-sound setting, plus a
 * static helper that plays the notification sound only while that setting is on. The dialog reads
 * and writes the shared TradeConfirmSettings instance, so a change made in the sheet applies to
 * the next playSound call.
 */
package app.ui.dialogs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import compat.ColorUtil;
import base.AppContextHolder;
import app.core.StyleRes;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;
import app.resources.ResourceIdsD;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import settings.TradeConfirmSettings;

public class CheckboxSheetDialog extends BottomSheetDialog {
    public TradeConfirmSettings settings;
    public ImageView checkIcon;

    public CheckboxSheetDialog(Context context) {
        super(context, StyleRes.bottom_sheet_dialog_theme);
        View view = LayoutInflater.from(context).inflate(ResourceIdsB.dialog_checkbox_sheet, null);
        setContentView(view);
        // settings must be assigned before initViews, which reads it to draw the starting icon.
        settings = TradeConfirmSettings.getInstance();

        initViews(view);
        getWindow().setBackgroundDrawable(
                new ColorDrawable(ColorUtil.getColor(getContext(), ColorRes.sheet_background)));
    }

    private void initViews(View root) {
        TextView title = root.findViewById(ResourceIds.sheet_title);
        title.setText(ResourceIds2.checkbox_sheet_title);

        View row = root.findViewById(ResourceIds.option_row);
        // The three extra sections are hidden so that only the single option row remains.
        root.findViewById(ResourceIds.extra_section_first).setVisibility(View.GONE);
        root.findViewById(ResourceIds.extra_section_second).setVisibility(View.GONE);
        root.findViewById(ResourceIds.extra_section_third).setVisibility(View.GONE);
        TextView rowTitle = row.findViewById(ResourceIds.option_label);
        rowTitle.setText(ResourceIds2.checkbox_option_label);

        checkIcon = row.findViewById(ResourceIds.option_check);
        setIconState(checkIcon, settings.isNotificationSound());
        // Each tap flips the stored value and then redraws the icon from a fresh read of the
        // setting.
        checkIcon.setOnClickListener(v -> {
            settings.setNotificationSound(!settings.isNotificationSound());
            setIconState(checkIcon, settings.isNotificationSound());
        });

        View closeBtn = root.findViewById(ResourceIds.btn_close);
        // Close only dismisses, because the toggle was already saved when it was tapped.
        closeBtn.setOnClickListener(v -> dismiss());
    }
    
    private void setIconState(ImageView icon, boolean isChecked) {
        icon.setImageResource(isChecked ? ResourceIdsA.ic_check_on : ResourceIdsA.ic_check_off);
    }

    /**
     * Works without a dialog instance and returns without playing when the setting is off.
     */
    public static void playSound() {
        TradeConfirmSettings confirmSettings = TradeConfirmSettings.getInstance();
        if (!confirmSettings.isNotificationSound()) {
            return;
        }
        MediaPlayer mp = MediaPlayer.create(AppContextHolder.getContext(), ResourceIdsD.notification_sound);
        // Each call creates its own player, which is released once playback completes.
        mp.setOnCompletionListener(player -> mp.release());
        mp.start();
    }
}
