package com.dravadex.pro.ui.setting.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.RequestCallback;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.util.KeyboardUtils;

import bean.IntBean;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.FishCodeManager;
import com.dravadex.pro.manager.user.model.UserStateInfo;
import com.dravadex.pro.network.exception.DravadexException;

import alert.UserManagerProvider;

import org.greenrobot.eventbus.EventBus;

import ui2.DravadexSnackbar;

/**
 * Screen where the user submits a new anti-phishing code together with an authenticator code. Any
 * code already cached in the user state is shown above the form.
 */
public class AntiPhisingActivity extends BaseActivity {

    public LinearLayout containerLayout;
    public TextView antiCodeView;
    public EditText antiCodeInput;
    public EditText otpCodeInput;
    public Button submitButton;

    private void initViews() {
        containerLayout = findViewById(ResourceIds.Oc);
        antiCodeView = findViewById(ResourceIds.Af);
        antiCodeInput = findViewById(ResourceIds.jf);
        otpCodeInput = findViewById(ResourceIds.V3);
        submitButton = findViewById(ResourceIds.z0);

        // The container is only made visible when the cached code is non-empty. A null or empty
        // code leaves it as the layout set it.
        if (!TextUtils.isEmpty(getAntiCode())) {
            antiCodeView.setText(getAntiCode());
            containerLayout.setVisibility(View.VISIBLE);
        }

        submitButton.setOnClickListener(this::onSubmitClick);
    }

    private void onSubmitClick(View view) {
        bindAntiCode();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AntiPhisingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.j0);
        initViews();
    }

    /**
     * Both inputs are trimmed first. The anti-phishing code is checked before the authenticator
     * code, so when both are empty only its error appears. No request is sent unless both are
     * non-empty.
     */
    public final void bindAntiCode() {
        String otpCode = otpCodeInput.getText().toString().trim();
        String antiCode = antiCodeInput.getText().toString().trim();

        if (TextUtils.isEmpty(antiCode)) {
            DravadexSnackbar.showErrorResId(StringIds.I1);
        } else if (TextUtils.isEmpty(otpCode)) {
            DravadexSnackbar.showErrorResId(StringIds.s4);
        } else {
            showLoadingDialog();
            FishCodeManager.getInstance().submitFishCode(otpCode, antiCode, new RequestCallback<String>() {
                @Override
                public void onError(final DravadexException exception) {
                    dismissLoadingDialog();
                    DravadexSnackbar.showError(exception.errorMsg);
                }

                // The loading dialog is left open here and is dismissed by the follow-up fetch
                // once it completes.
                @Override
                public void onSuccess(String data) {
                    DravadexSnackbar.showInfoResId(StringIds.fc);
                    requestNewAntiCode();
                }
            });
        }
    }

    // Loads the bound code, caches it in the user state and closes the screen
    public final void requestNewAntiCode() {
        FishCodeManager.getInstance().getFishCode(new RequestCallback<String>() {
            @Override
            public void onError(final DravadexException exception) {
                dismissLoadingDialog();
                DravadexSnackbar.showError(exception.errorMsg);
            }

            @Override
            public void onSuccess(String code) {
                // The value returned by the server is cached, not the text the user typed.
                dismissLoadingDialog();
                setAntiCode(code);
                EventBus.getDefault().post(new IntBean(1));
                finish();
            }
        });
    }

    public final String getAntiCode() {
        return UserManagerProvider.getInstance().getUserStateInfo().antiCode;
    }

    /**
     * Read-modify-write on the shared user state, which is then saved back. Other fields of that
     * state are kept as they were.
     */
    public final void setAntiCode(String code) {
        UserStateInfo userInfo = UserManagerProvider.getInstance().getUserStateInfo();
        userInfo.antiCode = code;
        UserManagerProvider.getInstance().setUserState(userInfo);
    }

    /**
     * Every touch hides the soft keyboard, and the event is still dispatched as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        KeyboardUtils.hideKeyboard(this);
        return super.dispatchTouchEvent(ev);
    }
}
