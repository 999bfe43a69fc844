/*
 * A frame page holding a category name, which MarketProductPage sets from the search keyword; its
 * event and symbol-listener methods do nothing.
 */
package com.dravadex.pro.ui.main.market.tab;

import android.widget.FrameLayout;

import app.callback.ProductItemCallback;
import app.market2.SymbolChooseTarget;
import event.UiEvent;

public class MarketCategoryPage extends FrameLayout implements SymbolChooseTarget {
    public String categoryName;

    @Override
    public void dispatchMessage(UiEvent msg) {
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public void setOnSymbolChooseListener(ProductItemCallback listener) {
    }

    protected MarketCategoryPage() {
        super(null);
    }
}
