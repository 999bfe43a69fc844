/*
 * Lists closed-position profit and loss records for one id taken from the launching intent.
 * onCreate reads the id and a start time, and initViews sets up the back button, the RecyclerView
 * and the pull-to-refresh layout, then starts the first load. refreshPositions sends an OrderQuery
 * to ContractTradeApi.getContractPnlSummary and on success swaps the contents of the positions
 * list and notifies the adapter. PositionRecordAdapter counts that list, and each
 * PositionRecordHolder turns one entry into seven labelled rows of the trade record item layout.
 */
package com.dravadex.pro.ui.main.contract.page;

import androidx.core.content.ContextCompat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.RequestCallback;
import app.config.cache.MarketInfoCache;
import app.resources.ColorRes;
import appconfig.ExtraKeys;
import app.resources.ResourceIds;
import res.StringIds;
import res.DrawableIds;
import res.LayoutIds;
import app.trade.ContractTradeApi;
import app.util.NumberFormatUtils;
import app.util.StringUtils;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.trade.BaseContractOrderItem;
import com.dravadex.pro.bean.trade.ContractPnlOrderList;
import com.dravadex.pro.network.exception.DravadexException;
import perpetual.trade.OrderQuery;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import ui.click.DebouncedClickListener;
import ui2.DravadexSnackbar;
import com.dravadex.pro.view.base.CommonTopBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PositionTradeRecordsActivity  extends BaseActivity {
    public RecyclerView recyclerView;
    public PositionRecordAdapter adapter;
    /**
     * Side colours are resolved once here and reused by every bind instead of being looked up per
     * row.
     */
    public int upColor;
    public int downColor;
    /**
     * Drawable resource ids for the side badge, applied with setBackgroundResource in bind.
     */
    public int upBackground;
    public int downBackground;
    public SmartRefreshLayout refreshLayout;
    /**
     * Overwritten in onCreate by the ID extra; getStringExtra yields null when that extra is
     * absent.
     */
    public String id = "";
    /**
     * Start time for the query; it defaults to 0 without the pageFrom extra.
     */
    public long pageFrom;
    /**
     * Adapter data, refilled in place on each successful load so the adapter keeps reading the
     * same list.
     */
    public ArrayList<ContractPnlOrderList.ContractPnlOrderItem> positions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first because initViews finds its views by id.
        setContentView(LayoutIds.tradeRecordsActivity);

        upColor = ContextCompat.getColor(this, ColorRes.up);
        downColor = ContextCompat.getColor(this, ColorRes.down);
        upBackground = DrawableIds.upBackground;
        downBackground = DrawableIds.downBackground;

        id = getIntent().getStringExtra(ExtraKeys.ID);
        pageFrom = getIntent().getLongExtra(ExtraKeys.pageFrom, 0);

        // Called after the intent is read because initViews triggers the first query built from id
        // and pageFrom.
        initViews();
    }

    private void initViews() {
        CommonTopBar commonTopBar = findViewById(ResourceIds.topBar);
        commonTopBar.setTitle(getString(StringIds.tradeRecords));
        commonTopBar.getLeftImageView().setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                PositionTradeRecordsActivity.this.finish();
            }
        });

        recyclerView = findViewById(ResourceIds.recyclerView);
        // These LinearLayout params fit only when the recycler's parent is a LinearLayout; they
        // make the list fill it.
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new DravadexLinearLayoutManager(this));
        // The item animator is off and the list is redrawn as a whole on every load.
        recyclerView.setItemAnimator(null);
        adapter = new PositionRecordAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(ResourceIds.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Pull-to-refresh reloads with isLoadMore true, which skips the loading dialog
                // while the header shows progress; the result still replaces the list.
                refreshPositions(true);
            }
        });
        // The first load passes false so the loading dialog covers the empty screen.
        refreshPositions(false);
    }

    /**
     * Loads PnL records with the same query shape and client tag as the trade records screen, but
     * through getContractPnlSummary. isLoadMore does not change the request, only whether
     * showLoadingDialog is called.
     */
    private void refreshPositions(boolean isLoadMore){
        if(!isLoadMore){
            showLoadingDialog();
        }
        OrderQuery query = new OrderQuery("").setTimeInForce(id).setStartTime(pageFrom).setClientTag("/service-perpetual/perp-trading/trade/order");
        ContractTradeApi.getInstance().getContractPnlSummary(query, new RequestCallback<ContractPnlOrderList>() {
            @Override
            public void onError(DravadexException e) {
                // On failure the error message is shown and the old rows stay. Both paths close
                // the dialog and the refresh header, so neither trigger leaves a spinner running.
                DravadexSnackbar.showError(e.errorMsg);
                dismissLoadingDialog();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onSuccess(ContractPnlOrderList response) {
                // Replaces rather than appends: the previous rows are dropped before the response
                // rows are added, so 20 old rows and 5 new ones leave 5.
                positions.clear();
                positions.addAll(response.rows);
                adapter.notifyDataSetChanged();
                dismissLoadingDialog();
                refreshLayout.finishRefresh();
            }
        });

    }


    /**
     * Reads its count and items from the activity's positions list, so it must be notified
     * whenever that list is refilled.
     */
    public class PositionRecordAdapter extends RecyclerView.Adapter<PositionRecordHolder> {
        @Override
        public void onBindViewHolder(PositionRecordHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public PositionRecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.tradeRecordItem, parent, false);
            return new PositionRecordHolder(view);
        }

        @Override
        public int getItemCount() {
            return positions.size();
        }
    }


    /**
     * Reuses the trade record item layout. Here rowFive to rowSeven carry the closed fee, open fee
     * and funding fee instead of the order screen's fee rate, fee and order type.
     */
    public class PositionRecordHolder extends RecyclerView.ViewHolder {
        public TextView symbolView;
        public TextView sideView;
        public TextView timeView;
        public View tradeTypeCell;
        public View priceCell;
        public View qtyCell;
        public View feeCell;
        public TextView execIdView;
        public View valueCell;
        public ImageView iconView;
        public ImageView shareView;
        public View openFeeCell;
        public View fundingFeeCell;

        public PositionRecordHolder(View itemView) {
            super(itemView);
            symbolView = itemView.findViewById(ResourceIds.symbol);
            sideView = itemView.findViewById(ResourceIds.side);
            timeView = itemView.findViewById(ResourceIds.time);
            execIdView = itemView.findViewById(ResourceIds.recordId);
            iconView = itemView.findViewById(ResourceIds.icon);
            shareView = itemView.findViewById(ResourceIds.share);
            // The share icon, extra info and extra mark are hidden once per holder, and bind does
            // not show them again.
            shareView.setVisibility(View.GONE);

            tradeTypeCell = itemView.findViewById(ResourceIds.rowOne);
            priceCell = itemView.findViewById(ResourceIds.rowTwo);
            qtyCell = itemView.findViewById(ResourceIds.rowThree);
            valueCell = itemView.findViewById(ResourceIds.rowFour);
            feeCell = itemView.findViewById(ResourceIds.rowFive);
            openFeeCell = itemView.findViewById(ResourceIds.rowSix);
            fundingFeeCell = itemView.findViewById(ResourceIds.rowSeven);

            itemView.findViewById(ResourceIds.extraInfo).setVisibility(View.GONE);
            itemView.findViewById(ResourceIds.extraMark).setVisibility(View.GONE);
        }

        private void setRow(View rowView, int titleResId, String value) {
            ((TextView) rowView.findViewById(ResourceIds.rowTitle)).setText(titleResId);
            ((TextView) rowView.findViewById(ResourceIds.rowValue)).setText(value);
        }

        /**
         * The header works as on the trade screen: the side text comes from side, posSide and
         * execInst, while the colour and the badge come from isBuy alone.
         */
        public void bind(int position) {
            ContractPnlOrderList.ContractPnlOrderItem info = positions.get(position);
            symbolView.setText(MarketInfoCache.getInstance().getSymbolDisplayName(info.symbol));
            boolean isUp = info.isBuy();
            sideView.setText(BaseContractOrderItem.getSideStr(info.side, info.posSide, info.execInst));
            sideView.setTextColor(isUp ? upColor : downColor);
            sideView.setBackgroundResource(isUp ? upBackground : downBackground);
            timeView.setText(info.timeStr);

            // RowView布局：7行，按顺序排列
            List<View> rows = Arrays.asList(tradeTypeCell, priceCell, qtyCell, valueCell, feeCell, openFeeCell, fundingFeeCell);
            List<Integer> titleResIds = Arrays.asList(
                    StringIds.tradeType,
                    StringIds.price,
                    StringIds.quantity,
                    StringIds.realizedPnl,
                    StringIds.closedFee,
                    StringIds.openFee,
                    StringIds.fundingFee
            );

            // 按symbol取精度
            int pricePrecision = MarketInfoCache.getInstance().getPricePrecision(info.symbol);
            int quotePrecision = MarketInfoCache.getInstance().getQuotePrecision(info.symbol);
            int basePrecision = MarketInfoCache.getInstance().getBasePrecision(info.symbol);
            // The realized PnL row is rounded to base precision for inverse perpetuals and to
            // quote precision otherwise.
            boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(info.symbol);
            // Average closed price is rounded to price precision. Size and the three fee amounts
            // are only trimmed and given separators, not rounded.
            List<String> values = Arrays.asList(
                    info.tradeType,
                    StringUtils.formatRoundedWithSeparators(info.avgClosedPrice, pricePrecision),
                    StringUtils.addThousandsSeparators(NumberFormatUtils.formatPlainTrimmed(info.cumClosedSize)),
                    StringUtils.formatRoundedWithSeparators(info.realizedPnl,
                            isInverse ? basePrecision : quotePrecision),
                    StringUtils.addThousandsSeparators(NumberFormatUtils.formatPlainTrimmed(info.cumClosedFee)),
                    StringUtils.addThousandsSeparators(NumberFormatUtils.formatPlainTrimmed(info.openFeeByOrder)),
                    StringUtils.addThousandsSeparators(NumberFormatUtils.formatPlainTrimmed(info.fundingFeeByOrder))
            );

            // Row visibility is never touched in this holder, so all seven rows show for every
            // record, unlike the trade screen, which hides its last row for funding records.
            for (int i = 0; i < rows.size(); i++) {
                setRow(rows.get(i), titleResIds.get(i), values.get(i));
            }

            // The record label prefers orderID over clOrdID and is cut to 8 characters, so a
            // 20-character id shows only its first 8.
            String execId = info.orderID == null ? info.clOrdID : info.orderID;
            if(execId.length() > 8){
                execId = execId.substring(0, 8);
            }
            execIdView.setText(execId);

            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DravadexSnackbar.showError("Share !!!");
                }
            });

        }


    }
}
