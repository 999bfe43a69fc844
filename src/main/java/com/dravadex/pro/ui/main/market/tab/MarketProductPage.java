/*
 * A pager-backed market page whose favorMode flag picks page type 2 instead of 1. A
 * favorite-change event reloads through loadData, and picking a partition moves the pager, updates
 * the adapter mode and reloads. Keyword changes also hand the keyword to a MarketCategoryPage
 * obtained from ProductCategoryHelper.
 */
package com.dravadex.pro.ui.main.market.tab;

import com.dravadex.pro.runtime.widget.pager.DravadexViewPager;

import event.UiEvent;
import app.page.AbstractPage;

public class MarketProductPage extends BaseMarketPage {
    public DravadexViewPager viewPager;

    public boolean favorMode;

    @Override
    public void dispatchMessage(UiEvent msg) {
        if (msg.name.equalsIgnoreCase("UI_EVENT_FAVOR_SYMBOL_CHANGED")) {
            loadData();
            return;
        }

        if (super.visibleToUser) {
            throw null;
        }
    }

    @Override
    public boolean isCategoryFilterable() {
        return true;
    }

    @Override
    public void setIsVisibleToUser(boolean visibleToUser) {
        super.setIsVisibleToUser(visibleToUser);

        if (visibleToUser) {
            throw null;
        } else {
            throw null;
        }
    }

    @Override
    public void onPartitionPicked(int index, String name) {
        // 点击的顶部的标签，同步到分页区域
        viewPager.setCurrentItem(index);
        adapter.setMode(getPageType());

        loadData();
    }

    @Override
    public void onKeywordChanged() {
        // Reloads through the base first, then passes the already lowercased keyword on as the
        // category page's name.
        super.onKeywordChanged();

        ProductCategoryHelper.getCategoryPage(null).setCategoryName(keyword);
    }

    @Override
    public void loadData() {
        throw null;
    }

    @Override
    public int getPageType() {
        // favorMode defaults to false, so the type is 1 until it is set.
        return favorMode ? 2 : 1;
    }

    protected MarketProductPage() {
        super(null);
    }

    public abstract static class ProductCategoryHelper extends ProductPageBase {
        public static MarketCategoryPage getCategoryPage(ProductCategoryHelper helper) {
            throw null;
        }
    }

    public static abstract class ProductPageBase extends AbstractPage {
        protected ProductPageBase() {
            super(null);
        }
    }
}
