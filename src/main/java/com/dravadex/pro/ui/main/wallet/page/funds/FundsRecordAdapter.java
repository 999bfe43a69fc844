/*
 * Binds a list of FundsModel records into RecyclerView rows, using one of three row layouts chosen
 * from the tab type fixed at construction and the current selection mode. onCreateViewHolder picks
 * the holder class, and onBindViewHolder sends each record to that holder's bind method. Each
 * holder reads context, colors, tab type and listener back through the outer adapter's getters.
 * Taps go to an optional ItemActionListener: row taps report the bound position, and the select
 * button on convert rows reports the record's ID.
 */
package com.dravadex.pro.ui.main.wallet.page.funds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.fund.FundsModel;
import com.dravadex.pro.bean.wallet.ConvertHistoryData;

import compat.ColorUtil;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;

import app.util.DateUtils;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FundsRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    /**
     * Held by reference, not copied; getItemCount calls size() on it, so it must not be null.
     */
    public ArrayList<FundsModel> items;
    /**
     * Changes the view type and, for tab type 3, the row layout; setItemsWithSelection switches it
     * and rebinds in one step.
     */
    public boolean selectionMode = false;
    /**
     * Selects the row layout and status rules. 2 uses transaction rows, and 3 in selection mode
     * uses convert rows. 5 shows translated categories and ignores taps on transaction and status
     * rows. Any other value uses status rows.
     */
    public int tabType;
    /**
     * May be null; every click handler checks for null before calling it.
     */
    public ItemActionListener listener;

    /**
     * onItemClick receives the position captured at bind time, while onSelect receives the
     * record's getID() value.
     */
    public interface ItemActionListener {
        void onItemClick(int position);
        void onSelect(int id);
    }

    /**
     * Replaces the list reference and rebinds every row with notifyDataSetChanged, with no
     * per-item change events.
     */
    public void setItems(ArrayList<FundsModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Returns 1000 in selection mode, else the base adapter's value. The distinct type keeps
        // RecyclerView from reusing holders pooled under the other mode.
        int itemViewType = 0;
        if (selectionMode) {
            itemViewType = 1000;
        } else {
            itemViewType = super.getItemViewType(position);
        }
        return itemViewType;
    }


    public void setItemsWithSelection(ArrayList<FundsModel> items, boolean selectionMode) {
        // Setting the mode before the list and notifying once means the rebind already sees the
        // new view type.
        this.selectionMode = selectionMode;
        this.items = items;
        notifyDataSetChanged();
    }

    public FundsRecordAdapter(Context context, ArrayList<FundsModel> items,
                              boolean selectionMode, int tabType, ItemActionListener listener) {
        this.items = items;
        this.selectionMode = selectionMode;
        this.context = context;
        this.tabType = tabType;
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        FundsModel fundsModel = items.get(position);
        // A holder is only ever one of the three classes, so at most one bind method runs.
        // ConvertViewHolder is checked separately from the if/else chain below.
        if (holder instanceof ConvertViewHolder) {
            ((ConvertViewHolder) holder).bind(fundsModel, position);
        }

        if (holder instanceof TransactionViewHolder) {
            ((TransactionViewHolder) holder).bindTransaction(fundsModel, position);
        } else if (holder instanceof StatusViewHolder) {
            ((StatusViewHolder) holder).bindRecord(fundsModel, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder
    onCreateViewHolder(ViewGroup parent,
                       int viewType) {

        int l_iLayout;
        RecyclerView.ViewHolder tViewHolder;
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        // The layout comes from tabType and selectionMode, not from viewType; tab type 3 outside
        // selection mode falls through to the status layout.
        if (tabType == 3 && selectionMode) {
            l_iLayout = ResourceIdsB.item_convert_history;
            tViewHolder = new ConvertViewHolder(
                    mInflater.inflate(l_iLayout, parent, false));
        }
        else if (tabType == 2) {
            l_iLayout = ResourceIdsB.item_funds_transaction;
            tViewHolder = new TransactionViewHolder(
                    mInflater.inflate(l_iLayout, parent, false));
        } else {
            l_iLayout = ResourceIdsB.item_funds_record;
            tViewHolder = new StatusViewHolder(
                    mInflater.inflate(l_iLayout, parent, false));
        }
        return tViewHolder;
    }

    public class TransactionViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rowContainer;
        public TextView typeText, amountText, statusText, timeText;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            typeText = itemView.findViewById(ResourceIds.tv_type);
            amountText = itemView.findViewById(ResourceIds.tv_amount);
            statusText = itemView.findViewById(ResourceIds.tv_status);
            timeText = itemView.findViewById(ResourceIds.tv_time);
            rowContainer = itemView.findViewById(ResourceIds.item_container);
        }

        public void bindTransaction(FundsModel fundsModel,
                                    final int position) {
            int green = ColorUtil.getColor(getAdapterContext(), ColorRes.positive);
            int red = ColorUtil.getColor(getAdapterContext(), ColorRes.negative);
            // Only bizCode 20006 counts as incoming, and any other code is shown as outgoing. For
            // example, amount "12.5" in "USDT" shows "+12.5 USDT" in the positive color for 20006,
            // and "-12.5 USDT" in the negative color otherwise.
            if (fundsModel.getBizCode() == 20006) {
                typeText.setText(ResourceIds2.transaction_type_in);
                amountText.setText("+" + fundsModel.getAmountStr() + " " + fundsModel.getCurrency());
                amountText.setTextColor(green);
                statusText.setText(ResourceIds2.transaction_status_in);
            } else {
                typeText.setText(ResourceIds2.transaction_type_out);
                amountText.setText("-" + fundsModel.getAmountStr() + " " + fundsModel.getCurrency());
                amountText.setTextColor(red);
                statusText.setText(ResourceIds2.transaction_status_out);
            }
            timeText.setText(app.util.DateUtils.formatDate(fundsModel.getUpdateTime(), "yyyy-MM-dd HH:mm:ss"));
            // Taps report the position passed to this bind call and are ignored on tab type 5 or
            // when no listener is set.
            rowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getTabType() == 5) return;
                    if (getListener() == null) return;
                    getListener().onItemClick(position);
                }
            });
            // Alternates row shading by position: rows 0, 2, 4 get row_even and rows 1, 3, 5 get
            // row_odd.
            itemView.setBackgroundColor(getAdapterContext().getColor(
                    position % 2 == 0 ?
                            ColorRes.row_even :
                            ColorRes.row_odd
            ));
        }
    }

    public class StatusViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rowContainer;
        public TextView currencyText, amountText, timeText, statusText;

        public StatusViewHolder(View itemView) {
            super(itemView);
            currencyText = itemView.findViewById(ResourceIds.tv_currency);
            amountText = itemView.findViewById(ResourceIds.tv_all_amount);
            timeText = itemView.findViewById(ResourceIds.tv_time);
            statusText = itemView.findViewById(ResourceIds.tv_record_status);
            rowContainer = itemView.findViewById(ResourceIds.item_container);
        }

        /**
         * An exact, case-sensitive match against five status strings; a value such as "failed" in
         * lower case is not treated as failed.
         */
        private boolean isFailedStatus(String statusShow) {
            String[] failedStatuses = {"Canceled", "Expired", "Rejected", "TransactionFailed", "Failed"};
            for (String status : failedStatuses) {
                if (status.equals(statusShow)) {
                    return true;
                }
            }
            return false;
        }

        public void bindRecord(FundsModel fundsModel,
                               final int position) {
            currencyText.setText(fundsModel.getCurrency());
            timeText.setText(fundsModel.getFundsTimeStr());
            amountText.setText(fundsModel.getAllAmountStr());
            // Tab type 5 shows the translated category from getStatus() and skips the color and
            // confirmation-count logic below.
            if (getTabType() == 5) {
                statusText.setText(translateCategory(fundsModel.getStatus()));
            } else {
                // Color precedence is as follows. "Succeeded" or "Completed" gives positive, a
                // failed status gives negative, and anything else gives pending. getStatusShow()
                // must be non-null for these equals calls.
                if (fundsModel.getStatusShow().equals("Succeeded") ||
                        fundsModel.getStatusShow().equals("Completed")) {
                    statusText.setTextColor(ColorUtil.getColor(getAdapterContext(), ColorRes.positive));
                } else if (isFailedStatus(fundsModel.getStatusShow())) {
                    statusText.setTextColor(ColorUtil.getColor(getAdapterContext(), ColorRes.negative));
                } else {
                    statusText.setTextColor(ColorUtil.getColor(getAdapterContext(), ColorRes.pending));
                }
                if (getTabType() == 0) {
                    // On tab type 0, take a record whose display status is "Confirming", with
                    // statusShow "Pending", 3 confirmations and 12 credited confirmations; it
                    // shows "Pending(3/12)". "Unlocking" uses the unlocked count as the
                    // denominator instead.
                    if (fundsModel.getDisplayStatus().equals("Confirming")) {
                        statusText.setText(
                                fundsModel.getStatusShow() + "(" + fundsModel.getConfirmations() + "/" + fundsModel.getCreditedConfirmations() + ")"
                        );
                    } else if (fundsModel.getDisplayStatus().equals("Unlocking")) {
                        statusText.setText(
                                fundsModel.getStatusShow() + "(" + fundsModel.getConfirmations() + "/" + fundsModel.getUnlockedConfirmations() + ")"
                        );
                    } else {
                        statusText.setText(fundsModel.getStatusShow());
                    }
                } else if (getTabType() == 1) {
                    // Tab type 1 shows progress only while confirming, measured against the
                    // finalized confirmation count.
                    if (fundsModel.getDisplayStatus().equals("Confirming")) {
                        statusText.setText(
                                fundsModel.getStatusShow() + "(" + fundsModel.getConfirmations() + "/" + fundsModel.getFinalizedConfirmations() + ")"
                        );
                    } else {
                        statusText.setText(fundsModel.getStatusShow());
                    }
                } else if (getTabType() == 3) {
                    // Tab types 3 and 4 show the plain status text; other tab types that reach
                    // this branch set no status text.
                    statusText.setText(fundsModel.getStatusShow());
                } else if (getTabType() == 4) {
                    statusText.setText(fundsModel.getStatusShow());
                }
            }
            rowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getTabType() == 5) return;
                    if (getListener() == null) return;
                    getListener().onItemClick(position);
                }
            });
            itemView.setBackgroundColor(getAdapterContext().getColor(
                    position % 2 == 0 ?
                            ColorRes.row_even :
                            ColorRes.row_odd
            ));
        }
    }


    /**
     * Shows one conversion record and is created only for tab type 3 in selection mode.
     */
    public class ConvertViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rowContainer;
        public TextView pairText, selectButton, amountText, receiveText, priceText, timeText;

        public ConvertViewHolder(View itemView) {
            super(itemView);
            rowContainer = itemView.findViewById(ResourceIds.item_container);
            pairText = itemView.findViewById(ResourceIds.tv_pair);
            selectButton = itemView.findViewById(ResourceIds.tv_select);
            amountText = itemView.findViewById(ResourceIds.tv_from_amount);
            receiveText = itemView.findViewById(ResourceIds.tv_to_amount);
            priceText = itemView.findViewById(ResourceIds.tv_price);
            timeText = itemView.findViewById(ResourceIds.tv_convert_time);
        }

        public void bind(final FundsModel fundsModel,
                         final int position) {
            // The cast requires every record bound here to carry a ConvertHistoryData.ConvertRow
            // in rawData; any other type throws ClassCastException.
            ConvertHistoryData.ConvertRow rawData = (ConvertHistoryData.ConvertRow) fundsModel.rawData;
            pairText.setText(String.format("%s / %s", rawData.leftCurrency, rawData.rightCurrency));
            amountText.setText(String.format("%s %s", rawData.fromAmount, rawData.fromCurrencyName));
            receiveText.setText(String.format("%s %s", rawData.toAmount, rawData.toCurrencyName));
            // The conversion price is labelled with the right-hand currency of the pair shown
            // above it.
            priceText.setText(String.format("%s %s", rawData.conversionPrice, rawData.rightCurrency));
            timeText.setText(fundsModel.getFundsTimeStr());
            // The select button appears only in selection mode; GONE also removes it from the
            // row's layout.
            selectButton.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
            // Unlike the other row types, taps here are not blocked on tab type 5.
            rowContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getListener() == null) return;
                    getListener().onItemClick(position);
                }
            });
            selectButton.setOnClickListener(v -> onSelectClicked(fundsModel, v));
        }

        /**
         * Reports the record's ID rather than its position, so the receiver gets an identifier
         * that does not depend on where the row sits in the list.
         */
        private void onSelectClicked(FundsModel fundsModel, View view) {
            if (getListener() == null) return;
            getListener().onSelect(fundsModel.getID());
        }

    }

    /**
     * The inner view holders reach adapter state through these accessors.
     */
    public Context getAdapterContext() {
        return context;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public ItemActionListener getListener() {
        return this.listener;
    }

    public int getTabType() {
        return tabType;
    }

    /**
     * Builds the label map on every call and returns the mapped label. When StringUtils.isBlank
     * rejects the lookup result, it returns the raw category instead. For example, "CashBonus"
     * becomes "Cash Bonus".
     */
    public String translateCategory(String category) {
        Map<String, String> categoryLabels = buildCategoryLabels();
        if (StringUtils.isBlank(categoryLabels.get(category))) {
            return category;
        } else {
            return categoryLabels.get(category);
        }
    }

    /**
     * Returns a new HashMap on each call, so changes a caller makes are not seen by later lookups.
     */
    public Map<String, String> buildCategoryLabels() {
        Map<String, String> labels = new HashMap<>();
        labels.put("FeeFreeBonusIncrease", "VIP Fee Free Volume Bonus");
        labels.put("LuckyDrawBonusIncrease", "VIP Surprise DropBonus");
        labels.put("VipHandlingFeeCashbackIncrease", "VIP FeeBack");
        labels.put("AffiliateDepositIncrease", "Affiliate Withdrawal");
        labels.put("SubscribeCreatorDecrease", "Social Subscription Payment");
        labels.put("SocialCreatorSettlementIncrease", "Social Creator Settlement");
        labels.put("CreditDeposit", "Credit Deposit");
        labels.put("TournamentPrize", "Tournament Prize");
        labels.put("TournamentReferralBonus", "Tournament Referral Bonus");
        labels.put("TournamentPrizePayment", "Tournament Prize Payment");
        labels.put("CreditDepositCancellation", "Credit Deposit Cancellation");
        labels.put("CashBonusCancellation", "Cash Bonus Cancellation");
        labels.put("CashBonus", "Cash Bonus");
        return labels;
    }

}
