/*
 * The base activity shared by the app's screens. It wraps the base context in the app language,
 * enables edge-to-edge layout and sets a configured orientation. It registers an inner EventBus
 * subscriber in onCreate and unregisters it in onDestroy, and it plays the configured animations
 * on every start and finish. It also offers helpers for a single loading dialog, ending
 * SmartRefreshLayout refreshes and hiding the keyboard when a touch lands outside the focused
 * EditText, and it reports each resume as a page view.
 */
package com.dravadex.pro.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.activity.EdgeToEdge;
import androidx.lifecycle.Lifecycle;

import core.ActivityAnim;

import alert.UserManagerProvider;

import socket.SocketQualityEvent;

import com.dravadex.pro.R;
import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.setting.model.LanguageSetting;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.runtime.app.DravadexActivity;

import ui2.LoadingDialog;
import ui2.ToastHelper;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends DravadexActivity {

    /**
     * This is not created here. If a subclass assigns it, all of its pending callbacks and
     * messages are removed in onDestroy.
     */
    public Handler handler;

    public EventSubscriber eventSubscriber;
    public LoadingDialog loadingDialog;

    /**
     * This is read once when the instance is constructed, so it does not follow a later login or
     * logout.
     */
    public boolean loggedIn = UserManagerProvider.getInstance().isLoggedIn();

    /**
     * Subclasses return false to stop onCreate from setting the orientation.
     */
    public boolean supportsOrientationSetting() {
        return true;
    }

    /**
     * 隐藏loading
     */
    public void dismissLoadingDialog() {
        // A finishing or destroyed activity skips the dismiss and keeps the reference.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void finishRefresh(boolean isSuc, SmartRefreshLayout smartRefreshLayout) {
        // On success, a refresh ends at once and a load-more ends after 500 ms. On failure, a
        // refresh ends after 500 ms marked unsuccessful, and a load-more is marked unsuccessful.
        // Only the states that are currently active are ended.
        if (isSuc) {
            if (smartRefreshLayout.isRefreshing()) {
                smartRefreshLayout.finishRefresh();
            }
            if (smartRefreshLayout.isLoading()) {
                smartRefreshLayout.finishLoadMore(500);
            }
        } else {
            if (smartRefreshLayout.isRefreshing()) {
                smartRefreshLayout.finishRefresh(500, false, false);
            }
            if (smartRefreshLayout.isLoading()) {
                smartRefreshLayout.finishLoadMore(false);
            }
        }
    }

    /**
     * 关闭键盘事件
     */
    public void hideKeyboard() {
        View view = getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Compares the touch point with the view's window rectangle using strict bounds, so a touch on
     * an edge counts as outside. For example, an EditText at (100,300) sized 200x50 spans x
     * 100..300 and y 300..350, so a touch at (150,320) is inside and one at (100,320) is outside.
     * Any view that is not an EditText, including null, gives false.
     */
    public boolean isTouchOutsideEditText(View view, MotionEvent motionEvent) {
        if (view instanceof EditText) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            return !(motionEvent.getX() > left && motionEvent.getX() < right
                    && motionEvent.getY() > top && motionEvent.getY() < bottom);
        }
        return false;
    }

    /**
     * 展示loading
     */
    public void showLoadingDialog() {
        // An open dialog is kept, so repeated calls show only one.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        if (isFinishing() || isDestroyed()) {
            return;
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context here makes resources resolve in the chosen app language from
        // the start.
        super.attachBaseContext(LanguageSetting.createLanguageContext(newBase));
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN reaches the default dispatch, after a possible keyboard hide. Other
        // actions go to the window first and, if the window does not handle them, to onTouchEvent.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, event)) {
                hideKeyboard();
            }
        } else {
            if (getWindow() != null && getWindow().superDispatchTouchEvent(event)) {
                return true;
            }
            return onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        // This must follow the super call to affect this finish transition.
        overridePendingTransition(ActivityAnim.finishEnterAnim, ActivityAnim.finishExitAnim);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                break;
            }
            case Configuration.ORIENTATION_PORTRAIT: {
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This is enabled before super.onCreate so the window is edge-to-edge before any content
        // is attached.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        if (supportsOrientationSetting()) {
            // A true flag lets the sensor choose the orientation; otherwise the screen is locked
            // to portrait.
            setRequestedOrientation(ConfigManager.getInstance().isKeepFixOrientation()
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Kept in a field so that onDestroy unregisters this same instance.
        eventSubscriber = new EventSubscriber();
        EventBus.getDefault().register(eventSubscriber);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(eventSubscriber);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the concrete subclass name, for example ChatActivity.
        PointReporter.getInstance().trackPageView(this.getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // This must follow the super call to affect this transition.
        overridePendingTransition(ActivityAnim.startEnterAnim, ActivityAnim.startExitAnim);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(ActivityAnim.startEnterAnim, ActivityAnim.startExitAnim);
    }

    /**
     * Holds the subscriber method. Being an inner class, it can read this activity's lifecycle
     * state.
     */
    public class EventSubscriber {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void OnSocketQualityChangeEvent(SocketQualityEvent event) {
            // Only the resumed activity tells the user.
            if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                ToastHelper.showErrorResId(R.string.poor_network_tip);
            }
        }
    }
}
