/*
 * Collects a creator name and a free-text extra field and submits them as a creator application
 * through SocialManager. onCreate inflates the layout and then calls initViews, which binds the
 * inputs, caps their lengths and routes the submit button to submit. submit checks both fields
 * locally before any request is sent. A successful response posts an event, shows a toast and
 * closes the screen. A failed response leaves the screen open and shows the error message.
 */
package com.dravadex.pro.ui.setting.creator.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.network.exception.DravadexException;

import app.callback.RequestCallback;
import bean.Placeholder;
import ui2.DravadexSnackbar;
import ui2.ToastHelper;
import app.resources.ResourceIds;
import resources.ResourceLayouts;
import resources.ResourceStrings;

import org.greenrobot.eventbus.EventBus;

public class ApplyCreatorActivity extends BaseActivity {

    public TextView submitButton;
    public EditText extraInput;
    public EditText nameInput;

    private void initViews() {
        nameInput = findViewById(ResourceIds.et_creator_name);
        // The name cap is 33 characters unless ConfigManager.creatorProfile is loaded, in which
        // case the profile's limit replaces it.
        int maxCreatorNameLength = 33;
        if (ConfigManager.creatorProfile != null) {
            maxCreatorNameLength = ConfigManager.creatorProfile.maxCreatorNameLength;
        }
        // setFilters replaces the field's whole filter list, so this LengthFilter becomes the only
        // filter on the name input.
        InputFilter[] filtersName= new InputFilter[1];
        filtersName[0] = new InputFilter.LengthFilter(maxCreatorNameLength);
        nameInput.setFilters(filtersName);

        extraInput = findViewById(ResourceIds.et_creator_extra);
        // The extra field works the same way: it defaults to 500 characters and is overridden by
        // the profile's maxExtraLength when a profile exists.
        int maxCreatorExtraLength = 500;
        if (ConfigManager.creatorProfile != null) {
            maxCreatorExtraLength = ConfigManager.creatorProfile.maxExtraLength;
        }
        submitButton = findViewById(ResourceIds.tv_submit);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxCreatorExtraLength);
        extraInput.setFilters(filters);

        submitButton.setOnClickListener(this::onSubmitClick);

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        extraInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void onSubmitClick(View v) {
        submit();
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, ApplyCreatorActivity.class);
        context.startActivity(starter);
    }

    /**
     * The name is checked before the extra text, so only one error snackbar shows, and it is for
     * the name when both are empty.
     */
    public final void submit() {
        if (TextUtils.isEmpty(nameInput.getText())) {
            DravadexSnackbar.showErrorResId(ResourceStrings.creator_name_empty);
            return;
        }
        if (TextUtils.isEmpty(extraInput.getText())) {
            DravadexSnackbar.showErrorResId(ResourceStrings.creator_extra_empty);
            return;
        }


        // Both values are sent as the raw text of the inputs. The length filters above are the
        // only bound on their size.
        SocialManager.getInstance().applyCreator(nameInput.getText().toString(), extraInput.getText().toString(), new RequestCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // The Placeholder event is posted before finish() so that any subscriber
                // registered on the default EventBus learns of the submission.
                EventBus.getDefault().post(new Placeholder());
                ToastHelper.showInfoResId(ResourceStrings.apply_creator_submitted);
                finish();
            }

            @Override
            public void onError(DravadexException e) {
                DravadexSnackbar.showError(e.errorMsg);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById call there needs the
        // inflated views.
        setContentView(ResourceLayouts.activity_apply_creator);
        initViews();
    }
}
