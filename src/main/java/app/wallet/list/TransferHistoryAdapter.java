/*
 * Shows transfer history in a RecyclerView, split into compact and detailed layouts the same way
 * as the deposit history list. The compact flag decides which holder onCreateViewHolder builds,
 * and onBindViewHolder dispatches on the holder's class. Compact rows show currency, time, amount
 * and display status, and open FundsInfoActivity with the row itself and historyType 3. Detailed
 * rows add a coin icon, a status color and a striped background, and open FundsDetailedActivity
 * with a FundsModel copied from the row and historyType 2.
 */
package app.wallet.list;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.fund.FundsModel;
import com.dravadex.pro.bean.wallet.TransferHistoryData;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsDetailedActivity;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsInfoActivity;

import compat.ColorUtil;
import app.config.DomainConfig;
import app.resources.ColorRes;
import resources.LayoutIds;
import app.resources.ResourceIds;
import app.util.NumberFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class TransferHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public List<TransferHistoryData.TransactionRow> rows;
    public boolean compact = false;

    /**
     * The constructor takes an ArrayList, but setRows accepts any List, so the field is typed as
     * List.
     */
    public TransferHistoryAdapter(Context context, ArrayList<TransferHistoryData.TransactionRow> rows, boolean compact) {
        this.rows = rows;
        this.context = context;
        this.compact = compact;
    }

    /**
     * Replaces the list reference and redraws all rows.
     */
    public void setRows(List<TransferHistoryData.TransactionRow> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TransferHistoryData.TransactionRow row = rows.get(position);

        if (holder instanceof TransferCompactViewHolder) {
            ((TransferCompactViewHolder) holder).bind(row);
        } else if (holder instanceof TransferDetailViewHolder) {
            ((TransferDetailViewHolder) holder).bind(row, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (compact) {
            View compactView = inflater.inflate(LayoutIds.itemHistoryCompact, parent, false);
            return new TransferCompactViewHolder(compactView);
        } else {
            View detailView = inflater.inflate(LayoutIds.itemHistoryRecord, parent, false);
            return new TransferDetailViewHolder(detailView);
        }
    }

    /**
     * Works like the deposit check but also accepts the spelling Cancelled. Matching is exact and
     * case-sensitive, and null gives false.
     */
    private boolean isFailedStatus(String status) {
        String[] compareStrings = {"Canceled", "Expired", "Rejected", "TransactionFailed", "Cancelled", "Failed"};

        for (String compareString : compareStrings) {
            if (compareString.equals(status)) {
                return true;
            }
        }

        return false;
    }

    public class TransferCompactViewHolder extends RecyclerView.ViewHolder {
        public TextView currencyView, amountView, timeView, statusView;
        public LinearLayout rowView;

        public TransferCompactViewHolder(View itemView) {
            super(itemView);
            currencyView = itemView.findViewById(ResourceIds.historyCurrency);
            amountView = itemView.findViewById(ResourceIds.historyAmount);
            timeView = itemView.findViewById(ResourceIds.historyTime);
            statusView = itemView.findViewById(ResourceIds.historyStatus);
            rowView = itemView.findViewById(ResourceIds.historyItem);
        }

        /**
         * Binds only display strings from the row. No position is needed because compact rows are
         * not striped.
         */
        public void bind(TransferHistoryData.TransactionRow row) {
            currencyView.setText(row.getCurrency());
            timeView.setText(row.getFundsTimeStr());
            amountView.setText(row.getAmountStr());
            statusView.setText(row.getStatusShow());

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, FundsInfoActivity.class);
                    // The row object itself is the extra, so TransactionRow must be Serializable
                    // or Parcelable for this putExtra call to compile.
                    intent.putExtra("historyData", row);
                    intent.putExtra("historyType", 3);
                    context.startActivity(intent);
                }
            });
        }
    }

    public class TransferDetailViewHolder extends RecyclerView.ViewHolder {
        public TextView timeView, amountView, statusView;
        public ImageView iconView;
        public LinearLayout rowView;

        public TransferDetailViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(ResourceIds.recordTime);
            iconView = itemView.findViewById(ResourceIds.currencyIcon);
            amountView = itemView.findViewById(ResourceIds.recordAmount);
            statusView = itemView.findViewById(ResourceIds.recordStatus);
            rowView = itemView.findViewById(ResourceIds.historyItem);
        }

        public void bind(TransferHistoryData.TransactionRow row, int position) {
            timeView.setText(row.getTimeStr());
            DomainConfig.loadCoinIcon(context, row.getCurrency(), iconView);

            // Here the amount text goes through NumberFormatUtils.trimTrailingZeros, while the
            // compact row and the FundsModel copy use getAmountStr unchanged.
            amountView.setText(NumberFormatUtils.trimTrailingZeros(row.getAmountStr()));

            statusView.setText(row.getStatusShow());
            // The label shown is getStatusShow, but the color is picked from the raw getStatus
            // value, so the success and failure lists must match raw status codes.
            if (row.getStatus().equals("Succeeded") || row.getStatus().equals("Completed")) {
                statusView.setTextColor(ColorUtil.getColor(context, ColorRes.positive));
            } else if (isFailedStatus(row.getStatus())) {
                statusView.setTextColor(ColorUtil.getColor(context, ColorRes.failed));
            } else {
                statusView.setTextColor(ColorUtil.getColor(context, ColorRes.pending));
            }

            // Set on each bind so a recycled row opens the row it currently shows.
            rowView.setOnClickListener(e -> openDetail(row, e));

            // Even positions get rowEven and odd ones get rowOdd, so positions 0, 1 and 2 give
            // even, odd and even.
            int color = context.getColor(position % 2 == 0 ? ColorRes.rowEven : ColorRes.rowOdd);
            itemView.setBackgroundColor(color);
        }

        /**
         * Copies fewer fields than the deposit version and adds bizCode. Network, address and
         * confirmation fields are left unset, and the untrimmed amount string fills both amountStr
         * and allAmountStr.
         */
        public final void openDetail(TransferHistoryData.TransactionRow row, View v) {
            FundsModel fundsModel = new FundsModel();
            fundsModel.setCurrency(row.getCurrency());
            fundsModel.setAmount(row.getAmount());
            fundsModel.setAmountStr(row.getAmountStr());
            fundsModel.setCreateTime(row.getCreateTime());
            fundsModel.setTimeStr(row.getTimeStr());
            fundsModel.setStatus(row.getStatus());
            fundsModel.setBizCode(row.getBizCode());
            fundsModel.setAllAmountStr(row.getAmountStr());
            fundsModel.setUpdateTime(row.getUpdateTime());

            Intent intent = new Intent(context, FundsDetailedActivity.class);
            intent.putExtra("historyData", fundsModel);
            intent.putExtra("historyType", 2);
            context.startActivity(intent);
        }
    }
}
