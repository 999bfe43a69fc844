/*
 * Shows a list of contract trade executions for one id passed in the launching intent. onCreate
 * reads that id and a start time from the intent, then initViews sets up the top bar, the
 * RecyclerView and the pull-to-refresh layout and starts the first fetch. refreshOrders sends one
 * OrderQuery through ContractTradeApi and, on success, replaces the contents of the orders list
 * and tells the adapter to redraw. OrderRecordAdapter takes its item count from that same list,
 * and each OrderRecordHolder reads its entry from it by position and fills the shared trade record
 * item layout.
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
import com.dravadex.pro.bean.trade.ContractTradeOrderList;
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

public class OrderTradeRecordsActivity  extends BaseActivity {
    public RecyclerView recyclerView;
    public OrderRecordAdapter adapter;
    /**
     * Side colours are resolved to colour ints once in onCreate, so bind does not look them up for
     * every row.
     */
    public int upColor;
    public int downColor;
    /**
     * These are drawable resource ids, not loaded drawables; bind passes them to
     * setBackgroundResource.
     */
    public int upBackground;
    public int downBackground;
    /**
     * The empty default is overwritten in onCreate by the ID extra, and getStringExtra yields null
     * when the launcher did not supply it.
     */
    public String id = "";
    /**
     * Start time sent with every query; it is 0 when the intent has no pageFrom extra.
     */
    public long pageFrom;
    public SmartRefreshLayout refreshLayout;
    /**
     * Backing list for the adapter. It is cleared and refilled in place on each successful fetch,
     * so the adapter keeps reading the same list object.
     */
    public ArrayList<ContractTradeOrderList.ContractTradeOrderItem> orders = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which finds the top bar, recycler and refresh
        // layout by id.
        setContentView(LayoutIds.tradeRecordsActivity);

        upColor = ContextCompat.getColor(this, ColorRes.up);
        downColor = ContextCompat.getColor(this, ColorRes.down);
        upBackground = DrawableIds.upBackground;
        downBackground = DrawableIds.downBackground;

        id = getIntent().getStringExtra(ExtraKeys.ID);
        pageFrom = getIntent().getLongExtra(ExtraKeys.pageFrom, 0);

        // Runs after the intent is read because its first fetch builds the query from id and
        // pageFrom.
        initViews();
    }

    private void initViews() {
        CommonTopBar commonTopBar = findViewById(ResourceIds.topBar);
        commonTopBar.setTitle(getString(StringIds.tradeRecords));
        commonTopBar.getLeftImageView().setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                OrderTradeRecordsActivity.this.finish();
            }
        });

        recyclerView = findViewById(ResourceIds.recyclerView);
        // These are LinearLayout params, which only fit if the recycler's parent is a
        // LinearLayout; they make the list fill that parent in both directions.
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new DravadexLinearLayoutManager(this));
        // There is no item animator, so the whole-list notify after each fetch redraws without
        // change animations.
        recyclerView.setItemAnimator(null);
        adapter = new OrderRecordAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(ResourceIds.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // A pull refresh passes true, which skips the loading dialog while the refresh
                // header shows progress. It still reloads and replaces the whole list rather than
                // appending to it.
                refreshOrders(true);
            }
        });

        // The first load passes false so that the blocking loading dialog is shown.
        refreshOrders(false);
    }

    /**
     * Fetches trade records for id from pageFrom onward and swaps them into orders. isLoadMore
     * only decides whether showLoadingDialog runs; both values send the same query.
     */
    public final void refreshOrders(boolean isLoadMore){
        if(!isLoadMore){
            showLoadingDialog();
        }
        // The intent id is passed in through setTimeInForce and pageFrom as the start time; the
        // client tag is a fixed path string.
        OrderQuery query = new OrderQuery("").setTimeInForce(id).setStartTime(pageFrom).setClientTag("/service-perpetual/perp-trading/trade/order");
        ContractTradeApi.getInstance().getContractTradeOrders(query, new RequestCallback<ContractTradeOrderList>() {
            @Override
            public void onError(DravadexException e) {
                // Both callbacks dismiss the dialog and finish the refresh, so the spinner stops
                // however the fetch was started. On error the rows already shown stay unchanged.
                DravadexSnackbar.showError(e.errorMsg);
                dismissLoadingDialog();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onSuccess(ContractTradeOrderList response) {
                // Clearing first means the response fully replaces the old rows, e.g. 30 old rows
                // and 12 new ones leave exactly 12.
                orders.clear();
                orders.addAll(response.rows);
                // A whole-list notify is used because the rows are replaced, not compared.
                adapter.notifyDataSetChanged();
                dismissLoadingDialog();
                refreshLayout.finishRefresh();
            }
        });

    }

    /**
     * Holds no data of its own: the count and the rows come from the activity's orders list, so it
     * has to be notified after that list changes.
     */
    public class OrderRecordAdapter extends RecyclerView.Adapter<OrderRecordHolder> {
        @Override
        public void onBindViewHolder(OrderRecordHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public OrderRecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.tradeRecordItem, parent, false);
            return new OrderRecordHolder(view);
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }
    }

    /**
     * Binds one trade into the shared item layout. Its generic rows rowOne to rowSeven only get
     * their meaning from the order of the cells in bind.
     */
    public class OrderRecordHolder extends RecyclerView.ViewHolder {
        public TextView symbolView;
        public TextView sideView;
        public TextView timeView;
        public View tradeTypeCell;
        public View priceCell;
        public View qtyCell;
        public View feeRateCell;
        public View valueCell;
        public View feeCell;
        public TextView execIdView;
        public ImageView iconView;
        public ImageView shareView;
        public View ordTypeCell;

        public OrderRecordHolder(View itemView) {
            super(itemView);
            symbolView = itemView.findViewById(ResourceIds.symbol);
            sideView = itemView.findViewById(ResourceIds.side);
            timeView = itemView.findViewById(ResourceIds.time);
            execIdView = itemView.findViewById(ResourceIds.recordId);
            iconView = itemView.findViewById(ResourceIds.icon);
            shareView = itemView.findViewById(ResourceIds.share);
            // The share icon and the extra info and mark views are hidden once here, and bind
            // never changes their visibility.
            shareView.setVisibility(View.GONE);


            tradeTypeCell = itemView.findViewById(ResourceIds.rowOne);
            priceCell = itemView.findViewById(ResourceIds.rowTwo);
            qtyCell = itemView.findViewById(ResourceIds.rowThree);
            // Value goes in rowFour and fee rate in rowFive, matching the order of the lists in
            // bind.
            valueCell = itemView.findViewById(ResourceIds.rowFour);
            feeRateCell = itemView.findViewById(ResourceIds.rowFive);
            feeCell = itemView.findViewById(ResourceIds.rowSix);
            ordTypeCell = itemView.findViewById(ResourceIds.rowSeven);

            itemView.findViewById(ResourceIds.extraInfo).setVisibility(View.GONE);
            itemView.findViewById(ResourceIds.extraMark).setVisibility(View.GONE);
        }

        /**
         * Each row view holds a rowTitle and a rowValue TextView; the title is set from a string
         * resource id, the value from a plain string.
         */
        public final void setRow(View rowView, int titleResId, String value) {
            ((TextView) rowView.findViewById(ResourceIds.rowTitle)).setText(titleResId);
            ((TextView) rowView.findViewById(ResourceIds.rowValue)).setText(value);
        }

        /**
         * Fills the holder from orders at position. The side label combines side, posSide and
         * execInst, while the colour and the badge depend only on isBuy.
         */
        public void bind(int position) {
            ContractTradeOrderList.ContractTradeOrderItem info = orders.get(position);
            symbolView.setText(MarketInfoCache.getInstance().getSymbolDisplayName(info.symbol));
            boolean isUp = info.isBuy();
            sideView.setText(BaseContractOrderItem.getSideStr(info.side, info.posSide, info.execInst));
            sideView.setTextColor(isUp ? upColor : downColor);
            sideView.setBackgroundResource(isUp ? upBackground : downBackground);
            timeView.setText(info.timeStr);

            // RowView布局：7行，按顺序排列
            List<View> rows = Arrays.asList(tradeTypeCell, priceCell, qtyCell, valueCell, feeRateCell, feeCell, ordTypeCell);
            // The rows, titleResIds and values lists are matched by index and the loop runs to
            // rows.size(), so a cell added to rows needs a title and a value at the same index.
            List<Integer> titleResIds = Arrays.asList(
                    StringIds.tradeType,
                    StringIds.price,
                    StringIds.quantity,
                    StringIds.value,
                    StringIds.feeRate,
                    StringIds.fee,
                    StringIds.orderType
            );

            // 按symbol取精度
            int pricePrecision = MarketInfoCache.getInstance().getPricePrecision(info.symbol);
            int quotePrecision = MarketInfoCache.getInstance().getQuotePrecision(info.symbol);
            int basePrecision = MarketInfoCache.getInstance().getBasePrecision(info.symbol);
            // Inverse perpetuals format the value row with base precision, all others with quote
            // precision.
            boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(info.symbol);

            // Price is rounded to the symbol's price precision. Quantity and fee are printed as
            // plain trimmed numbers with separators, with no rounding to a precision.
            List<String> values = Arrays.asList(
                    info.tradeType,
                    StringUtils.formatRoundedWithSeparators(info.execPrice, pricePrecision),
                    StringUtils.addThousandsSeparators(NumberFormatUtils.formatPlainTrimmed(info.execQty)),
                    StringUtils.formatRoundedWithSeparators(info.execValue,
                            isInverse ? basePrecision : quotePrecision),
                    info.feeRateStr,
                    StringUtils.addThousandsSeparators(NumberFormatUtils.formatPlainTrimmed(info.execFee)),
                    // type 列展示 ordType，为空时显示 --
                    (info.ordType == null || info.ordType.isEmpty()) ? "--" : info.ordType
            );

            for (int i = 0; i < rows.size(); i++) {
                setRow(rows.get(i), titleResIds.get(i), values.get(i));
            }

            // The order type row is hidden for funding-type records and made visible otherwise.
            // The visible branch matters because holders are recycled, and a row hidden for a
            // funding record would stay hidden for the next trade.
            rows.get(rows.size()-1).setVisibility(info.isFundingType() ? View.GONE : View.VISIBLE);


            // Falls back to clOrdID when execID is null and shows at most 8 characters; for
            // example, a 12-character id is cut to its first 8.
            String execId = info.execID == null ? info.clOrdID : info.execID;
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
