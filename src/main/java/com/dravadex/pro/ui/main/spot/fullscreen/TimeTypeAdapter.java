/*
 * Feeds a horizontal list of fixed-width rows, one for each chart time interval in the fixed types
 * order, and tracks which interval is selected. Tapping a row that is not already selected first
 * notifies the listener and then stores the new selection. Storing it rebinds every row, so only
 * the matching row shows as selected.
 */
package com.dravadex.pro.ui.main.spot.fullscreen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.manager.ws.kline.item.TimeType;
import com.dravadex.pro.ui.main.contract.module.chart.ChartTimeRowItem;
import kline.TimeConfig;
import app.util.DisplayUtils;

public class TimeTypeAdapter extends RecyclerView.Adapter {

    private Context context;
    private int itemWidth;

    /**
     * The array order sets the row positions; getItemCount, bind and indexOf all index into this
     * array.
     */
    private TimeType[] types = new TimeType[]{
            TimeType.L1, TimeType.M1, TimeType.M3,
            TimeType.M5, TimeType.M15, TimeType.M30,
            TimeType.H1, TimeType.H2, TimeType.H3,
            TimeType.H4, TimeType.H6, TimeType.H12,
            TimeType.D1, TimeType.D7, TimeType.D30
    };

    private OnTimeTypeSelectedListener listener;

    private TimeType selectedType;

    public TimeTypeAdapter(Context context) {
        this.context = context;
        this.itemWidth = DisplayUtils.dpToPxIn(66, context);
    }

    /**
     * A type that is not in the array, or null, yields 0, the position of L1.
     */
    public int indexOf(TimeType type) {
        for (int i = 0; i < types.length; i++) {
            if (type == types[i]) {
                return i;
            }
        }
        return 0;
    }

    public void setListener(OnTimeTypeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds every row so that the selected highlight moves to the new type.
     */
    public void setSelectedType(TimeType selectedType) {
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return types.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TimeTypeViewHolder) holder).bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChartTimeRowItem itemView = new ChartTimeRowItem(parent.getContext());
        // Every row gets the same width, 66dp converted to pixels once in the constructor;
        // setMinimumWidth keeps that width even when the label is shorter.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        itemView.setMinimumWidth(itemWidth);
        return new TimeTypeViewHolder(itemView);
    }

    public class TimeTypeViewHolder extends RecyclerView.ViewHolder {
        ChartTimeRowItem rowItem;

        public TimeTypeViewHolder(ChartTimeRowItem itemView) {
            super(itemView);
            rowItem = itemView;
        }

        public void bind(int position) {
            rowItem.setText(TimeConfig.getInstance().getLabel(types[position], context));
            // While no type has been selected, rows keep whatever selected state they already
            // have.
            if (selectedType != null) {
                rowItem.setSelect(types[position] == selectedType);
            }
            rowItem.setOnClickListener(v -> onItemClick(position, v));
        }

        /**
         * Tapping the row that is already selected does nothing. Otherwise the listener hears
         * about the new type before the selection is stored and the rows are rebound.
         */
        private void onItemClick(int position, View view) {
            if (rowItem.isSelected()) {
                return;
            }
            if (listener != null) {
                listener.onTimeTypeSelected(types[position]);
            }
            setSelectedType(types[position]);
        }

    }

    public interface OnTimeTypeSelectedListener {
        void onTimeTypeSelected(TimeType type);
    }
}
