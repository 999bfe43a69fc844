/*
 * Base frame layout for a tab page, giving no-op defaults for the tab name, event binding and
 * symbol-choice listener that subclasses may override, plus a public visibility flag that callers
 * update through setIsVisibleToUser.
 */
package com.dravadex.pro.ui.main.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.callback.ProductItemCallback;

import event.UiEvent;

public abstract class BaseTabPage extends FrameLayout {

    /**
     * Starts false and is written here only through setIsVisibleToUser.
     */
    public boolean visibleToUser = false;

    public String getTabName() {
        return "";
    }

    public void bindData(UiEvent event) {
    }

    public void setOnSymbolChooseListener(ProductItemCallback listener) {
    }

    public BaseTabPage(Context context) {
        super(context);
    }

    public BaseTabPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTabPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsVisibleToUser(boolean visibleToUser) {
        this.visibleToUser = visibleToUser;
    }
}
