/*
 * Shows withdrawal history rows in a RecyclerView, using either a compact or a detailed row layout
 * chosen by a flag. onCreateViewHolder picks the holder class from that flag, and onBindViewHolder
 * hands each item to whichever holder it receives. The detailed row alternates background colours,
 * colours the status, adds confirmation counts while confirming, and on tap copies the row into a
 * FundsModel for FundsDetailedActivity. The compact row shows a label looked up from the shared
 * filter tabs and on tap sends the row item itself to FundsInfoActivity.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.config.DomainConfig;
import app.resources.ColorRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;

import com.dravadex.pro.bean.fund.FundsModel;
import com.dravadex.pro.bean.wallet.WithdrawHistoryData;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsDetailedActivity;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsFilterTabs;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsInfoActivity;

import compat.ColorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 提币记录适配器
 * 支持两种布局：简洁布局与详细布局
 */
public class WithdrawHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, and read directly by getItemCount and onBindViewHolder, so
     * changes made elsewhere appear only after a notify call; it must not be null because
     * getItemCount calls size on it.
     */
    public List<WithdrawHistoryData.RowItem> items;
    public final Context context;
    /**
     * Read only when a holder is created, so changing it later leaves existing holders as they
     * are; bind still works for either kind because onBindViewHolder checks the holder type.
     */
    public boolean useInfoLayout; // true: 简洁布局, false: 详细布局

    public WithdrawHistoryAdapter(Context context, ArrayList<WithdrawHistoryData.RowItem> modelList, boolean isInfoLayout) {
        this.items = modelList;
        this.context = context;
        this.useInfoLayout = isInfoLayout;
    }

    /**
     * Swaps the reference and calls notifyDataSetChanged, so every visible row is rebound at once
     * without item animations.
     */
    public void setItems(List<WithdrawHistoryData.RowItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class decides which bind runs; a holder of neither class is left unchanged.
        WithdrawHistoryData.RowItem item = items.get(position);
        if (holder instanceof InfoViewHolder) {
            ((InfoViewHolder) holder).bind(item);
        } else if (holder instanceof DetailViewHolder) {
            ((DetailViewHolder) holder).bind(item, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The viewType argument is not used here; every row gets the layout selected by the flag.
        if (useInfoLayout) {
            View v = inflater.inflate(LayoutRes.itemWithdrawInfo, parent, false);
            return new InfoViewHolder(v);
        } else {
            View v = inflater.inflate(LayoutRes.itemWithdrawDetail, parent, false);
            return new DetailViewHolder(v);
        }
    }

    /**
     * 判断提币状态是否为失败状态
     * @param status 状态码
     * @return 是否为失败状态
     */
    private boolean isFailureStatus(String status) {
        // Matching is exact and case-sensitive, and a null status gives false because equals is
        // called on the constants; any status not listed counts as not failed.
        String[] failStatusList = {"Canceled", "Expired", "Rejected", "TransactionFailed", "Failed"};
        for (String failStatus : failStatusList) {
            if (failStatus.equals(status)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取状态对应的显示字符串
     * @param status 状态码
     * @return 状态显示字符串，未找到时为空字符串
     */
    public final String getStatusLabel(String status) {
        String label = "";
        // Linear scan of the singleton's processing-state tabs; the first tab whose key equals the
        // status supplies the label, and a null or unknown status leaves the empty string.
        for (FundsFilterTabs.FilterTab state : FundsFilterTabs.getInstance().getProcessingStateTabs()) {
            if (state.key.equals(status)) {
                label = state.label;
                break;
            }
        }
        return label;
    }

    /**
     * ViewHolder - 详细布局
     * 显示：时间、币种图标、金额、状态
     * 点击跳转到详细信息页面
     */
    public class DetailViewHolder extends RecyclerView.ViewHolder {
        public TextView dateTime;
        public ImageView coinIcon;
        public TextView amountText;
        public TextView statusText;
        public LinearLayout cellRoot;

        public DetailViewHolder(View itemView) {
            super(itemView);
            dateTime = itemView.findViewById(ResourceIds.tvDate);
            coinIcon = itemView.findViewById(ResourceIds.ivCoin);
            amountText = itemView.findViewById(ResourceIds.tvAllAmount);
            statusText = itemView.findViewById(ResourceIds.tvStatusShow);
            cellRoot = itemView.findViewById(ResourceIds.llItem);
        }

        /**
         * Nothing is set when context or item is null.
         */
        public void bind(WithdrawHistoryData.RowItem item, int position) {
            if (context != null && item != null) {
                // 设置背景色（交替颜色）
                cellRoot.setBackgroundColor(context.getColor(position%2==0? ColorRes.rowBgEven: ColorRes.rowBgOdd));

                // 设置时间
                dateTime.setText(item.getTimeStr());

                // 加载币种图标
                DomainConfig.loadCoinIcon(context,item.getCurrency(),coinIcon);

                // 设置金额
                amountText.setText(item.getAllAmountStr());

                // 设置状态并根据状态设置颜色
                statusText.setText(item.getStatusShow());
                // getStatusShow must be non-null here; "Succeeded" and "Completed" get the success
                // colour, statuses in the failure list the failed colour, and anything else the
                // pending colour.
                if (item.getStatusShow().equals("Succeeded") || item.getStatusShow().equals("Completed")) {
                    statusText.setTextColor(ColorUtil.getColor(context,ColorRes.statusSuccess));
                } else if(isFailureStatus(item.getStatusShow())){
                    statusText.setTextColor(ColorUtil.getColor(context,ColorRes.statusFailed));
                }else {
                    statusText.setTextColor(ColorUtil.getColor(context,ColorRes.statusPending));
                }

                // 确认中状态特殊处理，显示确认数
                if(item.getDisplayStatus().equals("Confirming")){
                    // Chosen by getDisplayStatus, not by the shown status; with 3 of 12
                    // confirmations the text becomes the status text followed by "(3/12)".
                    statusText.setText(item.getStatusShow() + "(" + item.getConfirmations() + "/" + item.getFinalizedConfirmations() + ")");
                }else{
                    // Setting the plain text again clears any confirmation suffix left by an
                    // earlier row bound to this recycled holder.
                    statusText.setText(item.getStatusShow());
                }

                //点击进入交易流水详情
                cellRoot.setOnClickListener(v -> {
                    // 构造资金记录 (FundsModel)
                    FundsModel models = new FundsModel();
                    // The listener captures this bind's item, so a tap opens the row most recently
                    // bound to the holder; the fields are copied one by one into a new FundsModel
                    // on every tap.
                    models.setAmountStr(item.getAmountStr());
                    models.setCurrency(item.getCurrency());
                    models.setTxHash(item.getTxHash());
                    models.setAddress(item.getAddress());
                    models.setChain(item.getNetwork());
                    models.setUpdateTime(item.getUpdateTime());
                    models.setTimeStr(item.getTimeStr());
                    models.setStatus(item.getStatus());
                    models.setID(item.getId());
                    models.setAmount(item.getAmount());
                    models.setAllAmountStr(item.getAllAmountStr());
                    models.setFee(item.getFee());
                    models.setDisplayStatus(item.getDisplayStatus());
                    models.setConfirmations(item.getConfirmations());
                    models.setFinalizedConfirmations(item.getFinalizedConfirmations());
                    Intent intent = new Intent(context, FundsDetailedActivity.class);
                    intent.putExtra("historyData",models);
                    // The detail path sends historyType 1, while the compact row sends 2 for the
                    // same "historyData" key.
                    intent.putExtra("historyType",1);
                    context.startActivity(intent);
                });
            }
        }
    }

    /**
     * ViewHolder - 简洁布局
     * 显示：币种、时间、金额、状态
     * 点击跳转到资金信息页面
     */
    public class InfoViewHolder extends RecyclerView.ViewHolder {
        public TextView currencyText;    // 币种
        public TextView amountText;    // 金额
        public TextView timeText;    // 时间
        public TextView statusText;    // 状态
        public LinearLayout container;

        public InfoViewHolder(View itemView) {
            super(itemView);
            currencyText = itemView.findViewById(ResourceIds.tvCurrency);
            amountText = itemView.findViewById(ResourceIds.tvAmount);
            timeText = itemView.findViewById(ResourceIds.tvTime);
            statusText = itemView.findViewById(ResourceIds.tvStatus);
            container = itemView.findViewById(ResourceIds.llItem);
        }

        /**
         * Unlike the detailed bind there is no null check, so item must be non-null; the time
         * comes from getFundsTimeStr rather than getTimeStr.
         */
        public void bind(WithdrawHistoryData.RowItem item) {
            currencyText.setText(item.getCurrency());
            timeText.setText(item.getFundsTimeStr());
            amountText.setText(item.getAmountStr());
            // The label is looked up from getDisplayStatus; a status with no matching tab shows
            // empty text.
            statusText.setText(getStatusLabel(item.getDisplayStatus()));
            //点击进入资金信息
            container.setOnClickListener(v -> {
                Intent intent = new Intent(context, FundsInfoActivity.class);
                // The row item itself is sent as the extra, not a FundsModel copy.
                intent.putExtra("historyData",item);
                intent.putExtra("historyType",2);
                context.startActivity(intent);
            });
        }
    }
}
