/*
 * Hosts the two convert pages, market and limit, as views in a ViewPager driven by a scaling tab
 * strip. initViews reads the starting tab and an optional preset currency from the intent and
 * builds both pages. It then watches page changes to switch each page's paused state. The history
 * button opens the order list for the current tab, or sign-up for guests. onDestroy stops the
 * limit page's polling and the market page's quote timer.
 */
package com.dravadex.pro.ui.main.wallet.page.convert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.runtime.widget.pager.DravadexViewPager;
import com.dravadex.pro.ui.login_sign.SignUpActivity;
import com.dravadex.pro.view.flycotablayout.SlidingScaleTabLayout;

import ui.pager.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ConvertTabActivity extends BaseActivity {

    private SlidingScaleTabLayout tabLayout;
    private DravadexViewPager viewPager;

    private ViewPagerAdapter pagerAdapter;
    private List<View> pageViews;
    private ImageView historyButton;

    private ConvertMarketFragment marketFragment;
    private ConvertLimitFragment limitFragment;

    /**
     * Replaced in initViews by the intent extra; it becomes null when the screen is opened through
     * start, which adds no currency.
     */
    private String preselectedCurrency = "";
    private void initViews() {
        findViewById(ResourceIds.back).setOnClickListener(this::onBackClicked);

        historyButton = findViewById(ResourceIds.history);
        historyButton.setOnClickListener(this::onHistoryClicked);

        Intent intent = getIntent();
        // Starting tab index; neither starter here puts "type", so it defaults to 0, the market
        // page.
        int type = intent.getIntExtra("type", 0);
        preselectedCurrency = intent.getStringExtra("currency");

        tabLayout = findViewById(ResourceIds.tabLayout);
        viewPager = findViewById(ResourceIds.viewPager);

        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(ResourceIds2.market));
        titles.add(getString(ResourceIds2.limit));

        // Pages are built with the login state read once at creation; it is not refreshed later by
        // this class.
        marketFragment = new ConvertMarketFragment(this, this, preselectedCurrency, loggedIn);
        limitFragment = new ConvertLimitFragment(this, this, loggedIn);

        pageViews = new ArrayList<>();
        pageViews.add(marketFragment);
        pageViews.add(limitFragment);

        pagerAdapter = new ViewPagerAdapter(pageViews, titles);
        viewPager.setAdapter(pagerAdapter);
        // setCurrentTab runs after setViewPager so that the tab strip can move the pager to the
        // starting page.
        tabLayout.setViewPager(viewPager);
        tabLayout.setCurrentTab(type);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The page fields are always set before the listener is added, so this check only
                // guards against later clearing.
                if (marketFragment == null || limitFragment == null) {
                    return;
                }
                // Position 0 passes true to the market page's setPaused and false to the limit
                // page's; any other position does the reverse.
                if (position == 0) {
                    marketFragment.setPaused(true);
                    limitFragment.setPaused(false);
                } else {
                    marketFragment.setPaused(false);
                    limitFragment.setPaused(true);
                }
                PointReporter.getInstance().trackButtonClick("convert_tab_" + (position == 0 ? "market" : "limit"), "convert");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onHistoryClicked(View view) {
        if (loggedIn) {
            // Tab 0 (market) opens history type 1 and the limit tab opens type 0, the same mapping
            // used by the success screen.
            ConvertOrderActivity.start(ConvertTabActivity.this, viewPager.getCurrentItem() == 0 ? 1 : 0);
        } else {
            SignUpActivity.startFromSource(this, 0);
        }

        PointReporter.getInstance().trackButtonClick("convert_history", "convert");
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ConvertTabActivity.class);
        context.startActivity(intent);
    }

    public static void startWithCurrency(Context context, String currency) {
        Intent intent = new Intent(context, ConvertTabActivity.class);
        intent.putExtra("currency", currency);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdsB.activityConvertTab);

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops page work that would otherwise outlive the activity: the limit page's polling and
        // the market page's quote timer.
        if (limitFragment != null) {
            limitFragment.stopPolling();
        }
        if (marketFragment != null) {
            marketFragment.cancelQuoteTimer();
        }
    }
}
