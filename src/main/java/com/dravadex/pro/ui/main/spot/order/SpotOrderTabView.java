/*
 * Hosts the spot order pages in a tabbed view pager, with a set of pages that depends on the page
 * type given to init. It keeps exactly the shown page marked as selected and passes UI events,
 * visibility and symbol changes down to the pages. It also rebuilds the tab strip when a page
 * reports a title change. init must run before onEvent, updateVisible or setSymbol, since those
 * use the pages list that init creates.
 */
package com.dravadex.pro.ui.main.spot.order;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.runtime.widget.pager.DravadexViewPager;
import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.main.spot.page.SpotHistoryActivity;
import com.dravadex.pro.view.flycotablayout.SlidingScaleTabLayout;

import alert.UserManagerProvider;
import event.UiEvent;
import app.inset.InsetUtils;
import logging.AppLog;
import app.page.PageAdapter;
import com.dravadex.pro.R;
import app.spot.ui.SpotOrderListFragment;
import app.spot.ui.SpotWalletFragment;
import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class SpotOrderTabView
        extends FrameLayout
        implements SpotOrderPage.Callback2 {

    public static final boolean debugEnabled = AppLog.isEnabled();

    public Context context;
    public SlidingScaleTabLayout tabLayout;
    public DravadexViewPager viewPager;
    public LinearLayout headerLayout;

    public List<SpotOrderPage> pages;
    public SpotOrderPage currentPage;
    /**
     * Guards init so that repeated calls keep the first page type and the first set of views.
     */
    public boolean initialized;
    /**
     * Null until the first updateVisible call, so that call always propagates.
     */
    public Boolean titleVisible;

    public int pageType;


    public SpotOrderTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpotOrderTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        this.context = context;
    }


    /**
     * Inflates the layout once and builds the pages. Type 3 gets a single
     * app.spot.ui.SpotOrderPage, with the header and tabs hidden. Type 1 gets OpenOrderPage and a
     * wallet page. Any other type gets HistoryOpenOrderPage, an order list and an
     * app.spot.ui.SpotOrderPage.
     */
    public void init(int pageType) {
        if (!initialized) {
            this.pageType = pageType;
            initialized = true;
            inflate(context, R.layout.view_order_tab, this);
            tabLayout = findViewById(R.id.tab_layout);
            viewPager = findViewById(R.id.view_pager);
            headerLayout = findViewById(R.id.header_layout);

            View tabContainer = findViewById(R.id.tab_container);
            // 类型 2 不显示"查看更多"按钮
            if (pageType != 2) {
                // The tab container gets 15 dp side margins only when the view-all link is shown.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabContainer.getLayoutParams();
                lp.leftMargin = lp.rightMargin = DisplayUtils.dpToPx(15);
                View viewAll = findViewById(R.id.view_all_tv);
                viewAll.setVisibility(View.VISIBLE);
                viewAll.setOnClickListener(new OnClickListener() {
                    @Override public void onClick(View v) {
                        // Logged-out users are sent to login with arguments 3 and 1 instead of
                        // opening the history screen.
                        if (!UserManagerProvider.getInstance().isLoggedIn()) {
                            LoginActivity.startLoginWithPageIndex(SpotOrderTabView.this.context, 3, 1);
                            return;
                        }
                        SpotHistoryActivity.startWithIndex(context, 0);
                        PointReporter.getInstance().trackButtonClick("spot_trade_history_all", "trade");
                    }
                });
            }

            pages = new ArrayList<>();
            if (pageType == 3) {
                pages.add(new app.spot.ui.SpotOrderPage(context, pageType));
                headerLayout.setVisibility(GONE);
                tabContainer.setVisibility(GONE);
            } else if (pageType == 1) {
                pages.add(new OpenOrderPage(context, pageType, this));
                pages.add(new SpotWalletFragment(context, pageType));
            } else {
                pages.add(new HistoryOpenOrderPage(context, pageType, this));
                pages.add(new SpotOrderListFragment(context, pageType));
                pages.add(new app.spot.ui.SpotOrderPage(context, pageType));
            }

            PageAdapter adapter = new PageAdapter(pages);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

                // The previous page is deselected before the new one is selected, so only one page
                // counts as selected at a time; the tab index is also tracked.
                @Override public void onPageSelected(int position) {
                    SpotOrderPage page = pages.get(position);
                    if (currentPage != null && currentPage != page) {
                        currentPage.setSelected(false);
                    }
                    currentPage = page;
                    page.setSelected(true);
                    PointReporter.getInstance().trackButtonClickWithMark("spot_trade_tab", "trade", position+"");
                }

                @Override public void onPageScrollStateChanged(int state) { }
            });

            viewPager.setAdapter(adapter);
            tabLayout.setViewPager(viewPager);
            // The first page is selected directly here because setting the adapter does not report
            // page 0 through onPageSelected.
            currentPage = pages.get(0);
            currentPage.setSelected(true);

            // For type 1 the pager height is set after layout to the screen height minus 219 dp
            // and the top and bottom insets. For example, a 2400 px screen at 3x density with 100
            // px and 50 px insets gives 2400 - 657 - 100 - 50 = 1593 px.
            if (pageType == 1) {
                viewPager.post(new Runnable() {
                    @Override public void run() {
                        int height = DisplayUtils.getScreenHeight()
                                - DisplayUtils.dpToPx(219)
                                - InsetUtils.getTopInset()
                                - InsetUtils.getBottomInset();
                        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
                        lp.height = height;
                        viewPager.setLayoutParams(lp);
                    }
                });
            }
        }
    }

    /**
     * Pages call this when their title text changes, so the tab labels are rebuilt with the new
     * count.
     */
    @Override public void onChanged() {
        tabLayout.notifyDataSetChanged();
    }

    /**
     * In type 1 every page gets the event, so the open-order count keeps updating while the wallet
     * tab is shown; in other types only the current page gets it.
     */
    public void onEvent(UiEvent uiEvent) {
        if (pageType == 1) {
            for (SpotOrderPage page : pages) {
                page.onEvent(uiEvent);
            }
        } else if (currentPage != null) {
            currentPage.onEvent(uiEvent);
        }
    }

    /**
     * Visibility goes to every page only when it changes, and the current page's selection is then
     * set to match, so hiding the view also deselects that page.
     */
    public final void updateVisible(boolean visible) {
        if (titleVisible == null || titleVisible != visible) {
            for (SpotOrderPage page : pages) {
                page.updateTitleVisible(visible);
            }
            titleVisible = visible;
            if (currentPage != null) {
                currentPage.setSelected(visible);
            }
        }
    }
    /**
     * Index 0 and negative values are ignored, as is any call made before init creates the pager.
     */
    public void setIndex(int index) {
        if (index > 0 && viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Gives every page the same symbol; OpenOrderPage uses it to filter on its next load.
     */
    public void setSymbol(String symbol) {
        for (SpotOrderPage page : pages) {
            page.setSymbol(symbol);
        }
    }
}
