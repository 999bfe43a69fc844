/*
 * Hosts six FundsPages views in a tabbed pager, opening on the tab given by the "type" extra
 * passed through start(). Every page is reloaded each time the activity resumes. Activity results
 * carrying the matching request code are routed by their "historyType" extra to the first or
 * second page.
 */
package com.dravadex.pro.ui.main.wallet.page.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.runtime.widget.pager.DravadexViewPager;
import ui.pager.ViewPagerAdapter;
import com.dravadex.pro.view.flycotablayout.SlidingScaleTabLayout;

import java.util.ArrayList;
import java.util.List;

public class FundsTabActivity extends BaseActivity {

    /**
     * onActivityResult only handles results that come back with this code.
     */
    public int requestCode = 1001;

    public SlidingScaleTabLayout tabLayout;
    public DravadexViewPager viewPager;
    public RelativeLayout tabContainer;

    public List<View> pageViews;
    public List<String> tabTitles;
    public ViewPagerAdapter pagerAdapter;

    /**
     * Kept in fields so onResume and onActivityResult can reach each page directly.
     */
    public FundsPages firstPage;
    public FundsPages secondPage;
    public FundsPages thirdPage;
    public FundsPages fourthPage;
    public FundsPages fifthPage;
    public FundsPages sixthPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdsB.activityFundsTab);
        initViews();
    }

    private void initViews() {
        tabLayout = findViewById(ResourceIds.fundsTabLayout);
        viewPager = findViewById(ResourceIds.fundsViewPager);
        pageViews = new ArrayList<>();
        tabContainer = findViewById(ResourceIds.tabContainer);

        // Defaults to 0, the first tab; applied only after the pager is attached.
        int index = getIntent().getIntExtra("type", 0);

        tabTitles = new ArrayList<>();

        // Each page gets its position 0 to 5, and pageViews and tabTitles must be filled in this
        // same order so titles line up with pages.
        firstPage = new FundsPages(this, 0);
        secondPage = new FundsPages(this, 1);
        thirdPage = new FundsPages(this, 2);
        fourthPage = new FundsPages(this, 3);
        fifthPage = new FundsPages(this, 4);
        sixthPage = new FundsPages(this, 5);

        pageViews.add(firstPage);
        pageViews.add(secondPage);
        pageViews.add(thirdPage);
        pageViews.add(fourthPage);
        pageViews.add(fifthPage);
        pageViews.add(sixthPage);

        tabTitles.add(getString(ResourceIds2.firstFundsTab));
        tabTitles.add(getString(ResourceIds2.withdrawTitle));
        tabTitles.add(getString(ResourceIds2.thirdFundsTab));
        tabTitles.add(getString(ResourceIds2.fourthFundsTab));
        tabTitles.add(getString(ResourceIds2.fifthFundsTab));
        tabTitles.add(getString(ResourceIds2.sixthFundsTab));

        pagerAdapter = new ViewPagerAdapter(pageViews, tabTitles);

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);

        // Called after setViewPager, so switching the tab also moves the attached pager.
        tabLayout.setCurrentTab(index);
    }

    /**
     * Passes index as the "type" extra that initViews reads to pick the starting tab.
     */
    public static void start(Context context, int index) {
        Intent starter = new Intent(context, FundsTabActivity.class);
        starter.putExtra("type", index);
        context.startActivity(starter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the first one right after onCreate and each return from
        // another activity.
        if (firstPage != null) {
            firstPage.reload();
        }

        if (secondPage != null) {
            secondPage.reload();
        }

        if (thirdPage != null) {
            thirdPage.reload();
        }

        if (fourthPage != null) {
            fourthPage.reload();
        }

        if (fifthPage != null) {
            fifthPage.reload();
        }

        if (sixthPage != null) {
            sixthPage.reload();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);



        // Needs both RESULT_OK and the matching request code; historyType 0 goes to the first page
        // and 1 to the second, while the default -1 and any other value reach no page.
        if (resultCode == RESULT_OK && requestCode == FundsTabActivity.this.requestCode) {
            int type = data.getIntExtra("historyType", -1);
            if (firstPage != null && type == 0) {
                firstPage.onDetailResult(data);
            }

            if (secondPage != null && type == 1) {
                secondPage.onDetailResult(data);
            }
        }
    }
}
