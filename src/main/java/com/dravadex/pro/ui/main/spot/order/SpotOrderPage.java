/*
 * Base for the order tab pages: it stores the page type, current symbol and an optional
 * title-change callback, and reads the login state once when constructed. updateTitleVisible
 * forwards to onTitleVisibleChange only when visibility actually changes. Subclasses override that
 * hook and onEvent, which both do nothing here.
 */
package com.dravadex.pro.ui.main.spot.order;

import android.content.Context;

import com.dravadex.pro.base.BaseActivity;

import alert.UserManagerProvider;
import event.UiEvent;
import app.page.AbstractPage;

/**
 * 现货交易页面 - 我的订单
 */
public abstract class SpotOrderPage extends AbstractPage {

    public int pageType;
    public String symbol;
    public Callback2 callback;

    public Boolean titleVisible;
    /**
     * Read once in the constructor, so a later login or logout does not change it for this page.
     */
    public Boolean loggedIn;

    public SpotOrderPage(Context context, int pageType) {
        this(context, pageType, null);
    }

    public SpotOrderPage(Context context, int pageType, Callback2 callback) {
        super(context);
        this.pageType = pageType;
        this.callback = callback;
        loggedIn = UserManagerProvider.getInstance().isLoggedIn();
    }


    /**
     * titleVisible starts null, so the first call always forwards; later calls with an unchanged
     * value are ignored.
     */
    public final void updateTitleVisible(boolean visible) {
        if (titleVisible == null || titleVisible != visible) {
            titleVisible = visible;
            onTitleVisibleChange(visible);
        }
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void onTitleVisibleChange(boolean visible) {
    }

    public void onEvent(UiEvent event) {
    }

    public void showLoading() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoadingDialog();
        }
    }

    public void hideLoading() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).dismissLoadingDialog();
        }
    }

    public interface Callback2 {
        void onChanged();
    }
}
