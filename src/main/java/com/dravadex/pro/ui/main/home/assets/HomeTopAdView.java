/*
 * Fills three banner carousels at the top of the home screen, left top, left bottom and right,
 * each from its own fetchHomeBanner request whose keyword depends on whether the user was logged
 * in when the views were bound. The three callbacks arrive independently and share the count
 * fields. The ad container stays hidden until all three counts are at least one; the right
 * column's height is then matched to the two left slots. Page-change listeners keep each row of
 * indicator dots in step with its banner, and a click records a page-view mark and routes to the
 * item's app or web page.
 */
package com.dravadex.pro.ui.main.home.assets;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import alert.UserManagerProvider;
import app.callback.RequestCallback;
import app.home.HomeBannerAdapter;
import app.navigation.RouteFacade;
import app.resources.ResourceIds;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;
import app.util.DisplayUtils;
import com.dravadex.pro.bean.home.HomeBannerResp;
import com.dravadex.pro.manager.MessageManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.home.banner.IndicatorView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnPageChangeListener;

public class HomeTopAdView extends FrameLayout {
    public Banner rightBanner;
    public Banner leftTopBanner;
    public Banner leftBottomBanner;
    public LinearLayout rightIndicator, adContainer, leftTopIndicator, leftBottomIndicator;
    public RelativeLayout leftTopLayout, leftBottomLayout, rightLayout;
    /**
     * Item counts from the last non-empty response per banner, though the right one also records
     * zero; all three must be at least one for the container to show.
     */
    public int leftTopCount = 0, leftBottomCount = 0, rightCount = 0;
    /**
     * Read once in bindViews, so refreshAds keeps using the login state from construction time.
     */
    public boolean loggedIn;
    public Activity activity;
    /**
     * When false, refreshAds does nothing; the first load in bindViews runs regardless.
     */
    public boolean autoRefresh = true;

    public HomeTopAdView(Activity context) {
        super(context);
        initView(context);
    }

    public void refreshAds() {
        if (!autoRefresh) {
            return;
        }
        getLeftAd();
        getRightAd();
    }


    private void getLeftAd() {
        // Each slot's keyword has a logged-in variant and a plain one.
        String keyword = loggedIn ? "APP_BANNER_LEFT_TOP_LOGGED" : "APP_BANNER_LEFT_TOP";
        MessageManager.getInstance().fetchHomeBanner(keyword, new RequestCallback<HomeBannerResp>() {
            @Override
            public void onError(DravadexException e) {

            }

            @Override
            public void onSuccess(HomeBannerResp resp) {
                // An empty list returns before leftTopCount is set, so the count keeps its
                // previous value (zero on the first load) and the banner keeps whatever adapter it
                // already had.
                if (resp.rows.isEmpty()) {
                    return;
                }
                leftTopBanner.setAdapter(new HomeBannerAdapter(resp.rows, activity, true, 0));
                leftTopBanner.setOnBannerListener((data, position) -> onBannerClicked(data, position));
                buildIndicators(resp.rows.size(), leftTopIndicator);
                // The first row's autoScroll flag decides looping for the whole banner: 1 loops
                // with a loop time of 7000, and any other value stops it.
                if (resp.rows.get(0).autoScroll == 1) {
                    leftTopBanner.setLoopTime(7000);
                    leftTopBanner.isAutoLoop(true);
                    leftTopBanner.start();
                } else {
                    leftTopBanner.stop();
                    leftTopBanner.isAutoLoop(false);
                }
                leftTopCount = resp.rows.size();
                // Example: if this arrives first with 3 rows while the other counts are still 0,
                // the container stays gone; whichever callback arrives last with all counts
                // positive shows it and resizes the right column.
                if (leftTopCount < 1 || leftBottomCount < 1 || rightCount < 1) {
                    adContainer.setVisibility(View.GONE);
                } else {
                    adContainer.setVisibility(View.VISIBLE);
                    adjustContainerHeight();
                }
            }
        });
        keyword = loggedIn ? "APP_BANNER_LEFT_BOTTOM_LOGGED" : "APP_BANNER_LEFT_BOTTOM";
        MessageManager.getInstance().fetchHomeBanner(keyword, new RequestCallback<HomeBannerResp>() {
            @Override
            public void onError(DravadexException e) {

            }

            @Override
            public void onSuccess(HomeBannerResp resp) {
                if (resp.rows.isEmpty()) {
                    return;
                }
                // Same flow as the left-top callback, but it fills the left-bottom banner and
                // writes leftBottomCount.
                leftBottomBanner.setAdapter(new HomeBannerAdapter(resp.rows, activity, false, 1));
                leftBottomBanner.setOnBannerListener((data, position) -> onBannerClicked(data, position));
                buildIndicators(resp.rows.size(), leftBottomIndicator);
                if (resp.rows.get(0).autoScroll == 1) {
                    leftBottomBanner.setLoopTime(7000);
                    leftBottomBanner.isAutoLoop(true);
                    leftBottomBanner.start();
                } else {
                    leftBottomBanner.stop();
                    leftBottomBanner.isAutoLoop(false);
                }
                leftBottomCount = resp.rows.size();
                if (leftTopCount < 1 || leftBottomCount < 1 || rightCount < 1) {
                    adContainer.setVisibility(View.GONE);
                } else {
                    adContainer.setVisibility(View.VISIBLE);
                    adjustContainerHeight();
                }
            }
        });
    }

    private void getRightAd() {
        String keyword = loggedIn ? "APP_LANDING_BANNER_RIGHT_LOGGED" : "APP_LANDING_BANNER_RIGHT";
        MessageManager.getInstance().fetchHomeBanner(keyword, new RequestCallback<HomeBannerResp>() {
            @Override
            public void onError(DravadexException e) {

            }

            @Override
            public void onSuccess(HomeBannerResp resp) {
                // Unlike the left slots, an empty response still writes zero here, and that hides
                // the container.
                rightCount = resp.rows.size();
                if (leftTopCount < 1 || leftBottomCount < 1 || rightCount < 1) {
                    adContainer.setVisibility(View.GONE);
                } else {
                    adContainer.setVisibility(View.VISIBLE);
                }
                if (rightCount > 0) {
                    rightBanner.setAdapter(new HomeBannerAdapter(resp.rows, activity, true, 2));
                    rightBanner.setOnBannerListener((data, position) -> onBannerClicked(data, position));
                    buildIndicators(resp.rows.size(), rightIndicator);
                    if (resp.rows.get(0).autoScroll == 1) {
                        rightBanner.setLoopTime(7000);
                        rightBanner.isAutoLoop(true);
                        rightBanner.start();
                    } else {
                        rightBanner.stop();
                        rightBanner.isAutoLoop(false);
                    }
                }
                // Called even when the container was just hidden or the list was empty;
                // adjustContainerHeight itself skips sums below 300 px.
                adjustContainerHeight();
            }
        });
    }

    public final void initView(Activity context) {
        // The activity is stored before inflation because bindViews starts the fetches, and their
        // adapters and indicators use it.
        activity = context;
        LayoutInflater.from(context).inflate(ResourceIdsB.view_home_top_ad, this);
        bindViews();
    }

    private void onBannerClicked(Object data, int position) {
        // The cast assumes each banner hands back the HomeBannerResp rows that were given to its
        // adapter.
        HomeBannerResp.THomeBannerItem banner = (HomeBannerResp.THomeBannerItem) data;
        openBannerItem(banner, position);
    }

    public final void buildIndicators(int count, LinearLayout container) {
        // Old dots are removed first so a refresh does not append to them. A count of 0 or 1 gets
        // no dots at all; otherwise the first dot starts selected to match page 0.
        container.removeAllViews();
        if (count < 2) return;

        for (int i = 0; i < count; i++) {
            IndicatorView indicatorView = new IndicatorView(activity, 6, 14);
            indicatorView.setSelectedResource(ResourceIdsA.indicator_selected);
            indicatorView.setUnselectedResource(ResourceIdsA.indicator_unselected);
            container.addView(indicatorView);
            container.getChildAt(i).setSelected(i == 0);
        }
    }

    public final void adjustContainerHeight() {
        // Posted so the left slots have been laid out and report real heights. The 6 dp gap is
        // converted to pixels before it is added. A sum under 300, as when both left slots still
        // measure 0, leaves the right column as it is. The cast requires the right layout's parent
        // to be a LinearLayout.
        this.leftTopLayout.post(new Runnable() {
            @Override
            public void run() {
                int height = leftTopLayout.getHeight() + leftBottomLayout.getHeight() + DisplayUtils.dpToPx(6.0F);
                if (height < 300) {
                    return;
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();
                layoutParams.height = height;
                rightLayout.setLayoutParams(layoutParams);
            }
        });
    }

    public final void bindViews() {
        leftTopBanner = findViewById(ResourceIds.banner_left_top);
        leftBottomBanner = findViewById(ResourceIds.banner_left_bottom);
        leftTopIndicator = findViewById(ResourceIds.indicator_left_top);
        leftBottomIndicator = findViewById(ResourceIds.indicator_left_bottom);
        rightBanner = findViewById(ResourceIds.banner_right);
        rightIndicator = findViewById(ResourceIds.indicator_right);

        adContainer = findViewById(ResourceIds.ll_top_ads);
        leftTopLayout = findViewById(ResourceIds.rl_left_top);
        leftBottomLayout = findViewById(ResourceIds.rl_left_bottom);

        rightLayout = findViewById(ResourceIds.rl_right);

        // The login state fixed here decides every later banner keyword.
        loggedIn = UserManagerProvider.getInstance().isLoggedIn();
        // Stays hidden until the callbacks confirm that all three banners have items.
        adContainer.setVisibility(View.GONE);
        rightBanner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 更新指示器的选中状态
                int count = rightIndicator.getChildCount();
                // The selected page index is matched against dot positions; with fewer than two
                // items there are no dots, and the loop does nothing.
                for (int i = 0; i < count; i++) {
                    View child = rightIndicator.getChildAt(i);
                    child.setSelected(i == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        leftTopBanner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 更新指示器的选中状态
                int count = leftTopIndicator.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = leftTopIndicator.getChildAt(i);
                    child.setSelected(i == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        leftBottomBanner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 更新指示器的选中状态
                int count = leftBottomIndicator.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = leftBottomIndicator.getChildAt(i);
                    child.setSelected(i == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The first load runs here once the listeners are attached, ignoring autoRefresh.
        getLeftAd();
        getRightAd();

    }

    public final void openBannerItem(HomeBannerResp.THomeBannerItem banner, int position) {
        // One page name is shared by all three banners; the clicked position is passed as a string
        // mark.
        PointReporter.getInstance().trackPageViewWithMark("home_top_ad_banner", position + "");
        RouteFacade.route(activity, banner.openAppPage, banner.openWebPage, null);
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

}
