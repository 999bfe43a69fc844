/*
 * Text label for one chart indicator that shows whether it is selected by switching between two
 * theme colors, and keeps that state in isSelected.
 */
package com.dravadex.pro.ui.main.contract.module.chart;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.resources.ColorRes;

import compat.ColorUtil;

public class ChartIndexRowItem extends AppCompatTextView {

    public int selectedColor;
    public int normalColor;
    public boolean isSelected;

    public ChartIndexRowItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    private void initColors() {
        // Both colors are resolved before setSelect runs below, because setSelect only applies one
        // of these stored values.
        selectedColor = ColorUtil.getColor(getContext(), ColorRes.selectedText);
        normalColor = ColorUtil.getColor(getContext(), ColorRes.normalText);

        // setTextSize(float) uses scaled sp units, so this is 14sp.
        setTextSize(14);

        // The "MA" indicator starts out selected
        String text = getText().toString();
        // The text comes from the layout at construction time, so a later setText does not change
        // the selection.
        if (text.equals("MA")) {
            setSelect(true);
        } else {
            setSelect(false);
        }
    }

    public boolean isSelect() {
        return isSelected;
    }

    public void setSelect(boolean selected) {
        isSelected = selected;
        if (selected) {
            setTextColor(selectedColor);
        } else {
            setTextColor(normalColor);
        }
    }
}
