/*
 * Shows the user's open contract orders in a tab, either as a card list or, when the tab type is
 * 2, as a table. A throttled loader reads the orders from the funds service and filters them by
 * the current symbol and by an order type picked in the select pop view. It then hands the result
 * to bindOrderData, which updates the title count, the cancel-all button and the visible list.
 * Loads are scheduled when the view is created, on pull-to-refresh, on activation and showing, and
 * on order events. The loader is started and stopped as the tab becomes active or inactive.
 * Cancel-all can ask for confirmation before it calls the trade API.
 */
package app.contract.orders;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.ui.main.contract.module.position.PositionModuleBase;
import com.dravadex.pro.ui.main.contract.zz.OrderSelectPopView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;
import app.callback.RequestCallback;
import app.trade.ContractTradeApi;
import app.util.CollectionUtils;
import settings.TradeConfirmSettings;
import settings.TradePreferences;
import dialog.ActionDialog;
import ui2.DravadexSnackbar;
import compat.ColorUtil;
import workthread.ThrottledTask;
import event.UiEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前委托
 */
public class OpenOrderTab extends PositionModuleBase {

    /**
     * Order-type filter set from item 2 of the select pop. 0 keeps every order, 1 keeps limit
     * orders, 2 conditional, 3 take-profit or stop-loss, and 4 trailing stop; any other value also
     * keeps every order.
     */
    public int orderTypeFilter = 0;
    public boolean symbolFilterOn;//是否过滤当前币对的仓位

    public OrderSelectPopView orderSelectPop;

    //hold the title
    public String baseTitle;
    public String title;
    /**
     * Number of orders left after filtering in the last bound load; the cancel-all button shows
     * only while this is above zero and the user is logged in.
     */
    public int orderCount = 0;

    public View emptyView;
    public RecyclerView recyclerView;
    public ContractOrderListAdapter listAdapter;
    /**
     * Only one of listAdapter and tableAdapter is ever created, chosen by isAdvancedMode, and
     * bindOrderData uses the same test to pick which one receives the orders.
     */
    public OrderRecyclerAdapter tableAdapter;
    public View cancelAllView;
    public SmartRefreshLayout refreshLayout;


    /**
     * Throttled loader named "OpenOrderPage" and built with 600. doWork builds a filtered snapshot
     * and onResult passes it to bindOrderData.
     */
    public ThrottledTask<OpenOrderData> orderLoader = new ThrottledTask<OpenOrderData>("OpenOrderPage", 600) {
        @Override
        public OpenOrderData doWork() {
            OpenOrderData data = new OpenOrderData();
            List<TContractOrderModel> sList = FundService.getInstance().getContractOrders();
            List<TContractOrderModel> list = new ArrayList<>();
            if (!CollectionUtils.isEmpty(sList)) {
                for (TContractOrderModel order : sList) {
                    boolean match = true;
                    // The symbol test is skipped while no symbol is set, so with the filter on but
                    // a null symbol every order passes this check.
                    if (symbolFilterOn && symbol != null) {
                        match &= order.symbol.equals(symbol);
                    }
                    if (orderTypeFilter == 1) {
                        match &= order.isLimitOrder();
                    } else if (orderTypeFilter == 2) {
                        match &= order.isConditionalOrder();
                    } else if (orderTypeFilter == 3) {
                        // Because &= applies last, this is match & (take-profit || stop-loss), so
                        // an order of either kind passes.
                        match &= order.isTakeProfitOrder() || order.isStopLossOrder();
                    } else if (orderTypeFilter == 4) {
                        match &= order.isTrailingStopOrder();
                    }
                    if (match) {
                        list.add(order);
                    }
                }
            }
            // count always equals the filtered list size, so an empty or missing service list
            // gives an empty list and count 0.
            data.orders = list;
            data.count = list.size();
            return data;
        }

        @Override
        public void onResult(OpenOrderData data) {
            // A null result leaves the title, count and views as they were.
            if (data == null) {
                return;
            }
            bindOrderData(data);
        }
    };

    public OpenOrderTab(Context context, int tabType, PositionModuleBase.TitleListener titleListener) {
        super(context, tabType, titleListener);
        // The title resource depends on the mode. baseTitle keeps the plain text so bindOrderData
        // can append a count without stacking earlier counts.
        if (isAdvancedMode()) {
            this.title = context.getResources().getString(ResourceIds2.openOrdersTitleAdvanced);
        } else {
            this.title = context.getResources().getString(ResourceIds2.openOrdersTitle);
        }
        this.baseTitle = title;
        // The initial symbol-filter state is read from the trade preferences for this tab type.
        this.symbolFilterOn = TradePreferences.isTradeTypeAllowed(tabType);
    }

    public static class OpenOrderData {
        public List<TContractOrderModel> orders;
        public int count;
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(ResourceIdsB.openOrderPage, parent, false);
        orderSelectPop = view.findViewById(ResourceIds.orderSelectPop);
        // The filter picker is hidden for logged-out users.
        orderSelectPop.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        orderSelectPop.setTypeKind(0);
        if (isAdvancedMode()) {
            view.findViewById(ResourceIds.advancedHeaderStart).setVisibility(View.VISIBLE);
            view.findViewById(ResourceIds.advancedHeaderEnd).setVisibility(View.VISIBLE);
        }
        orderSelectPop.setColumnsVisible(true, true, false,false);
        orderSelectPop.setOnSelectListener(new OrderSelectPopView.OnSelectListener() {
            @Override
            public void onSelect(int itemId, long newValue, long endTime) {
                // item 1 toggles the current-symbol filter, item 2 selects the order type
                switch (itemId) {
                    case 1: {
                        // newValue 1 turns the symbol filter on and any other value turns it off.
                        // The reload and the preference write happen only when the state actually
                        // changes.
                        boolean on = newValue == 1;
                        if (on != symbolFilterOn) {
                            symbolFilterOn = on;
                            orderLoader.scheduleMessage(true);
                            //save to preference
                            TradePreferences.setPositionOnlyCurrent(symbolFilterOn, tabType);
                        }
                    }
                    break;
                    case 2:
                        // The new type arrives as a long and is cast to int; the list is reloaded
                        // only when the type differs from the current one.
                        if (orderTypeFilter != (int) newValue) {
                            orderTypeFilter = (int) newValue;
                            orderLoader.scheduleMessage(true);
                        }
                        break;
                }
            }
        });

        //click all close
        cancelAllView = view.findViewById(ResourceIds.cancelAllButton);
        cancelAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog appears only when both the confirm settings and the
                // config manager ask for it; otherwise orders are cancelled at once.
                if (TradeConfirmSettings.getInstance().isCancelOrderConfirm() && ConfigManager.getInstance().isTradeCancelConfirm()) {
                    showCancelConfirmDialog();
                } else {
                    cancelAllOrders();
                }
            }
        });
        // Runs only after cancelAllView is assigned, since the method returns early while it is
        // null.
        updateCancelButtonVisibility();

        refreshLayout = view.findViewById(ResourceIds.refreshLayout);
        recyclerView = view.findViewById(ResourceIds.recyclerView);
        emptyView = view.findViewById(ResourceIds.emptyView);

        recyclerView.setLayoutManager(new DravadexLinearLayoutManager(context));

        // Pull-to-refresh is explicitly enabled only in advanced mode.
        if (isAdvancedMode()) {
            refreshLayout.setEnableRefresh(true);
            tableAdapter = new OrderRecyclerAdapter(context, tabType);
            recyclerView.setAdapter(tableAdapter);
        } else {
            listAdapter = new ContractOrderListAdapter(context, tabType);
            recyclerView.setAdapter(listAdapter);
        }

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                orderLoader.scheduleMessage(true);
            }
        });
        //start immediately
        orderLoader.scheduleMessage(true);
        if (isAdvancedMode()) {
            // Posted so the scroll to the saved scrollPosition runs after the new view and its
            // adapter are attached.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(scrollPosition);
                }
            });
        }
        return view;
    }

    public final void updateCancelButtonVisibility() {
        boolean show = loggedIn && orderCount > 0;
        if (cancelAllView == null) {
            return;
        }
        cancelAllView.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    /**
     * Tab type 2 is the table mode, and every mode-dependent branch in the class goes through this
     * test.
     */
    public final boolean isAdvancedMode() {
        return tabType == 2;
    }

    @Override
    public void onSelectedChanged(boolean selected) {
        this.onActiveChanged(selected);
    }

    public final void bindOrderData(OpenOrderData data) {
        // Only tab type 1 shows a count in its title. For example, count 3 gives baseTitle + "(3)"
        // and count 0 gives baseTitle alone; the listener is notified only when the text changes.
        if (tabType == 1) {
            String title = data.count == 0 ?
                    baseTitle :
                    baseTitle + "(" + data.count + ")";

            if (!title.equals(this.title)) {
                this.title = title;

                if (listener != null) {
                    listener.onTitleChanged();
                }
            }
        }

        // The count and the cancel button are updated even when the tab is not selected. The list
        // views change only when the tab is selected and its view exists.
        this.orderCount = data.count;
        updateCancelButtonVisibility();

        if (isSelected() && recyclerView != null) {
            // An empty filtered list swaps in the empty view and does not pass the empty list to
            // the adapter.
            if (CollectionUtils.isEmpty(data.orders)) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                if (isAdvancedMode()) {
                    tableAdapter.setOrders(data.orders);
                } else {
                    listAdapter.setOrders(data.orders);
                }
            }

            // Ends any pull-to-refresh in progress, but only on this selected-tab path.
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public void onActiveChanged(boolean active) {
        // Activation starts the loader and forces a load at once. Deactivation stops it and drops
        // any queued load.
        if (active) {
            //start to get open order
            orderLoader.start();
            //trigger immediately
            orderLoader.scheduleMessage(true);
        } else {
            //stop to get open order
            orderLoader.stop();
            //cancel the task
            orderLoader.cancelScheduled();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        orderLoader.scheduleMessage(true);
    }


    @Override
    public void setSymbol(String symbol, int position) {
        super.setSymbol(symbol, position);
        // After the base class takes the new symbol, advanced mode scrolls the table to
        // scrollPosition.
        if (recyclerView != null && isAdvancedMode()) {
            recyclerView.scrollToPosition(scrollPosition);
        }
    }

    public final void onConfirmCancel(ActionDialog dialog) {
        cancelAllOrders();
    }

    public final void cancelAllOrders() {
        showLoading();
        // With the symbol filter on, only the current symbol's orders are sent for cancelling;
        // otherwise an empty string is passed. Either reply hides the loading state, and an error
        // also shows its message.
        String symbol = symbolFilterOn ? this.symbol : "";
        //call the api
        ContractTradeApi.getInstance().cancelAllContractOrders(symbol, new RequestCallback<Boolean>() {
            @Override
            public void onError(DravadexException error) {
                hideLoading();
                DravadexSnackbar.showError(error.errorMsg);
            }

            @Override
            public void onSuccess(Boolean result) {
                hideLoading();
            }
        });
    }

    public final void showCancelConfirmDialog() {
        // The dialog is built only for a BaseActivity context; otherwise the click does nothing.
        if (!(context instanceof BaseActivity)) {
            return;
        }

        Resources resources = context.getResources();
        Dialog cancelDialog = new ActionDialog.ActionDialogBuilder(context)
                .content("Confirm to cancel?")
                .confirmText(resources.getString(ResourceIds2.confirmLabel))
                .confirmColor(ColorUtil.getColor(context, ColorRes.dialogCancel))
                .cancelColor(ColorUtil.getColor(context, ColorRes.dialogConfirm))
                .cancelText(resources.getString(ResourceIds2.cancelLabel))
                .cancelListener(this::onConfirmCancel)
                .build();

        // The window background is set on the built dialog before it is shown.
        cancelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(context, ColorRes.dialogBackground)));
        cancelDialog.show();
    }

    @Override
    public void onUiEvent(UiEvent event) {
        // Order events always schedule a load. 24h events schedule one only while the tab is
        // selected, and they pass false instead of true.
        if (event.name.equalsIgnoreCase("_ui_event_perp_order_")) {
            //update to get the open order
            orderLoader.scheduleMessage(true);
        } else if (event.name.equalsIgnoreCase("_ui_event_perp_24h_")) {
            if (!isSelected()) {
                return;
            }
            //update to get the open order
            orderLoader.scheduleMessage(false);
        }
    }

}
