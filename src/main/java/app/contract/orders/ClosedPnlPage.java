package app.contract.orders;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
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

/**
 * Tab listing closed-position PnL records with pull-to-refresh, paged load-more, and a pair and
 * time-range filter.
 */
public class ClosedPnlPage extends PositionModuleBase {

    /**
     * All pages loaded so far, in arrival order; the adapter reads this list directly. Page 1
     * replaces it and later pages append to it.
     */
    public ArrayList<ContractPnlOrderList.ContractPnlOrderItem> items2 = new ArrayList<ContractPnlOrderList.ContractPnlOrderItem>();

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
     * The next page to request. It only advances after a non-empty page is appended, so a failed
     * or empty load fetches the same page again.
     */
    public int page = 1;
    private int requestSeq = 0;
    /**
     * Server-reported record count. showItems compares the loaded count against it to stop paging.
     */
    public int total = 0;
    public String orderType = "";
    public long timeRange = 0;
    public long endTime = 0;

    public ClosedPnlPage(Context context, int i) {
        super(context, i);
    }

    /**
     * Callers pass true when there is nothing more to show (an empty page, or total already
     * reached) and false after a non-empty page was shown.
     */
    private void finishRefresh(boolean z) {
        if (z) {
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
     * Builds the query from the current filter and page. z shows the loading indicator; refresh
     * and load-more pass false because their own gestures already show progress.
     */
    private void fetchPage(boolean z) {
        // A time range below 100 is a number of days back from now; otherwise it is the start time itself.
        OrderQuery query = (new OrderQuery(this.orderType)).setStartTime((this.timeRange < 100) ? (this.endTime = System.currentTimeMillis()) - (this.timeRange * OrderSelectPopView.ONE_DAY_MILLIS) : this.timeRange).setEndTime(this.endTime);
        if (z) {
            showLoading();
        }
        final int seq = ++requestSeq;
        ContractTradeApi.getInstance().getContractPnlOrders(query, this.page, new RequestCallback<ContractPnlOrderList>() {

                    @Override
                    public void onError(DravadexException dravadexException) {
                        if (seq != requestSeq) {
                            return;
                        }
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
                        // Stored before showItems because showItems uses it to decide whether
                        // paging is done.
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
        SmartRefreshLayout smartRefreshLayout = (SmartRefreshLayout) view.findViewById(Ids.refreshLayout);
        this.refreshLayout = smartRefreshLayout;
        // Pull-to-refresh restarts from page 1; showItems then clears the old rows once the new
        // page arrives.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshHandle) {
                refreshHandle.resetNoMoreData();
                page = 1;
                fetchPage(false);
            }
        });
        this.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshHandle) {
                fetchPage(false);
            }
        });
        listView = (ListView) view.findViewById(Ids.listView);
        this.adapter = new PnlAdapter();
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                context.startActivity(new Intent(context, PositionTradeRecordsActivity.class)
                        .putExtra(ExtraKeys.ID, items2.get(i).positionID));
            }
        });
        // Must run before the first fetch: it sets timeRange and endTime. Without it timeRange
        // stays 0 and the query would span an empty window ending now.
        this.initFilter(view);
        this.fetchPage(true);
    }

    /**
     * Precondition: arrayList is non-null. An empty first page shows the empty view, while an
     * empty later page keeps the rows already shown.
     */
    public final void showItems(ArrayList<ContractPnlOrderList.ContractPnlOrderItem> arrayList) {
        if (arrayList.isEmpty()) {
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
        if (this.page == 1) {
            this.refreshLayout.setNoMoreData(false);
            this.items2.clear();
            this.listView.smoothScrollToPosition(0);
        } else if (this.items2.size() >= this.total) {
            this.finishRefresh(true);
            return;
        }
        this.items2.addAll(arrayList);
        this.adapter.notifyDataSetChanged();
        this.page = this.page + 1;
    }

    public void initFilter(View view) {
        this.endTime = System.currentTimeMillis();
        // 30 is below 100, so fetchPage treats it as a relative range and overwrites endTime with
        // the current time.
        this.timeRange = 30L;
        OrderSelectPopView orderSelectPopView = (OrderSelectPopView) view.findViewById(Ids.orderSelectView);
        this.filterView = orderSelectPopView;
        orderSelectPopView.setTypeKind(3);
        this.filterView.setColumnsVisible(true, false, false, true);
        this.filterView.setOnSelectListener(new OrderSelectPopView.OnSelectListener() {

            @Override
            public void onSelect(int i, long j, long j2) {
                // z marks a real filter change. Only kind 1 (pair) and kind 4 (time) are handled;
                // other kinds never trigger a reload.
                boolean z = false;
                if (i != 1) {
                    if (i == 4) {
                        // Any range change reloads. An end-time shift of 10000 ms or less is
                        // ignored, so re-picking "now" a few seconds later does not refetch.
                        if (Math.abs(timeRange - j) > 0 || Math.abs(endTime - j2) > 10000) {
                            z = true;
                        }
                        timeRange = j;
                        endTime = j2;
                    }
                } else {
                    // j carries an int index here and is narrowed before the lookup.
                    String uniContractStr = OrderSelectPopView.getPairName((int) j);
                    if (!orderType.equals(uniContractStr)) {
                        orderType = uniContractStr;
                        z = true;
                    }
                }
                if (z) {
                    // A changed filter invalidates the loaded pages, so paging restarts from page
                    // 1.
                    page = 1;
                    fetchPage(true);
                }
            }
        });
    }

    @Override
    public View onCreateView(ViewGroup viewGroup) {
        View inflate = LayoutInflater.from(context).inflate(Layouts.pageClosedPnl, viewGroup, false);
        bindViews(inflate);
        return inflate;
    }

    @Override
    public CharSequence getTitle() {
        return context.getString(Strings.closedPnlTitle);
    }

    public class PnlAdapter extends BaseAdapter {

        /**
         * The first part gets rise/fall color only when z is set and it starts with "+" or "-".
         * Otherwise it uses the primary color. The suffix is always secondary. The text always has
         * a separator space, even when the suffix is empty. 17 is
         * Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
         */
        public final SpannableStringBuilder buildColoredText(String string, String string2, boolean z) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(string + " " + string2);
            boolean z2 = string.startsWith("+");
            boolean z3 = string.startsWith("-");
            int color = ColorUtil.getColor(context, z ? (z2 ? Colors.textRise : z3 ? Colors.textFall : Colors.textPrimary) : Colors.textPrimary);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(ColorUtil.getColor(context, Colors.textSecondary));
            spannableStringBuilder.setSpan(foregroundColorSpan, 0, string.length(), 17);
            if (!TextUtils.isEmpty(string2)) {
                spannableStringBuilder.setSpan(foregroundColorSpan2, string.length(), spannableStringBuilder.length(), 17);
            }
            return spannableStringBuilder;
        }

        /**
         * Returns an explicit sign so callers can format the absolute value. Zero gets no sign, so
         * its value stays in the primary color: -12.5 gives "-" and 12.5; 0 gives "" and 0.
         */
        public final String signOf(double d) {
            String positiveStr = "+";
            String negativeStr = "-";
            if (d == 0) {
                return "";
            }
            if (d > 0) {
                return positiveStr;
            }
            return negativeStr;
        }

        public final void bindTextViews(View view, int i, SpannableStringBuilder spannableStringBuilder) {
            ((TextView) view.findViewById(Ids.tvLabel)).setText(i);
            ((TextView) view.findViewById(Ids.tvValue)).setText(spannableStringBuilder);
        }

        @Override
        public int getCount() {
            return ClosedPnlPage.this.items2.size();
        }

        @Override
        public Object getItem(int i) {
            return ClosedPnlPage.this.items2.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            context.getResources();
            if (view == null) {
                view = LayoutInflater.from(context).inflate(Layouts.itemClosedPnl, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.tvSymbol = (TextView) view.findViewById(Ids.tvSymbol);
                viewHolder.tvSide = (TextView) view.findViewById(Ids.tvSide);
                viewHolder.tvLeverage = (TextView) view.findViewById(Ids.tvLeverage);
                viewHolder.tvTime = (TextView) view.findViewById(Ids.tvTime);
                viewHolder.tvRealizedPnl = (TextView) view.findViewById(Ids.tvRealizedPnl);
                viewHolder.ivDetail = (ImageView) view.findViewById(Ids.ivDetail);
                viewHolder.tvOrderId = (TextView) view.findViewById(Ids.tvOrderId);
                viewHolder.ivCopy = (ImageView) view.findViewById(Ids.ivCopy);
                ViewHolder copyHolder = viewHolder;
                // Bound once per inflated view. It reads the displayed text at click time, so it
                // copies whatever id the recycled row currently shows, which is at most its first
                // 8 characters.
                viewHolder.ivCopy.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view2) {
                        ClipboardUtils.copyText(context, copyHolder.tvOrderId.getText());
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
            ViewHolder viewHolder2 = (ViewHolder) view.getTag();
            ContractPnlOrderList.ContractPnlOrderItem item = (ContractPnlOrderList.ContractPnlOrderItem) ClosedPnlPage.this.items2.get(i);
            // Views are recycled, so every field and every listener holding item is set again on
            // each bind.
            viewHolder2.tvSymbol.setText(MarketInfoCache.getInstance().getSymbolDisplayName(item.symbol));
            boolean isBuy = item.isBuy();
            viewHolder2.tvSide.setText(BaseContractOrderItem.getSideStr(item.side, item.posSide, "ReduceOnly"));
            viewHolder2.tvSide.setBackgroundResource(isBuy ? buyBackgroundRes : sellBackgroundRes);
            viewHolder2.tvLeverage.setText(MessageFormat.format("{0}x", NumberFormatUtils.formatFixed(item.curLeverage, 2)));
            viewHolder2.tvTime.setText(item.timeStr);
            String orderID = item.orderID;
            // Precondition: orderID is non-null. Ids longer than 8 characters are shown truncated
            // to their first 8.
            String substring = orderID.length() > 8 ? orderID.substring(0, 8) : orderID;
            viewHolder2.tvOrderId.setText(substring);
            // These three lists are matched by index and must keep the same length and order.
            List<View> viewsList = Arrays.asList(viewHolder2.rowAvgOpen, viewHolder2.rowAvgClose, viewHolder2.rowQty, viewHolder2.rowClosedPnl, viewHolder2.rowFee, viewHolder2.rowBonus, viewHolder2.rowTradeType);
            List<Integer> labelResList = Arrays.asList(Strings.labelAvgOpenPrice, Strings.labelAvgClosePrice, Strings.labelClosedQty, Strings.labelClosedPnl, Strings.labelFee, Strings.labelBonus, Strings.labelTradeType);
            int spotAmountPrecision = MarketInfoCache.getInstance().getPerpetualAmountPrecision(item.symbol);
            int pricePrecision = MarketInfoCache.getInstance().getPricePrecision(item.symbol);
            int spotBasePrecision = MarketInfoCache.getInstance().getPerpetualBasePrecision(item.symbol);
            String coinDisplayName = MarketInfoCache.getInstance().getCoinDisplayName(item.symbol);
            String marketTitle = MarketInfoCache.getInstance().getMarketTitle(item.symbol);
            String settleCoin = MarketInfoCache.getInstance().getSettleCoin(item.symbol);
            double closeNum = item.closedPnl;
            // The shown fee is the sum of four components. It is formatted without a sign and kept
            // uncolored.
            double feeNum = item.cumClosedFee + item.openFeeByOrder + item.fundingFeeByOrder + item.liqFee;
            double feeBonusNum = item.totalBonusUsed;
            List<SpannableStringBuilder> valueList = Arrays.asList(
                    buildColoredText(StringUtils.formatRoundedWithSeparators(item.avgOpenPrice, pricePrecision), coinDisplayName, true),
                    buildColoredText(StringUtils.formatRoundedWithSeparators(item.avgClosedPrice, pricePrecision), coinDisplayName, true),
                    buildColoredText(StringUtils.formatRoundedWithSeparators(item.cumClosedSize, spotBasePrecision), marketTitle, true),
                    buildColoredText(MessageFormat.format("{0}{1}", signOf(closeNum), StringUtils.formatRoundedWithSeparators(Math.abs(closeNum), spotAmountPrecision)), settleCoin, true),
                    buildColoredText(StringUtils.formatRoundedWithSeparators(feeNum, spotAmountPrecision), settleCoin, false),
                    buildColoredText(MessageFormat.format("{0}{1}", signOf(feeBonusNum), StringUtils.formatRoundedWithSeparators(Math.abs(feeBonusNum), spotAmountPrecision)), settleCoin, true),
                    buildColoredText(item.tradeType, "", false));
            for (int index = 0; index < viewsList.size(); ++index) {
                bindTextViews(viewsList.get(index), labelResList.get(index), valueList.get(index));
            }
            double pnlNum = item.realizedPnl;
            String pnlSign = signOf(pnlNum);
            String formattedPnl = StringUtils.formatRoundedWithSeparators(Math.abs(pnlNum), spotAmountPrecision);
            SpannableStringBuilder realizedPnlText = buildColoredText(MessageFormat.format("{0}{1}", pnlSign, formattedPnl), settleCoin, true);
            viewHolder2.tvRealizedPnl.setText(realizedPnlText);
            TextView currentTextView = (TextView) viewHolder2.rowFee.findViewById(Ids.tvLabel);
            currentTextView.getPaint().setFlags(currentTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            currentTextView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view2) {
                    // Fee detail dialog is opened with mode 0; the bonus label below uses mode 1.
                    new ContractPnlDetailDialog(context, item, 0).show();
                }
            });
            TextView bonusTextView = (TextView) viewHolder2.rowBonus.findViewById(Ids.tvLabel);
            bonusTextView.getPaint().setFlags(currentTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            bonusTextView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view2) {
                    new ContractPnlDetailDialog(context, item, 1).show();
                }
            });
            View bonusHitView = viewHolder2.rowBonus.findViewById(Ids.ivInfo);
            bonusHitView.setVisibility(View.VISIBLE);
            bonusHitView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view2) {
                    DialogUtils.showTitledDialog(context, context.getResources().getString(Strings.bonusTipTitle), "Any credit or voucher applied");
                }
            });
            viewHolder2.ivDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view2) {
                    new PositionShareSheet(context, item).show();
                }
            });
            return view;
        }
    }

    /**
     * Caches the row's child views on the row's tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public TextView tvSymbol;
        public TextView tvSide;
        public TextView tvLeverage;
        public TextView tvTime;
        public TextView tvRealizedPnl;
        public TextView tvOrderId;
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
