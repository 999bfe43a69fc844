/*
 * Vertical bar with a 1 dp divider on top and a horizontal row of ImageTabButtons below it. setup
 * rebuilds the row from a list of TabItems and hands each new button the controller held in
 * tabContainer, so setTabContainer must be called before setup. findButton and refreshAppearance
 * then work on the buttons list, which is kept in step with the row.
 */
package com.dravadex.pro.ui.main.bottom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import tabs.TabController;
import tabs.TabItem;
import tabs.ShadowDrawable;

import app.resources.ColorRes;

import compat.ColorUtil;

import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class TabButtonContainer extends LinearLayout {

    public List<ImageTabButton> buttons = new ArrayList<>();
    public TabController tabContainer;
    public LinearLayout buttonRow;

    public TabButtonContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabButtonContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        addDivider(context);
        // The divider is added first so that it sits above the button row in this vertical layout.
        createButtonRow(context);
    }

    public final void createButtonRow(Context context) {
        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(buttonRow, params);
    }

    public final void addDivider(Context context) {
        View divider = new View(context);
        divider.setBackgroundColor(ColorUtil.getColor(context, ColorRes.divider));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(1));
        addView(divider, params);
    }

    public ImageTabButton findButton(TabItem item) {
        for (ImageTabButton button : buttons) {
            // Compares by reference, so a different TabItem object holding the same values is not
            // matched and null is returned.
            if (button.getTabItem() == item)
                return button;
        }
        return null;
    }

    public void refreshAppearance() {
        // The shadow background is built from the current top padding, and then each button
        // redraws its selected or normal state.
        setBackground(ShadowDrawable.create(getContext(), getPaddingTop()));
        for (ImageTabButton button : buttons) {
            button.refresh();
        }
    }

    public void setTabContainer(TabController tabContainer) {
        this.tabContainer = tabContainer;
    }

    public void setup(List<TabItem> tabs) {
        // Clearing both the list and the row lets setup be called again without leaving duplicate
        // buttons.
        buttons.clear();
        buttonRow.removeAllViews();
        for (TabItem item : tabs) {
            ImageTabButton button = new ImageTabButton(getContext());
            button.setTabContainer(tabContainer);
            button.setTabItem(item);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Equal weights split the row width evenly; with 4 tabs, each button gets a quarter.
            params.weight = 1;
            buttons.add(button);
            buttonRow.addView(button, params);
        }
    }

}
