/*
 * Binds home banner items to carousel pages: onCreateHolder inflates one page layout per holder,
 * and onBindView fills that page's background image, title and content text. The holder is an
 * inner class, so it reads the adapter's showTitle when it is created and either shows the title
 * or hides it and centers the content vertically. The background comes from each item's URL, or
 * from a fallback drawable picked by bannerType.
 */
package app.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.ui.ImageLoader;
import app.util.StringUtils;

import com.dravadex.pro.bean.home.HomeBannerResp;
import com.dravadex.textview.BlackTextView;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

import compat.ColorUtil;

public class HomeBannerAdapter extends BannerAdapter<HomeBannerResp.THomeBannerItem, HomeBannerAdapter.BannerViewHolder> {
    public Activity activity;
    /**
     * Chooses the fallback drawable when an item has no background URL: 0 and 1 each have their
     * own image, and any other value uses a shared default.
     */
    public int bannerType;
    public boolean showTitle;

    public HomeBannerAdapter(List<HomeBannerResp.THomeBannerItem> mData, Activity activity, boolean showTitle, int bannerType) {
        super(mData);
        this.activity = activity;
        this.showTitle = showTitle;
        this.bannerType = bannerType;
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.n1, parent, false);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindView(BannerViewHolder BannerViewHolder, HomeBannerResp.THomeBannerItem data, int position, int size) {
        // Binding stops once the activity is finishing or destroyed, so no image load or drawable
        // lookup starts against a screen that is going away.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // A null, empty or whitespace-only URL goes to the fallback branch; with bannerType 5, for
        // example, neither check matches and DrawableIds.E is shown.
        if (!StringUtils.isBlank(data.backgroundImageUrl)) {
            ImageLoader.loadThumbnail(activity, data.backgroundImageUrl, BannerViewHolder.imageView);
        } else {
            int image = DrawableIds.E;
            if (bannerType == 0) {
                image = DrawableIds.D;
            } else if (bannerType == 1) {
                image = DrawableIds.C;
            }
            BannerViewHolder.imageView.setImageDrawable(ColorUtil.getDrawable(activity, image));
        }
        // Every U+2028 line separator is removed from the title and the content before display.
        BannerViewHolder.titleView.setText(data.title.replace("\u2028", ""));
        BannerViewHolder.contentView.setText(data.content.replace("\u2028", ""));
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public BlackTextView contentView;
        public RelativeLayout container;

        public BannerViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ResourceIds.ti);
            imageView = itemView.findViewById(ResourceIds.b7);
            titleView = itemView.findViewById(ResourceIds.Ul);
            contentView = itemView.findViewById(ResourceIds.Vl);
            // Read once per holder, so changing showTitle later only affects holders created after
            // the change.
            if (showTitle) {
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                contentView.setLayoutParams(layoutParams);
            }
        }
    }
}
