/*
 * Renders the home shortcut row, turning each TopMenuItem into a fixed-width cell with an icon, a
 * title and an optional count badge. Badge counts live in the adapter and are matched to cells by
 * title, so setBadgeCounts rebinds every cell. setItems replaces the whole list. Clicks go to the
 * single listener set through setOnItemClickListener, and nothing happens while it is null.
 */
package com.dravadex.pro.ui.main.home.topview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import resources.Layouts;
import resources.ViewIds;

import shortcut.TopMenuItem;

import java.util.ArrayList;
import java.util.List;

public class TopMenuAdapter extends RecyclerView.Adapter<TopMenuAdapter.ItemViewHolder> {

    public List<TopMenuItem> items = new ArrayList<>();
    /**
     * Pixel width forced onto every cell in onCreateViewHolder, while the height still wraps its
     * content.
     */
    public int itemWidth;
    public OnItemClickListener listener;

    /** 奖励入口的角标数量。 */
    public int rewardsCount = 0;
    /** 比赛入口的角标数量。 */
    public int tournamentsCount = 0;

    public TopMenuAdapter(int width) {
        this.itemWidth = width;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(Layouts.sub_main_home_top_menu_item_render, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(
                itemWidth,
                RecyclerView.LayoutParams.WRAP_CONTENT
        ));
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        TopMenuItem item = items.get(position);
        holder.icon.setImageResource(item.iconRes);
        holder.title.setText(item.title);
        // Matching uses the lowercased title, so "Rewards" and "REWARDS" both match; a count of
        // zero or below falls through to hiding the badge.
        if (item.title.toLowerCase().equals("rewards") && rewardsCount > 0) {
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setText(rewardsCount + "");
        }else if (item.title.toLowerCase().equals("tournaments") && tournamentsCount > 0){
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setText(tournamentsCount + "");
        }else {
            // The badge must be hidden explicitly because holders are recycled and may still show
            // a badge from an earlier binding.
            holder.badge.setVisibility(View.GONE);
        }

        // The position is captured at bind time and handed to the listener unchanged.
        holder.itemView.setOnClickListener(v -> onItemClicked(item,position,v));
    }

    public final void onItemClicked(TopMenuItem item, int position,View view) {
        if (listener != null) {
            listener.onItemClick(item,position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 替换当前展示的入口列表。
     */
    public void setItems(List<TopMenuItem> newItems) {
        // Elements are copied into the adapter's own list, so the caller can clear or reuse its
        // list afterwards without changing what is shown until the next call.
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /** 设置入口点击回调。 */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The counts apply to the whole row, so every cell is rebound even when only one count
     * changed.
     */
    public void setBadgeCounts(int rewardsCount, int tournamentsCount) {
        this.rewardsCount = rewardsCount;
        this.tournamentsCount = tournamentsCount;
        notifyDataSetChanged();
    }

    /** 单个入口 ViewHolder，包含图标、标题和角标。 */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView badge;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(ViewIds.top_menu_icon);
            title = itemView.findViewById(ViewIds.top_menu_title);
            badge = itemView.findViewById(ViewIds.top_menu_badge);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(TopMenuItem item, int position);
    }
}
