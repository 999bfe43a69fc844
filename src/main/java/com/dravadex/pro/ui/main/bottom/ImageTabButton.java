/*
 * Bottom-bar tab button that inflates its icon, label, dot and animation views, shows one TabItem
 * and forwards clicks to a TabController. setTabItem must run before any click, updateState or
 * refresh call, because each of these reads tabItem. The current selection is kept in the selected
 * field so that refresh can redraw it with fresh resources.
 */
package com.dravadex.pro.ui.main.bottom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.dravadex.pro.ui.login_sign.LoginActivity;

import tabs.TabController;
import tabs.TabItem;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.LayoutIds;

import compat.ColorUtil;

import alert.UserManagerProvider;

public class ImageTabButton extends FrameLayout {
    public TextView labelView;
    public ImageView iconView;
    public View dotView;
    public boolean selected;
    public LottieAnimationView animationView;

    public TabItem tabItem;
    public TabController tabContainer;

    public ImageTabButton(Context context) {
        this(context, null);
    }

    public ImageTabButton(final Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        View root = LayoutInflater.from(context).inflate(LayoutIds.imageTabButton, this);
        dotView = root.findViewById(ResourceIds.tabDot);
        iconView = root.findViewById(ResourceIds.tabIcon);
        labelView = root.findViewById(ResourceIds.tabLabel);
        animationView = root.findViewById(ResourceIds.tabAnimation);

        // When the user is logged out, a tap on tab id 4 opens the login screen and never reaches
        // selectTab. Every other tap asks the controller given through setTabContainer to select
        // this button's tab id.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab 4 requires a logged-in user
                if (!UserManagerProvider.getInstance().isLoggedIn() && getTabItemOf(ImageTabButton.this).tabId == 4) {
                    LoginActivity.startLoginClearTop(context, 4);
                    return;
                }
                getTabContainer(ImageTabButton.this).selectTab(getTabItemOf(ImageTabButton.this).tabId);
            }
        });
    }

    /**
     * tabItem.selectedIconRes is used as the selected icon and tabItem.normalIconRes as the normal one.
     * triggerByUser is not read here. tabItem must already be set.
     */
    public void updateState(boolean selectedState, boolean triggerByUser) {
        if (selectedState) {
            iconView.setImageResource(tabItem.selectedIconRes);
            labelView.setTextColor(ColorUtil.getColor(getContext(), ColorRes.tabTextSelected));
        } else {
            iconView.setImageResource(tabItem.normalIconRes);
            labelView.setTextColor(ColorUtil.getColor(getContext(), ColorRes.tabTextNormal));
        }
        // Stored after the views change so that refresh can reapply the same state later.
        selected = selectedState;
    }

    /**
     * Re-reads the icon and color resources for the current state, so the button redraws without
     * its selection changing.
     */
    public void refresh() {
        updateState(selected, false);
    }

    public TabItem getTabItem() {
        return tabItem;
    }

    public ImageTabButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setTabContainer(TabController tabContainer) {
        this.tabContainer = tabContainer;
    }


    public void setTabItem(TabItem item) {
        tabItem = item;
        // Shows only the normal icon; the selected look appears once updateState(true, ...) is
        // called. The dot is made visible for every item.
        labelView.setText(getContext().getString(item.titleRes));
        iconView.setImageResource(item.normalIconRes);
        dotView.setVisibility(View.VISIBLE);
    }

    /**
     * These static accessors let the anonymous click listener read the fields through
     * ImageTabButton.this.
     */
    public static TabController getTabContainer(ImageTabButton button) {
        return button.tabContainer;
    }

    public static TabItem getTabItemOf(ImageTabButton button) {
        return button.tabItem;
    }
}
