/*
 * Shows a bottom sheet of icon-and-text rows and reports the tapped row through one of two
 * listener types. The constructors build the views at once; a list then arrives through show,
 * showPositions or setItems, which also choose the initial selection and refresh the adapter. The
 * sheet, its adapter and its row holders share items and selectedItem, and a row is highlighted
 * only when it is the very Item instance held in selectedItem. Every tap dismisses the sheet after
 * notifying whichever listeners are set.
 */
package com.dravadex.pro.view.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;

import compat.ColorUtil;

import app.resources.ColorRes;
import resources.LayoutRes;
import app.resources.ResourceIds;

import styles.StyleRes;

import java.util.ArrayList;
import java.util.List;

public class ItemPickerSheet extends BottomSheetDialog {

    /**
     * Null until a list is supplied; getItemCount reads it directly, so a list must be set before
     * the rows lay out.
     */
    public List<Item> items;
    /**
     * Matched by reference in bind, so it must be an instance taken from items.
     */
    public Item selectedItem;
    public OnItemSelectListener listener;
    /**
     * Set by showPositions and kept alongside listener, so a sheet shown both ways notifies both
     * on a tap.
     */
    public OnPositionSelectListener callback;
    public ItemAdapter adapter;
    public TextView titleView;
    public int selectedIndex = 0;
    /**
     * Gravity.LEFT leaves each row's layout gravity as inflated. Any other value is applied by every row
     * holder created afterwards, so set it before the rows are built.
     */
    public int gravity = Gravity.LEFT;

    public static class Item {

        public int iconRes;
        public int textRes;
        public int extra;
        public String text;

        public boolean showMark = false;

        public Item(int iconRes, int textRes) {
            this.iconRes = iconRes;
            this.textRes = textRes;
        }

        public Item(int iconRes, int textRes, boolean showMark) {
            this.iconRes = iconRes;
            this.textRes = textRes;
            this.showMark = showMark;
        }

        public Item(int iconRes, String text) {
            this.iconRes = iconRes;
            this.text = text;
        }

        public Item(int iconRes, int textRes, int extra) {
            this.iconRes = iconRes;
            this.textRes = textRes;
            this.extra = extra;
        }

        public Item(int iconRes, String text, int extra) {
            this.iconRes = iconRes;
            this.text = text;
            this.extra = extra;
        }
    }

    public interface OnItemSelectListener {
        void onItemSelected(int position, Item item);
    }

    public interface OnPositionSelectListener {
        void onPositionSelected(int position);
    }

    /**
     * Inflates the layout, wires the bar's right image to dismiss the sheet, and attaches a
     * vertical RecyclerView with no item animator to a fresh adapter.
     */
    private void initView(Context context) {
        setContentView(LayoutInflater.from(context).inflate(LayoutRes.dialogItemPicker, null));
        CommonDlgBar commonDlgBar = findViewById(ResourceIds.dialogBar);
        this.titleView = commonDlgBar.getTitleTextView();
        commonDlgBar.getRightImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ItemPickerSheet.this.onCloseClick(view);
            }
        });
        RecyclerView recyclerView = findViewById(ResourceIds.recyclerView);
        DravadexLinearLayoutManager dravadexLinearLayoutManager = new DravadexLinearLayoutManager(context);
        dravadexLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(dravadexLinearLayoutManager);
        recyclerView.setItemAnimator(null);
        this.adapter = new ItemAdapter();
        recyclerView.setAdapter(this.adapter);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * The tap position indexes items directly; each listener path runs only if its listener is set
     * and the position is within the list.
     */
    public final void onItemClick(ItemChooser itemChooser) {
        int layoutPosition = itemChooser.getLayoutPosition();
        if (this.listener != null && layoutPosition < this.items.size()) {
            // The old index is found before selectedItem changes, because indexOf needs the old
            // instance; -1 means nothing was selected and skips the extra refresh.
            int previousIndex = this.selectedItem != null ? this.items.indexOf(this.selectedItem) : -1;
            this.selectedItem = this.items.get(layoutPosition);
            this.adapter.notifyItemChanged(layoutPosition);
            if (previousIndex >= 0) {
                this.adapter.notifyItemChanged(previousIndex);
            }
            this.listener.onItemSelected(layoutPosition, this.selectedItem);
        }
        // If listener already ran, selectedItem is the tapped item here, so both refreshes hit the
        // same row.
        if (this.callback != null && layoutPosition < this.items.size()) {
            if (this.selectedItem != null) {
                this.adapter.notifyItemChanged(this.items.indexOf(this.selectedItem));
            }
            this.adapter.notifyItemChanged(layoutPosition);
            this.selectedItem = this.items.get(layoutPosition);
            this.callback.onPositionSelected(layoutPosition);
        }
        // Runs on every tap, with or without a listener.
        dismiss();
    }

    /**
     * Keeps the caller's list instance and leaves selectedItem as it was.
     */
    public void setItems(List<Item> list) {
        this.items = list;
        this.adapter.notifyDataSetChanged();
    }

    public void show(List<Item> list, OnItemSelectListener onItemSelectListener) {
        show(0, list, onItemSelectListener);
    }

    /**
     * Calls initView immediately, so the adapter and title exist as soon as the sheet is built.
     */
    public ItemPickerSheet(Context context) {
        super(context, StyleRes.itemPickerTheme);
        initView(context);
    }

    /**
     * gravity is stored before initView so it is in place before any row holder is created.
     */
    public ItemPickerSheet(Context context, int gravity) {
        super(context, StyleRes.itemPickerTheme);
        this.gravity = gravity;
        initView(context);
    }

    /**
     * Out-of-range positions, including negatives, clear the selection instead of failing; e.g.
     * position 3 with 3 items leaves nothing highlighted.
     */
    public void show(int position, List<Item> list, OnItemSelectListener onItemSelectListener) {
        this.listener = onItemSelectListener;
        // A shallow copy: later changes to the caller's list don't alter the rows, yet the items
        // are the same instances, so the reference match in bind still finds selectedItem.
        this.items = new ArrayList<>(list);
        if (position < list.size() && position >= 0) {
            this.selectedIndex = position;
            this.selectedItem = list.get(position);
        } else {
            this.selectedItem = null;
        }
        this.adapter.notifyDataSetChanged();
    }

    public void showPositions(int position, List<Item> list, OnPositionSelectListener onPositionSelectListener) {
        this.callback = onPositionSelectListener;
        // Unlike show, this keeps the caller's list itself, so changes the caller makes to it show
        // up at the next refresh.
        this.items = list;
        if (position < list.size() && position >= 0) {
            this.selectedIndex = position;
            this.selectedItem = list.get(position);
        } else {
            this.selectedItem = null;
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Leaves the previous selectedItem untouched; with a new list it matches no row unless that
     * instance is in the new list.
     */
    public void showPositions(List<Item> list, OnPositionSelectListener onPositionSelectListener) {
        this.callback = onPositionSelectListener;
        this.items = list;
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Ignores a missing list or any index outside 0 to size minus 1, then redraws every row so the
     * old highlight clears.
     */
    public void setSelection(int position) {
        List<Item> list = this.items;
        if (list == null || position < 0) {
            return;
        }
        if (position >= list.size()) {
            return;
        }
        this.selectedItem = this.items.get(position);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing before a list exists; otherwise every row is redrawn with the unselected
     * colors.
     */
    public void clearSelection() {
        if (this.items == null) {
            return;
        }
        this.selectedItem = null;
        this.adapter.notifyDataSetChanged();
    }

    public void setTitleText(int resId) {
        this.titleView.setText(resId);
    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemChooser> {
        @Override
        public int getItemCount() {
            // Throws if no list has been supplied yet, since items starts out null.
            return ItemPickerSheet.this.items.size();
        }

        @Override
        public void onBindViewHolder(ItemChooser itemChooser, int position) {
            // Skips positions that fall outside the current list.
            if (position < 0 || position >= ItemPickerSheet.this.items.size()) {
                return;
            }
            itemChooser.bind(ItemPickerSheet.this.items.get(position), position);
        }

        @Override
        public ItemChooser onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.itemPickerRow, viewGroup, false);
            final ItemChooser itemChooser = new ItemChooser(inflate);
            itemChooser.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ItemPickerSheet.this.onItemClick(itemChooser);
                }
            });
            return itemChooser;
        }
    }

    public class ItemChooser extends RecyclerView.ViewHolder {

        public LinearLayout layout;
        public ImageView icon;
        public TextView text;
        public ImageView mark;

        public ItemChooser(View view) {
            super(view);
            this.layout = view.findViewById(ResourceIds.itemLayout);
            this.icon = view.findViewById(ResourceIds.itemIcon);
            this.text = view.findViewById(ResourceIds.itemText);
            this.mark = view.findViewById(ResourceIds.itemMark);
            // Vertical centering is added to the horizontal gravity the caller gave.
            if (ItemPickerSheet.this.gravity != Gravity.LEFT) {
                // keep the row content vertically centered
                this.layout.setGravity(ItemPickerSheet.this.gravity | Gravity.CENTER_VERTICAL);
            }
        }

        /**
         * textRes wins over text when both are set. GONE removes the icon's space, so the text
         * moves to the row start.
         */
        public void bind(Item item, int position) {
            if (item != null) {
                // An iconRes of 0 or below means no icon.
                if (item.iconRes > 0) {
                    this.icon.setImageResource(item.iconRes);
                    this.icon.setVisibility(View.VISIBLE);
                } else {
                    this.icon.setVisibility(View.GONE);
                }
                // Text set by neither field leaves the view's current text unchanged.
                if (item.textRes > 0) {
                    this.text.setText(item.textRes);
                } else if (item.text != null) {
                    this.text.setText(item.text);
                }
                if (item.showMark) {
                    // 0 and 8 are the values of View.VISIBLE and View.GONE.
                    this.mark.setVisibility(0);
                } else {
                    this.mark.setVisibility(8);
                }
                // Only the identical instance counts as selected. With no selection every row
                // gets the unselected colors.
                if (ItemPickerSheet.this.selectedItem != null) {
                    boolean selected = ItemPickerSheet.this.selectedItem == item;
                    this.text.setTextColor(ColorUtil.getColor(ItemPickerSheet.this.getContext(), selected ? ColorRes.selectedTextColor : ColorRes.textColor));
                    this.itemView.setBackgroundColor(ColorUtil.getColor(ItemPickerSheet.this.getContext(), selected ? ColorRes.selectedBackground : ColorRes.itemBackground));
                } else {
                    this.text.setTextColor(ColorUtil.getColor(ItemPickerSheet.this.getContext(), ColorRes.textColor));
                    this.itemView.setBackgroundColor(ColorUtil.getColor(ItemPickerSheet.this.getContext(), ColorRes.itemBackground));
                }
            }
        }
    }
}
