/*
 * Shows four calculator pages for one trading symbol in a swipeable pager with a tab strip.
 * start() passes the symbol in an intent extra and plays an enter animation. onCreate reads the
 * symbol back before initViews builds the pages, so every page gets the same symbol. Closing
 * through the close button goes through finish(), which plays the matching exit animation.
 */
package com.dravadex.pro.ui.main.contract.module.calculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.runtime.widget.pager.DravadexViewPager;
import com.dravadex.pro.view.flycotablayout.SlidingScaleTabLayout;

import resources.AnimRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

import appconfig.ExtraKeys;

import app.page.Page;
import app.page.PageAdapter;

import app.trade.ui.MarginCalcView;
import app.trade.ui.MultiEntryPanel;
import app.trade.ui.ProfitLossView;
import app.trade.ui.TriggerOrderView;

import java.util.Arrays;
import java.util.List;

public class CalculatorActivity extends BaseActivity {

    public String symbol;

    public SlidingScaleTabLayout tabLayout;

    public DravadexViewPager viewPager;

    public static void start(Context context, String symbol) {
        Intent intent = new Intent(context, CalculatorActivity.class);
        intent.putExtra(ExtraKeys.symbol, symbol);
        context.startActivity(intent);
        // overridePendingTransition exists only on Activity, so any other kind of context starts
        // the screen without the custom enter animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(AnimRes.enterAnim, 0);
        }
    }

    public void initViews() {
        tabLayout = findViewById(ResourceIds.tabLayout);
        viewPager = findViewById(ResourceIds.viewPager);

        // Pages appear in this order and the tab strip follows it, so reordering this array also
        // reorders the tabs.
        List<Page> pages = Arrays.asList(new Page[]{
                new ProfitLossView(this, symbol),
                new MarginCalcView(this, symbol),
                new TriggerOrderView(this, symbol),
                new MultiEntryPanel(this, symbol)
        });
        PageAdapter adapter = new PageAdapter<>(pages);
        viewPager.setAdapter(adapter);
        // A limit of 4 with four pages keeps every page created while the user switches tabs, so
        // values entered on one page are not rebuilt away.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setViewPager(viewPager);
        tabLayout.notifyDataSetChanged();

        findViewById(ResourceIds.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish() so it applies to this closing transition; the 0 means the
        // screen underneath gets no enter animation.
        overridePendingTransition(0, AnimRes.exitAnim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdsB.activityCalculator);
        // This must run before initViews because each page receives the symbol when it is
        // constructed; the symbol is null if the extra was not supplied.
        symbol = getIntent().getStringExtra(ExtraKeys.symbol);
        initViews();
    }
}
