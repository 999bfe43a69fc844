/*
 * Displays a list of FundsModel entries in a RecyclerView and picks the row layout from the
 * rowType given at construction, not from the view type of each position. With rowType 11 each row
 * is a convert order whose rawData is read as a ConvertHistoryData.ConvertRow, and the row can
 * show a cancel button. Any other rowType shows a fund record with a coloured status. The
 * showActions flag, changed through updateItems, controls the cancel button and the reported view
 * type. Row taps and cancel taps go to the HistoryItemListener when one is set.
 */
package com.dravadex.pro.ui.main.wallet.page.convert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.fund.FundsModel;
import com.dravadex.pro.bean.wallet.ConvertHistoryData;

import app.resources.ColorRes;
import resources.Id;
import resources.LayoutRes;

import app.util.DateUtils;

import compat.ColorUtil;

import java.util.ArrayList;

public class ConvertHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<FundsModel> items;
    public final Context context;
    /**
     * Changed by updateItems; it is read when convert rows are bound and when view types are
     * reported.
     */
    public boolean showActions = false;
    public HistoryItemListener listener;
    /**
     * Picks the holder class in onCreateViewHolder: 11 gives convert rows and anything else gives
     * fund records. Fund record rows with 5 also ignore taps.
     */
    public int rowType;

    public ConvertHistoryAdapter(Context context, ArrayList<FundsModel> items, boolean showActions, int rowType, HistoryItemListener listener) {
        this.items = items;
        this.context = context;
        this.rowType = rowType;
        this.listener = listener;
    }

    /**
     * Replaces the list and redraws every row through notifyDataSetChanged. The flag is set before
     * the notify so that rebinding sees the new cancel-button visibility.
     */
    public void updateItems(ArrayList<FundsModel> items, boolean showActions) {
        this.showActions = showActions;
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type only separates recycling pools, because onCreateViewHolder ignores it.
        // Giving it a different value stops RecyclerView from reusing holders bound in the other
        // mode after showActions flips.
        if (showActions) {
            return 1000;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FundsModel model = items.get(position);
        // The holder class, fixed by rowType when the holder was created, decides which bind runs;
        // the item itself is not checked here.
        if (holder instanceof ConvertRowViewHolder) {
            ((ConvertRowViewHolder) holder).bind(model, position);
        } else if (holder instanceof ConvertStatusViewHolder) {
            ((ConvertStatusViewHolder) holder).bind(model, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Row type 11 shows convert orders, every other type shows fund records.
        if (rowType == 11) {
            View view = inflater.inflate(LayoutRes.item_convert_history, parent, false);
            return new ConvertRowViewHolder(view);
        } else {
            View view = inflater.inflate(LayoutRes.item_funds_record, parent, false);
            return new ConvertStatusViewHolder(view);
        }
    }

    /**
     * onItemClick receives the adapter position the row was bound at, and onCancelClick receives
     * the FundsModel ID of a convert order.
     */
    public interface HistoryItemListener {
        void onItemClick(int position);

        void onCancelClick(int fundsId);
    }

    public class ConvertRowViewHolder extends RecyclerView.ViewHolder
    {

        public LinearLayout rowLayout;
        public TextView pairText, deadlineText, rateText, fromText, toText, cancelButton;

        public ConvertRowViewHolder(View itemView) {
            super(itemView);
            rowLayout = itemView.findViewById(Id.ll_item);
            pairText = itemView.findViewById(Id.tv_pair);
            deadlineText = itemView.findViewById(Id.tv_deadline);
            rateText = itemView.findViewById(Id.tv_rate);
            fromText = itemView.findViewById(Id.tv_from);
            toText = itemView.findViewById(Id.tv_to);
            cancelButton = itemView.findViewById(Id.tv_cancel);
        }

        public void bind(FundsModel fundsModel, int position) {
            // The cast requires every item in a rowType 11 list to carry a ConvertRow as rawData;
            // any other payload throws ClassCastException here.
            ConvertHistoryData.ConvertRow model = (ConvertHistoryData.ConvertRow) fundsModel.rawData;
            pairText.setText(String.format("%s / %s", model.leftCurrency, model.rightCurrency));
            fromText.setText(String.format("%s %s", model.fromAmount, model.fromCurrencyName));
            toText.setText(String.format("%s %s", model.toAmount, model.toCurrencyName));
            // The rate reads as one unit of the source currency in the target currency:
            // fromCurrencyName BTC, conversionPrice 30000 and toCurrencyName USDT give "1 BTC =
            // 30000 USDT".
            rateText.setText(String.format("1 %s = %s %s", model.fromCurrencyName, model.conversionPrice, model.toCurrencyName));
            deadlineText.setText(DateUtils.formatDate(model.deadline, "yyyy-MM-dd HH:mm:ss"));
            cancelButton.setVisibility(showActions ? View.VISIBLE : View.GONE);
            // The click keeps the position passed to bind, so it reports that index until the row
            // is bound again.
            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    listener.onItemClick(position);
                }
            });
            // The cancel handler gets the model object, not the position, so it reports the
            // order's own ID.
            cancelButton.setOnClickListener(v -> onCancelClicked(fundsModel, v));
        }

        private void onCancelClicked(FundsModel model, View v) {
            if (listener == null) {
                return;
            }
            listener.onCancelClick(model.getID());
        }
    }

    public class ConvertStatusViewHolder extends RecyclerView.ViewHolder {

        public TextView currencyText, amountText, timeText, statusText;
        public LinearLayout rowLayout;

        public ConvertStatusViewHolder(View itemView) {
            super(itemView);
            currencyText = itemView.findViewById(Id.tv_coin);
            amountText = itemView.findViewById(Id.tv_all_amount);
            timeText = itemView.findViewById(Id.tv_time);
            statusText = itemView.findViewById(Id.tv_status);
            rowLayout = itemView.findViewById(Id.ll_item);
        }

        /**
         * Matches exactly and is case-sensitive against a fixed list. Any status that is neither
         * in this list nor a success value is coloured as pending.
         */
        private boolean isFailedStatus(String status) {
            String[] failedStatuses = {"Canceled", "Expired", "Rejected", "TransactionFailed", "Failed"};
            for (String failedStatus : failedStatuses) {
                if (failedStatus.equals(status)) {
                    return true;
                }
            }
            return false;
        }

        public void bind(FundsModel model, int position) {
            currencyText.setText(model.getCurrency());
            timeText.setText(model.getFundsTimeStr());
            amountText.setText(model.getAllAmountStr());
            // Colours in three ways: Succeeded or Completed means success, the failed list means
            // failure, and everything else means pending. getStatusShow must return a non-null
            // value because equals is called on its result.
            if (model.getStatusShow().equals("Succeeded") || model.getStatusShow().equals("Completed")) {
                statusText.setTextColor(ColorUtil.getColor(context, ColorRes.status_success));
            } else if (isFailedStatus(model.getStatusShow())) {
                statusText.setTextColor(ColorUtil.getColor(context, ColorRes.status_failed));
            } else {
                statusText.setTextColor(ColorUtil.getColor(context, ColorRes.status_pending));
            }
            statusText.setText(model.getStatusShow());
            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows of type 5 do not open details.
                    if (rowType == 5) {
                        return;
                    }
                    if (listener == null) {
                        return;
                    }
                    listener.onItemClick(position);
                }
            });
            // Stripes rows by the parity of the bound position, so positions 0 and 2 use row_even
            // and positions 1 and 3 use row_odd. The colour is set on every bind, so recycled
            // views get the right one.
            itemView.setBackgroundColor(context.getColor(position % 2 == 0 ? ColorRes.row_even : ColorRes.row_odd));
        }
    }

}
