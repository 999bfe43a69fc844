/*
 * Compound row for one chart time interval, inflated from a layout holding a label and an
 * indicator. Selection is shown by the label color and by the indicator's visibility. Each row
 * starts unselected.
 */
package com.dravadex.pro.ui.main.contract.module.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

import compat.ColorUtil;

public class ChartTimeRowItem extends LinearLayout {

    public TextView titleView;
    public View indicatorView;
    public int selectedColor;
    public int normalColor;

    public ChartTimeRowItem(Context context) {
        super(context);
        initView();
    }

    public ChartTimeRowItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public final void initView() {
        // Passing this as the root attaches the inflated children to this LinearLayout, which lets
        // the findViewById calls below find them.
        inflate(getContext(), ResourceIdsB.chartTimeRowItem, this);
        titleView = findViewById(ResourceIds.timeText);
        indicatorView = findViewById(ResourceIds.timeIndicator);
        selectedColor = ColorUtil.getColor(getContext(), ColorRes.selectedText);
        normalColor = ColorUtil.getColor(getContext(), ColorRes.normalText);
        // Colors are loaded first because setSelect reads them and would otherwise apply 0.
        setSelect(false);
    }

    public void setSelect(boolean selected) {
        titleView.setTextColor(selected ? selectedColor : normalColor);
        // INVISIBLE rather than GONE keeps the indicator's space, so the row does not change size
        // when selection toggles.
        indicatorView.setVisibility(selected ? VISIBLE : INVISIBLE);
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    /**
     * TextView.setText(int) treats textKey as a string resource id, not as a number to display.
     */
    public void setText(int textKey) {
        titleView.setText(textKey);
    }
}
