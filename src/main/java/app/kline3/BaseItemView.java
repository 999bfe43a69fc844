/*
 * Base for helpers that wrap an already inflated view. Each constructor stores the context and
 * root, then runs initViews, bindListeners and onSetup in that order. These hooks run inside the
 * superclass constructor, so when they execute, the subclass constructor bodies have not run yet.
 */
package app.kline3;

import android.content.Context;
import android.view.View;

import alert.UserManagerProvider;

public abstract class BaseItemView {
    public View rootView;
    public Context context;
    public boolean spot;
    /**
     * Only the three-argument constructor reads this, once, and never refreshes it. The
     * two-argument constructor leaves both this and spot false.
     */
    public boolean loggedIn;

    public BaseItemView(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        initViews();
        bindListeners();
        onSetup();
    }

    public BaseItemView(Context context, View rootView, boolean spot) {
        this.context = context;
        this.rootView = rootView;
        this.spot = spot;
        this.loggedIn = UserManagerProvider.getInstance().isLoggedIn();
        // Views are looked up first, then listeners attached, then setup runs.
        initViews();
        bindListeners();
        onSetup();
    }

    public abstract void initViews();

    public abstract void bindListeners();

    public abstract void onSetup();

    public <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    public String getString2(int resId) {
        return context.getResources().getString(resId);
    }
}
