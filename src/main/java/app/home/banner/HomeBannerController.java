/*
 * Loads the home-screen banner list, shows it in a paging Banner with one indicator dot per item,
 * and handles taps on pages. bindView must run first: it looks up the views, fixes the item size
 * and builds the scaled placeholder, then hides the banner area until data arrives. fetchBanners
 * (called from onShow) requests the list and hands it to showBanners, which sizes items from the
 * first item's aspect ratio, rebuilds the dots and installs a fresh BannerPagerAdapter. The
 * adapter reads the controller's width, itemHeight and placeholder, so these must be set before it
 * creates holders.
 */
package app.home.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dravadex.pro.bean.home.HomeBannerResp;
import com.dravadex.pro.manager.MessageManager;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.home.banner.IndicatorView;
import com.dravadex.pro.ui.web.WebViewActivity;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.listener.OnPageChangeListener;

import app.callback.RequestCallback;
import resources.ResourceDrawables;
import app.resources.ResourceIds;
import app.util.DisplayUtils;
import app.util.NumberFormatUtils;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class HomeBannerController {
    public final Activity activity;
    /**
     * Replaced wholesale by showBanners, which can store null here; resetAdapter guards against
     * that.
     */
    public ArrayList<HomeBannerResp.THomeBannerItem> banners = new ArrayList<>();
    public Banner banner;
    public LinearLayout bannerContainer;
    public LinearLayout indicatorContainer;
    public boolean indicatorsEnabled = true;
    public int width;
    public int itemHeight;


    public HomeBannerController(Activity activity) {
        this.activity = activity;
    }


    public void showBanners(ArrayList<HomeBannerResp.THomeBannerItem> items) {

        // Avoids touching views or starting loads for an activity that is finishing or destroyed.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // Stored before the empty check so resetAdapter later sees the same (possibly null or
        // empty) list.
        this.banners = items;

        if (this.banners == null || this.banners.isEmpty()) {
            bannerContainer.setVisibility(View.GONE);
            return;
        }

        // Height comes from the first item's aspect ratio only. For example, width 990 and ratio
        // "3.3" give 990 / 3.3 = 300; a ratio that parses to 0 or less falls back to 990 / 4 =
        // 247.
        itemHeight = NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(this.banners.get(0).aspectRatio) > 0 ? (int) (width / NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(this.banners.get(0).aspectRatio)) : (width / 4);
        // Dots are rebuilt before the adapter is set, so onPageSelected finds one child per page.
        buildIndicators(banners.size());
        this.banner.setAdapter(new BannerPagerAdapter(this.banners));
        this.banner.setOnBannerListener(this::onBannerPageClick);
        bannerContainer.setVisibility(View.VISIBLE);
    }

    public final void fetchBanners() {
        // Stays false until a successful response; onError leaves it false.
        loaded = false;
        MessageManager.getInstance().fetchHomeBanner("APP_MAIN_BANNER", new RequestCallback<HomeBannerResp>() {
            @Override
            public void onError(DravadexException error) {
            }

            @Override
            public void onSuccess(HomeBannerResp result) {
                loaded = true;
                showBanners(result.rows);
            }
        });
    }

    /**
     * Clears old dots first so repeated calls don't pile them up; only the first dot starts
     * selected.
     */
    public final void buildIndicators(int count) {
        indicatorContainer.removeAllViews();
        IndicatorView indicator;
        for (int i = 0; i < count; i++) {
            indicator = new IndicatorView(this.activity);
            indicator.setSelectedResource(ResourceDrawables.indicatorSelected);
            indicator.setUnselectedResource(ResourceDrawables.indicatorUnselected);
            indicatorContainer.addView(indicator);
            indicatorContainer.getChildAt(i).setSelected(i == 0);
        }
    }


    /**
     * Must run before showBanners, fetchBanners or resetAdapter, since they use the views and
     * width set here.
     */
    public void bindView(View rootView) {
        banner = rootView.findViewById(ResourceIds.homeBanner);
        bannerContainer = rootView.findViewById(ResourceIds.homeBannerLayout);
        indicatorContainer = rootView.findViewById(ResourceIds.bannerIndicatorLayout);
        // Usable width is the screen width less 30dp; for example, a 1080 px screen at 3x density
        // gives 1080 - 90 = 990 px, with height 990 / 4 = 247.
        width = DisplayUtils.getScreenWidthPixels(activity) - DisplayUtils.dpToPxIn(30, activity);
        itemHeight = (width / 4);

        Bitmap bitmap = BitmapFactory.decodeResource(this.activity.getResources(), ResourceDrawables.bannerPlaceholder);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, itemHeight, false);
        // Placeholder is scaled once to the default 4:1 size and shared by every holder as both
        // loading and error image.
        placeholder = new BitmapDrawable(activity.getResources(), scaledBitmap);

        int spaceDp = DisplayUtils.dpToPxIn(15, this.activity);
        // Both the leading and trailing offset of each page are 15dp.
        banner.addItemDecoration(new SpaceItemDecoration(spaceDp, spaceDp));
        // Pages auto-advance every 7000 ms.
        banner.setLoopTime(7000);
        banner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selection assumes child index equals page position, which holds while the dot
                // count matches the item count.
                int total = indicatorContainer.getChildCount();
                if (indicatorsEnabled) {
                    int i = 0;
                    for (; i < total; ++i) {
                        indicatorContainer.getChildAt(i).setSelected(i == position);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The Banner lifecycle observer needs an AppCompatActivity; other activities skip it.
        if (activity instanceof AppCompatActivity) {
            banner.addBannerLifecycleObserver((AppCompatActivity) activity);
        }

        banner.setBannerRound2(DisplayUtils.dpToPxIn(6, activity));
        // Starts hidden by passing null, which also clears banners until a fetch succeeds.
        showBanners(null);
    }

    /**
     * Bridge for the Banner click listener, which passes the item as Object.
     */
    public final void onBannerPageClick(Object bannerItem, int index) {
        onBannerClick((HomeBannerResp.THomeBannerItem) bannerItem, index);
    }

    public final void onBannerClick(HomeBannerResp.THomeBannerItem item, int index) {
        // The tap is reported with its index even when the item has no action.
        PointReporter.getInstance().trackPageViewWithMark("home_banner", index + "");
        String clickType = item.clickAction;
        String url = item.content;
        // Items missing either a click action or content do nothing further.
        if (url == null || url.isEmpty() || clickType == null || clickType.isEmpty()) {
            return;
        }

        // Only the "OpenLink" action opens a web page, with the item's title and content as the
        // URL.
        if (clickType.equals("OpenLink")) {
            WebViewActivity.start(activity, item.title, item.content);
            return;
        }

        if (url.startsWith("app://")) {
        }
    }

    /**
     * Each show triggers a new fetch and full rebuild.
     */
    public void onShow() {
        fetchBanners();
    }

    public void setIndicatorsEnabled(boolean enabled) {
        this.indicatorsEnabled = enabled;
    }

    public class BannerPagerAdapter extends BannerAdapter<HomeBannerResp.THomeBannerItem, BannerPagerAdapter.BannerViewHolder> {

        /**
         * 6dp, applied by Glide as rounded corners on every image.
         */
        public int cornerRadius;

        public class BannerViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public BannerViewHolder(@NonNull View itemView, ImageView imageView) {
                super(itemView);
                this.imageView = imageView;
            }
        }

        public BannerPagerAdapter(List<HomeBannerResp.THomeBannerItem> bannerItems) {
            super(bannerItems);
            this.cornerRadius = DisplayUtils.dpToPxWithContext(activity, 6);
        }

        @Override
        public void onBindView(BannerViewHolder holder, HomeBannerResp.THomeBannerItem data, int position, int size) {
            // Glide is not started for an activity that is finishing or destroyed.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                Glide.with(activity)
                        .load(data.bgImageUrl)
                        .placeholder(placeholder)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(this.cornerRadius)))
                        .error(placeholder)
                        .into(holder.imageView);
            }
        }

        @Override
        public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            // The page container fills the pager, while the image is fixed at width by itemHeight,
            // centred and stretched by FIT_XY; itemHeight is read here, so holders created before
            // a height change keep the old size.
            FrameLayout container = new FrameLayout(parent.getContext());
            ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.setLayoutParams(containerParams);

            ImageView imageView = new ImageView(parent.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    width, itemHeight
            );
            params.gravity = Gravity.CENTER;
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            container.addView(imageView);

            return new BannerViewHolder(container, imageView);
        }
    }

    /**
     * Set false when a fetch starts and true only after a successful response.
     */
    public boolean loaded = false;
    public Drawable placeholder;


    /**
     * Recomputes width from the current screen and itemHeight as in showBanners, then replaces the
     * adapter; the indicator dots are left as they are.
     */
    public void resetAdapter() {
        width = DisplayUtils.getScreenWidthPixels(activity) - DisplayUtils.dpToPxIn(30, activity);
        itemHeight = this.banners != null && !this.banners.isEmpty() && NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(this.banners.get(0).aspectRatio) > 0 ? (int) (width / NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(this.banners.get(0).aspectRatio)) : (width / 4);
        if (this.banner != null && this.banners != null) {
            this.banner.setAdapter(new BannerPagerAdapter(this.banners));
        }
    }

}
