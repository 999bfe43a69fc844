/*
 * Shows a promotional banner carousel with a row of page indicators, sized from the screen width.
 * setupBanner runs from the constructor and wires the page listener that moves the selected
 * indicator. setHomeBannerResp later supplies the rows: with none it hides the container,
 * otherwise it installs the adapter, the click handler and the auto-loop setting. A tap reports
 * the item index and then routes to the item's app page or web page.
 */
package com.dravadex.pro.ui.main.wallet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.home.banner2.HomeBannerAdapter;
import app.navigation.RouteFacade;
import app.resources.ResourceIds;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;
import app.util.DisplayUtils;
import app.util.StringUtils;

import com.dravadex.pro.bean.home.HomeBannerResp;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.home.banner.IndicatorViewWithContext;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnPageChangeListener;

public class WalletBanner extends  FrameLayout{
    
    public Context context;
    public RelativeLayout bannerContainer;
    public Banner banner;
    public LinearLayout indicatorContainer;
    public HomeBannerResp bannerResp;
    /**
     * Row count from the last response, updated only in setHomeBannerResp.
     */
    public int itemCount = 0;


    public WalletBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(ResourceIdsB.view_wallet_banner, this);
        setupBanner();
    }
    /**
     * 更新指示器
     *
     * @param count 数量
     */
    public final void updateIndicators(int count) {
        // 清空现有指示器
        indicatorContainer.removeAllViews();
        // 添加新的指示器
        if (count >= 2) {
            // Indicators are built only for two or more items, so a single item gets none. Because
            // the container is emptied first, repeated calls replace the dots instead of adding
            // more.
            for (int i = 0; i < count; i++) {
                IndicatorViewWithContext indicator = new IndicatorViewWithContext(context, 6, 14);
                indicator.setSelectedResource(ResourceIdsA.indicator_selected);
                indicator.setUnselectedResource(ResourceIdsA.indicator_unselected);
                indicatorContainer.addView(indicator);
                // 默认选中第一个
                indicatorContainer.getChildAt(i).setSelected(i == 0);
            }
        }
    }

    
    public final void setupBanner() {
        bannerContainer = findViewById(ResourceIds.banner_container);
        banner = findViewById(ResourceIds.banner);
        indicatorContainer = findViewById(ResourceIds.indicator_container);
        
        // Height is computed once at setup from the screen width, not from this view's measured
        // size.
        int bannerHeight = getBannerHeight();

        ViewGroup.LayoutParams lp = banner.getLayoutParams();
        lp.height = bannerHeight;
        banner.setLayoutParams(lp);

        banner.setLoopTime(7000);
        banner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }

            @Override
            public void onPageSelected(int position) {
                // 更新指示器
                int childCount = indicatorContainer.getChildCount();
                // Relies on indicator order matching page order; with no indicators the loop does
                // nothing.
                for (int j = 0; j < childCount; j++) {
                    indicatorContainer.getChildAt(j).setSelected(j == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (bannerResp != null){
            setHomeBannerResp(bannerResp);
        }



    }

    public final void onItemClick(Object secBannerItem, int position) {
        openBannerItem((HomeBannerResp.THomeBannerItem) secBannerItem, position);
    }
    
    public final void openBannerItem(HomeBannerResp.THomeBannerItem bannerItem, int index) {
        // The click is reported before the target check, so items with neither an app page nor a
        // web page are still counted but open nothing.
        PointReporter.getInstance().trackPageViewWithMark("wallet_ad_banner",""+index);
        if (StringUtils.isBlank(bannerItem.openAppPage) && StringUtils.isBlank(bannerItem.openWebPage)) {
            return;
        }
        
        RouteFacade.route(context, bannerItem.openAppPage, bannerItem.openWebPage, null);
    }

    /**
     * Keeps a width-to-height ratio of 4.197 after 32dp of horizontal margin. Example: a 1080px
     * screen at density 3 gives a width of 1080 - 96 = 984px and a height of 234px.
     */
    public int getBannerHeight() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();

        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int margins = DisplayUtils.dpToPx(32);
        int bannerWidth = width - margins;
        return (int) (bannerWidth / 4.197);
    }

    public void setHomeBannerResp(HomeBannerResp homeSecBannerResp) {
        bannerResp = homeSecBannerResp;
        // rows must be non-null; an empty list hides the whole container.
        itemCount = homeSecBannerResp.rows.size();
        if (itemCount < 1) {
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.GONE);
            }
        } else {
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.VISIBLE);
            }
            if (banner != null) {
                banner.setAdapter(new HomeBannerAdapter(bannerResp.rows, context));
                banner.setOnBannerListener((data, position) -> onItemClick(data, position));
                // Only the first row's autoScroll flag decides auto-looping for the whole
                // carousel. A value of 1 starts a 7-second loop; anything else stops it.
                if (homeSecBannerResp.rows.get(0).autoScroll == 1) {
                    banner.isAutoLoop(true);
                    banner.setLoopTime(7000);
                    banner.start();
                } else {
                    banner.stop();
                    banner.isAutoLoop(false);
                }
                updateIndicators(homeSecBannerResp.rows.size());
            }
        }

        // Builds the indicators again for multi-item responses, which also covers the case where
        // banner is null. Each rebuild clears the old dots first, so repeating it does not
        // duplicate them.
        if (itemCount > 1) {
            updateIndicators(homeSecBannerResp.rows.size());
        }
    }
}
