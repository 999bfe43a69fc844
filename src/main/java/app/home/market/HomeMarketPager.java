/*
 * Builds the home market section in initView: it inflates a layout with two tab bars, a pager and
 * an indicator, creates fifteen list pages (five sort orders times three currencies) and wires the
 * tabs and the pager together. Tab picks only move the pager; the pager's onPageSelected is what
 * writes selectedCategory and selectedSub back, re-selects the tabs, marks the visible page,
 * resizes the pager and slides the indicator. onTickerEvent and setUserVisible read that same
 * state, so initView must run before either.
 */
package app.home.market;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.dravadex.pro.common.constant.SortType;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.home.homemarket.HomeContractListPage;
import com.dravadex.pro.ui.main.home.homemarket.HomeSpotListPage;
import com.dravadex.pro.ui.main.market.view.MarketPartitionView;
import com.dravadex.pro.ui.main.market.view.MarketPartitionView2;
import com.dravadex.pro.view.container.AutoHeightViewPager;

import event.UiEvent;

import ui.pager.ViewPagerAdapter;

import res.AppIds;
import res.AppLayouts;
import res.AppStrings;

import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Market section of the home screen: a category tab bar and a currency tab bar
 * above a pager holding one list page per category and currency.
 */
public class HomeMarketPager {
    public Activity context;

    // Tab bars, pager and the indicator under the selected currency tab
    public AutoHeightViewPager pager;
    public MarketPartitionView2 categoryView;
    public MarketPartitionView subCategoryView;
    public View indicatorView;

    // Page titles, one per page
    public List<String> titles = new ArrayList<>(3);
    
    // Tab and page state
    public FrameLayout container;
    public int selectedCategory = 0; // 0=Favourites, 1=Hot, 2=Gainers, 3=Newly Listed, 4=Top Volume
    public int selectedSub = 0;    // 0=USDT, 1=USDC, 2=Spot
    public int pagePaddingPx = 0;
    public int indicatorPaddingPx = 0;
    public ArrayList<View> pages = new ArrayList<>();
    public ViewPagerAdapter adapter;
    /**
     * Starts at 0, so the first matching ticker event is always forwarded.
     */
    public long lastEventTime = 0;
    /**
     * Defaults to false, so until setUserVisible(true) is called, updateSelection marks every page
     * invisible.
     */
    public boolean userVisible;

    public HomeMarketPager(Activity context) {
        this.context = context;
    }
    
    @SuppressLint("ClickableViewAccessibility")
    public void initView(View root) {
        container = root.findViewById(AppIds.market_pager_container);
        // Inflated with no parent; it is attached only by container.addView near the end of this
        // method.
        View pagerView = LayoutInflater.from(context).inflate(AppLayouts.home_fragment_market_pager, null);
        categoryView = pagerView.findViewById(AppIds.tabMarkets);
        subCategoryView = pagerView.findViewById(AppIds.tabCurrencies);
        subCategoryView.setBackgroundEnabled(false);
        pager = pagerView.findViewById(AppIds.pager);
        indicatorView = pagerView.findViewById(AppIds.indicator);

        // Category tab bar
        List<Integer> categoryTitleIds = Arrays.asList(AppStrings.favourites, AppStrings.category_hot, AppStrings.category_gainers, AppStrings.category_new, AppStrings.category_volume);
        List<Integer> categoryIndexes = Arrays.asList(0, 1, 2, 3, 4);
        final String[] categoryTabs = new String[] {
                context.getString(AppStrings.favourites),
                context.getString(AppStrings.category_hot),
                context.getString(AppStrings.category_gainers),
                context.getString(AppStrings.category_new),
                context.getString(AppStrings.category_volume)
        };
        categoryView.setItems(Arrays.asList(categoryTabs), true);
        
        // Currency tab bar: USDT, USDC, Spot
        final String[] subCategoryTitles = new String[] {
                context.getString(AppStrings.usdt_direct), 
                context.getString(AppStrings.usdc_direct), 
                context.getString(AppStrings.spot_currency)
        };
        // Same order as categoryTabs, so sortTypes[i] is the sort order for category tab i; its
        // length of 5 drives the outer loop below.
        final SortType[] sortTypes = new SortType[] {
                SortType.byFavourite, SortType.byHot, SortType.byRiseDown, SortType.byListingTime, SortType.byVolumeDown
        };
        subCategoryView.setItems(Arrays.asList(subCategoryTitles), true);
        
        // One page per category and currency; page index = category * 3 + currency
        for (int i = 0; i < sortTypes.length; i++) {
            for (int j = 0; j < subCategoryTitles.length; j++) {
                // Category and currency names are joined with no separator; titles ends up with 15
                // entries in the same order as pages.
                titles.add(categoryTabs[i] + subCategoryTitles[j]);
                
                // Currency index 2 gets a spot page that takes only the sort order; indexes 0 and
                // 1 get a contract page given "USDT" or "USDC".
                if (j == 2) {
                    HomeSpotListPage pageView = new HomeSpotListPage(context, sortTypes[i]);
                    pages.add(pageView);
                } else {
                    final String strCurrency = j == 0 ? "USDT" : "USDC";
                    HomeContractListPage pageView = new HomeContractListPage(context, sortTypes[i], strCurrency);
                    pages.add(pageView);
                }
            }
        }
        // Registers each page in the pager under the same index it has in pages and in the
        // adapter.
        for (int i = 0; i < pages.size(); i++) {
            pager.pageViews.put(i, pages.get(i));
        }
        adapter = new ViewPagerAdapter(pages, titles);
        pager.setAdapter(adapter);
        
        // Category tab picked
        categoryView.setPickCallback(new MarketPartitionView2.OnPickListener() {
            @Override
            public void onPick(int position, String value) {
                // Keeps the current currency and only moves the pager, e.g. with selectedSub 1,
                // picking category 3 goes to page 10; selectedCategory itself is updated later in
                // onPageSelected.
                pager.setCurrentItem(position * 3 + selectedSub, true);
            }
        });
        
        // Currency tab picked
        subCategoryView.setPickCallback(new MarketPartitionView.OnPickListener() {
            @Override
            public void onPick(int position, String value) {
                // Set before the target is computed so the new currency is used, e.g. category 2
                // with currency 2 gives page 8.
                selectedSub = position;
                pager.setCurrentItem(selectedCategory * 3 + selectedSub, true);
            }
        });
        // Keep both tab bars in sync with the pager
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            
            @Override
            public void onPageSelected(int position) {
                // Splits the page index back into the two tabs, e.g. page 7 gives category 2 and
                // currency 1.
                int nCategory = position / 3;
                int nSub = position % 3;

                // The category tab is re-selected only when it changes, while the currency tab is
                // re-selected on every page change.
                if (nCategory != selectedCategory) {
                    selectedCategory = nCategory;
                    categoryView.selectItem(selectedCategory, false);
                }
                selectedSub = nSub;
                subCategoryView.selectItem(selectedSub, false);
                pager.updateHeightForPage(position);
                updateSelection(selectedCategory, selectedSub);
                animateIndicator();

                // Only categories 1 to 3 have a tracked section name; pages in categories 0 and 4
                // report nothing.
                String sectionName = nCategory == 1 ? "home_product_hot" : (nCategory == 2 ? "home_product_gainers" : (nCategory == 3 ? "home_product_new" : null));
                if (sectionName != null) PointReporter.getInstance().trackPageView(sectionName);
            }
        });
        // Add to the main container
        container.addView(pagerView);
        
        // Set before the animateIndicator call below; the runnable it posts reads both values when
        // it runs.
        pagePaddingPx = DisplayUtils.dpToPx(14.0F);
        indicatorPaddingPx = DisplayUtils.dpToPx(6.0F);

        animateIndicator();
    }

    // Forwards 24h ticker events to the selected page, at most once per 1200 ms.
    public void onTickerEvent(UiEvent event) {
        if (event.name.equalsIgnoreCase("_ui_event_spot_24h_") ||
            event.name.equalsIgnoreCase("_ui_event_perp_24h_")) {

            // Any matching event within 1200 ms of the last forwarded one is dropped, not queued;
            // e.g. after a forward at time T, an event at T+800 is dropped and one at T+1300
            // passes.
            if ((System.currentTimeMillis() - lastEventTime) < 1200)
                return;

            lastEventTime = System.currentTimeMillis();

            // Only the selected page gets the event, indexed as category * 3 + currency; pages is
            // empty until initView runs, so this get would throw before then.
            View pageView = pages.get(selectedCategory * 3 + selectedSub);
            // Any page that is not a spot page is cast to a contract page; initView adds only
            // these two types.
            if (pageView instanceof HomeSpotListPage) {
                ((HomeSpotListPage) pageView).dispatchMessage(event);
            } else {
                ((HomeContractListPage) pageView).dispatchMessage(event);
            }
        }
    }

    // Only the selected page is marked visible, and only while this section is visible.
    public final void updateSelection(int category, int sub) {
        // While the section is hidden, every page is marked invisible regardless of the arguments.
        if (!this.userVisible) {
            for (View child : pages) {
                if (child instanceof HomeSpotListPage) {
                    ((HomeSpotListPage) child).setIsVisibleToUser(false);
                } else {
                    ((HomeContractListPage) child).setIsVisibleToUser(false);
                }
            }

            return;
        }

        // Otherwise only the page at category * 3 + sub is marked visible, e.g. category 1 and sub
        // 2 mark index 5 and clear the other 14.
        for (int i = 0; i < pages.size(); i++) {
            View child = pages.get(i);
            if (child instanceof HomeSpotListPage) {
                ((HomeSpotListPage) child).setIsVisibleToUser(i == (category * 3 + sub));
            } else {
                ((HomeContractListPage) child).setIsVisibleToUser(i == (category * 3 + sub));
            }
        }
    }

    public final void animateIndicator() {
        // Posted rather than run inline, so the tab's position, measured width and selectedSub are
        // all read when the queued runnable runs.
        indicatorView.post(new Runnable() {
            @Override
            public void run() {
                View item = subCategoryView.getChildAtIndex(selectedSub);
                // Widens the indicator by indicatorPaddingPx on each side and offsets it by
                // pagePaddingPx; e.g. a tab at left 100 that is 60 wide, with paddings 42 and 18,
                // gives width 96 and translationX 124.
                int nWidth = item.getMeasuredWidth() + (indicatorPaddingPx * 2);
                final int nLeft = item.getLeft() + pagePaddingPx - indicatorPaddingPx;
                ViewGroup.LayoutParams params = indicatorView.getLayoutParams();
                params.width = nWidth;
                indicatorView.setLayoutParams(params);
                indicatorView.animate()
                        .translationX(nLeft)
                        .setDuration(250)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
            }
        });
    }

    public final void setUserVisible(boolean isVisible) {
        // Acts only on a change, so repeated calls with the same value leave the pages untouched.
        if (this.userVisible != isVisible) {
            this.userVisible = isVisible;
            updateSelection(this.selectedCategory, this.selectedSub);
        }
    }
}
