/*
 * Hosts the creator monetisation screen as two tabs, Info and History, backed by a
 * MonetisationInfoView and a MoneRecordView. Each page starts its own data request when it is
 * constructed in initViews. Titles and pages are passed to the tab view as parallel lists in the
 * same order.
 */
package com.dravadex.pro.ui.setting.creator.monetisation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.view.container.TabPageView;

import com.dravadex.pro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MonetizationActivity extends BaseActivity {

    public TabPageView tabView;

    public List<View> pages = new ArrayList<>();
    public List<String> tabTitles = new ArrayList<>();

    /**
     * Must run after setContentView so the tab view can be found in the inflated layout.
     */
    private void initViews() {
        tabView = findViewById(R.id.tab_page_view);

        // Titles are matched to pages by position, so their order must follow the order pages are
        // added.
        tabTitles = Arrays.asList("Info", "History");

        MonetisationInfoView infoView = new MonetisationInfoView(this);
        MoneRecordView recordView = new MoneRecordView(this);

        pages.add(infoView);
        pages.add(recordView);

        tabView.setTitlesAndPages(tabTitles, pages);
    }

    /**
     * Convenience launcher that opens this screen from any context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MonetizationActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monetization);

        initViews();
    }
}
