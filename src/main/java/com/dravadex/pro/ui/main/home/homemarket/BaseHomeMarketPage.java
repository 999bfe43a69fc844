/*
 * A container that tells its market pages which one the user sees. When it is hidden, every page
 * is marked not visible; when it is shown, only the page at the given index is marked visible and
 * asked to load data.
 */
package com.dravadex.pro.ui.main.home.homemarket;

import android.view.View;
import android.widget.FrameLayout;

import com.dravadex.pro.ui.main.market.tab.BaseMarketPage;

import java.util.ArrayList;

public class BaseHomeMarketPage extends FrameLayout {
    public boolean visible;
    public ArrayList<View> pages;

    /**
     * Every entry must be a BaseMarketPage or the cast fails. An index outside the list marks all
     * pages not visible and loads none.
     */
    private void setPageSelected(int index) {
        if (!visible) {
            for (View page : pages) {
                ((BaseMarketPage) page).setIsVisibleToUser(false);
            }
            return;
        }

        for (int i = 0; i < pages.size(); i++) {
            ((BaseMarketPage) pages.get(i)).setIsVisibleToUser(i == index);
            if (i == index) {
                ((BaseMarketPage) pages.get(i)).loadData();
            }
        }
    }

    protected BaseHomeMarketPage() {
        super(null);
    }
}
