/*
 * Shows the user's contract positions in a tab. Tab type 2 gets a detail list with
 * pull-to-refresh, and other tab types get a summary list. A ThrottledTask, named after the class
 * and given 600 ms, builds the data in doWork. It reads every position from FundService,
 * optionally keeps only the current symbol, and attaches a matching open close-on-trigger order to
 * each position. onResult then passes the PositionResult to applyResult. Selection, visibility,
 * show and UI-event callbacks start, stop or schedule that task. A filter change in the order
 * selector is saved to TradePreferences and triggers a new run.
 */
package com.dravadex.pro.ui.main.contract.module.position;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModelWrapper;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.ui.main.contract.zz.OrderSelectPopView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.resources.ColorRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.StringIds;
import app.util.CollectionUtils;
import contract.position.ContractPositionAdapter;
import contract.position.PositionSwitchAdapter;
import event.UiEvent;
import order.OrderStatuses;
import settings.TradePreferences;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import compat.ColorUtil;
import workthread.ThrottledTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The type Position module.
 */
public class PositionModule extends PositionModuleBase {
    public String baseTitle;
    public String title;
    public SmartRefreshLayout refreshLayout;
    public OrderSelectPopView orderSelectView;
    public RecyclerView recyclerView;
    public ContractPositionAdapter summaryAdapter;
    public PositionSwitchAdapter detailAdapter;
    public boolean filterEnabled;
    public View emptyView;
    public int activeColor;
    public int inactiveColor;
    /**
     * Other members request a run only through scheduleMessage(true). Deselecting or hiding calls
     * stop and then cancelScheduled, so a pending run is dropped as well as halted.
     */
    public ThrottledTask<PositionResult> refreshHelper = new ThrottledTask<PositionResult>(getClass().getSimpleName(), 600L) {
        @Override
        public PositionResult doWork() {
            PositionResult result = new PositionResult();
            // 获取全部仓位
            List<TPositionModel> all = FundService.getInstance().getAllPositions();
            // A null or empty position list takes the else branch and yields an empty list, so
            // positions is never null and count becomes 0.
            if (!CollectionUtils.isEmpty(all)) {
                List<TPositionModelWrapper> positions = new ArrayList<>();
                for (TPositionModel item : all) {
                    // Each position is wrapped with false. The wrapper also carries the
                    // actionOrder that is filled in further down.
                    positions.add(new TPositionModelWrapper(item, false));
                }
                result.positions = positions;
                // 判断是否只显示当前合约仓位
                String symbol = PositionModule.this.symbol;
                // With the filter on and symbol "ETH", positions for BTC and ETH reduce to just
                // the ETH wrapper. With the filter off or no symbol, all positions are kept.
                if (filterEnabled && symbol != null) {
                    positions = new ArrayList<>();
                    for (TPositionModelWrapper item : result.positions) {
                        if (symbol.equals(item.symbol)) {
                            positions.add(item);
                        }
                    }
                    result.positions = positions;
                }
                // 查询每个仓位对应的平仓委托单
                List<TContractOrderModel> closeOrders = FundService.getInstance().getContractOrders();
                // The order lookup is skipped when there are no orders, or when the filter left no
                // positions.
                if (!CollectionUtils.isEmpty(closeOrders) && !CollectionUtils.isEmpty(result.positions)) {
                    for (TPositionModelWrapper position : result.positions) {
                        for (TContractOrderModel order : closeOrders) {
                            // equals is called on order.symbol and order.execInst, so both must be
                            // non-null. The break keeps only the first matching order for each
                            // position.
                            if (order.symbol.equals(position.symbol) && order.execInst.equals("CloseOnTrigger") && OrderStatuses.isOpenOrPartiallyFilled(order.ordStatus)) {
                                position.actionOrder = order;
                                break;
                            }
                        }
                    }
                }
            } else {
                result.positions = Collections.emptyList();
            }
            // The count is taken after filtering, so the tab-1 title counts only what the list
            // shows.
            result.count = result.positions.size();
            return result;
        }

        @Override
        public void onResult(@Nullable PositionResult res) {
            // A null result is ignored, which leaves the current list and title unchanged.
            if (res == null) {
                return;
            }
            applyResult(res);
        }
    };

    public PositionModule(@NonNull Context context, int type, @Nullable TitleListener listener) {
        super(context, type, listener);
        // baseTitle stays fixed, and applyResult derives title from it by appending the count.
        this.title = this.baseTitle = context.getString(StringIds.position_title);
        // The initial filter state is the one onSelect saved for this tab type with
        // setPositionOnlyCurrent.
        this.filterEnabled = TradePreferences.isTradeTypeAllowed(type);
        this.activeColor = ColorUtil.getColor(context, ColorRes.active_color);
        this.inactiveColor = ColorUtil.getColor(context, ColorRes.inactive_color);
    }

    /**
     * Tab type 2 shows the detail header and uses PositionSwitchAdapter. It also enables
     * pull-to-refresh and restores the scroll position.
     */
    private boolean isSecondTab() {
        return tabType == 2;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.position_module, container, false);
        if (isSecondTab()) {
            view.findViewById(ResourceIds.detail_header).setVisibility(View.VISIBLE);
            view.findViewById(ResourceIds.detail_header_divider).setVisibility(View.VISIBLE);
        }
        orderSelectView = view.findViewById(ResourceIds.order_select_view);
        // loggedIn is the value read in the base constructor, so the selector's visibility
        // reflects login state at construction time.
        orderSelectView.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        orderSelectView.setColumnsVisible(true, false, false, false);
        // The selector starts on all symbols, so a saved current-symbol filter is named on it.
        if (filterEnabled) {
            orderSelectView.symbolText.setText(ResourceIds2.CurrentSymbol);
        }
        // 初始化选中回调，只需要关注只显示当前仓位的数据这里的勾选或者不勾选
        orderSelectView.setOnSelectListener(new OrderSelectPopView.OnSelectListener() {
            @Override
            public void onSelect(int columnId, long nextId, long value) {
                // nextId 1 means show the current symbol only, and any other id means show all
                // symbols. An unchanged choice triggers neither a refresh nor a preference write.
                boolean enabled = nextId == 1L;
                if (enabled != filterEnabled) {
                    PositionModule.this.filterEnabled = enabled;
                    refreshHelper.scheduleMessage(true);
                    // 保存设置
                    TradePreferences.setPositionOnlyCurrent(filterEnabled, tabType);
                }
            }
        });
        refreshLayout = view.findViewById(ResourceIds.refresh_layout);
        emptyView = view.findViewById(ResourceIds.empty_view);
        recyclerView = view.findViewById(ResourceIds.recycler_view);
        recyclerView.setLayoutManager(new DravadexLinearLayoutManager(context));
        if (isSecondTab()) {
            detailAdapter = new PositionSwitchAdapter(context);
            recyclerView.setAdapter(detailAdapter);
        } else {
            summaryAdapter = new ContractPositionAdapter(context, tabType);
            recyclerView.setAdapter(summaryAdapter);
        }
        TextView textView = emptyView.findViewById(ResourceIds.empty_text);
        textView.setText(StringIds.no_position);
        // Only tab 2 can be pulled to refresh. applyResult calls finishRefresh once the data is
        // shown.
        refreshLayout.setEnableRefresh(isSecondTab());
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                refreshHelper.scheduleMessage(true);
            }
        });
        // The first load is requested as soon as the view is built, without waiting for a
        // selection callback.
        refreshHelper.scheduleMessage(true);
        // 滚动到指定位置
        if (isSecondTab()) {
            // The scroll is posted so that it runs after this method has returned the view.
            // scrollPosition comes from setSymbol.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(scrollPosition);
                }
            });
        }
        return view;
    }

    @Override
    public void onSelectedChanged(boolean selected) {
        if (selected) {
            // start comes before scheduling a run.
            refreshHelper.start();
            refreshHelper.scheduleMessage(true);
        } else {
            refreshHelper.stop();
            refreshHelper.cancelScheduled();
        }
    }

    @Nullable
    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public void onActiveChanged(boolean visible) {
        // Refreshing needs the page to be both visible and selected. Becoming visible while
        // unselected takes the stop branch.
        if (visible && isSelected()) {
            refreshHelper.start();
            refreshHelper.scheduleMessage(true);
        } else {
            refreshHelper.stop();
            refreshHelper.cancelScheduled();
        }
    }

    @Override
    public void onUiEvent(@NonNull UiEvent event) {
        // Position events always refresh, even when the page is unselected, so the tab-1 title
        // count stays current. 24h events refresh only a selected page.
        if (event.name.equalsIgnoreCase("_ui_event_perp_position_")) {
            refreshHelper.scheduleMessage(true);
        } else if (event.name.equalsIgnoreCase("_ui_event_perp_24h_")) {
            if (isSelected()) {
                refreshHelper.scheduleMessage(true);
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        refreshHelper.scheduleMessage(true);
    }

    @Override
    public void setItems(List items) {
        super.setItems(items);
        // This relies on onCreateView having created one of the two adapters.
        if (summaryAdapter != null) {
            summaryAdapter.refresh(items);
        } else {
            detailAdapter.refresh(items);
        }
    }

    @Override
    public void setSymbol(String symbol, int scrollPosition) {
        super.setSymbol(symbol, scrollPosition);
        // Before onCreateView, recyclerView is null. The stored scrollPosition is applied later by
        // the post in onCreateView.
        if (recyclerView != null && isSecondTab()) {
            recyclerView.scrollToPosition(scrollPosition);
        }
    }

    /**
     * 显示仓位信息
     *
     * @param result 仓位结果
     */
    public final void applyResult(PositionResult result) {
        // Only tab 1 shows a count. With baseTitle "Positions", a count of 3 gives "Positions(3)",
        // and a count of 0 gives "Positions". The listener is notified only when the text actually
        // changes.
        if (tabType == 1) {
            String fullTitle;
            if (result.count == 0) {
                fullTitle = this.baseTitle;
            } else {
                fullTitle = this.baseTitle + "(" + result.count + ")";
            }
            if (!fullTitle.equals(title)) {
                title = fullTitle;
                if (listener != null) {
                    listener.onTitleChanged();
                }
            }
        }
        // The title above is updated even for an unselected page or one with no view, but the list
        // is touched only when the page is selected and built.
        if (!isSelected() || recyclerView == null) {
            return;
        }
        if (CollectionUtils.isEmpty(result.positions)) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // detailAdapter exists only for tab 2, so any other tab falls through to
            // summaryAdapter.
            if (detailAdapter != null) {
                detailAdapter.setItems(result.positions);
            } else {
                summaryAdapter.setItems(result.positions);
            }
        }
        refreshLayout.finishRefresh();
    }

    /**
     * Built by doWork, where count always equals positions.size() and positions is never null.
     */
    public static class PositionResult {
        public int count;
        public List<TPositionModelWrapper> positions;
    }
}
