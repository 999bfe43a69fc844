/*
 * Lays out four sort cells from its own layout and gives them keys 0 to 3, with titles where only
 * the third is shared with the plain header. Clicks on any cell reach one listener. That listener
 * passes the order and key to sortClickListener and then returns the other cells to the unsorted
 * state, so a single active column remains.
 */
package com.dravadex.pro.ui.main.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import app.callback.IndexedCallback;

import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.resources.ResourceIds2;

/**
 * 排序项
 */
public class MarketSortViewV4 extends FrameLayout {

	public Context context;

	public MarketSortItemView firstItem;
	public MarketSortItemView secondItem;
	public MarketSortItemView thirdItem;
	public MarketSortItemView fourthItem;

	public IndexedCallback<Integer> sortClickListener;
	
	public MarketSortViewV4(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public final void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(ResourceIdsB.marketSortViewV4, this);
		firstItem = findViewById(ResourceIds.sortFirst);
		secondItem = findViewById(ResourceIds.sortSecond);
		thirdItem = findViewById(ResourceIds.sortThird);
		fourthItem = findViewById(ResourceIds.sortFourth);

		// Each key here must match the comparisons in the listener below, or the wrong cells would
		// be cleared.
		firstItem.bind(ResourceIds2.sortTitleFirstV4, 0);
		secondItem.bind(ResourceIds2.sortTitleSecondV4, 1);
		thirdItem.bind(ResourceIds2.sortTitleThird, 2);
		fourthItem.bind(ResourceIds2.sortTitleFourthV4, 3);
		IndexedCallback<Integer> viewClickListener = new IndexedCallback<Integer>() {
			@Override
			public void onResult(Integer sortOrder, int sortKey) {
				// A null sortClickListener skips only the forwarding; the cells are still reset
				// below.
				if (sortClickListener != null) {
					sortClickListener.onResult(sortOrder, sortKey);
				}
				// Passing sortKey != n resets every cell except the one that was clicked.
				firstItem.resetSortOrder(sortKey != 0);
				secondItem.resetSortOrder(sortKey != 1);
				thirdItem.resetSortOrder(sortKey != 2);
				fourthItem.resetSortOrder(sortKey != 3);
			}
		};
		firstItem.setViewClickListener(viewClickListener);
		secondItem.setViewClickListener(viewClickListener);
		thirdItem.setViewClickListener(viewClickListener);
		fourthItem.setViewClickListener(viewClickListener);
	}

	public void setSortClickListener(IndexedCallback<Integer> sortClickListener) {
		this.sortClickListener = sortClickListener;
	}
}
