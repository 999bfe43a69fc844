/*
 * Shows deposit history in a RecyclerView in one of two layouts chosen by the compact flag. A
 * compact row shows currency, amount, time and raw status; a detailed record adds a coin icon, a
 * colored status, confirmation progress and alternating row backgrounds. onCreateViewHolder builds
 * the holder type that matches the flag, and onBindViewHolder dispatches on the holder's class.
 * Tapping a compact row opens FundsInfoActivity with the deposit model itself and historyType 1.
 * Tapping a detailed row copies its fields into a FundsModel and opens FundsDetailedActivity with
 * historyType 0.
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

import com.dravadex.pro.bean.fund.DepositHistoryModel;
import com.dravadex.pro.bean.fund.FundsModel;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsDetailedActivity;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsInfoActivity;

import compat.ColorUtil;
import app.config.DomainConfig;
import app.resources.ColorRes;
import resources.LayoutIds;
import app.resources.ResourceIds;

import java.util.ArrayList;

public class DepositHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public ArrayList<DepositHistoryModel> items;
    /**
     * Read only when a holder is created, not when one is bound.
     */
    public boolean compact = false;

    public DepositHistoryAdapter(Context context, ArrayList<DepositHistoryModel> items, boolean compact) {
        this.items = items;
        this.context = context;
        this.compact = compact;
    }

    /**
     * Swaps the list reference and redraws all rows.
     */
    public void setItems(ArrayList<DepositHistoryModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DepositHistoryModel entry = items.get(position);

        // Dispatching on the holder's class rather than on the flag binds each holder in the way
        // its own layout needs.
        if (holder instanceof DepositCompactViewHolder) {
            ((DepositCompactViewHolder) holder).bind(entry, position);
        } else if (holder instanceof DepositDetailViewHolder) {
            ((DepositDetailViewHolder) holder).bind(entry, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (compact) {
            View compactView = inflater.inflate(LayoutIds.itemHistoryCompact, parent, false);
            return new DepositCompactViewHolder(compactView);
        } else {
            View detailView = inflater.inflate(LayoutIds.itemHistoryRecord, parent, false);
            return new DepositDetailViewHolder(detailView);
        }
    }

    /**
     * Does an exact, case-sensitive match against a fixed set of failure states. A null or
     * unlisted status gives false, which the detailed holder then colors as pending.
     */
    public final boolean isFailedStatus(String status) {
        String[] compareStrings = {"Canceled", "Expired", "Rejected", "TransactionFailed", "Failed"};

        for (String compareString : compareStrings) {
            if (compareString.equals(status)) {
                return true;
            }
        }

        return false;
    }

    public class DepositCompactViewHolder extends RecyclerView.ViewHolder {
        public TextView currencyView, amountView, timeView, statusView;
        public LinearLayout rowView;

        public DepositCompactViewHolder(View itemView) {
            super(itemView);
            currencyView = itemView.findViewById(ResourceIds.historyCurrency);
            amountView = itemView.findViewById(ResourceIds.historyAmount);
            timeView = itemView.findViewById(ResourceIds.historyTime);
            statusView = itemView.findViewById(ResourceIds.historyStatus);
            rowView = itemView.findViewById(ResourceIds.historyItem);
        }

        public void bind(DepositHistoryModel model, int position) {
            currencyView.setText(model.currency);
            timeView.setText(model.getFundsTimeStr());
            amountView.setText(model.getAmountStr());
            statusView.setText(model.status);
            // A new listener is set on each bind and captures this model, so a recycled row opens
            // the entry it currently shows.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, FundsInfoActivity.class);
                    // The model itself goes into the extra, so DepositHistoryModel must be
                    // Serializable or Parcelable for this putExtra call to compile.
                    intent.putExtra("historyData", model);
                    intent.putExtra("historyType", 1);
                    context.startActivity(intent);
                }
            });
        }
    }

    public class DepositDetailViewHolder extends RecyclerView.ViewHolder {
        public TextView timeView, amountView, statusView;
        public ImageView iconView;
        public LinearLayout rowView;
        public View dividerView;

        public DepositDetailViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(ResourceIds.recordTime);
            iconView = itemView.findViewById(ResourceIds.currencyIcon);
            amountView = itemView.findViewById(ResourceIds.recordAmount);
            statusView = itemView.findViewById(ResourceIds.recordStatus);
            dividerView = itemView.findViewById(ResourceIds.recordDivider);
            rowView = itemView.findViewById(ResourceIds.historyItem);
        }

        public void bind(DepositHistoryModel model, int position) {
            timeView.setText(model.getTimeStr());
            DomainConfig.loadCoinIcon(context, model.currency, iconView);

            amountView.setText(model.getAmountStr());

            // The color is chosen from getStatusShow. The two success values get the positive
            // color, values in the failure list get the failed color, and anything else gets the
            // pending color.
            if (model.getStatusShow().equals("Succeeded") || model.getStatusShow().equals("Completed")) {
                statusView.setTextColor(ColorUtil.getColor(context, ColorRes.positive));
            } else if (isFailedStatus(model.getStatusShow())) {
                statusView.setTextColor(ColorUtil.getColor(context, ColorRes.failed));
            } else {
                statusView.setTextColor(ColorUtil.getColor(context, ColorRes.pending));
            }

            // Pending states show their confirmation progress
            if (model.displayStatus.equals("Confirming")) {
                // The branch depends on displayStatus, but the text starts with getStatusShow. For
                // example, a Confirming deposit with confirmations 3 and creditedConfirmations 12
                // shows the status text followed by (3/12). Unlocking uses unlockedConfirmations
                // as the target instead.
                statusView.setText(model.getStatusShow() + "(" + model.confirmations + "/" + model.creditedConfirmations + ")");
            } else if (model.displayStatus.equals("Unlocking")) {
                statusView.setText(model.getStatusShow() + "(" + model.confirmations + "/" + model.unlockedConfirmations + ")");
            } else {
                statusView.setText(model.getStatusShow());
            }

            // This is rebound on every bind, like the compact row, so the lambda always refers to
            // the current model.
            rowView.setOnClickListener(e -> openDetail(model, e));

            // Rows are striped by adapter position: position 0 gets rowEven, 1 gets rowOdd, 2 gets
            // rowEven again, and so on.
            int color = context.getColor(position % 2 == 0 ? ColorRes.rowEven : ColorRes.rowOdd);
            itemView.setBackgroundColor(color);
        }

        /**
         * Builds a FundsModel from the deposit's fields, which is the same type the transfer list
         * sends to this screen. The one amount string fills both amountStr and allAmountStr.
         */
        public final void openDetail(DepositHistoryModel model, View v) {
            FundsModel fundsModel = new FundsModel();
            fundsModel.setCurrency(model.currency);
            fundsModel.setTxHash(model.txHash);
            fundsModel.setAddress(model.address);
            fundsModel.setAmount(model.amount);
            fundsModel.setChain(model.network);
            fundsModel.setStatus(model.status);
            fundsModel.setCreateTime(model.createTime);
            fundsModel.setTimeStr(model.getTimeStr());
            fundsModel.setAmountStr(model.getAmountStr());
            fundsModel.setAllAmountStr(model.getAmountStr());
            fundsModel.setConfirmations(model.confirmations);
            fundsModel.setFinalizedConfirmations(model.finalizedConfirmations);
            fundsModel.setID(model.ID);
            fundsModel.setDisplayStatus(model.displayStatus);
            fundsModel.setUpdateTime(model.updateTime);

            Intent intent = new Intent(context, FundsDetailedActivity.class);
            intent.putExtra("historyData", fundsModel);
            intent.putExtra("historyType", 0);
            context.startActivity(intent);
        }
    }

}
