/*
 * Shows three withdrawal switches and routes taps on them to a security check. Settings are
 * fetched from UserSettingManager on create and on each resume. bindSwitchFlags then shows each
 * icon as on or off, greys two labels and disables one switch when the address-book flag is off,
 * and attaches click handlers that capture that loaded flag set. A tap either asks the user to set
 * up the authenticator, when the cached user state has totp not equal to 1, or starts
 * SecurityCheckActivity with the opposite of the switch's current value.
 */
package com.dravadex.pro.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.setting.WithdrawalSetEntity;
import com.dravadex.pro.manager.setting.UserSettingManager;
import com.dravadex.pro.manager.user.model.UserStateInfo;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.setting.account.GoogleAuthSettingActivity;
import com.dravadex.pro.ui.setting.account.SecurityCheckActivity;

import app.resources.ColorRes;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import app.callback.RequestCallback;

import ui2.DravadexSnackbar;

import dialog.ActionDialog;

import compat.ColorUtil;

import alert.UserManagerProvider;

public class WithdrawalSettingsActivity extends BaseActivity {

    public Context context;
    /**
     * Read once in bindViews and not reloaded on resume, so the totp checks use the value from
     * when the screen was created.
     */
    public UserStateInfo userState;
    /**
     * Icon S reflects the whitelist flag, T the address-book flag and W the new-address flag.
     */
    public ImageView switchIconS, switchIconT, switchIconW;
    public TextView labelT, labelS;

    public static void start(Context context) {
        Intent intent = new Intent(context, WithdrawalSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_withdrawal_settings);
        context = this;
        bindViews();
        loadWithdrawalSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, refreshing the switches after returning from screens opened here;
        // on first start it follows the onCreate load, so two requests are sent.
        loadWithdrawalSettings();
    }

    private void bindViews() {
        switchIconS = findViewById(ViewIds.icon_switch_s);
        switchIconT = findViewById(ViewIds.icon_switch_t);
        labelT = findViewById(ViewIds.tv_label_t);
        labelS = findViewById(ViewIds.tv_label_s);
        switchIconW = findViewById(ViewIds.icon_switch_w);
        userState = UserManagerProvider.getInstance().getUserStateInfo();
    }

    private void loadWithdrawalSettings() {
        UserSettingManager.getInstance().getWithdrawalConfig(new RequestCallback<WithdrawalSetEntity>() {
            @Override
            public void onSuccess(WithdrawalSetEntity result) {
                applyWithdrawalSettings(WithdrawalSettingsActivity.this, result);
            }

            @Override
            public void onError(DravadexException error) {
                // On failure the views keep whatever state they last had.
                DravadexSnackbar.showError(error.errorMsg);
            }
        });
    }

    /**
     * Static bridge the success callback uses to hand the fetched result to this instance.
     */
    public static void applyWithdrawalSettings(WithdrawalSettingsActivity settingsActivity, WithdrawalSetEntity result) {
        settingsActivity.bindSwitchFlags(result);
    }

    public final void bindSwitchFlags(WithdrawalSetEntity result) {
        WithdrawalSetEntity.SwitchFlagMap switchFlags = result.getSwitchFlagMap();
        // With the address book off, labels T and S use the disabled color and switch W is
        // disabled, so W stops responding to taps until the flag is on again.
        if (switchFlags.isAddressBook()) {
            labelT.setTextColor(ColorUtil.getColor(context, ColorRes.text_primary));
            labelS.setTextColor(ColorUtil.getColor(context, ColorRes.text_primary));
            switchIconW.setEnabled(true);
        } else {
            labelT.setTextColor(ColorUtil.getColor(context, ColorRes.text_disabled));
            labelS.setTextColor(ColorUtil.getColor(context, ColorRes.text_disabled));
            switchIconW.setEnabled(false);
        }
        int iconYes = DrawableIds.ic_switch_on;
        int iconNo = DrawableIds.ic_switch_off;
        switchIconS.setImageResource(switchFlags.isWhitelist() ? iconYes : iconNo);
        switchIconT.setImageResource(switchFlags.isAddressBook() ? iconYes : iconNo);
        switchIconW.setImageResource(switchFlags.isNewAddress() ? iconYes : iconNo);
        // Listeners are set again on every load, each capturing this result, so a tap acts on the
        // most recently loaded flags.
        switchIconS.setOnClickListener(v -> onSwitchSClick(switchFlags, v));
        switchIconT.setOnClickListener(v -> onSwitchTClick(switchFlags, v));
        switchIconW.setOnClickListener(v -> onSwitchWClick(switchFlags, v));
    }

    public final void onSwitchSClick(WithdrawalSetEntity.SwitchFlagMap switchFlags, View view) {
        // Any totp value other than 1 shows the prompt instead of starting the check.
        if (userState.totp != 1) {
            // The dialog's cancel button, not its confirm button, opens the authenticator setup
            // screen.
            Dialog dialog = new ActionDialog.ActionDialogBuilder(context)
                    .content(getString(StringIds.totp_required_content))
                    .confirmText(getString(StringIds.totp_dialog_confirm))
                    .confirmColor(ColorUtil.getColor(context, ColorRes.text_primary))
                    .cancelColor(ColorUtil.getColor(context, ColorRes.text_highlight))
                    .cancelText(getString(StringIds.totp_dialog_cancel))
                    .cancelListener(v -> openGoogleAuthForS(v))
                    .build();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(context, ColorRes.dialog_background)));
            dialog.show();
        } else {
            // Passes the current whitelist flag; startWhitelistCheck turns it into the target
            // state.
            startWhitelistCheck(switchFlags.isWhitelist());
        }
    }

    public final void onSwitchTClick(WithdrawalSetEntity.SwitchFlagMap switchFlags, View view) {
        if (userState.totp != 1) {
            Dialog dialog = new ActionDialog.ActionDialogBuilder(this)
                    .content(getString(StringIds.totp_required_content))
                    .confirmText(getString(StringIds.totp_dialog_confirm))
                    .confirmColor(ColorUtil.getColor(context, ColorRes.text_primary))
                    .cancelColor(ColorUtil.getColor(context, ColorRes.text_highlight))
                    .cancelText(getString(StringIds.totp_dialog_cancel))
                    .cancelListener(v -> openGoogleAuthForT(v))
                    .build();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(context, ColorRes.dialog_background)));
            dialog.show();
        } else {
            startAddressBookCheck(switchFlags.isAddressBook());
        }
    }

    public final void onSwitchWClick(WithdrawalSetEntity.SwitchFlagMap switchFlags, View view) {
        if (userState.totp != 1) {
            Dialog dialog = new ActionDialog.ActionDialogBuilder(context)
                    .content(getString(StringIds.totp_required_content))
                    .confirmText(getString(StringIds.totp_dialog_confirm))
                    .confirmColor(ColorUtil.getColor(context, ColorRes.text_primary))
                    .cancelColor(ColorUtil.getColor(context, ColorRes.text_highlight))
                    .cancelText(getString(StringIds.totp_dialog_cancel))
                    .cancelListener(v -> openGoogleAuthForW(v))
                    .build();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(context, ColorRes.dialog_background)));
            dialog.show();
        } else {
            startNewAddressCheck(switchFlags.isNewAddress());
        }
    }

    /**
     * The last argument is the inverse of the current flag: on passes false, off passes true. The
     * first two arguments are fixed per switch: 6 and 3 here, against 5 and 3 for the address book
     * and 4 and 3 for the whitelist.
     */
    public final void startNewAddressCheck(boolean enabled) {
        if (enabled) {
            SecurityCheckActivity.start(context, 6, 3, false);
        } else
            SecurityCheckActivity.start(context, 6, 3, true);
    }

    public final void startAddressBookCheck(boolean enabled) {
        if (enabled) {
            SecurityCheckActivity.start(context, 5, 3, false);
        } else {
            SecurityCheckActivity.start(context, 5, 3, true);
        }
    }

    public final void startWhitelistCheck(boolean enabled) {
        if (enabled) {
            SecurityCheckActivity.start(context, 4, 3, false);
        } else {
            SecurityCheckActivity.start(context, 4, 3, true);
        }
    }

    /**
     * All three authenticator handlers ignore the dialog argument and open the same screen.
     */
    public final void openGoogleAuthForS(ActionDialog actionDialog) {
        GoogleAuthSettingActivity.start(context);
    }

    public final void openGoogleAuthForT(ActionDialog actionDialog) {
        GoogleAuthSettingActivity.start(context);
    }

    public final void openGoogleAuthForW(ActionDialog actionDialog) {
        GoogleAuthSettingActivity.start(context);
    }
}
