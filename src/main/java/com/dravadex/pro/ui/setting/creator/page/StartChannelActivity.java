/*
 * Collects a channel name and a free or paid type, then creates the channel. Submitting checks
 * that the name is not empty and is a valid username. A free channel is created in two steps:
 * createChannelInfo returns a channel, and its id is passed with `channelType` to
 * setChannelAuthority. A paid channel is handed to RalviRaDialog, which reports back through
 * onResult. onResult(true) shows a toast, finishes the screen and posts UI_EVENT_CREATOR_REFRESH
 * on the default EventBus.
 */
package com.dravadex.pro.ui.setting.creator.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.callback.IndexedConsumer;
import app.callback.RequestCallback;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.social.creator.ChannelModel;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.setting.creator.view.TypeSelectView;
import event.UiEvent;
import ui2.DravadexSnackbar;
import ui2.ToastHelper;
import app.ralvira.RalviRaDialog;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;
import app.util.StringUtils;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 开通频道
 */
public class StartChannelActivity extends BaseActivity implements RalviRaDialog.ResultListener {
    /**
     * Sent as the type to setChannelAuthority; setFree keeps it in step with isFree and the button
     * label.
     */
    public String channelType = "Free";
    public boolean isFree = true; // 免费或付费

    public EditText nameInput;
    public Button submitButton;
    public TypeSelectView typeSelector;
    /**
     * Passed unchanged to setChannelAuthority in requestCreate.
     */
    public String categoryName;
    public String languageName;
    public String regionName;
    /**
     * Created on the first paid submit and reused on later ones.
     */
    public RalviRaDialog monetizationDialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, StartChannelActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdsB.y0);

        bindViews();
    }

    public void bindViews() {
        nameInput = findViewById(ResourceIds.l3);
        submitButton = findViewById(ResourceIds.w0);
        typeSelector = findViewById(ResourceIds.fa);
        typeSelector.setTitles(ResourceIds2.E6, 0);
        typeSelector.setTypeList(ResourceIds2.Na, getTypeOptions(), new IndexedConsumer<String>() {
            @Override
            public void onResult(String item, int itemPos) {
                // Index 1 is the second entry of getTypeOptions and selects the paid type; any
                // other index selects free.
                if (itemPos == 1) {
                    setFree(false);
                } else {
                    setFree(true);
                }
            }
        });

        submitButton.setOnClickListener(this::onSubmitClick);
    }

    /**
     * The order matters: the selector callback treats index 1 as the paid option.
     */
    public final List<String> getTypeOptions() {
        return Arrays.asList(getLabel(ResourceIds2.w5), getLabel(ResourceIds2.h9));
    }

    public final String getLabel(int resId) {
        return getResources().getString(resId);
    }

    /**
     * Checks run in order, and the first failure returns: an empty name shows a snackbar, an
     * invalid username shows a toast.
     */
    public final void onSubmitClick(View v) {
        String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            DravadexSnackbar.showErrorResId(ResourceIds2.I9);
            return;
        }
        if (!StringUtils.isValidUsername(name)) {
            ToastHelper.showErrorResId(ResourceIds2.J7);
            return;
        }
        if (isFree) {
            lookupChannel(name);
        } else {
            if (monetizationDialog == null) {
                monetizationDialog = new RalviRaDialog(this, this);
            }
            monetizationDialog.showForChannel(name);
        }

    }

    /**
     * Called by the dialog and by requestCreate's success callback; a false result does nothing.
     */
    @Override
    public void onResult(boolean success) {
        if (success) {
            ToastHelper.showInfoResId(ResourceIds2.D9);
            finish();
            // The event carries an empty payload and is posted on the default EventBus for its
            // subscribers.
            UiEvent<String> event = new UiEvent<>("UI_EVENT_CREATOR_REFRESH", "");
            EventBus.getDefault().post(event);
        }
    }

    public final void lookupChannel(final String channelName) {
        // The channel name is passed as both arguments; a null channel in the response is shown as
        // an error.
        SocialManager.getInstance().createChannelInfo(channelName, channelName, new RequestCallback<ChannelModel.Channel>() {
            @Override
            public void onError(DravadexException ex) {
                ToastHelper.showError(ex.errorMsg);
            }

            @Override
            public void onSuccess(ChannelModel.Channel channelInfo) {
                if (channelInfo != null) {
                    requestCreate(channelInfo.getChannelId());
                } else {
                    ToastHelper.showErrorResId(ResourceIds2.T4);
                }
            }
        });
    }

    /**
     * Second step of the free path, which sends whatever `channelType` holds at call time.
     */
    public final void requestCreate(String channelId) {
        SocialManager.getInstance().setChannelAuthority(channelType, channelId, categoryName, languageName, regionName, new RequestCallback<String>() {
            @Override
            public void onError(DravadexException e) {
                DravadexSnackbar.showError(e.errorMsg);
            }

            @Override
            public void onSuccess(String data) {
                StartChannelActivity.this.onResult(true);
            }
        });
    }

    /**
     * Updates the type string and the button label together, so the label always matches the type
     * that will be sent.
     */
    public final void setFree(boolean free) {
        if (free) {
            channelType = "Free";
            submitButton.setText(ResourceIds2.u0);
        } else {
            channelType = "RalviRa";
            submitButton.setText(ResourceIds2.o);
        }
        isFree = free;
    }

}
