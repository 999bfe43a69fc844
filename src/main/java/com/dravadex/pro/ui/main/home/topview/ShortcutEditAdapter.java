/*
 * Backs the shortcut editing grid, a fixed row of seven slots. The first slots show icons for the
 * codes in items and the rest are empty placeholders. Edit mode shows a remove button on each
 * filled slot and an add icon in each empty one; outside edit mode, empty slots are hidden.
 * removeItem edits the shared list, tells the listener and rebinds everything, while moveItem
 * swaps two entries for reordering.
 */
package com.dravadex.pro.ui.main.home.topview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.home.TopMenuConfig;
import resources.Layouts;
import resources.Mipmaps;
import resources.ViewIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Editable adapter that allows the user to rearrange and remove shortcut icons.
 */
public class ShortcutEditAdapter extends RecyclerView.Adapter<ShortcutEditAdapter.ShortcutViewHolder> {

    /** 是否处于编辑模式。编辑模式下展示删除按钮和空位占位图。 */
    public boolean isEditMode = false;
    /** 当前展示的快捷入口 code 列表。 */
    public List<String> items;
    /** 删除入口后的通知回调。 */
    public OnChangedListener listener;

    /** 如果数据为空则回退到默认配置。 */
    public List<String> defaultItems = new ArrayList<>();

    public ShortcutEditAdapter(List<String> currentItems, OnChangedListener listener) {
        // The caller's list is kept by reference, not copied, so additions, swaps and removals
        // made here are visible to the caller.
        this.items = currentItems;
        // Read once at construction; setEditMode copies these codes into items only when items is
        // empty.
        this.defaultItems = TopMenuConfig.getInstance().getFavorites();
        this.listener = listener;
    }

    /**
     * Callback notifying listeners whenever an item is removed.
     */
    public interface OnChangedListener {
        void onChanged();
    }

    @NonNull
    @Override
    public ShortcutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(Layouts.main_home_top_menu_edit_item, parent, false);
        return new ShortcutViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShortcutViewHolder holder, int position) {
        if (position < items.size()) {
            String shortcut = items.get(position);
            // The icon is found by name, so code "Deposit" looks for drawable "ic_home_deposit";
            // if no such drawable exists, the recycled holder keeps whatever image it already had.
            String resName = "ic_home_" + shortcut.toLowerCase();
            int resId = holder.itemView.getContext().getResources().getIdentifier(resName, "drawable", holder.itemView.getContext().getPackageName());
            if (resId != 0) {
                holder.icon.setImageResource(resId);
            }
            holder.removeButton.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
            holder.icon.setVisibility(View.VISIBLE);
            // The click handler holds the code, not the position, so removal finds the entry by
            // value.
            holder.removeButton.setOnClickListener(v -> removeItem(shortcut, v));
        } else {
            holder.removeButton.setVisibility(View.GONE);
            if (isEditMode) {
                // 编辑模式下空位显示占位图标。
                holder.icon.setImageResource(Mipmaps.ic_add);
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                // 非编辑模式隐藏空位。
                holder.icon.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Entries of items at index seven or later are never bound, and every slot at or past
     * items.size() renders as a placeholder.
     */
    @Override
    public int getItemCount() {
        // 固定七个位置，多余的位置作为空位。
        return 7;
    }

    /**
     * Toggles edit mode allowing the adapter to show delete affordances.
     */
    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
        // The defaults are copied in before the rebind, so switching mode with an empty list shows
        // the default shortcuts.
        if(items.isEmpty()){
            items.addAll(defaultItems);
        }
        notifyDataSetChanged();
    }

    /**
     * 交换两个位置上的 item。
     */
    public void moveItem(int fromPosition, int toPosition) {
        // Both positions must be below items.size(), because Collections.swap throws
        // IndexOutOfBoundsException otherwise; a move onto a placeholder slot therefore throws.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * 从列表中删除指定 code，并通知监听器。
     */
    public final void removeItem(String shortcut, View view) {
        // List.remove(Object) drops only the first equal code, and the listener runs before the
        // rebind but already sees the shortened list.
        items.remove(shortcut);
        // 移除后通知监听器并刷新列表。
        if (listener != null) {
            listener.onChanged();
        }
        notifyDataSetChanged();
    }

    /** 单个入口的 ViewHolder，聚合图标与删除按钮。 */
    public static class ShortcutViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public ImageView removeButton;

        public ShortcutViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(ViewIds.icon);
            removeButton = itemView.findViewById(ViewIds.remove_button);
        }
    }
}
