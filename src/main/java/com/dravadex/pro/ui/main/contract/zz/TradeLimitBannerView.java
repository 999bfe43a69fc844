/*
 * Shows a rotating banner of time-limited trade notices. setTradeBannerModel keeps only the items
 * whose start/end window contains the current time; it hides the whole view when none remain, and
 * otherwise hands them to the inner adapter and starts auto-looping when there are two or more.
 * The adapter re-checks each item's window when it binds, removes expired items on a later frame,
 * and lets the close icon remove an item at once; the view hides itself when the list runs empty.
 * Each holder shows the text behind a leading icon span and opens the item's url in a web view
 * when its link is tapped.
 */
package com.dravadex.pro.ui.main.contract.zz;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import res.DrawableIds;
import res.IdIds;
import res.LayoutIds;

import com.dravadex.pro.manager.config.item.TTradeLimitModel;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;

import app.navigation.UrlRouter;
import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.res.ResourcesCompat;
import drawables.CenteredImageSpan;

public class TradeLimitBannerView extends FrameLayout {

    public Banner bannerView;
    public TradeLimitAdapter adapter;

    public TradeLimitBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    /**
     * Builds the banner once from the inflated layout: a 10 000 ms loop, a 200 ms scroll, 6dp
     * rounded corners and a start at position 0. The adapter starts with an empty list so the
     * banner already has one before any data arrives.
     */
    public final void initView() {
        LayoutInflater.from(getContext()).inflate(LayoutIds.viewTradeLimitBanner, this);
        bannerView = findViewById(IdIds.banner);
        bannerView.setLoopTime(10 * 1000);
        bannerView.setBannerRound(DisplayUtils.dpToPxIn(6, getContext()));
        bannerView.setStartPosition(0);
        bannerView.setScrollTime(200);
        adapter = new TradeLimitAdapter(new ArrayList<>());
        bannerView.setAdapter(adapter);
    }

    /**
     * Null or empty input only hides the view. An item is kept when startTime <= now < endTime, so
     * the end is exclusive: with start 1000 and end 2000, an item is shown at now 1999 and dropped
     * at now 2000.
     */
    public void setTradeBannerModel(List<TTradeLimitModel.TradeLimitItem> tradeBannerModels) {
        if (tradeBannerModels == null || tradeBannerModels.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        long now = System.currentTimeMillis();
        List<TTradeLimitModel.TradeLimitItem> dataList = new ArrayList<>();
        for (TTradeLimitModel.TradeLimitItem item : tradeBannerModels) {
            if (now >= item.startTime && now < item.endTime) {
                dataList.add(item);
            }
        }
        if (dataList.isEmpty()) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            adapter.setDatas(dataList);
            // Looping starts only with two or more items, so a single notice stays still.
            if (dataList.size() > 1) {
                bannerView.setCurrentItem(0);
                bannerView.start();
            }
        }
    }

    /**
     * Inner, non-static class, so it can reach the enclosing view's banner, context and
     * visibility.
     */
    public class TradeLimitAdapter extends BannerAdapter<TTradeLimitModel.TradeLimitItem, TradeLimitViewHolder> {

        public Context context;

        public TradeLimitAdapter(List<TTradeLimitModel.TradeLimitItem> dataList) {
            super(dataList);
            context = getContext();
        }

        @Override
        public TradeLimitViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(LayoutIds.itemTradeLimitBanner, parent, false);
            return new TradeLimitViewHolder(itemView);
        }


        @Override
        public void onBindView(TradeLimitViewHolder holder, TTradeLimitModel.TradeLimitItem data, int position, int size) {
            long now = System.currentTimeMillis();
            // Items whose time window has passed are dropped from the banner
            if (now >= data.startTime && now < data.endTime) {
                holder.bindContent(data, position);
            } else {
                // Removal is posted rather than done during bind, so the data list does not change
                // while the banner is still binding. The contains check skips the removal when the
                // item is already gone, for example after a close click or an earlier posted
                // removal.
                bannerView.post(() -> {
                    if (mDatas.contains(data)) {
                        removeItem(holder, data);
                    }
                });
            }
            // The listener is replaced on every bind, so the close icon always acts on the item
            // currently bound to this holder.
            holder.iconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeItem(holder, data);
                }
            });
        }

        /**
         * Removes the item from the list and reports the removal at the holder's current binding
         * position. When the list empties, looping stops and the whole view is hidden. Otherwise
         * the positions from index to the end are rebound: with 3 items and index 1 removed, 2
         * remain and the range is (1, 1).
         */
        public final void removeItem(TradeLimitViewHolder holder, TTradeLimitModel.TradeLimitItem data) {
            mDatas.remove(data);
            int index = holder.getBindingAdapterPosition();
            notifyItemRemoved(index);
            if (mDatas.isEmpty()) {
                bannerView.stop();
                setVisibility(GONE);
            } else {
                notifyItemRangeChanged(index, mDatas.size() - index);
            }
        }
    }

    /**
     * The views are looked up once. The item field is updated by bindContent, so the link listener
     * set in the constructor opens the url of whatever item is bound now.
     */
    public static class TradeLimitViewHolder extends RecyclerView.ViewHolder {

        public TextView contentView;
        public TTradeLimitModel.TradeLimitItem item;
        public View linkView;
        public View iconView;

        public TradeLimitViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(IdIds.content);
            linkView = itemView.findViewById(IdIds.link);
            iconView = itemView.findViewById(IdIds.close);

            linkView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item is null before the first bind or after a bind with null, and a tap then
                    // does nothing.
                    if (item != null) {
                        UrlRouter.openWebView(itemView.getContext(), "", item.url);
                    }
                }
            });
        }


        /**
         * Stores the item even when it is null, so the link listener sees the current state. The
         * text is the three-character placeholder, a space and the content.
         */
        public final void bindContent(TTradeLimitModel.TradeLimitItem item, int position) {
            this.item = item;
            if (item == null) {
                return;
            }
            // The leading "%%%" placeholder is replaced by the icon span
            SpannableStringBuilder spannable = new SpannableStringBuilder("%%% " + item.content);
            Drawable drawable = ResourcesCompat.getDrawable(itemView.getResources(), DrawableIds.tradeLimitIcon, itemView.getContext().getTheme());
            // 20dp is converted to pixels for a square icon; at density 3 that gives 60×60 px.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, itemView.getResources().getDisplayMetrics());
            drawable.setBounds(0, 0, size, size);
            CenteredImageSpan imageSpan = new CenteredImageSpan(drawable);
            // The span covers indices 0 to 3, exactly the three placeholder characters, so the
            // space remains as a gap before the content.
            spannable.setSpan(imageSpan, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            contentView.setText(spannable);
        }
    }
}
