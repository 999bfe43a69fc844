/*
 * Renders a scrollable row of text tabs built from a list of labels and reports picks through
 * OnPickListener. setItems clears the row, derives a base width from the viewport, adds one
 * TextView per label tagged with its index, and highlights the first tab without a callback.
 * setCurrent and tab clicks route through selectItem and selectView: the listener fires first,
 * then the highlight moves, then the row scrolls. selectItem records the new index last because
 * its scroll test compares against the previous index.
 */
package com.dravadex.pro.ui.main.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;

import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import compat.ColorUtil;

public class MarketPartitionView2 extends LinearLayout {

	public LinearLayout itemContainer;
	public HorizontalScrollView scrollView;
	public OnPickListener pickCallback;

	public View selectedView;
	public boolean callbackEnabled = true;

	/**
	 * Screen width until the posted runnable replaces it with the view's measured width. Tab
	 * widths and the centring scroll both depend on this value.
	 */
	public int viewportWidth = 0;
	public int itemHeight = 0;
	public int sidePadding = 0;
	public int itemGap = 0;
	public int itemPadding = 0;

	public List<String> items = new ArrayList<>();
	public int currentIndex = 0;
	public boolean backgroundEnabled = true;

	public MarketPartitionView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public final void init() {
		LayoutInflater.from(getContext()).inflate(ResourceIdsB.marketPartitionView2, this);
		scrollView = findViewById(ResourceIds.partitionScroll);
		itemContainer = findViewById(ResourceIds.partitionContainer);
		itemHeight = DisplayUtils.dpToPx(32.0F);
		sidePadding = DisplayUtils.dpToPx(14.0F);
		itemGap = DisplayUtils.dpToPx(2.0F);
		itemPadding = DisplayUtils.dpToPx(12.0F);
		viewportWidth = DisplayUtils.getScreenWidth();
		// The runnable runs after the current message, by which point measurement normally has a
		// real width.
		post(new Runnable() {
			@Override
			public void run() {
				viewportWidth = getMeasuredWidth();
			}
		});
	}
	
	public void setCurrent(int index) {
		selectItem(index, true);
	}
	
	public final void selectView(View view) {
		// The tag holds the position set in createTab, and that position indexes items for the
		// callback.
		int index = (Integer) view.getTag();
		// 回调
		if (pickCallback != null && callbackEnabled) {
			pickCallback.onPick(index, items.get(index));
		}
		// Suppression lasts one selection only: whatever selectItem passed in, later picks notify
		// again.
		callbackEnabled = true;

		// 选中
		if (selectedView != null) {
			styleTab((TextView) selectedView, false);
		}
		styleTab((TextView) view, true);
	}
	
	
	
	
	public final void styleTab(final TextView view, boolean selected) {
		view.setSelected(selected);
		int color = selected ? ColorRes.tabSelected : ColorRes.tabNormal;
		int finalColor = ColorUtil.getColor(getContext(), color);
		view.setTextColor(finalColor);
		if (selected) {
			// selectedView always points to the most recently highlighted tab, so the next
			// selection can unhighlight it.
			selectedView = view;
		}
	}

	public void setItems(List<String> items, boolean wrapContent) {
		this.items.clear();
		this.items.addAll(items);
		itemContainer.removeAllViews();
		// Cleared with the old children so no detached tab is restyled, and currentIndex restarts
		// at the first tab.
		selectedView = null;
		currentIndex = 0;

		final int count = items.size();
		// The base width splits the viewport, minus both side paddings and the gaps between tabs,
		// evenly. Example: (720 - 28 - 8) / 5 = 136 px for 5 tabs with padding 14 and gap 2.
		final int evenlyWidth = (viewportWidth - sidePadding * 2 - itemGap * (count - 1)) / count;
		for (int i = 0; i < count; i++) {
			String key = items.get(i);
			final TextView view = createTab(i, key);

			LayoutParams layoutParams;
			if (wrapContent) {
				layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
				view.setPadding(itemPadding, 0, itemPadding, 0);
			} else {
				// Scaling applies only beyond three tabs: 1-3 chars gives 0.8, 6 or more gives
				// 1.4, and 4-5 keeps 1. Example: with base 136, "ETH" is 108 px and "Metaverse" is
				// 190 px.
				float rate = 1f;
				if (count > 3) {
					if (key.length() < 4) {
						rate = 0.8f;
					} else if (key.length() > 5) {
						rate = 1.4f;
					}
				}
				int width = (int) (evenlyWidth * rate);
				layoutParams = new LayoutParams(width, itemHeight);
			}
			layoutParams.leftMargin = i == 0 ? 0 : itemGap;
			// Only the last tab gets a trailing margin, two gaps wide, so the row ends with a
			// little space after it.
			layoutParams.rightMargin = i == count - 1 ? itemGap * 2 : 0;
			itemContainer.addView(view, layoutParams);

			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrent((Integer) v.getTag());
				}
			});
			if (i == 0) {
				styleTab(view, true);
			}
		}
	}

	public final TextView createTab(int index, String title) {
		TextView view = new TextView(getContext());
		view.setTextColor(ColorUtil.getColor(getContext(), ColorRes.tabNormal));
		view.setTextSize(13);
		view.setGravity(Gravity.CENTER);
		view.setText(title);
		view.setTag(index);
		if (backgroundEnabled) {
			view.setBackgroundResource(ResourceIdsA.partitionTabBg);
		}
		return view;
	}

	public void selectItem(int index, boolean callbackEnabled) {
		if (index >= 0 && index < itemContainer.getChildCount()) {
			this.callbackEnabled = callbackEnabled;
			View child = itemContainer.getChildAt(index);
			if (child != null) {
				selectView(child);
				int viewportCenterX = viewportWidth / 2;
				int childCenterX = (int) (child.getX() + child.getWidth() / 2.0);
				// Scrolls forward only when the tab's centre is past the viewport midpoint.
				// Scrolls back only when the centre lies left of the container's right edge minus
				// half the viewport. The target places the tab's centre at the middle of the
				// viewport.
				if (isAfterCurrent(index) && childCenterX >= viewportCenterX
						|| !isAfterCurrent(index) && childCenterX <= itemContainer.getRight() - viewportCenterX) {
					scrollView.smoothScrollTo(childCenterX - viewportCenterX, 0);
				}
				currentIndex = index;
			}
		}
	}

	public final boolean isAfterCurrent(int index) {
		return index > currentIndex;
	}

	public void setPickCallback(OnPickListener pickCallback) {
		this.pickCallback = pickCallback;
	}

	public interface OnPickListener {
		void onPick(int index, String category);
	}

}
