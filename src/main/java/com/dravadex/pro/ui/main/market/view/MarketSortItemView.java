/*
 * A sort header cell with a title and up and down arrows. Each click cycles sortOrder and reports
 * the new order with this cell's sortKey to viewClickListener, then recolours the arrows. bind
 * sets the key and title, and resetSortOrder lets a parent clear the cell.
 */
package com.dravadex.pro.ui.main.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.IndexedCallback;

import resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

import compat.ColorUtil;

/**
 * 排序项
 */
public class MarketSortItemView extends FrameLayout {

	public Context context;

	public TextView titleView;
	public ImageView upArrow, downArrow;

	public int sortKey;
	/**
	 * 1 highlights the up arrow, -1 highlights the down arrow, and 0 highlights neither.
	 */
	public int sortOrder = 0; // -1, 0, 1
	public IndexedCallback<Integer> viewClickListener;

	public int inactiveColor, activeColor;

	public MarketSortItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public final void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(ResourceIdsB.marketSortItemView, this);
		titleView = findViewById(ResourceIds.sortTitle);
		upArrow = findViewById(ResourceIds.sortArrowUp);
		downArrow = findViewById(ResourceIds.sortArrowDown);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cycle is 0 → 1 → -1 → 0: from 1, the increment gives 2, which wraps to -1.
				sortOrder += 1;
				if (sortOrder > 1) {
					sortOrder = -1;
				}
				if (viewClickListener != null) {
					// The listener runs before the arrows are recoloured, so a parent that resets
					// this cell inside the callback is overridden by the colours set after it.
					viewClickListener.onResult(sortOrder, sortKey);
				}
				updateColorFilters();
			}
		});
		inactiveColor = ColorUtil.getColor(getContext(), ColorRes.sortArrowNormal);
		activeColor = ColorUtil.getColor(getContext(), ColorRes.sortArrowActive);
	}

	public final void updateColorFilters() {
		upArrow.setColorFilter(sortOrder == 1 ? activeColor : inactiveColor);
		downArrow.setColorFilter(sortOrder == -1 ? activeColor : inactiveColor);
	}

	public void resetSortOrder(boolean reset) {
		// Does nothing when reset is false, so the cell keeps its order and colours.
		if (reset) {
			sortOrder = 0;
			updateColorFilters();
		}
	}

	public void bind(int titleId, int sortKey) {
		this.sortKey = sortKey;
		titleView.setText(titleId);
	}

	public void setViewClickListener(IndexedCallback<Integer> itemClickListener) {
		this.viewClickListener = itemClickListener;
	}

}
