/*
 * Builds a horizontally scrolling tab strip from a ViewPager adapter and keeps it in step with the
 * pager. notifyDataSetChanged rebuilds one tab per page. Each tab is a row holding the title
 * (child 0), an image (child 1) and a count badge (child 2), and the other methods reach those
 * views by these child indexes. Tapping a tab only asks the pager to change page; the pager's
 * onPageSelected callback then sets currentTab, restyles the titles and scrolls the chosen tab
 * toward the centre. onDraw draws the indicator under the selected title. Changing the layout
 * settings rebuilds every tab, and tabCounts lets the badges survive each rebuild.
 */
package com.dravadex.pro.view.flycotablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip over a ViewPager: one tab per page, titled by the adapter's page titles. The selected
 * tab's title is drawn larger and in the primary text colour, with an indicator line under it;
 * tapping a tab selects its page. Tabs either share the width equally or sit side by side with a
 * gap of the divider width between them. A tab may carry a count badge after its title.
 */
public class SlidingScaleTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private static final float SELECTED_TEXT_SP = 16f;
    private static final float UNSELECTED_TEXT_SP = 14f;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int selectedColor;
    private final int unselectedColor;
    private ViewPager viewPager;
    private int currentTab;
    private boolean tabSpaceEqual;
    private float dividerWidthDp = 15f;
    private boolean showImage;
    /** Badge count of each tab index; kept so that rebuilt tabs show them again. */
    private final SparseIntArray tabCounts = new SparseIntArray();

    public SlidingScaleTabLayout(Context context) {
        this(context, null);
    }

    public SlidingScaleTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With fill viewport on, the container is stretched to the view's width when the tabs are
        // narrower, so equal-weight tabs spread across the whole strip.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this the indicator would never be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Reads the theme's primary and secondary text colours, falling back to opaque white and
        // grey when the theme defines neither.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary, android.R.attr.textColorSecondary});
        selectedColor = a.getColor(0, 0xFFFFFFFF);
        unselectedColor = a.getColor(1, 0xFF888888);
        a.recycle();
        indicatorPaint.setColor(selectedColor);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager adapter's page count and titles. */
    public void notifyDataSetChanged() {
        // Old tabs are cleared before the adapter check, so a pager without an adapter leaves an
        // empty strip rather than stale tabs.
        tabsContainer.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        // The pager's current page becomes the selected tab, because a rebuild happens without any
        // onPageSelected call.
        currentTab = viewPager.getCurrentItem();
        updateTabStyles();
    }

    private void addTab(final int position, String title) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(LinearLayout.HORIZONTAL);
        tab.setGravity(Gravity.CENTER);
        TextView text = new TextView(getContext());
        text.setText(title);
        text.setSingleLine(true);
        tab.addView(text);
        ImageView image = new ImageView(getContext());
        // New tabs follow the current setShowImage choice, which must persist across rebuilds.
        image.setVisibility(showImage ? View.VISIBLE : View.GONE);
        tab.addView(image);
        TextView badge = new TextView(getContext());
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        badge.setTextColor(selectedColor);
        badge.setPadding(dp(4), 0, 0, 0);
        tab.addView(badge);
        // SparseIntArray.get returns 0 for an index with no stored count, so a tab with no count
        // gets a hidden badge.
        showCount(badge, tabCounts.get(position));
        int gap = dp(dividerWidthDp);
        LinearLayout.LayoutParams lp;
        if (tabSpaceEqual) {
            lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        } else {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The gap is split into half-padding on each side. For example, 15 dp at density 2
            // gives 30 px: the first tab gets 0 left and 15 right, the next tab 15 left, so 30 px
            // separate adjacent titles and the first title sits flush at the left.
            tab.setPadding(position == 0 ? 0 : gap / 2, 0, gap / 2, 0);
        }
        // The click goes through the pager rather than setting currentTab, so the strip and the
        // pager cannot disagree about the selected page.
        tab.setOnClickListener(v -> setCurrentTab(position));
        tabsContainer.addView(tab, lp);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // Only child 0, the title, is restyled; the badge keeps its own fixed size and colour.
            TextView text = (TextView) ((LinearLayout) tabsContainer.getChildAt(i)).getChildAt(0);
            boolean selected = i == currentTab;
            text.setTextColor(selected ? selectedColor : unselectedColor);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? SELECTED_TEXT_SP : UNSELECTED_TEXT_SP);
        }
        // The indicator position depends on currentTab, so the strip is redrawn after every
        // restyle.
        invalidate();
    }

    public void setCurrentTab(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    /** Shows an image beside each tab's title (see getTabImage). */
    public void setShowImage(boolean show) {
        showImage = show;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((LinearLayout) tabsContainer.getChildAt(i)).getChildAt(1).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows count in a badge after the title of tab index; 0 hides the badge. */
    public void setTabCount(int index, int count) {
        // The count is stored even when no tab exists at that index yet, so it appears once
        // notifyDataSetChanged builds that tab.
        tabCounts.put(index, count);
        if (index >= 0 && index < tabsContainer.getChildCount()) {
            showCount((TextView) ((LinearLayout) tabsContainer.getChildAt(index)).getChildAt(2), count);
        }
    }

    private void showCount(TextView badge, int count) {
        // The text is set even for zero; the visibility alone decides whether the badge is seen.
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public ImageView getTabImage(int index) {
        return (ImageView) ((LinearLayout) tabsContainer.getChildAt(index)).getChildAt(1);
    }

    /** The gap between tabs, in dp, when they don't share the width equally. */
    public void setDividerWidth(float dividerWidth) {
        dividerWidthDp = dividerWidth;
        notifyDataSetChanged();
    }

    public void setTabSpaceEqual(boolean equal) {
        tabSpaceEqual = equal;
        notifyDataSetChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returns early when there are no tabs, and also while currentTab points past the rebuilt
        // list.
        if (currentTab < 0 || currentTab >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = ((LinearLayout) tabsContainer.getChildAt(currentTab)).getChildAt(0);
        View parent = tabsContainer.getChildAt(currentTab);
        // The title's left edge is relative to its tab row, so adding the row's left gives the
        // title's x within the container. The indicator spans exactly the title text, not the
        // tab's padding or badge.
        float left = parent.getLeft() + tab.getLeft();
        float right = left + tab.getWidth();
        float bottom = getHeight();
        // The indicator is a 2 dp bar resting on the bottom edge of the strip.
        canvas.drawRect(left, bottom - dp(2), right, bottom, indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        updateTabStyles();
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab within the view. For example, in a 1080 px view, a 200 px tab whose
            // left edge is at 900 gives a scroll target of 900 − 440 = 460; smoothScrollTo keeps
            // the target within the scrollable range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private int dp(float value) {
        // Rounds dp to the nearest pixel. For example, 15 dp at density 2.625 is 39.375, plus 0.5
        // gives 39.875, which truncates to 39.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
