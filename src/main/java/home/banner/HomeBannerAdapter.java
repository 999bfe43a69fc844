/*
 * Binds home banner items into rows of one layout through the base adapter's createHolder and
 * bindItem overrides. Each row shows either a rounded image sized from the screen width and the
 * item's aspect ratio or, when the image URL is blank, the title and content text. Every row also
 * shows a relative creation time, a New badge while the item is younger than its show interval,
 * and a top divider on the first row only. bannerWidth and bannerHeight are adapter fields
 * rewritten on each image bind, so they keep the size from the latest image row.
 */
package home.banner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.util.DateUtils;
import app.util.DisplayUtils;
import app.util.NumberUtils;
import app.util.StringUtils;

import base.BaseRecyclerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.dravadex.pro.bean.home.HomeBannerResp;
import com.dravadex.textview.BoldTextView;
import com.dravadex.textview.RegularTextView;

import imagerequest.ImageRequestOptions;

import imagetransform.RoundedCornerTransform;

import java.util.List;

public class HomeBannerAdapter extends BaseRecyclerAdapter<HomeBannerResp.THomeBannerItem, HomeBannerAdapter.BannerViewHolder> {

    /**
     * 轮播图宽度
     */
    public int bannerWidth;

    /**
     * 轮播图高度
     */
    public int bannerHeight;

    public HomeBannerAdapter(Context context, List<HomeBannerResp.THomeBannerItem> items) {
        super(context, items, LayoutRes.itemHomeBanner);
    }

    @Override
    public void bindItem(BannerViewHolder holder, HomeBannerResp.THomeBannerItem data, int index) {
        holder.bind(data, index);
        updateBannerState(holder);
    }

    @Override
    public BannerViewHolder createHolder(View v) {
        return new BannerViewHolder(v);
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;// 最外容器

        public ImageView bannerImage;// 轮播图背景

        public BoldTextView titleText;// 无图时显示标题

        public RegularTextView contentText;// 无图时显示内容

        public TextView createTimeText;// 时间

        public TextView newBadgeText;// New标识

        public View bottomDivider;// 下分隔线

        public View topDivider;// 上分隔线

        public BannerViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ResourceIds.llItem);
            bannerImage = itemView.findViewById(ResourceIds.ivBanner);
            titleText = itemView.findViewById(ResourceIds.tvTitle);
            contentText = itemView.findViewById(ResourceIds.tvContent);
            createTimeText = itemView.findViewById(ResourceIds.tvTime);
            newBadgeText = itemView.findViewById(ResourceIds.tvNew);
            bottomDivider = itemView.findViewById(ResourceIds.bottomLine);
            topDivider = itemView.findViewById(ResourceIds.topLine);
        }

        public void bind(HomeBannerResp.THomeBannerItem data, int index) {
            // Set in both directions because holders are recycled, so a holder that once showed
            // row 0 hides the divider again for later rows.
            topDivider.setVisibility(index == 0 ? View.VISIBLE : View.GONE);

            // Every visibility is set in both branches so a recycled holder switching between
            // image and text rows shows only one of them.
            if (StringUtils.isBlank(data.bgImageUrl)) {
                bannerImage.setVisibility(View.GONE);
                titleText.setVisibility(View.VISIBLE);
                contentText.setVisibility(View.VISIBLE);
                titleText.setText(data.title);
                contentText.setText(data.content);
            } else {
                bannerImage.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.GONE);
                contentText.setVisibility(View.GONE);
                // Screen width less 30 dp; on a 1080 px screen where 30 dp is 90 px this gives
                // 990.
                bannerWidth = DisplayUtils.getScreenWidthPixels(HomeBannerAdapter.this.context) - DisplayUtils.dpToPxIn(30.0F, HomeBannerAdapter.this.context);
                double ratio = NumberUtils.parseDoubleOrZeroIfNotEmpty(data.aspectRatio);
                // 宽高比不在 [1, 4] 范围内时使用默认值
                if (!(ratio >= 1 && ratio <= 4)) {
                    ratio = 1.79;
                }
                // With the default ratio, 990 / 1.79 is about 553.07, truncated to 553; a ratio of
                // 2 gives 495.
                bannerHeight = (int) (bannerWidth / ratio);
                // The cast requires the image's parent to be a LinearLayout; any other parent
                // throws ClassCastException.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerImage.getLayoutParams();
                params.height = bannerHeight;
                params.width = bannerWidth;
                bannerImage.setLayoutParams(params);

                // The image is requested at the exact slot size and rounded with a 7 dp corner
                // radius.
                Glide.with(context)
                        .load(data.bgImageUrl)
                        .override(bannerWidth, bannerHeight)
                        .downsample(DownsampleStrategy.c)
                        .apply(ImageRequestOptions.ofTransform(new RoundedCornerTransform(DisplayUtils.dpToPxWithContext(context, 7.0F))))
                        .j(DrawableRes.bannerDefault)
                        .into(bannerImage);
            }

            // createTime is compared with System.currentTimeMillis, so it must be epoch
            // milliseconds.
            createTimeText.setText(DateUtils.formatTimeAgo(data.createTime));
            // showTimeInterval is in seconds and is scaled with 1000L in long arithmetic; an
            // interval of 3600 keeps the badge for one hour after createTime, and a createTime in
            // the future also shows it.
            newBadgeText.setVisibility(System.currentTimeMillis() - data.createTime <= data.showTimeInterval * 1000L ? View.VISIBLE : View.GONE);
        }
    }
}
