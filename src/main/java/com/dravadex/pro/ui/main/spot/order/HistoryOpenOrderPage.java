/*
 * Shows the user's open spot orders as a list filtered by symbol, side and order type, with a
 * header button that cancels all orders. A throttled loader reads every spot order from
 * FundService, filters them in queryOrders and hands the result to displayOrders, which switches
 * between the empty view and the list. onCreateView also does one immediate load. The loader
 * starts and stops with title visibility, and UI events or filter changes schedule new loads while
 * the page is selected. The three filter fields are shared state: queryOrders reads them, and
 * cancelAllOrders sends the symbol filter.
 */
package com.dravadex.pro.ui.main.spot.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.trade.model.TSpotOrderModel;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.ui.main.spot.zz.SpotOrderFilterPopView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.callback.RequestCallback;
import compat.ColorUtil;
import dialog.ActionDialog;
import event.UiEvent;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.dravadex.pro.R;
import settings.TradeConfirmSettings;
import app.spot.ui.OpenOrderAdapter;
import app.trade.BraviBexApi;
import ui2.DravadexSnackbar;
import app.util.CollectionUtils;
import workthread.ThrottledTask;

import java.util.ArrayList;
import java.util.List;

public class HistoryOpenOrderPage
        extends SpotOrderPage
{
    /**
     * Both fields start as the active-orders string; getTitle returns title, which nothing in this
     * class changes afterwards.
     */
    public String defaultTitle;
    public String title;
    /**
     * An empty filter matches every order in queryOrders; the symbol filter is also what
     * cancelAllOrders sends, so an empty string goes out when no symbol is chosen.
     */
    public String symbolFilter = "";
    public String sideFilter = "";
    public String orderTypeFilter = "";

    public View orderHeaderView;
    public SmartRefreshLayout refreshLayout;
    public SpotOrderFilterPopView filterView;
    public RecyclerView recyclerView;
    public OpenOrderAdapter adapter;
    public View emptyView;
    public View cancelButton;

    public HistoryOpenOrderPage(Context context, int pageType, Callback2 callback) {
        super(context, pageType, callback);
        title = defaultTitle = context.getString(R.string.active_orders_title);
    }

    /**
     * doWork returns null when the page is not selected, and onResult ignores null, so an
     * unselected page neither filters nor touches its views.
     */
    public ThrottledTask<HistoryOrderResult> loader = new ThrottledTask<HistoryOrderResult>("HistorySpotOpenOrder", 600L) {
        @Override public HistoryOrderResult doWork() {
            if (loggable) {
                logger().debug("loadDataBackground " + isSelected());
            }
            if (!isSelected()) {
                return null;
            }
            return queryOrders();
        }

        @Override public void onResult(HistoryOrderResult body) {
            if (body == null) {
                return;
            }
            displayOrders(body);
        }
    };


    /**
     * Views are bound before displayOrders runs because it uses the bound fields; the direct
     * queryOrders call fills the list without waiting for the loader.
     */
    @Override public View onCreateView(ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.frag_spot_order_to_open, container, false);
        bindView(view);
        displayOrders(queryOrders());
        return view;
    }

    /**
     * Page selection is handled exactly like title visibility, so selecting starts the loader and
     * deselecting stops it.
     */
    @Override public void onSelectedChanged(boolean visible) {
        if (loggable) {
            logger().debug("onPageUserVisibleChange: %s", visible);
        }
        onTitleVisibleChange(visible);
    }

    @Override public CharSequence getTitle() {
        return title;
    }

    /**
     * Showing the title starts the loader and schedules a load right away; hiding it stops the
     * loader and cancels anything already scheduled.
     */
    @Override public void onTitleVisibleChange(boolean visible) {
        if (loggable) {
            logger().debug("onTitleVisibleChange: %s", visible);
        }
        if (visible) {
            loader.start();
            loader.scheduleMessage(true);
        } else {
            loader.stop();
            loader.cancelScheduled();
        }
    }

    /**
     * Events are ignored unless the page is selected and has a view; the 24-hour ticker event
     * schedules with false, an order event with true.
     */
    @Override public void onEvent(UiEvent event) {
        if (!isSelected()) {
            return;
        }
        if (getView() == null) {
            return;
        }
        if (event.name.equalsIgnoreCase("_ui_event_spot_24h_")) {
            loader.scheduleMessage(false);
        } else if (event.name.equalsIgnoreCase("_ui_event_spot_order")) {
            loader.scheduleMessage(true);
        }
    }

    private void bindView(View view) {
        view.findViewById(R.id.sort_symbol_view).setVisibility(View.VISIBLE);
        view.findViewById(R.id.sort_order_view).setVisibility(View.VISIBLE);

        orderHeaderView = view.findViewById(R.id.order_header_view);
        cancelButton = orderHeaderView.findViewById(R.id.cancel_order_button);
        // A confirmation dialog appears only when the cancel-confirm setting is on; the click is
        // tracked in both cases.
        cancelButton.setOnClickListener((v) -> {
            if (TradeConfirmSettings.getInstance().isCancelOrderConfirm()) {
                showCancelDialog();
            } else {
                cancelAllOrders();
            }
            PointReporter.getInstance().trackButtonClick("spot_order_cancel_all", "trade");
        });

        filterView = orderHeaderView.findViewById(R.id.filter_view);
        filterView.setFilterVisibility(true, true, false);
        // Type 1 carries a symbol index in param1; type 2 carries a side index in param1 and an
        // order-type index in param2. A reload is scheduled only when a chosen value differs from
        // the stored filter.
        filterView.setOnSelectListener((type, param1, param2) -> {
            boolean changed = false;
            if (type == 1) {
                String symbol = SpotOrderFilterPopView.getSymbol((int)param1);
                changed = !symbol.equals(symbolFilter);
                symbolFilter = symbol;
            } else if (type == 2) {
                String side = SpotOrderFilterPopView.getOrderSide((int)param1);
                // At this point changed means the side is unchanged; the next step inverts it, so
                // changed ends true if either side or order type differs. Example: same side and
                // same type gives !true || false, which is false, so no reload.
                changed = side.equals(sideFilter);
                sideFilter = side;

                String orderType = SpotOrderFilterPopView.getOrderType((int)param2);
                changed = !changed || !orderType.equals(orderTypeFilter);
                orderTypeFilter = orderType;
            }
            if (changed) {
                loader.scheduleMessage(true);
            }
        });

        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(true);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new DravadexLinearLayoutManager(context));
        adapter = new OpenOrderAdapter((Activity)context, pageType);
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.order_no_data_view);

        refreshLayout.setOnRefreshListener((kernel) -> onRefresh(kernel));
    }

    /**
     * Asks FundService for a refresh and closes the pull indicator after a 1200 ms delay; the list
     * itself is rebuilt by the loader, not here.
     */
    public final void onRefresh(RefreshLayout kernel) {
        FundService.getInstance().requestRefresh(false);
        refreshLayout.finishRefresh(1200);
    }

    /**
     * count always holds the unfiltered total, while list keeps only orders passing every
     * non-empty filter; an empty source list is returned as is. Example: five orders with two for
     * symbol X and symbolFilter X gives count 5 and a two-item list.
     */
    public final HistoryOrderResult queryOrders() {
        List<TSpotOrderModel> list = FundService.getInstance().getAllSpotOrders();
        HistoryOrderResult result = new HistoryOrderResult();
        result.count = list.size();
        result.list = list;
        if (!list.isEmpty()) {
            List<TSpotOrderModel> filteredList = new ArrayList<>();
            for (TSpotOrderModel item : list) {
                if (!symbolFilter.isEmpty() && !item.symbol.equals(symbolFilter)) {
                    continue;
                }
                if (!sideFilter.isEmpty() && !item.side.equals(sideFilter)) {
                    continue;
                }
                // Order type is checked with containsItem instead of equals, unlike symbol and
                // side.
                if (!orderTypeFilter.isEmpty() && !SpotOrderFilterPopView.containsItem(orderTypeFilter, item.ordType)) {
                    continue;
                }
                filteredList.add(item);
            }
            result.list = filteredList;
        }
        return result;
    }

    /**
     * Carries the unfiltered total and the filtered list from queryOrders to displayOrders.
     */
    public static class HistoryOrderResult {
        public int count;
        public List<TSpotOrderModel> list;
    }

    /**
     * Returns early when the page is unselected or has no view, so results that arrive after the
     * page is hidden are dropped. An empty list shows the empty view and hides both the list and
     * the cancel button. The adapter then gets the list, and the refresh indicator is closed.
     */
    public final void displayOrders(HistoryOrderResult result) {
        if (!isSelected()) {
            return;
        }
        View view = getView();
        if (view == null) {
            return;
        }

        if (isSelected()) {
            if (CollectionUtils.isEmpty(result.list)) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
            }
            adapter.setOrders(result.list);
        }
        refreshLayout.finishRefresh();
    }

    /**
     * Does nothing unless the context is a BaseActivity that is neither finishing nor destroyed;
     * confirming the dialog runs cancelAllOrders.
     */
    private void showCancelDialog() {
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity)context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            Resources resources = activity.getResources();
            Dialog dialog = new ActionDialog.ActionDialogBuilder(activity)
                    .content("Confirm to cancel?")
                    .confirmText(resources.getString(R.string.confirm))
                    .confirmColor(ColorUtil.getColor(context, R.color.color_negative))
                    .cancelColor(ColorUtil.getColor(context, R.color.color_minor_bg))
                    .cancelText(resources.getString(R.string.cancel))
                    .confirmListener((action) -> {
                        onCancelConfirm(action);
                    })
                    .build();
            // The background is set on the built dialog's window so it uses the plane colour
            // instead of the default.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(context, R.color.color_plane)));
            dialog.show();
        }
    }

    /**
     * Cancels all spot orders for the current symbol filter. A loading dialog covers the request
     * and is dismissed on both success and error, and an error shows its message in a snackbar.
     */
    private void cancelAllOrders() {
        BaseActivity activity = (BaseActivity) context;
        activity.showLoadingDialog();
        BraviBexApi.getInstance().cancelAllSpotOrders(symbolFilter, new RequestCallback<Boolean>() {
            @Override public void onError(DravadexException ex) {
                activity.dismissLoadingDialog();
                DravadexSnackbar.showError(ex.errorMsg);
            }

            @Override public void onSuccess(Boolean result) {
                activity.dismissLoadingDialog();
            }
        });
    }

    public final void onCancelConfirm(ActionDialog dialog) {
        cancelAllOrders();
    }
}
