/*
 * Shows the user's closed contract positions with their realized PnL in a paged list, with
 * pull-to-refresh, load-more and a filter by pair and time range. onCreateView inflates the layout
 * and bindViews wires the refresh, load-more and row-click handlers. It then calls initFilter,
 * which sets a 30-day default window, and starts the first fetchPage. Each fetchPage builds an
 * OrderQuery from the filter fields and the current page, and only the newest request's callback
 * updates the page. On success showItems replaces or appends rows and advances page, and
 * PnlAdapter draws each row with colored spans.
 */
package app.contract.orders;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.trade.ContractTradeApi;
import app.config.cache.MarketInfoCache;
import app.callback.RequestCallback;
import ui.click.DebouncedClickListener;
import compat.ColorUtil;
import app.ui.ClipboardUtils;
import app.ui.DialogUtils;
import app.ui.dialogs.ContractPnlDetailDialog;
import ui2.DravadexSnackbar;
import perpetual.trade.OrderQuery;
import resources.Colors;
import resources.Drawables;
import resources.Ids;
import resources.Layouts;
import resources.Strings;
import app.position.PositionShareSheet;
import app.util.NumberFormatUtils;
import app.util.StringUtils;
import appconfig.ExtraKeys;

import com.dravadex.pro.bean.trade.BaseContractOrderItem;
import com.dravadex.pro.bean.trade.ContractPnlOrderList;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.main.contract.module.position.PositionModuleBase;
import com.dravadex.pro.ui.main.contract.page.PositionTradeRecordsActivity;
import com.dravadex.pro.ui.main.contract.zz.OrderSelectPopView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClosedPnlPage extends PositionModuleBase {

    /**
     * Rows shown in the list, in server order; cleared when page 1 arrives and extended by later
     * pages; row clicks index into it by list position.
     */
    public ArrayList<ContractPnlOrderList.ContractPnlOrderItem> items = new ArrayList<ContractPnlOrderList.ContractPnlOrderItem>();

    public SmartRefreshLayout refreshLayout;
    public ListView listView;
    public PnlAdapter adapter;
    public View emptyView;
    public OrderSelectPopView filterView;

    public int positiveColor;
    public int negativeColor;
    public int buyBackgroundRes;
    public int sellBackgroundRes;

    /**
     * Next page number to request, not the last one shown: showItems increments it after
     * appending, and refresh or a filter change resets it to 1.
     */
    public int page = 1;
    /**
     * Incremented once per request; each callback compares its captured copy with it to drop
     * responses that a newer request has superseded.
     */
    private int requestSeq = 0;
    /**
     * Server-reported total row count, compared against items.size() to decide when no more pages
     * remain.
     */
    public int total = 0;
    /**
     * Pair filter sent as the OrderQuery type; starts empty and is replaced by the name chosen in
     * the filter.
     */
    public String orderType = "";
    /**
     * Values below 100 are days back from now, so the default 30 gives a window from 30 days
     * before the request to the request time. Larger values are used directly as the start time.
     */
    public long timeRange = 0;
    /**
     * End of the query window; fetchPage overwrites it with the current time whenever timeRange
     * counts days.
     */
    public long endTime = 0;

    public ClosedPnlPage(Context context, int type) {
        super(context, type);
    }

    /**
     * With noMoreData, load-more ends in the no-more-data state so the footer stops asking, and a
     * running refresh ends after 500 ms. Otherwise load-more ends successfully after 500 ms
     * without that flag.
     */
    private void finishRefresh(boolean noMoreData) {
        if (noMoreData) {
            if (this.refreshLayout.isLoading()) {
                this.refreshLayout.finishLoadMoreWithNoMoreData();
            }
            if (this.refreshLayout.isRefreshing()) {
                this.refreshLayout.finishRefresh(500);
            }
        } else {
            if (this.refreshLayout.isLoading()) {
                this.refreshLayout.finishLoadMore(500, true, false);
            }
            if (this.refreshLayout.isRefreshing()) {
                this.refreshLayout.finishRefresh(true);
            }
        }
    }

    /**
     * Builds the query from the current filter and page. withLoading shows the loading indicator; refresh
     * and load-more pass false because their own gestures already show progress.
     */
    private void fetchPage(boolean withLoading) {
        // A time range below 100 is a number of days back from now; otherwise it is the start time itself.
        OrderQuery query = (new OrderQuery(this.orderType)).setStartTime((this.timeRange < 100) ? (this.endTime = System.currentTimeMillis()) - (this.timeRange * OrderSelectPopView.ONE_DAY_MILLIS) : this.timeRange).setEndTime(this.endTime);
        if (withLoading) {
            showLoading();
        }
        // For example, a pull-to-refresh gets seq 3, then a filter change gets seq 4 before the
        // first answer arrives; the answer for 3 then returns early and only 4 updates the list.
        final int seq = ++requestSeq;
        ContractTradeApi.getInstance().getContractPnlOrders(query, this.page, new RequestCallback<ContractPnlOrderList>() {

                    @Override
                    public void onError(DravadexException dravadexException) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // page is not advanced on error, so the next refresh or load-more asks for
                        // the same page again.
                        DravadexSnackbar.showError(dravadexException.errorMsg);
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(ContractPnlOrderList orderList) {
                        if (seq != requestSeq) {
                            return;
                        }
                        // total is stored before showItems runs because showItems reads it to stop
                        // paging.
                        total = orderList.total;
                        showItems(orderList.rows);
                        hideLoading();
                    }
                }
        );
    }

    private void bindViews(View view) {
        this.positiveColor = ColorUtil.getColor(context, Colors.textRise);
        this.negativeColor = ColorUtil.getColor(context, Colors.textFall);
        this.buyBackgroundRes = Drawables.bgSideBuy;
        this.sellBackgroundRes = Drawables.bgSideSell;
        this.emptyView = view.findViewById(Ids.emptyView);
        this.refreshLayout = view.findViewById(Ids.refreshLayout);
        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshHandle) {
                // Clears the no-more-data state a previous last page may have set, so load-more
                // works again after reloading from page 1.
                refreshHandle.resetNoMoreData();
                page = 1;
                fetchPage(false);
            }
        });
        this.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshHandle) {
                // No page change here; page already points past the last page shown.
                fetchPage(false);
            }
        });
        listView = view.findViewById(Ids.listView);
        this.adapter = new PnlAdapter();
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Opens the trade records of the clicked row's position, keyed by positionID;
                // position indexes items directly.
                context.startActivity(new Intent(context, PositionTradeRecordsActivity.class)
                        .putExtra(ExtraKeys.ID, items.get(position).positionID));
            }
        });
        this.initFilter(view);
        // First load shows the loading indicator, since no refresh gesture is running yet.
        this.fetchPage(true);
    }

    /**
     * Precondition: rows is non-null. An empty first page shows the empty view, while an
     * empty later page keeps the rows already shown.
     */
    public final void showItems(ArrayList<ContractPnlOrderList.ContractPnlOrderItem> rows) {
        // Example: a filter that matches nothing on page 1 hides the list and shows the empty
        // view. A later empty page only marks the end of paging.
        if (rows.isEmpty()) {
            if (this.page <= 1) {
                this.emptyView.setVisibility(View.VISIBLE);
                this.listView.setVisibility(View.GONE);
            }
            this.finishRefresh(true);
            return;
        }
        this.emptyView.setVisibility(View.GONE);
        this.listView.setVisibility(View.VISIBLE);
        this.finishRefresh(false);
        // Page 1 replaces the list and scrolls to the top. For later pages, the check uses the
        // size before adding: if 40 rows are shown and total is 40, the new rows are discarded and
        // paging stops.
        if (this.page == 1) {
            this.refreshLayout.setNoMoreData(false);
            this.items.clear();
            this.listView.smoothScrollToPosition(0);
        } else if (this.items.size() >= this.total) {
            this.finishRefresh(true);
            return;
        }
        this.items.addAll(rows);
        this.adapter.notifyDataSetChanged();
        // Advanced only after rows are added, so empty or discarded pages leave the next request
        // on the same page.
        this.page = this.page + 1;
    }

    public void initFilter(View view) {
        // Defaults are set before the first fetch in bindViews, so the initial query covers the
        // last 30 days.
        this.endTime = System.currentTimeMillis();
        this.timeRange = 30L;
        this.filterView = view.findViewById(Ids.orderSelectView);
        this.filterView.setTypeKind(3);
        this.filterView.setColumnsVisible(true, false, false, true);
        this.filterView.setOnSelectListener(new OrderSelectPopView.OnSelectListener() {

            @Override
            public void onSelect(int type, long value, long selectedEndTime) {
                // changed marks a real filter change. Only kind 1 (pair) and kind 4 (time) are handled;
                // other kinds never trigger a reload.
                boolean changed = false;
                if (type != 1) {
                    if (type == 4) {
                        // A different range always reloads. A new end time counts only if it moves
                        // more than 10000 ms (10 seconds), so a near-identical end time does not
                        // trigger a second fetch.
                        if (Math.abs(timeRange - value) > 0 || Math.abs(endTime - selectedEndTime) > 10000) {
                            changed = true;
                        }
                        timeRange = value;
                        endTime = selectedEndTime;
                    }
                } else {
                    // value carries an int index here and is narrowed before the lookup.
                    String uniContractStr = OrderSelectPopView.getPairName((int) value);
                    if (!orderType.equals(uniContractStr)) {
                        orderType = uniContractStr;
                        changed = true;
                    }
                }
                // Any real change restarts from page 1 with the loading indicator.
                if (changed) {
                    page = 1;
                    fetchPage(true);
                }
            }
        });
    }

    @Override
    public View onCreateView(ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(Layouts.pageClosedPnl, viewGroup, false);
        bindViews(view);
        return view;
    }

    @Override
    public CharSequence getTitle() {
        return context.getString(Strings.closedPnlTitle);
    }

    /**
     * Reads the outer items list directly, so every change to items must be followed by
     * notifyDataSetChanged to keep the ListView in step.
     */
    public class PnlAdapter extends BaseAdapter {

        /**
         * The first part gets rise/fall color only when colorBySign is set and it starts with "+" or "-".
         * Otherwise it uses the primary color. The suffix is always secondary. The text always has
         * a separator space, even when the suffix is empty.
         */
        public final SpannableStringBuilder buildColoredText(String text, String suffix, boolean colorBySign) {
            // Example: text "+12.50" and suffix "USDT" give "+12.50 USDT". The first six
            // characters get the rise color, and the second span covers " USDT", including the
            // separator space.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text + " " + suffix);
            boolean isPositive = text.startsWith("+");
            boolean isNegative = text.startsWith("-");
            int color = ColorUtil.getColor(context, colorBySign ? (isPositive ? Colors.textRise : isNegative ? Colors.textFall : Colors.textPrimary) : Colors.textPrimary);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(ColorUtil.getColor(context, Colors.textSecondary));
            spannableStringBuilder.setSpan(foregroundColorSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (!TextUtils.isEmpty(suffix)) {
                spannableStringBuilder.setSpan(foregroundColorSpan2, text.length(), spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return spannableStringBuilder;
        }

        /**
         * Zero gives an empty sign, so a zero amount renders unsigned and, through
         * buildColoredText, in the primary color.
         */
        public final String signOf(double value) {
            String positiveStr = "+";
            String negativeStr = "-";
            if (value == 0) {
                return "";
            }
            if (value > 0) {
                return positiveStr;
            }
            return negativeStr;
        }

        public final void bindTextViews(View row, int labelRes, SpannableStringBuilder value) {
            ((TextView) row.findViewById(Ids.tvLabel)).setText(labelRes);
            ((TextView) row.findViewById(Ids.tvValue)).setText(value);
        }

        @Override
        public int getCount() {
            return ClosedPnlPage.this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return ClosedPnlPage.this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the id; it is not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            context.getResources();
            if (view == null) {
                // Views are inflated and looked up only when no recycled view is passed in; the
                // holder stored as the tag saves repeated findViewById calls on reuse.
                view = LayoutInflater.from(context).inflate(Layouts.itemClosedPnl, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.tvSymbol = view.findViewById(Ids.tvSymbol);
                viewHolder.tvSide = view.findViewById(Ids.tvSide);
                viewHolder.tvLeverage = view.findViewById(Ids.tvLeverage);
                viewHolder.tvTime = view.findViewById(Ids.tvTime);
                viewHolder.tvRealizedPnl = view.findViewById(Ids.tvRealizedPnl);
                viewHolder.ivDetail = view.findViewById(Ids.ivDetail);
                viewHolder.tvOrderId = view.findViewById(Ids.tvOrderId);
                viewHolder.ivCopy = view.findViewById(Ids.ivCopy);
                // Bound once per inflated view. It reads the holder's orderID at click time, so it
                // copies the full id of the row the recycled view currently shows.
                viewHolder.ivCopy.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ClipboardUtils.copyText(context, viewHolder.orderID);
                    }
                });
                viewHolder.rowAvgOpen = view.findViewById(Ids.rowAvgOpen);
                viewHolder.rowAvgClose = view.findViewById(Ids.rowAvgClose);
                viewHolder.rowQty = view.findViewById(Ids.rowQty);
                viewHolder.rowClosedPnl = view.findViewById(Ids.rowClosedPnl);
                viewHolder.rowFee = view.findViewById(Ids.rowFee);
                viewHolder.rowBonus = view.findViewById(Ids.rowBonus);
                viewHolder.rowTradeType = view.findViewById(Ids.rowTradeType);
                view.setTag(viewHolder);
            }
            // Everything below runs on each bind, new or recycled, so every field and listener is
            // reset for the current item.
            ViewHolder holder = (ViewHolder) view.getTag();
            ContractPnlOrderList.ContractPnlOrderItem item = ClosedPnlPage.this.items.get(position);
            holder.tvSymbol.setText(MarketInfoCache.getInstance().getSymbolDisplayName(item.symbol));
            boolean isBuy = item.isBuy();
            holder.tvSide.setText(BaseContractOrderItem.getSideStr(item.side, item.posSide, "ReduceOnly"));
            holder.tvSide.setBackgroundResource(isBuy ? buyBackgroundRes : sellBackgroundRes);
            holder.tvLeverage.setText(MessageFormat.format("{0}x", NumberFormatUtils.formatFixed(item.curLeverage, 2)));
            holder.tvTime.setText(item.timeStr);
            String orderID = item.orderID;
            // Only the first 8 characters are shown; a 20-character id displays its first 8, while
            // holder.orderID keeps the full value for copying.
            String shortOrderId = orderID.length() > 8 ? orderID.substring(0, 8) : orderID;
            holder.tvOrderId.setText(shortOrderId);
            holder.orderID = orderID;
            // The row views, label ids and values built below are parallel lists matched by index,
            // so all three must keep the same order and length (seven).
            List<View> viewsList = Arrays.asList(holder.rowAvgOpen, holder.rowAvgClose, holder.rowQty, holder.rowClosedPnl, holder.rowFee, holder.rowBonus, holder.rowTradeType);
            List<Integer> labelResList = Arrays.asList(Strings.labelAvgOpenPrice, Strings.labelAvgClosePrice, Strings.labelClosedQty, Strings.labelClosedPnl, Strings.labelFee, Strings.labelBonus, Strings.labelTradeType);
            int amountPrecision = MarketInfoCache.getInstance().getPerpetualAmountPrecision(item.symbol);
            int pricePrecision = MarketInfoCache.getInstance().getPricePrecision(item.symbol);
            int basePrecision = MarketInfoCache.getInstance().getPerpetualBasePrecision(item.symbol);
            String coinDisplayName = MarketInfoCache.getInstance().getCoinDisplayName(item.symbol);
            String marketTitle = MarketInfoCache.getInstance().getMarketTitle(item.symbol);
            String settleCoin = MarketInfoCache.getInstance().getSettleCoin(item.symbol);
            double closeNum = item.closedPnl;
            // The fee row shows the sum of closing, opening, funding and liquidation fees, printed
            // without a sign and in the primary color.
            double feeNum = item.cumClosedFee + item.openFeeByOrder + item.fundingFeeByOrder + item.liqFee;
            double feeBonusNum = item.totalBonusUsed;
            List<SpannableStringBuilder> valueList = Arrays.asList(
                    buildColoredText(StringUtils.formatRoundedWithSeparators(item.avgOpenPrice, pricePrecision), coinDisplayName, true),
                    buildColoredText(StringUtils.formatRoundedWithSeparators(item.avgClosedPrice, pricePrecision), coinDisplayName, true),
                    buildColoredText(StringUtils.formatRoundedWithSeparators(item.cumClosedSize, basePrecision), marketTitle, true),
                    buildColoredText(MessageFormat.format("{0}{1}", signOf(closeNum), StringUtils.formatRoundedWithSeparators(Math.abs(closeNum), amountPrecision)), settleCoin, true),
                    buildColoredText(StringUtils.formatRoundedWithSeparators(feeNum, amountPrecision), settleCoin, false),
                    buildColoredText(MessageFormat.format("{0}{1}", signOf(feeBonusNum), StringUtils.formatRoundedWithSeparators(Math.abs(feeBonusNum), amountPrecision)), settleCoin, true),
                    buildColoredText(item.tradeType, "", false));
            for (int index = 0; index < viewsList.size(); ++index) {
                bindTextViews(viewsList.get(index), labelResList.get(index), valueList.get(index));
            }
            // Realized PnL gets an explicit "+" or "-" from signOf and its absolute value
            // formatted, so buildColoredText can color it by sign.
            double pnlNum = item.realizedPnl;
            String pnlSign = signOf(pnlNum);
            String formattedPnl = StringUtils.formatRoundedWithSeparators(Math.abs(pnlNum), amountPrecision);
            SpannableStringBuilder realizedPnlText = buildColoredText(MessageFormat.format("{0}{1}", pnlSign, formattedPnl), settleCoin, true);
            holder.tvRealizedPnl.setText(realizedPnlText);
            TextView currentTextView = holder.rowFee.findViewById(Ids.tvLabel);
            currentTextView.getPaint().setFlags(currentTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // Listeners are replaced on each bind and capture this row's item, so a recycled view
            // opens the dialog for the row it currently shows.
            currentTextView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    new ContractPnlDetailDialog(context, item, 0).show();
                }
            });
            TextView bonusTextView = holder.rowBonus.findViewById(Ids.tvLabel);
            bonusTextView.getPaint().setFlags(currentTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            bonusTextView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    new ContractPnlDetailDialog(context, item, 1).show();
                }
            });
            // The info icon in the bonus row is made visible and shows a fixed explanatory tip.
            View bonusHitView = holder.rowBonus.findViewById(Ids.ivInfo);
            bonusHitView.setVisibility(View.VISIBLE);
            bonusHitView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    DialogUtils.showTitledDialog(context, context.getResources().getString(Strings.bonusTipTitle), "Any credit or voucher applied");
                }
            });
            // Opens the share sheet for this row's item; like the other listeners it is rebound
            // each time.
            holder.ivDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PositionShareSheet(context, item).show();
                }
            });
            return view;
        }
    }

    /**
     * Caches one row's child views so that rebinding a recycled view needs no lookups. orderID
     * holds the full id of the bound row for the copy button.
     */
    public static class ViewHolder {
        public TextView tvSymbol;
        public TextView tvSide;
        public TextView tvLeverage;
        public TextView tvTime;
        public TextView tvRealizedPnl;
        public TextView tvOrderId;
        public String orderID;
        public ImageView ivDetail;
        public ImageView ivCopy;
        public View rowAvgOpen;
        public View rowAvgClose;
        public View rowQty;
        public View rowClosedPnl;
        public View rowFee;
        public View rowBonus;
        public View rowTradeType;
    }
}
