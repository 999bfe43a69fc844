/*
 * A RecyclerView subclass whose protected no-argument constructor passes a null context to
 * RecyclerView.
 */
package com.dravadex.pro.ui.main.home.watchlist;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 首页自选列表容器。
 */
public class HomeWatchListView extends RecyclerView {
    protected HomeWatchListView() {
        super(null);
    }
}
