/*
 * Shows a rotating banner of trade-limit notices, keeping only those whose time window contains
 * the current time. setTradeBannerModel filters the incoming list by startTime <= now < endTime,
 * hides the whole view when nothing is left, and otherwise hands the list to the adapter. The
 * adapter computes a DiffUtil result at once but swaps its data and dispatches the changes later,
 * through a post on the banner. Each bind checks the window again and drops notices that have
 * expired since. The close button also drops a notice, and dropping the last one stops the banner
 * and hides the view.
 */
package com.dravadex.pro.ui.main.contract.zz;

import android.content.Context;

import androidx.core.content.res.ResourcesCompat;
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

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.navigation.UrlRouter;
import app.resources.ResourceIds;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;
import app.util.DisplayUtils;
import com.dravadex.pro.manager.config.item.TTradeLimitModel;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import order.notice.CenteredImageSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 交易页头部轮播 banner 的实现
 */
public class TradeTopBannerView extends FrameLayout {
    public Banner banner;
    public TradeBannerAdapter adapter;

    public TradeTopBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflates the layout into this FrameLayout and sets paging every 10_000 ms (10 seconds), 6dp
     * rounded corners and a 200 ms page animation. The adapter starts with an empty list that only
     * updateItems fills later.
     */
    public final void initView() {
        LayoutInflater.from(getContext()).inflate(ResourceIdsB.view_trade_top_banner, this);
        banner = findViewById(ResourceIds.banner);
        banner.setLoopTime(10_000);
        banner.setBannerRound(DisplayUtils.dpToPxIn(6, getContext()));
        banner.setStartPosition(0);
        banner.setScrollTime(200);
        adapter = new TradeBannerAdapter(new ArrayList<>());
        banner.setAdapter(adapter);
    }

    /**
     * The window is half-open: with startTime 1000 and endTime 2000, a notice is shown at now 1000
     * and dropped at now 2000. A null list, an empty list, or a list where every notice is outside
     * its window hides the view.
     */
    public void setTradeBannerModel(List<TTradeLimitModel.TradeLimitItem> items) {
        if (items == null || items.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        long now = System.currentTimeMillis();
        List<TTradeLimitModel.TradeLimitItem> itemListValid=new ArrayList<>();
        for (TTradeLimitModel.TradeLimitItem item : items) {
            if (now >= item.startTime && now < item.endTime) {
                itemListValid.add(item);
            }
        }
        if (itemListValid.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // updateItems posts the data swap, so the adapter still holds the old list when this call
        // returns.
        adapter.updateItems(itemListValid);
        // Auto-play starts only with two or more notices, so a single notice stays still.
        if(itemListValid.size()>1){
            banner.setCurrentItem(0);
            banner.start();
        }
    }

    /**
     * Declared as an inner class so it can reach banner and change the outer view's visibility
     * when its list becomes empty.
     */
    public class TradeBannerAdapter extends BannerAdapter<TTradeLimitModel.TradeLimitItem, TradeBannerHolder> {

        public Context context;

        public TradeBannerAdapter(List<TTradeLimitModel.TradeLimitItem> items) {
            super(items);
            this.context = getContext();
        }

        @Override
        public void onBindView(TradeBannerHolder holder, TTradeLimitModel.TradeLimitItem item, int position, int size) {
            long now = System.currentTimeMillis();
            // A notice can expire while the banner keeps cycling, so each bind checks the window
            // again. Removal is posted instead of done during binding, and the contains check
            // stops a notice bound twice before the post runs from being removed twice.
            if (now >= item.startTime && now < item.endTime) {
                holder.bindData(item, position);
            } else {
                // 时间不在范围内，移除并刷新
               banner.post(() -> {
                   if (mDatas.contains(item)) {
                       removeItem(holder, item);
                   }
               });
            }
            // The listener is set again on every bind, so a reused holder always closes the notice
            // it currently shows.
            holder.closeView.setOnClickListener(v -> removeItem(holder,item));
        }

        /**
         * Position comes from the holder. With 4 notices, closing position 1 leaves 3 and notifies
         * the range (1, 2), so the notices after it rebind at their new positions. Removing the
         * last one stops paging and hides the banner view.
         */
        public final void removeItem(TradeBannerHolder holder,TTradeLimitModel.TradeLimitItem item){
            mDatas.remove(item);
            int pos = holder.getBindingAdapterPosition();
            notifyItemRemoved(pos);
            if (mDatas.isEmpty()) {
                banner.stop();
                TradeTopBannerView.this.setVisibility(GONE);
            } else {
                notifyItemRangeChanged(pos, mDatas.size() - pos);
            }
        }

        @Override
        public TradeBannerHolder onCreateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(ResourceIdsB.item_trade_top_banner, parent, false);
            return new TradeBannerHolder(view);
        }

        /**
         * oldItems points to the live mDatas list. The diff is calculated right away, before
         * applyDiff clears that list, so the result still describes the old contents.
         */
        public void updateItems(List<TTradeLimitModel.TradeLimitItem> newItems) {
            final List<TTradeLimitModel.TradeLimitItem> oldItems = mDatas;
            final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return oldItems.size();
                }

                @Override
                public int getNewListSize() {
                    return newItems.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    // Two notices count as the same entry when their hash codes match. equals then
                    // decides whether that entry's content changed.
                    return oldItems.get(oldItemPosition).hashCode() == newItems.get(newItemPosition).hashCode();
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    TTradeLimitModel.TradeLimitItem oldItem = oldItems.get(oldItemPosition);
                    TTradeLimitModel.TradeLimitItem newItem = newItems.get(newItemPosition);
                    return oldItem.equals(newItem);
                }
            });
            // 通过 banner 的消息队列替换数据并分发差异
            banner.post(() -> applyDiff(newItems, diffResult));
        }


        /**
         * The list is replaced in place rather than by reassignment. The data has to change before
         * the dispatch so that any rebind it triggers reads the new notices.
         */
        public final void applyDiff(List<TTradeLimitModel.TradeLimitItem> newItems, DiffUtil.DiffResult diffResult) {
            mDatas.clear();
            mDatas.addAll(newItems);
            // 通知适配器
            diffResult.dispatchUpdatesTo(this);
        }
    }

    public static class TradeBannerHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public View linkView;
        /**
         * Holds the most recently bound notice and is read by the link listener. It stays null
         * until bindData runs.
         */
        public TTradeLimitModel.TradeLimitItem item;

        public View closeView;

        public TradeBannerHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ResourceIds.tv_content);
            linkView = itemView.findViewById(ResourceIds.btn_link);
            closeView = itemView.findViewById(ResourceIds.iv_close);
            // Set once per holder and reads the item field at click time, so it follows rebinding.
            // A click does nothing while no notice is bound.
            linkView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item != null) {
                        UrlRouter.openWebView(itemView.getContext(), "", item.url);
                    }
                }
            });
        }

        /**
         * item is stored before the null check, so binding null also clears the link target. The
         * first three prefix characters become a square warning icon 20dp wide; at a density of 3
         * that is 60 px.
         */
        public final void bindData(TTradeLimitModel.TradeLimitItem item, int position) {
            this.item = item;
            if (item == null) return;
            String prefix = "%%% ";
            String content = prefix + item.content;
            SpannableStringBuilder ssb = new SpannableStringBuilder(content);
            Drawable warningIcon = ResourcesCompat.getDrawable(itemView.getResources(), ResourceIdsA.ic_warning, itemView.getContext().getTheme());
            int sizeDp = 20; // 需要的图标大小 (dp)
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp, itemView.getResources().getDisplayMetrics());
            warningIcon.setBounds(0, 0, px, px);
            CenteredImageSpan imageSpan = new CenteredImageSpan(warningIcon);
            // The span covers indexes 0 to 2. The space at index 3 is left as a gap before the
            // notice text.
            ssb.setSpan(imageSpan, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            titleView.setText(ssb);
        }
    }
}
