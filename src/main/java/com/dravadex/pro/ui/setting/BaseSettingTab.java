/*
 * A FrameLayout base for settings tabs that keeps a map of on/off preference flags loaded from
 * UserSettingManager. loadSwitchFlags fills the map and then calls refreshView. toggleSwitch flips
 * one key, sends the new value, replaces the map with the server's reply and calls refreshView
 * again, with a loading dialog shown while the request is pending. The map stays null until the
 * first successful load, and toggles are ignored until then.
 */
package com.dravadex.pro.ui.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dravadex.pro.bean.setting.UserSwitchEntity;
import com.dravadex.pro.manager.setting.UserSettingManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;

import java.util.Map;

import app.callback.RequestCallback;

import ui2.LoadingDialog;
import ui2.DravadexSnackbar;

import app.firebase.FirebaseManager;

public class BaseSettingTab extends FrameLayout {

    /**
     * Null until a fetch succeeds; after each successful toggle it is replaced by the map the
     * update returns.
     */
    public Map<String, Boolean> switchFlagMap;
    public LoadingDialog loadingDialog;

    public BaseSettingTab(Context context) {
        super(context);
        initView(context);
    }

    public BaseSettingTab(Context context, AttributeSet set) {
        super(context, set);
        initView(context);
    }

    public final void initView(Context context){

    }

    public void loadSwitchFlags(){
        UserSettingManager.getInstance().fetchUserSwitch(new RequestCallback<UserSwitchEntity>() {
            @Override
            public void onSuccess(UserSwitchEntity result) {
                switchFlagMap = result.getSwitchFlagMap();
                refreshView(result);
            }

            @Override
            public void onError(DravadexException dravadexException) {
                DravadexSnackbar.showError(dravadexException.errorMsg);
            }
        });
    }

    /**
     * Does nothing here; an override must accept null, since toggleSwitch passes null after an
     * update.
     */
    public void refreshView(UserSwitchEntity result){

    }

    public void toggleSwitch(String key) {
        if (switchFlagMap == null) return;
        showLoading();
        // A missing or null entry counts as off, so it is switched on; a key mapped to true yields
        // false, and the report mark becomes the key followed by "false".
        boolean enable = !Boolean.TRUE.equals(switchFlagMap.get(key));
        PointReporter.getInstance().trackButtonClickWithMark("settings_settings_set", "setting", key + enable);
        UserSettingManager.getInstance().updatePreference(key, enable, new RequestCallback<Map<String, Boolean>>() {
            @Override
            public void onSuccess(Map<String, Boolean> result) {
                FirebaseManager.getInstance().logEvent("notification_preferences_updated");
                dismissLoading();
                switchFlagMap = result;
                refreshView(null);
            }

            @Override
            public void onError(DravadexException dravadexException) {
                dismissLoading();
                DravadexSnackbar.showError(dravadexException.errorMsg);
            }
        });
    }

    public void showLoading() {
        // An already showing dialog is kept, so repeated calls do not stack dialogs.
        if (loadingDialog != null && loadingDialog.isShowing()) return;
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared so the next showLoading builds a new dialog.
            loadingDialog = null;
        }
    }
}
