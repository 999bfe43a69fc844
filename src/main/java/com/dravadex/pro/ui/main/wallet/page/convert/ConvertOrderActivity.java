/*
 * Shows convert orders in two tabs, each backed by a ConvertOrderPages view, with the tab strip
 * bound to the pager so that tapping a tab and swiping stay in step. start() packs an int into the
 * "type" extra, and initViews reads that int back as the index of the tab to show first.
 */
package com.dravadex.pro.ui.main.wallet.page.convert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.runtime.widget.pager.DravadexViewPager;
import com.dravadex.pro.view.flycotablayout.SlidingScaleTabLayout;

import java.util.ArrayList;
import java.util.List;

import ui.pager.ViewPagerAdapter;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import resources.ResourceLayouts;

public class ConvertOrderActivity extends BaseActivity {

    public List<View> pageViews = new ArrayList<>();
    public List<String> pageTitles = new ArrayList<>();
    public ConvertOrderPages allPages;
    public ConvertOrderPages pendingPages;
    public SlidingScaleTabLayout tabLayout;
    public DravadexViewPager viewPager;
    public ViewPagerAdapter pagerAdapter;

    private void initViews() {
        // Type 10 gives the finished-order status filter and 11 gives the open-order filter. Each
        // page starts its first request inside its constructor.
        allPages = new ConvertOrderPages(this, 10);
        pendingPages = new ConvertOrderPages(this, 11);
        tabLayout = findViewById(ResourceIds.tab_layout);
        viewPager = findViewById(ResourceIds.view_pager);
        // The order of these adds fixes the tab indexes: 0 is the processing page and 1 is the
        // history page. Titles must be added in the same order.
        pageViews.add(pendingPages);
        pageViews.add(allPages);
        pageTitles.add(getString(ResourceIds2.tab_processing));
        pageTitles.add(getString(ResourceIds2.tab_history));
        pagerAdapter = new ViewPagerAdapter(pageViews, pageTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);

        Intent intent = getIntent();
        if (intent == null) return;
        // The "type" extra is used as a tab index, and a missing extra falls back to 0, the
        // processing tab.
        int index = intent.getIntExtra("type", 0);
        tabLayout.setCurrentTab(index);
    }

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, ConvertOrderActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLayouts.activity_convert_order);
        initViews();
    }
}
