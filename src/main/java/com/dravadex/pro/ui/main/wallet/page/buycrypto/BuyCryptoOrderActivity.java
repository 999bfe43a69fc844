/*
 * Hosts two order-list pages in a view pager with a sliding tab strip. start() launches it and
 * carries the page position in the "index" extra. onCreate reads that extra before initViews, so
 * the pager can open on the requested page. The buy page is added first and the sell page second,
 * and the two title strings are added in the same order.
 */
package com.dravadex.pro.ui.main.wallet.page.buycrypto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.runtime.widget.pager.DravadexViewPager;
import com.dravadex.pro.view.flycotablayout.SlidingScaleTabLayout;

import resources.LayoutIds;
import app.resources.ResourceIds;
import resources.StringIds;

import ui.pager.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BuyCryptoOrderActivity extends BaseActivity {

    /**
     * Pages and titles are paired by position in the adapter, so both lists must be filled in the
     * same order.
     */
    public List<View> pageViews = new ArrayList();
    public List<String> pageTitles = new ArrayList();
    public ViewPagerAdapter pagerAdapter;
    public SlidingScaleTabLayout tabLayout;
    public DravadexViewPager viewPager;
    public int initialIndex = 0;
    public BuyCryptoOrderPages buyPages;
    public BuyCryptoOrderPages sellPages;

    private void initViews() {
        // The page built with 10 requests every status, while the one built with 11 limits the
        // request to "Submitted,Processing".
        this.sellPages = new BuyCryptoOrderPages(this, 10);
        this.buyPages = new BuyCryptoOrderPages(this, 11);
        this.tabLayout = findViewById(ResourceIds.L4);
        this.viewPager = findViewById(ResourceIds.N4);
        this.pageViews.add(buyPages);
        this.pageViews.add(sellPages);
        this.pageTitles.add(getString(StringIds.Q3));
        this.pageTitles.add(getString(StringIds.U8));
        // The adapter is set on the pager before the tab layout is bound to it, so the tabs follow
        // the pager's pages and titles.
        ViewPagerAdapter viewPagerAdapter = pagerAdapter = new ViewPagerAdapter(this.pageViews, this.pageTitles);
        this.viewPager.setAdapter(viewPagerAdapter);
        this.tabLayout.setViewPager(this.viewPager);
        // The pager already starts on page 0, so only a positive index needs an explicit jump.
        if (this.initialIndex > 0) {
            this.viewPager.setCurrentItem(this.initialIndex);
        }
    }

    public static void start(Context context, int index) {
        Intent intent = new Intent(context, BuyCryptoOrderActivity.class);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.k);
        Intent intent = this.getIntent();
        if (intent != null) {
            // Without an intent or extra the default 0 keeps the first page, the buy list.
            this.initialIndex = intent.getIntExtra("index", 0);
        }

        this.initViews();
    }
}
