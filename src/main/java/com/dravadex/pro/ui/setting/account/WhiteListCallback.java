/*
 * Request callback for the whitelist switch. On success it posts a WhiteListBean wrapping the
 * returned entity to the default EventBus, then finishes the SecurityCheckActivity. On error it
 * only shows the message in a toast, and the page stays open.
 */
package com.dravadex.pro.ui.setting.account;

import com.dravadex.pro.bean.setting.WhiteListEntity;
import com.dravadex.pro.network.exception.DravadexException;

import app.callback.RequestCallback;
import org.greenrobot.eventbus.EventBus;
import bean.WhiteListBean;
import ui2.ToastHelper;

/**
 * 真正去设置白名单
 */
public class WhiteListCallback implements RequestCallback<WhiteListEntity> {

    private final SecurityCheckActivity activity;

    public WhiteListCallback(SecurityCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(WhiteListEntity data) {
        // The event is posted before finish(), so subscribers receive the new entity even as the
        // page closes.
        EventBus.getDefault().post(new WhiteListBean(data));
        activity.finish();
    }

    @Override
    public void onError(DravadexException error) {
        ToastHelper.showError(error.errorMsg);
    }
}
