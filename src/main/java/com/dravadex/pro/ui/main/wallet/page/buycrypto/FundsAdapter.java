/*
 * Lists funds history records, one row per FundsModel showing currency, amount, time and a status
 * colored by outcome. The list is held by reference and swapped wholesale by setItems, which
 * redraws every row. Row taps report the bound position to ItemClickListener unless filterMode is
 * 5.
 */
package com.dravadex.pro.ui.main.wallet.page.buycrypto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.fund.FundsModel;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

import compat.ColorUtil;

import java.util.ArrayList;

/**
 * RecyclerView adapter for funds/transaction history list items.
 */
public class FundsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    /**
     * When it equals 5, row taps are ignored; no other value changes behavior here.
     */
    public int filterMode;
    public ItemClickListener itemClickListener;
    /**
     * When true, every row reports view type 1000. onCreateViewHolder ignores the type and
     * inflates the same layout either way.
     */
    public boolean useCustomViewType = false;

    public ArrayList<FundsModel> items;

    /**
     * The third argument is not stored. The list kept is the same object the caller passed, so the
     * caller's later changes to it show after the next notify.
     */
    public FundsAdapter(Context context, ArrayList<FundsModel> items, boolean unused, int filterMode, ItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.filterMode = filterMode;
        this.itemClickListener = listener;
    }

    public void setItems(ArrayList<FundsModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResourceIdsB.item_funds, parent, false);
        return new FundsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FundsModel item = items.get(position);
        // The cast holds because onCreateViewHolder only ever creates FundsViewHolder.
        FundsViewHolder fundsHolder = (FundsViewHolder) holder;
        fundsHolder.bind(item, position);
    }

    @Override
    public int getItemViewType(int position) {
        if (useCustomViewType == true) {
            return 1000;
        }

        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * ViewHolder for individual funds/transaction items.
     */
    public class FundsViewHolder extends RecyclerView.ViewHolder {
        public TextView currencyText;
        public TextView amountText;
        public TextView timeText;
        public TextView statusText;
        public LinearLayout clickArea;

        public FundsViewHolder(View itemView) {
            super(itemView);
            currencyText = itemView.findViewById(ResourceIds.tv_currency);
            amountText = itemView.findViewById(ResourceIds.tv_funds_amount);
            timeText = itemView.findViewById(ResourceIds.tv_time);
            statusText = itemView.findViewById(ResourceIds.tv_status);
            clickArea = itemView.findViewById(ResourceIds.ll_item);
        }

        public void bind(FundsModel item, int position) {
            currencyText.setText(item.getCurrency());
            timeText.setText(item.getFundsTimeStr());
            amountText.setText(item.getAllAmountStr());
            // Exact, case-sensitive matches of "Succeeded" or "Completed" get the success color,
            // the five names in isFailedStatus get the failed color, and any other text, unknown
            // statuses included, gets the pending color.
            if (item.getStatusShow().equals("Succeeded") || item.getStatusShow().equals("Completed")) {
                statusText.setTextColor(ColorUtil.getColor(context, ColorRes.status_success));
            }  else if (isFailedStatus(item.getStatusShow())) {
                statusText.setTextColor(ColorUtil.getColor(context, ColorRes.status_failed));
            } else {
                statusText.setTextColor(ColorUtil.getColor(context, ColorRes.status_pending));
            }

            statusText.setText(item.getStatusShow());

            clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when the row was bound.
                    if (filterMode != 5 && itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            // Rows alternate background by position parity: positions 0, 2 and 4 get row_even,
            // while 1, 3 and 5 get row_odd.
            itemView.setBackgroundColor(context.getColor(position % 2 == 0 ? ColorRes.row_even : ColorRes.row_odd));
        }

        /**
         * Checks if the given status string represents a failed/canceled state.
         */
        public final boolean isFailedStatus(String status) {
            final String[] failedStatuses = {
                    "Canceled",
                    "Expired",
                    "Rejected",
                    "TransactionFailed",
                    "Failed"
            };
            // Calls equals on each constant, so a null status returns false instead of throwing,
            // and the case must match exactly.
            for (int i =0 ; i < failedStatuses.length; i ++) {
                if (failedStatuses[i].equals(status)) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Callback interface for funds item click events.
     */
    public interface ItemClickListener {
        /**
         * Called when a funds item is clicked.
         *
         * @param position the position of the clicked item
         */
        void onItemClick(int position);
    }

}
