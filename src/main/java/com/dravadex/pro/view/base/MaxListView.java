/*
 * ListView whose measured height is capped at maxHeight. Any value of zero or more, including the
 * field's default of 0, replaces the parent's height spec with AT_MOST maxHeight; only a negative
 * value keeps the parent's spec. setListViewHeight stores the value for the next measure.
 */
package com.dravadex.pro.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 最大高度的ListView控件
 */
public class MaxListView extends ListView {
    public int maxHeight;

    public MaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getListViewHeight() {
        return maxHeight;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int spec = heightMeasureSpec;
        if (maxHeight>-1) {
            spec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, spec);
    }

    public void setListViewHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
