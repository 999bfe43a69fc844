/*
 * Hosts position and order pages as tabs over a swipeable pager. One of two setup methods builds
 * the pages once: setupTabs makes a two-page layout with a history button and resizes the pager
 * after layout, while setupTabsByType makes a five-page layout with the button hidden. The
 * initialized flag lets only the first setup call of either kind take effect. Afterwards the
 * remaining methods fan data, symbol, visibility and index changes out to every page, and the page
 * change listener keeps currentTab in step with the visible page.
 */
package com.dravadex.pro.ui.main.contract.module.position;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.runtime.widget.pager.DravadexViewPager;
import com.dravadex.pro.ui.login_sign.LoginActivity;
import com.dravadex.pro.ui.main.contract.page.ContractHistoryActivity;
import com.dravadex.pro.view.flycotablayout.SlidingScaleTabLayout;

import app.resources.LayoutIds;
import app.resources.ResourceIds;

import app.contract.orders.ClosedPnlPage;
import app.contract.orders.ContractHistoryView;
import app.contract.orders.OpenOrderTab;
import app.contract.orders.OrderListFragment;

import app.inset.InsetUtils;
import app.page.PageAdapter;
import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import event.UiEvent;

import alert.UserManagerProvider;

public class PositionOrderTabView extends FrameLayout implements PositionModuleBase.TitleListener {
    public Context context;
    public PositionModuleBase currentTab;
    public FrameLayout emptyContainer;
    /**
     * Null until the first updateSelection call, so that first call always acts; afterwards
     * repeats of the same value are ignored.
     */
    public Boolean lastSelected;
    public int orderType;
    public String symbol;
    public SlidingScaleTabLayout tabLayout;
    /**
     * Null until a setup method runs; every fan-out method iterates it, so none of them can be
     * called before setup.
     */
    public List<PositionModuleBase> tabs;
    public DravadexViewPager viewPager;
    /**
     * Set by whichever setup method runs first; both return at once when it is already true.
     */
    public boolean initialized;

    public PositionOrderTabView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PositionOrderTabView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr, 0);
        this.context = context;
    }

    /**
     * Redraws the tab strip when a page reports a title change; the first two pages of either
     * setup receive this view as their listener.
     */
    @Override // com.dravadex.pro.ui.main.contract.module.position.PositionModuleBase.TitleListener
    public void onTitleChanged() {
        this.tabLayout.notifyDataSetChanged();
    }

    public void setupTabs(View view) {
        if (this.initialized) {
            return;
        }
        // This path always uses order type 1, both for its pages and for the tab tracking event
        // name.
        this.orderType = 1;
        this.initialized = true;
        inflate(this.context, LayoutIds.positionOrderTab, this);
        this.tabLayout = findViewById(ResourceIds.tabLayout);
        this.viewPager = findViewById(ResourceIds.viewPager);
        this.tabs = new ArrayList<>();
        View historyButton = findViewById(ResourceIds.historyButton);
        historyButton.setVisibility(View.VISIBLE);
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View clickedView) {
                // Logged-out users go to login instead; logged-in users open the history for the
                // symbol last set through setSymbol, which may still be null.
                if (!UserManagerProvider.getInstance().isLoggedIn()) {
                    LoginActivity.startLoginWithPageIndex(PositionOrderTabView.this.context, 2, 1);
                    return;
                }
                ContractHistoryActivity.launch(PositionOrderTabView.this.context, PositionOrderTabView.this.symbol, 0, 0, -1);
                PointReporter.getInstance().trackButtonClick("contract_trade_history_all", "futures");
            }
        });
        this.tabs.add(new PositionModule(this.context, this.orderType, this));
        this.tabs.add(new OpenOrderTab(this.context, this.orderType, this));
        PageAdapter pageAdapter = new PageAdapter<>(this.tabs);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                PositionModuleBase positionModuleBase = PositionOrderTabView.this.tabs.get(position);
                // The previous page is deselected only when it is a different page, so reselecting
                // the same page does not toggle it off and on; the position is then reported as
                // the event mark.
                if (PositionOrderTabView.this.currentTab != null && PositionOrderTabView.this.currentTab != positionModuleBase) {
                    PositionOrderTabView.this.currentTab.setSelected(false);
                }
                PositionOrderTabView.this.currentTab = positionModuleBase;
                positionModuleBase.setSelected(true);
                PointReporter.getInstance().trackButtonClickWithMark("contract_" + PositionOrderTabView.this.orderType + "_tab", "futures", position + "");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        this.viewPager.setAdapter(pageAdapter);
        this.tabLayout.setViewPager(this.viewPager);
        this.tabLayout.notifyDataSetChanged();
        // Page 0 becomes current without a selection call; it is marked selected only by a later
        // page change or updateSelection(true).
        this.currentTab = this.tabs.get(0);
        // The resize is posted to the pager's message queue rather than done inline. Example: on a
        // 2400px screen where 219dp is 657px, with top and bottom insets of 100px and 50px, the
        // height becomes 2400 - 657 - 100 - 50 = 1593px.
        this.viewPager.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // Pager fills the screen below the 219dp header, minus the system insets
                int screenHeight = ((DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(219.0f)) - InsetUtils.getTopInset()) - InsetUtils.getBottomInset();
                ViewGroup.LayoutParams layoutParams = PositionOrderTabView.this.viewPager.getLayoutParams();
                layoutParams.height = screenHeight;
                PositionOrderTabView.this.viewPager.setLayoutParams(layoutParams);
            }
        });
    }

    public void setupTabsByType(int orderType) {
        if (this.initialized) {
            return;
        }
        this.orderType = orderType;
        this.initialized = true;
        inflate(this.context, LayoutIds.positionOrderTab, this);
        this.tabLayout = findViewById(ResourceIds.tabLayout);
        this.viewPager = findViewById(ResourceIds.viewPager);
        // Only this setup path assigns emptyContainer, which selectTradeListTab needs.
        this.emptyContainer = findViewById(ResourceIds.emptyContainer);
        this.tabs = new ArrayList<>();
        View historyButton = findViewById(ResourceIds.historyButton);
        this.tabs.add(new PositionModule(this.context, orderType, this));
        this.tabs.add(new OpenOrderTab(this.context, orderType, this));
        this.tabs.add(new ContractHistoryView(this.context, orderType));
        this.tabs.add(new ClosedPnlPage(this.context, orderType));
        // The fifth page, index 4, which selectTradeListTab switches to.
        this.tabs.add(new OrderListFragment(this.context, orderType));
        historyButton.setVisibility(View.GONE);
        PageAdapter pageAdapter = new PageAdapter<>(this.tabs);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                PositionModuleBase positionModuleBase = PositionOrderTabView.this.tabs.get(position);
                if (PositionOrderTabView.this.currentTab != null && PositionOrderTabView.this.currentTab != positionModuleBase) {
                    PositionOrderTabView.this.currentTab.setSelected(false);
                }
                PositionOrderTabView.this.currentTab = positionModuleBase;
                positionModuleBase.setSelected(true);
                PointReporter.getInstance().trackButtonClickWithMark("contract_" + PositionOrderTabView.this.orderType + "_tab", "futures", position + "");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        this.viewPager.setAdapter(pageAdapter);
        this.tabLayout.setViewPager(this.viewPager);
        this.tabLayout.notifyDataSetChanged();
        this.currentTab = this.tabs.get(0);
    }

    /**
     * Valid only after setupTabsByType: it hides the empty container and jumps to index 4, a page
     * that the two-page setup does not have.
     */
    public void selectTradeListTab() {
        this.emptyContainer.setVisibility(View.GONE);
        this.viewPager.setCurrentItem(4);
    }

    /**
     * Every page receives the same event, whether or not it is visible.
     */
    public void setPositionData(UiEvent uiEvent) {
        for (PositionModuleBase positionModuleBase : this.tabs) {
            positionModuleBase.onUiEvent(uiEvent);
        }
    }

    public void refreshTabs() {
        for (PositionModuleBase positionModuleBase : this.tabs) {
            positionModuleBase.onShow();
        }
    }

    /**
     * The symbol is kept for the history button and passed with scrollPosition to every page.
     */
    public void setSymbol(String symbol, int scrollPosition) {
        this.symbol = symbol;
        for (PositionModuleBase positionModuleBase : this.tabs) {
            positionModuleBase.setSymbol(symbol, scrollPosition);
        }
    }

    /**
     * Acts only when selected differs from the last call. It first deselects every page; for true
     * it reselects currentTab and calls onShow on the others, leaving only the current page marked
     * selected. Example: calls with true, true, false run the loops on the first and third calls
     * only.
     */
    public final void updateSelection(boolean selected) {
        Boolean previous = this.lastSelected;
        if (previous == null || previous.booleanValue() != selected) {
            for (PositionModuleBase positionModuleBase : this.tabs) {
                positionModuleBase.setSelected(false);
            }
            this.lastSelected = selected;
            if (selected) {
                for (PositionModuleBase positionModuleBase2 : this.tabs) {
                    if (positionModuleBase2 == this.currentTab) {
                        this.currentTab.setSelected(true);
                    } else {
                        positionModuleBase2.onShow();
                    }
                }
            }
        }
    }

    /**
     * Pages are numbered 0 to 1 after setupTabs and 0 to 4 after setupTabsByType.
     */
    public void setCurrentIndex(int index) {
        this.viewPager.setCurrentItem(index);
    }

    public void setItems(List items) {
        for (PositionModuleBase positionModuleBase : this.tabs) {
            positionModuleBase.setItems(items);
        }
    }

    /**
     * Zero and negative values are ignored, so pages keep their current tab index.
     */
    public void setTypeIndex(int typeIndex) {
        if (typeIndex > 0) {
            for (PositionModuleBase positionModuleBase : this.tabs) {
                positionModuleBase.setTabIndex(typeIndex);
            }
        }
    }
}
