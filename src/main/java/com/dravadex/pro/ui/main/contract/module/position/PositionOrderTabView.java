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
import app.page.AbstractPage;
import app.page.PageAdapter;
import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import event.UiEvent;

import alert.UserManagerProvider;

/**
 * Pager of position and order pages under a sliding tab strip. It is built once by either setup
 * method, and every other method expects tabs to exist.
 */
public class PositionOrderTabView extends FrameLayout implements PositionModuleBase.TitleListener {
    public Context context;
    public PositionModuleBase currentTab;
    public FrameLayout emptyContainer;
    public Boolean lastSelected;
    public int orderType;
    public String symbol;
    public SlidingScaleTabLayout tabLayout;
    public List<PositionModuleBase> tabs;
    public DravadexViewPager viewPager;
    public boolean initialized;

    public PositionOrderTabView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PositionOrderTabView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i, 0);
        this.context = context;
    }

    @Override // com.dravadex.pro.ui.main.contract.module.position.PositionModuleBase.TitleListener
    public void onTitleChanged() {
        this.tabLayout.notifyDataSetChanged();
    }

    /**
     * Two pages with order type 1 and a visible history button. The initialized flag makes any
     * later call to either setup method a no-op.
     */
    public void setupTabs(View view) {
        if (this.initialized) {
            return;
        }
        this.orderType = 1;
        this.initialized = true;
        inflate(this.context, LayoutIds.positionOrderTab, this);
        this.tabLayout = findViewById(ResourceIds.tabLayout);
        this.viewPager = findViewById(ResourceIds.viewPager);
        this.tabs = new ArrayList<>();
        View findViewById = findViewById(ResourceIds.historyButton);
        findViewById.setVisibility(View.VISIBLE);
        findViewById.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view2) {
                // Logged-out users are sent to login instead of the history screen.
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
        // Keeps exactly one page selected. The previous page is cleared before the new one is set,
        // and the page index is reported under the order type.
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i2) {
                PositionModuleBase positionModuleBase = PositionOrderTabView.this.tabs.get(i2);
                if (PositionOrderTabView.this.currentTab != null && PositionOrderTabView.this.currentTab != positionModuleBase) {
                    PositionOrderTabView.this.currentTab.setSelected(false);
                }
                PositionOrderTabView.this.currentTab = positionModuleBase;
                positionModuleBase.setSelected(true);
                PointReporter.getInstance().trackButtonClickWithMark("contract_" + PositionOrderTabView.this.orderType + "_tab", "futures", i2 + "");
            }

            @Override
            public void onPageScrollStateChanged(int i2) {
            }

            @Override
            public void onPageScrolled(int i2, float f, int i3) {
            }
        });
        this.viewPager.setAdapter(pageAdapter);
        this.tabLayout.setViewPager(this.viewPager);
        this.tabLayout.notifyDataSetChanged();
        // Marked current without calling setSelected. The first page is only activated by
        // updateSelection(true) or a page change.
        this.currentTab = this.tabs.get(0);
        // Posted so it runs after the pager is attached and laid out. E.g. 2340 px tall, 219dp =
        // 657 px at density 3, insets 100 and 50 give a height of 1533 px.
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

    /**
     * Five pages for the given order type, with the history button hidden. emptyContainer is
     * looked up only here.
     */
    public void setupTabsByType(int i) {
        if (this.initialized) {
            return;
        }
        this.orderType = i;
        this.initialized = true;
        inflate(this.context, LayoutIds.positionOrderTab, this);
        this.tabLayout = findViewById(ResourceIds.tabLayout);
        this.viewPager = findViewById(ResourceIds.viewPager);
        this.emptyContainer = findViewById(ResourceIds.emptyContainer);
        this.tabs = new ArrayList<>();
        View findViewById = findViewById(ResourceIds.historyButton);
        this.tabs.add(new PositionModule(this.context, i, this));
        this.tabs.add(new OpenOrderTab(this.context, i, this));
        this.tabs.add(new ContractHistoryView(this.context, i));
        this.tabs.add(new ClosedPnlPage(this.context, i));
        // The fifth page, index 4, which selectPositionTab switches to.
        this.tabs.add(new OrderListFragment(this.context, i));
        findViewById.setVisibility(View.GONE);
        PageAdapter pageAdapter = new PageAdapter<>(this.tabs);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i2) {
                PositionModuleBase positionModuleBase = PositionOrderTabView.this.tabs.get(i2);
                if (PositionOrderTabView.this.currentTab != null && PositionOrderTabView.this.currentTab != positionModuleBase) {
                    PositionOrderTabView.this.currentTab.setSelected(false);
                }
                PositionOrderTabView.this.currentTab = positionModuleBase;
                positionModuleBase.setSelected(true);
                PointReporter.getInstance().trackButtonClickWithMark("contract_" + PositionOrderTabView.this.orderType + "_tab", "futures", i2 + "");
            }

            @Override
            public void onPageScrollStateChanged(int i2) {
            }

            @Override
            public void onPageScrolled(int i2, float f, int i3) {
            }
        });
        this.viewPager.setAdapter(pageAdapter);
        this.tabLayout.setViewPager(this.viewPager);
        this.tabLayout.notifyDataSetChanged();
        this.currentTab = this.tabs.get(0);
    }

    /**
     * Needs setupTabsByType: emptyContainer is only assigned there, and the two-page setup has no
     * index 4.
     */
    public void selectPositionTab() {
        this.emptyContainer.setVisibility(View.GONE);
        this.viewPager.setCurrentItem(4);
    }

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
     * The symbol is also kept for the history button's launch.
     */
    public void setSymbol(String str, int i) {
        this.symbol = str;
        for (PositionModuleBase positionModuleBase : this.tabs) {
            positionModuleBase.setSymbol2(str, i);
        }
    }

    /**
     * Acts only when the value changes. The first call always acts because lastSelected starts
     * null. All pages are deselected first. On true, only the current page is reselected and the
     * others are just refreshed.
     */
    public final void updateSelection(boolean z) {
        Boolean bool = this.lastSelected;
        if (bool == null || bool.booleanValue() != z) {
            for (PositionModuleBase positionModuleBase : this.tabs) {
                positionModuleBase.setSelected(false);
            }
            this.lastSelected = z;
            if (z) {
                for (PositionModuleBase positionModuleBase2 : this.tabs) {
                    AbstractPage positionModuleBase3 = this.currentTab;
                    if (positionModuleBase2 == positionModuleBase3) {
                        positionModuleBase3.setSelected(true);
                    } else {
                        positionModuleBase2.onShow();
                    }
                }
            }
        }
    }

    public void setCurrentIndex(int i) {
        this.viewPager.setCurrentItem(i);
    }

    /**
     * The same list is handed to every page.
     */
    public void setItems(List list) {
        for (PositionModuleBase positionModuleBase : this.tabs) {
            positionModuleBase.setItems(list);
        }
    }

    /**
     * Zero and negative indexes are ignored.
     */
    public void setTypeIndex(int i) {
        if (i > 0) {
            for (PositionModuleBase positionModuleBase : this.tabs) {
                positionModuleBase.setTabIndex(i);
            }
        }
    }
}
