/*
 * A LinearLayoutManager whose child layout pass catches any exception and prints its stack trace,
 * so a failure there does not propagate out of the RecyclerView's layout.
 */
package com.dravadex.pro.runtime.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DravadexLinearLayoutManager extends LinearLayoutManager {
    public DravadexLinearLayoutManager(Context context) {
        super(context);
    }

    public DravadexLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public DravadexLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // After a caught exception the children may be only partly laid out for this pass, and
        // nothing here retries it.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
