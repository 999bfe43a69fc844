package com.dravadex.pro.ui.main.contract.module.position;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravadex.pro.base.BaseActivity;

import java.util.List;

import alert.UserManagerProvider;

import app.page.AbstractPage;
import event.UiEvent;

/**
 * The type Position page base.
 * 仓位页面基类
 */
public abstract class PositionModuleBase extends AbstractPage {
    public int tabType;
    public boolean loggedIn;
    public int scrollPosition = 0;
    public int tabIndex = 0;
    public TitleListener listener;
    public String symbol;
    public List items;
    public boolean visible;

    /**
     * Without a listener, title changes are not reported.
     */
    public PositionModuleBase(@NonNull Context context, int type) {
        this(context, type, null);
    }

    /**
     * Instantiates a new Position page base.
     *
     * @param context  the context
     * @param type     type
     * @param listener title listener
     */
    public PositionModuleBase(@NonNull Context context, int type, @Nullable TitleListener listener) {
        super(context);
        this.tabType = type;
        this.listener = listener;
        // Login state is captured once here. A later login or logout does not change loggedIn.
        this.loggedIn = UserManagerProvider.getInstance().isLoggedIn();
    }

    public void hideLoading() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).dismissLoadingDialog();
        }
    }

    /**
     * Default hooks do nothing; subclasses override the ones they need.
     */
    public void onActiveChanged(boolean visible) {
    }

    public void onUiEvent(@NonNull UiEvent event) {
    }

    /**
     * On show.
     */
    public void onShow() {
    }

    /**
     * Sets tabIndex.
     *
     * @param tabIndex the tab index
     */
    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    /**
     * Sets items.
     *
     * @param items the items
     */
    public void setItems(List items) {
        this.items = items;
    }

    /**
     * Sets the symbol.
     *
     * @param symbol         the symbol
     * @param scrollPosition the scroll position
     */
    public void setSymbol(String symbol, int scrollPosition) {
        // Only stores the values; subclasses decide when to scroll.
        this.symbol = symbol;
        this.scrollPosition = scrollPosition;
    }

    public void showLoading() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoadingDialog();
        }
    }


    /**
     * Sets visible.
     *
     * @param visibility the visibility
     */
    public final void setVisible(boolean visibility) {
        // onActiveChanged fires only on a real change; repeating the same value is ignored.
        if (visible != visibility) {
            visible = visibility;
            onActiveChanged(visibility);
        }
    }


    /**
     * The interface Title listener.
     */
    public interface TitleListener {
        /**
         * On title changed.
         */
        void onTitleChanged();
    }


}
