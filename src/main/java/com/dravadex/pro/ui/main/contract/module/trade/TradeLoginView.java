/*
 * Prompt shown to logged-out users on the trade screen, with sign-up and login buttons. Each
 * button opens its activity with source code 3 for spot or 2 for futures and page index 1, then
 * reports a click tagged "trade" or "futures". Visibility is recomputed only in updateVisibility,
 * which initViews calls once.
 */
package com.dravadex.pro.ui.main.contract.module.trade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import alert.UserManagerProvider;

import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.resources.ResourceIds2;

import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.login_sign.SignUpActivity;

public class TradeLoginView extends LinearLayout {

    public boolean isSpot = false;
    public View signUpButton;
    public View loginButton;
    public boolean loginRequired = true;
    public TextView hintText;

    public TradeLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        inflate(getContext(), ResourceIdsB.view_trade_login, this);
        signUpButton = findViewById(ResourceIds.sign_up);
        loginButton = findViewById(ResourceIds.login);
        hintText = findViewById(ResourceIds.login_hint);
        // Source and report tag both follow isSpot as it is at click time.
        signUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SignUpActivity.startWithPageIndex(getContext(), getFrom(), 1);
                PointReporter.getInstance().trackButtonClick("contract_trade_action_signup", isSpot ? "trade" : "futures");
            }
        });
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.startLoginWithPageIndex(getContext(), getFrom(), 1);
                PointReporter.getInstance().trackButtonClick("contract_trade_action_login", isSpot ? "trade" : "futures");
            }
        });
        updateVisibility();
    }

    /**
     * Shows the prompt exactly when no user is logged in.
     */
    public void updateVisibility() {
        loginRequired = !UserManagerProvider.getInstance().isLoggedIn();
        setVisibility(loginRequired ? VISIBLE : GONE);
    }

    /**
     * Fills the login hint's format placeholder with the spot or futures word.
     */
    public void setIsSpot(boolean isSpot) {
        this.isSpot = isSpot;
        String trade = getResources().getString(isSpot ? ResourceIds2.spot : ResourceIds2.futures);
        hintText.setText(String.format(getResources().getString(ResourceIds2.login_to_trade), trade));
    }

    /**
     * Source code passed to the login and sign-up activities: 3 for spot, 2 for futures.
     */
    private int getFrom() {
        return isSpot ? 3 : 2;
    }
}
