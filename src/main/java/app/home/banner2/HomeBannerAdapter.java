/*
 * Supplies pages to a banner carousel. The banner library calls onCreateHolder to build a holder
 * from the item layout, then calls onBindView for each page to fill in the background image, title
 * and content of a THomeBannerItem. The stored context is used for image loading and is checked
 * before every bind.
 */
package app.home.banner2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.home.HomeBannerResp;
import com.dravadex.textview.BlackTextView;
import com.youth.banner.adapter.BannerAdapter;

import com.dravadex.pro.R;

import java.util.List;

import app.util.StringUtils;

import app.ui.ActivityUtils;
import app.ui.ImageLoader;

import compat.ColorUtil;

public class HomeBannerAdapter extends BannerAdapter<HomeBannerResp.THomeBannerItem, HomeBannerAdapter.BannerViewHolder> {
    public Context context;

    public HomeBannerAdapter(List<HomeBannerResp.THomeBannerItem> datas, Context context) {
        super(datas);
        this.context = context;
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because the banner's RecyclerView adds the view itself;
        // the holder looks up its child views once.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_banner_item_layout, parent, false);
        return new BannerViewHolder(itemView);
    }

    @Override
    public void onBindView(BannerViewHolder holder, HomeBannerResp.THomeBannerItem data, int position, int size) {
        // Leaves the page unbound when ActivityUtils.isUsable rejects the context, so no image
        // load starts against it.
        if (!ActivityUtils.isUsable(context))
            return;
        // Both branches set the image, because a recycled holder would otherwise keep the previous
        // item's picture when this item's URL is blank.
        if (!StringUtils.isBlank(data.backgroundImageUrl)) {
            ImageLoader.loadThumbnail(context, data.backgroundImageUrl, holder.backgroundImage);
        } else {
            holder.backgroundImage.setImageDrawable(ColorUtil.getDrawable(context, R.drawable.home_banner_fill));
        }
        // Strips U+2028 line separator characters so the title and content render without those
        // forced breaks.
        holder.titleView.setText(data.title.replace("\u2028", ""));
        holder.contentView.setText(data.content.replace("\u2028", ""));
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout root;
        public ImageView backgroundImage;
        public TextView titleView;
        public BlackTextView contentView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            backgroundImage = itemView.findViewById(R.id.background_image);
            titleView = itemView.findViewById(R.id.title);
            contentView = itemView.findViewById(R.id.content);
        }
    }
}
