/*
 * Hosts a three-tab market picker (favourites, futures, spot) in a ViewPager, with a partition
 * strip and a search box kept in step with the pager. Fragment arguments choose the first tab and
 * which tab receives the initial category index. The pager's page-change listener sends tab
 * switches through selectPage, which deselects the previous MarketTabPage, selects the new one and
 * records it in currentPage. Search text, the product-choice listener and UI events are passed on
 * to the pages. Each page builds its market view only when the adapter asks for it and fills it
 * with categories loaded asynchronously; calls that move the pager are posted so they run after
 * layout.
 */
package app.market3;

import android.app.Activity;
import android.content.Intent;
import android.os.BaseBundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import appconfig.ExtraKeys;

import app.callback.ProductItemCallback;
import app.callback.RequestCallback;

import com.dravadex.pro.manager.ws.market.item.MarketCategoryModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.main.market.slide.SlideMarketPageV4;
import com.dravadex.pro.ui.main.market.view.MarketPartitionView;
import com.dravadex.pro.view.base.CommonSearchView;

import event.UiEvent;

import logging.AppLog;

import app.market.MarketCategoryManager;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.page.PageAdapter;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;

import compat.ColorUtil;

import app.kline.symbol.SymbolChooserBase;

import tabs.TabFragment;

public class MarketFragment extends TabFragment implements View.OnClickListener {

    // Debug flag
    public static final boolean DEBUG = AppLog.isEnabled();

    // Pages content
    public List<MarketTabPage> pages = new ArrayList<>();

    // Pager and tabs
    public ViewPager viewPager;
    public PageAdapter pageAdapter;
    public CommonSearchView searchView;
    public MarketPartitionView marketPartitionView;

    // Info about current tab and start arguments
    public MarketTabPage currentPage;
    public String initialKey;
    /**
     * True opens on the spot tab (index 2) and hands initialIndex to it; false opens on the
     * futures tab (index 1) and hands initialIndex to that tab instead.
     */
    public boolean spotFirst;
    /**
     * Category index from the arguments, -1 when the bundle lacks the key, but 0 when there is no
     * bundle at all; only the tab chosen by spotFirst receives it.
     */
    public int initialIndex;
    /**
     * Lower-cased last search text, empty until the user types.
     */
    public String searchKey = "";

    // Listener
    public ProductItemCallback symbolChooseListener;

    @Override
    public int getLayoutId() {
        return ResourceIdsB.layout_market_tabs;
    }

    @Override
    public void initView(View view) {
        initViews(view);
        // Returning true consumes every touch on the root view so it does not fall through to
        // views underneath the fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void onUserVisibleChanged(boolean visible) {
        super.onUserVisibleChanged(visible);
        // currentPage stays null until the first page switch in the posted initial-tab runnable,
        // so visibility changes before that are ignored.
        if (currentPage == null) return;
        // Hiding the fragment deselects the page, which deactivates its market view through
        // onSelectedChanged.
        currentPage.setSelected(visible);
    }

    private void initViews(View view) {
        // Find views
        viewPager = view.findViewById(ResourceIds.market_pager);
        searchView = findView(ResourceIds.market_search);
        marketPartitionView = findView(ResourceIds.market_partition);

        // Read params
        BaseBundle bundle = getArguments();
        if (bundle != null) {
            initialKey = bundle.getString(ExtraKeys.symbol);
            spotFirst = bundle.getBoolean(ExtraKeys.isSpot);
            initialIndex = bundle.getInt(ExtraKeys.categoryIndex, -1);
        }

        // Create tab pages
        createPages();

        // Create pager adapter and listener
        pageAdapter = new PageAdapter(pages);
        // Pages must exist before the adapter is built, because the adapter keeps this same list
        // reference.
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes, partition picks and setCurrentItem calls that change the position all
                // end up here.
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Search edit text
        searchView.setEditCallback(new CommonSearchView.SearchListener() {
            @Override
            public void onSearch(String key, boolean enterKey) {
                // A null key leaves the previous filter in place; otherwise the lower-cased key
                // goes to all three pages, and pages whose view is not built yet ignore it.
                if (key != null) {
                    searchKey = key.toLowerCase();
                    for (MarketTabPage page : pages) {
                        page.setSearchKey(searchKey);
                    }
                }
            }
        });

        // Market partition view
        marketPartitionView.setItems(Arrays.asList(new String[]{"Favourites", "Futures", "Spot"}), true);
        marketPartitionView.setPickCallback(new MarketPartitionView.OnPickListener() {
            @Override
            public void onPick(int position, String name) {
                // Partition positions match page indices 0 to 2, so a pick moves the pager
                // directly; selectPage then echoes the choice back to the strip.
                getViewPager(MarketFragment.this).setCurrentItem(position, true);
            }
        });

        // Events
        view.findViewById(ResourceIds.market_close).setOnClickListener(this);

        // Initial tab
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the pager has laid out before jumping; moving from the default item 0
                // fires onPageSelected, which sets currentPage, so the setSelected(true) below is
                // then a no-op because of the change check in setSelected.
                if (spotFirst) {
                    getViewPager(MarketFragment.this).setCurrentItem(2, false);
                } else {
                    getViewPager(MarketFragment.this).setCurrentItem(1, false);
                }
                getCurrentPage(MarketFragment.this).setSelected(true);
            }
        });
    }

    private void selectPage(int position) {
        // Re-selecting the current page returns early; this is the case when selectSymbolTab has
        // already swapped currentPage before moving the pager.
        if (currentPage == pages.get(position)) return;
        if (currentPage != null) currentPage.setSelected(false);
        pages.get(position).setSelected(true);
        currentPage = pages.get(position);
        // Keeps the partition strip in step when the move came from a swipe or from code.
        marketPartitionView.selectItem(position, false);
    }

    public final void createPages() {
        // Guards against rebuilding when the view is recreated: existing pages and their cached
        // views are reused, and AbstractPage.createView detaches a cached view from its old
        // parent.
        if (!pages.isEmpty()) return;
        // Favourites
        MarketTabPage tab = new MarketTabPage(getActivity(), 0, ResourceIds2.market_favourites, -1);
        tab.setSymbolChooseListener(symbolChooseListener);
        pages.add(tab);
        // Futures
        tab = new MarketTabPage(getActivity(), 1, ResourceIds2.market_futures, spotFirst ? -1 : initialIndex);
        tab.setSymbolChooseListener(symbolChooseListener);
        pages.add(tab);
        // Spot
        tab = new MarketTabPage(getActivity(), 2, ResourceIds2.market_spot, spotFirst ? initialIndex : -1);
        tab.setSymbolChooseListener(symbolChooseListener);
        pages.add(tab);
    }

    /**
     * isSpot picks the spot page (2) or the futures page (1), and depth is forwarded to that
     * page's setSubPage.
     */
    public void selectSymbolTab(boolean isSpot, int depth) {
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                final int position = isSpot ? 2 : 1;
                if(position < getPages(MarketFragment.this).size()) {
                    MarketTabPage marketTabPage = getPages(MarketFragment.this).get(position);
                    if (marketTabPage != null) {
                        // Selection is swapped by hand before the pager moves, so the
                        // onPageSelected call that setCurrentItem triggers finds the page already
                        // current and returns early in selectPage.
                        if (marketTabPage != getCurrentPage(MarketFragment.this)) {
                            getCurrentPage(MarketFragment.this).setSelected(false);
                            marketTabPage.setSelected(true);
                            setCurrentPage(MarketFragment.this, marketTabPage);
                        }

                        // A synthetic favourite-changed event makes the page re-run its symbol
                        // selection, the same path onUIEvent uses.
                        UiEvent uiEvent = new UiEvent("UI_EVENT_FAVOR_SYMBOL_CHANGED", "");
                        getCurrentPage(MarketFragment.this).selectSymbol(uiEvent);
                        getCurrentPage(MarketFragment.this).setSubPage(depth);
                        getViewPager(MarketFragment.this).setCurrentItem(position, false);
                        // The strip is updated explicitly here because selectPage returns early
                        // for this move.
                        marketPartitionView.selectItem(position, false);
                    }
                }
            }
        });
    }

    /**
     * Stored for pages that createPages builds later and pushed to the existing ones;
     * MarketTabPage keeps it even before its view exists.
     */
    public void setSymbolChooseListener(ProductItemCallback listener) {
        symbolChooseListener = listener;
        for (MarketTabPage page : pages) {
            if (page == null) continue;
            page.setSymbolChooseListener(symbolChooseListener);
        }
    }

    @Override
    public void receiveMsgAndRefresh(UiEvent event) {
        onUIEvent(event);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onClick(View view) {
        if (symbolChooseListener != null) {
            // The close button reports a null product to the listener; without a listener the
            // click does nothing.
            symbolChooseListener.onProduct(null);
        }
    }

    @Subscribe
    public void onUIEvent(UiEvent event) {
        // Events that arrive before any page is selected are dropped.
        if (currentPage == null) return;
        // Only the favourite-changed event and the two 24h ticker events, matched
        // case-insensitively, reach the page, which receives the event unchanged.
        if (event.name.equalsIgnoreCase("UI_EVENT_FAVOR_SYMBOL_CHANGED") ||
                event.name.equalsIgnoreCase("_ui_event_spot_24h_") || event.name.equalsIgnoreCase("_ui_event_perp_24h_")) {
            currentPage.selectSymbol(event);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            // A missing extra falls back to 0, the favourites tab; the move is animated by
            // setCurrentItem's default and then routed through selectPage.
            int subIndex = intent.getIntExtra("page_inner_index", 0);
            if (viewPager != null) viewPager.setCurrentItem(subIndex);
        }
    }

    /**
     * One pager tab holding its kind (0 favourites, 1 futures, 2 spot as created in createPages),
     * a string resource for its title and an initial depth; it builds its SlideMarketPageV4 only
     * when the adapter asks for its view.
     */
    public static class MarketTabPage extends SymbolChooserBase {
        public int titleIndex;
        public int type;
        public SlideMarketPageV4 marketPage;
        public int depth;

        /**
         * Kept so that a view built later still receives the listener.
         */
        public ProductItemCallback symbolChooseListener2;

        public MarketTabPage(Activity activity, int type, int titleIndex, int depth) {
            super(activity);
            this.titleIndex = titleIndex;
            this.type = type;
            this.depth = depth;
        }

        @Override
        public View onCreateView(ViewGroup viewGroup) {
            marketPage = new SlideMarketPageV4(activity, type);
            attachChooser(marketPage);
            loadCategories();
            // A page can be selected before its view exists, while onSelectedChanged still returns
            // early, so the active state is applied here.
            if (isSelected()) {
                marketPage.setActive(true);
            }
            if (symbolChooseListener2 != null) {
                marketPage.setOnSymbolChooseListener(symbolChooseListener2);
            }
            return marketPage;
        }

        @Override
        public void onSelectedChanged(boolean selected) {
            // Before the view is built, the selected flag is held by AbstractPage and applied
            // later in onCreateView.
            if (marketPage == null) return;
            marketPage.setActive(selected);
        }

        @Override
        public CharSequence getTitle() {
            return activity.getText(titleIndex);
        }

        public void setSubPage(int position) {
            // Ignored until the view is built.
            if (marketPage == null) return;
            marketPage.selectTabLater(position);
        }

        @Override
        public void setSymbolChooseListener(ProductItemCallback symbolChooseListener) {
            symbolChooseListener2 = symbolChooseListener;
            if (marketPage != null) marketPage.setOnSymbolChooseListener(symbolChooseListener);
        }

        public void setSearchKey(String key) {
            if (marketPage == null) return;
            marketPage.setSearchKey(key);
        }

        public final void loadCategories() {
            MarketCategoryManager.getInstance().loadCategories(new RequestCallback<MarketCategoryModel>() {
                @Override
                public void onError(DravadexException throwable) {

                }

                @Override
                public void onSuccess(MarketCategoryModel category) {
                    // The result is applied after a 200 ms delay on the market view's queue;
                    // errors are ignored and leave the view without categories.
                    marketPage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A null model or an empty category list leaves the view unchanged.
                            if (category == null || category.upperCategories.isEmpty()) {
                                return;
                            }
                            MarketCategoryModel.UpperCategories perp = null;
                            MarketCategoryModel.UpperCategories spot = null;
                            // An entry whose productType is exactly "Spot" becomes spot and any
                            // other entry becomes perp; with several of one kind the last wins,
                            // and a kind that is absent stays null.
                            for (MarketCategoryModel.UpperCategories categories : category.upperCategories) {
                                if (categories.productType.equals("Spot"))
                                    spot = categories;
                                else
                                    perp = categories;
                            }
                            // depth from the constructor is passed along, -1 for tabs created
                            // without an initial index.
                            marketPage.setCategories(spot, perp, depth);
                        }
                    }, 200);
                }
            });
        }
    }

    // Methods
    public static boolean getSpotFirst(MarketFragment instance) {
        return instance.spotFirst;
    }

    /**
     * Returns null until the first page selection.
     */
    public static MarketTabPage getCurrentPage(MarketFragment instance) {
        return instance.currentPage;
    }

    public static List<MarketTabPage> getPages(MarketFragment instance) {
        return instance.pages;
    }

    public static ViewPager getViewPager(MarketFragment instance) {
        return instance.viewPager;
    }

    public static void setCurrentPage(MarketFragment instance, MarketTabPage page) {
        instance.currentPage = page;
    }

    public static void onPageChanged(MarketFragment instance, int position) {
        // Goes through selectPage, so the same early return and strip sync apply.
        instance.selectPage(position);
    }

}
