/*
 * Base for home-screen market lists. After the parent's RecyclerView setup it attaches an item
 * touch listener that intercepts nothing and handles no events.
 */
package com.dravadex.pro.ui.main.home.homemarket;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.ui.main.market.tab.BaseMarketPage;

public abstract class BaseHomeListPage extends BaseMarketPage {
    @Override
    public void setupRecyclerView() {
        super.setupRecyclerView();
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            // Returning false leaves every touch to the list and its items.
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    protected BaseHomeListPage() {
        super(null);
    }
}
