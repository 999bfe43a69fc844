/*
 * Shows a full-width drop-down grid of ten extra K-line intervals and reports the tapped one. The
 * inner adapter renders each entry of timeTypes as a fixed-size cell and colours the cell at
 * selectedIndex as selected. selectType and onItemSelected both change selectedIndex and redraw
 * the grid. A pick notifies OnTimeTypeSelectedListener and then dismisses the window, and every
 * dismissal restores the dimmed background.
 */
package com.dravadex.pro.ui.main.contract.module.chart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravadex.pro.manager.ws.kline.item.TimeType;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StyleIds;

import app.popup.PopupUtil;
import app.util.DisplayUtils;

import compat.ColorUtil;

import kline.TimeConfig;

public class TimeTypePopup extends PopupWindow {
    public TimeTypeAdapter adapter;
    public Context context;
    public int defaultColorRes;
    public int defaultStyleRes;
    public GridView gridView;
    public LayoutInflater inflater;
    public int itemHeight;
    public int itemWidth;
    public OnTimeTypeSelectedListener listener;
    /**
     * Order here is the grid order and the index space of selectedIndex; adding or reordering
     * entries changes which cell selectType marks.
     */
    public TimeType[] timeTypes = {TimeType.M1, TimeType.M3, TimeType.M15, TimeType.H2, TimeType.H3, TimeType.H4, TimeType.H6, TimeType.H12, TimeType.D7, TimeType.D30};
    /**
     * -1 means no cell is highlighted; it changes only through selectType or a tap.
     */
    public int selectedIndex = -1;

    public TimeTypePopup(Context context, OnTimeTypeSelectedListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Width is the full screen width and height a fixed 150dp, regardless of how many rows the
        // grid needs.
        setWidth(DisplayUtils.getScreenWidthPixels(context));
        setHeight(DisplayUtils.dpToPxIn(150.0F, context));
        setAnimationStyle(StyleIds.popupAnimation);
        setOutsideTouchable(true);
        View view = this.inflater.inflate(LayoutIds.timeTypePopup, null);
        setContentView(view);
        // Five cells per row across the screen, minus the horizontal margins
        this.itemWidth = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(88.0F)) / 5;
        this.itemHeight = DisplayUtils.dpToPx(32.0F);
        this.defaultStyleRes = DrawableIds.timeTypeDefault;
        this.defaultColorRes = ColorRes.defaultText;
        this.gridView = view.findViewById(ResourceIds.timeTypeGrid);
        TimeTypeAdapter timeTypeAdapter = this.adapter = new TimeTypeAdapter();
        this.gridView.setAdapter(timeTypeAdapter);
        this.listener = listener;
        this.gridView.setOnItemClickListener((adapterView, itemView, position, id) -> onItemSelected(adapterView, itemView, position, id));
        // Runs on every dismissal, whether from a pick, an outside touch or the bar toggling it,
        // so the dim set by the bar is undone each time.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override // android.widget.PopupWindow.OnDismissListener
            public void onDismiss() {
                PopupUtil.dimBackground(TimeTypePopup.this.context, false);
            }
        });
    }

    public class TimeTypeAdapter extends BaseAdapter {
        @Override // android.widget.Adapter
        public int getCount() {
            return TimeTypePopup.this.timeTypes.length;
        }

        @Override // android.widget.Adapter
        public Object getItem(int position) {
            return TimeTypePopup.this.timeTypes[position];
        }

        @Override // android.widget.Adapter
        public long getItemId(int position) {
            return position;
        }

        @Override // android.widget.Adapter
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            // Size and holder are set only when a cell is first inflated; recycled cells keep
            // both.
            if (view == null) {
                view = TimeTypePopup.this.inflater.inflate(LayoutIds.timeTypeItem, null);
                viewHolder = new ViewHolder();
                viewHolder.label = view.findViewById(ResourceIds.timeTypeLabel);
                view.setTag(viewHolder);
                viewHolder.label.setLayoutParams(new AbsListView.LayoutParams(TimeTypePopup.this.itemWidth, TimeTypePopup.this.itemHeight));
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.label.setText(TimeConfig.getInstance().getLabel(TimeTypePopup.this.timeTypes[position], TimeTypePopup.this.context));
            // Both colour and background are set on every bind, because a recycled cell may still
            // show the other state.
            if (position == TimeTypePopup.this.selectedIndex) {
                viewHolder.label.setTextColor(ColorUtil.getColor(TimeTypePopup.this.context, ColorRes.textSelected));
                viewHolder.label.setBackgroundResource(DrawableIds.timeTypeSelected);
            } else {
                viewHolder.label.setTextColor(ColorUtil.getColor(TimeTypePopup.this.context, ColorRes.textNormal));
                viewHolder.label.setBackgroundResource(DrawableIds.timeTypeNormal);
            }
            return view;
        }
    }

    /**
     * Linear search by identity over timeTypes; a match stores its index and redraws the grid,
     * while a value not in the list, such as M5, returns without touching the current highlight.
     */
    public void selectType(TimeType timeType) {
        int i = 0;
        while (true) {
            TimeType[] timeTypeArr = this.timeTypes;
            if (i < timeTypeArr.length) {
                if (timeTypeArr[i] == timeType) {
                    this.selectedIndex = i;
                    TimeTypeAdapter timeTypeAdapter = this.adapter;
                    if (timeTypeAdapter != null) {
                        timeTypeAdapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                i++;
            } else {
                return;
            }
        }
    }

    /**
     * Highlight and redraw happen before the listener runs, and dismiss comes last, so the bar's
     * handling runs while the popup is still showing.
     */
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        this.selectedIndex = position;
        this.adapter.notifyDataSetChanged();
        OnTimeTypeSelectedListener onTimeTypeSelectedListener = this.listener;
        if (onTimeTypeSelectedListener != null) {
            onTimeTypeSelectedListener.onSelected(this.timeTypes[position]);
        }
        dismiss();
    }

    public class ViewHolder {
        public TextView label;
    }

    public interface OnTimeTypeSelectedListener {
        void onSelected(TimeType timeType);
    }
}
