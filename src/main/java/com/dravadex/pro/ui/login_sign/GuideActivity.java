/*
 * Entry screen that either forwards straight to MainTabActivity or, when showSwitchIp is true,
 * shows a panel for choosing a domain first. Without the flag, onCreate calls switchDomain(-1) and
 * enterMain(true), which passes an incoming ACTION_VIEW link that has data on to MainTabActivity.
 * Each switch button logs its type, calls DomainConfig.switchDomain and enters main without link
 * handling. The login and sign-up buttons open those screens with source 5.
 */
package com.dravadex.pro.ui.login_sign;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.ui.main.MainTabActivity;

import app.config.DomainConfig;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.util.StringUtils;

import app.config.cache.MarketInfoCache;
import logging2.ApiLogger;

/**
 * GuideActivity:引导页
 * <p>提供登录、注册入口，可选显示切换 IP 的选项</p>
 */
public class GuideActivity extends BaseActivity {

    /**
     * With CLEAR_TOP, if this activity is already in the task, the activities above it are closed
     * instead of stacking a second copy.
     */
    public static void start(Context context, boolean showSwitchIp) {
        Intent intent = new Intent(context, GuideActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("showSwitchIp", showSwitchIp);
        context.startActivity(intent);
    }

    /**
     * The empty body with no super call makes back presses do nothing here. The annotation
     * suppresses the lint warning about the missing super call.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean supportsOrientationSetting() {
        return false;
    }

    private void onSignUpClicked(View view) {
        openSignUp();
    }

    public final void onLoginClicked(View view) {
        openLogin();
    }

    /**
     * Type -1 is the same choice onCreate makes on the direct path. Its button is labelled with
     * DomainConfig.getDomainName().
     */
    public final void onSwitchIpAuto(View view) {
        switchIp(-1);
    }

    public final void onSwitchIpProxy(View view) {
        switchIp(-2);
    }

    public final void onSwitchIpOne(View view) {
        switchIp(1);
    }

    public final void onSwitchIpThree(View view) {
        switchIp(3);
    }

    public final void onSwitchIpZero(View view) {
        switchIp(0);
    }

    public final void switchIp(int type) {
        // The type is logged before the switch, so the log records every choice made from the
        // panel.
        ApiLogger.logAsync("SwitchIp--", "type****" + type);
        DomainConfig.switchDomain(type);
        enterMain(false);
    }

    /**
     * Resets MarketInfoCache market data every time, after any switchDomain call made by the
     * caller. openDeepLink is true only on the direct path from onCreate.
     */
    public void enterMain(boolean openDeepLink) {
        onImmersiveChanged(false);
        MarketInfoCache.getInstance().resetMarketData();
        Intent intent = getIntent();
        // The link is forwarded only when all three conditions hold. Otherwise main opens on tab
        // 0.
        if (openDeepLink && StringUtils.areEqual(intent.getAction(), Intent.ACTION_VIEW) && intent.getData() != null) {
            MainTabActivity.startWithLink(this, intent);
        } else {
            MainTabActivity.startWithTabSelection(this, 0);
        }
        // Finishing with transition 0,0 removes this screen from the back stack without any
        // animation.
        finish();
        overridePendingTransition(0, 0);
    }

    public final void showSwitchIpOptions() {
        // Passes true here where enterMain passes false, so the panel is shown with the immersive
        // setting switched on.
        onImmersiveChanged(true);
        findViewById(ResourceIds.ipSwitchLayout).setVisibility(View.VISIBLE);
        AppCompatButton lastLoginButton = findViewById(ResourceIds.lastLoginButton);
        lastLoginButton.setText("上次登陆：" + DomainConfig.getDomainName());
        lastLoginButton.setOnClickListener(this::onSwitchIpAuto);
        findViewById(ResourceIds.ipProxyButton).setOnClickListener(this::onSwitchIpProxy);
        findViewById(ResourceIds.ipOneButton).setOnClickListener(this::onSwitchIpOne);
        findViewById(ResourceIds.ipThreeButton).setOnClickListener(this::onSwitchIpThree);
        findViewById(ResourceIds.ipZeroButton).setOnClickListener(this::onSwitchIpZero);
    }

    public final void openLogin() {
        LoginActivity.startLogin(this, 5);
    }

    public final void openSignUp() {
        SignUpActivity.startFromSource(this, 5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdsB.guideLayout);
        Intent intent = getIntent();
        boolean showSwitchIp = intent.getBooleanExtra("showSwitchIp", false);
        if (showSwitchIp) {
            showSwitchIpOptions();
        } else {
            DomainConfig.switchDomain(-1);
            enterMain(true);
        }
        // These listeners are set in both branches. On the direct path finish() has already been
        // requested, so they are attached to a closing screen.
        findViewById(ResourceIds.signUpButton).setOnClickListener(this::onSignUpClicked);
        findViewById(ResourceIds.loginButton).setOnClickListener(this::onLoginClicked);
    }
}
