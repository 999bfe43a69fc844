/*
 * Shows open spot orders either for the current symbol or for all symbols, chosen by a header
 * switch whose state is saved in TradePreferences. A throttled loader reads all spot orders from
 * FundService, filters them by symbol unless showing all, and passes the result to displayOrders.
 * displayOrders puts the order count in the tab title and updates the list views. Title visibility
 * starts and stops the loader, while selection, UI events and the switch schedule loads.
 * Cancel-all sends the current symbol, or an empty string when showing all, and asks for
 * confirmation first only if that setting is on.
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
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.trade.model.TSpotOrderModel;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.callback.RequestCallback;
import compat.ColorUtil;
import dialog.ActionDialog;
import event.UiEvent;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.dravadex.pro.R;
import settings.TradeConfirmSettings;
import settings.TradePreferences;
import app.spot.ui.SpotOrderAdapter;
import app.trade.BraviBexApi;
import ui2.DravadexSnackbar;
import app.util.CollectionUtils;
import workthread.ThrottledTask;

import java.util.ArrayList;
import java.util.List;

public class OpenOrderPage
        extends SpotOrderPage
{
    public View orderHeaderView;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public SpotOrderAdapter adapter;
    public View emptyView;
    public View cancelButton;
    public ImageView statusIcon;
    public String defaultTitle;
    public String title;
    /**
     * Read from preferences in the constructor and written back each time the header switch flips;
     * it drives the symbol filter, the status icon and the symbol sent by cancel-all.
     */
    public boolean allSymbols;

    public OpenOrderPage(Context context, int pageType, Callback2 callback) {
        super(context, pageType, callback);
        title = defaultTitle = context.getString(R.string.active_orders_title);
        allSymbols = TradePreferences.isSpotOrderShowAll();
    }

    /**
     * Unlike the history page, doWork does not check selection. The symbol is read once into a
     * local. The full list is used when showing all, when there are no orders, or when no symbol
     * is set; otherwise only exact symbol matches are kept. count is the size of the list
     * returned, so it follows the filter. Example: four orders with one matching and allSymbols
     * false gives count 1.
     */
    public ThrottledTask<OrderResult> loader = new ThrottledTask<OrderResult>("OpenOrderPage", 800L) {
        @Override public OrderResult doWork() {
            List<TSpotOrderModel> allList = FundService.getInstance().getAllSpotOrders();
            OrderResult body = new OrderResult();
            String symbolFilter = symbol;
            if (allSymbols || allList.size() <= 0 || symbolFilter == null) {
                body.list = allList;
            } else {
                List<TSpotOrderModel> filteredList = new ArrayList<>();
                for (TSpotOrderModel order : allList) {
                    if (order.symbol.equals(symbolFilter)) {
                        filteredList.add(order);
                    }
                }
                body.list = filteredList;
            }
            body.count = body.list.size();
            return body;
        }

        @Override public void onResult(OrderResult body) {
            if (body == null) {
                return;
            }
            displayOrders(body);
        }
    };

    /**
     * No immediate load happens here, unlike the history page; the list stays as laid out until
     * the loader delivers a result.
     */
    @Override public View onCreateView(ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.frag_spot_order_open, container, false);
        bindView(view);
        return view;
    }

    /**
     * Selection only schedules a load; deselecting does not stop the loader, because only a title
     * visibility change does that.
     */
    @Override public void onSelectedChanged(boolean visible) {
        if (loggable) {
            logger().debug("onPageUserVisibleChange: %s", visible);
        }
        if (visible) {
            loader.scheduleMessage(true);
        }
    }

    @Override public CharSequence getTitle() {
        return title;
    }

    /**
     * Showing the title starts the loader and schedules a load right away; hiding it stops the
     * loader and cancels pending work.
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
     * Ignored unless selected and showing a view; the 24-hour ticker event schedules with false,
     * an order event with true.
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
        orderHeaderView = view.findViewById(R.id.order_header_view);
        // Page type 2 hides the header with its cancel button and switch, and displayOrders
        // reapplies the same rule on every result.
        orderHeaderView.setVisibility(pageType != 2 ? View.VISIBLE : View.GONE);
        cancelButton = orderHeaderView.findViewById(R.id.cancel_order_button);

        // The sort headers appear only in page type 2.
        if (isHistoryMode()) {
            view.findViewById(R.id.sort_symbol_view).setVisibility(View.VISIBLE);
            view.findViewById(R.id.sort_order_view).setVisibility(View.VISIBLE);
        }
        // Every click goes through showCancelDialog, which itself decides whether to ask for
        // confirmation.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showCancelDialog();
            }
        });

        statusIcon = orderHeaderView.findViewById(R.id.spot_order_show_btn);
        updateStatusIcon();
        // The show-all switch is visible only if the user was logged in when the page was
        // constructed, because loggedIn is read once in SpotOrderPage.
        orderHeaderView.findViewById(R.id.spot_order_show_layout).setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        orderHeaderView.findViewById(R.id.spot_order_show_layout).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Flips allSymbols, saves it, updates the icon and then schedules a reload, so the
                // list and the icon both follow the new value.
                OpenOrderPage.setAllSymbols(OpenOrderPage.this, !OpenOrderPage.allSymbolsOf(OpenOrderPage.this));
                TradePreferences.setSpotOrderShowAll(allSymbolsOf(OpenOrderPage.this));
                updateStatusIconOf(OpenOrderPage.this);
                loaderOf(OpenOrderPage.this).scheduleMessage(true);
            }
        });

        refreshLayout = view.findViewById(R.id.refresh_layout);
        // Pull-to-refresh is enabled only for page type 2, the type that hides the header.
        refreshLayout.setEnableRefresh(pageType == 2);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new DravadexLinearLayoutManager(context));
        adapter = new SpotOrderAdapter((Activity)context, pageType);
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.order_no_data_view);

        refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    /**
     * Asks FundService for a refresh and closes the pull indicator after a 1200 ms delay.
     */
    private void onRefresh(RefreshLayout kernel) {
        FundService.getInstance().requestRefresh(false);
        refreshLayout.finishRefresh(1200);
    }

    /**
     * Nothing happens unless the context is a live BaseActivity. The symbol is captured before the
     * dialog opens, so flipping the switch while the dialog is up does not change what gets
     * cancelled. With confirmation off, the cancel runs immediately.
     */
    private void showCancelDialog() {
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity)context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            String currentSymbol = "";
            if (!allSymbols) {
                currentSymbol = this.symbol;
            }
            if (!TradeConfirmSettings.getInstance().isCancelOrderConfirm()) {
                cancelOrders(activity, currentSymbol);
                return;
            }
            Resources resources = activity.getResources();
            // Copied into an effectively final local so the confirm lambda can capture it.
            String finalCurrentSymbol = currentSymbol;
            Dialog dialog = new ActionDialog.ActionDialogBuilder(activity)
                    .content(resources.getString(R.string.cancel_all_orders))
                    .confirmText(resources.getString(R.string.confirm))
                    .confirmColor(ColorUtil.getColor(context, R.color.color_negative))
                    .cancelColor(ColorUtil.getColor(context, R.color.color_minor_bg))
                    .cancelText(resources.getString(R.string.cancel))
                    .confirmListener((action) -> {
                        cancelOrdersConfirmed(activity, finalCurrentSymbol, action);
                    })
                    .build();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(context, R.color.color_plane)));
            dialog.show();
        }
    }

    /**
     * The title is the default text, with the count in parentheses when the count is not zero;
     * count 3 gives the default text followed by (3). callback.onChanged fires only when the text
     * actually changes, so the tab strip redraws. The title is updated before the selection check,
     * so the count changes even on an unselected page. The views are updated only when the page is
     * selected and has a view.
     */
    public final void displayOrders(OrderResult data) {
        if (data == null) {
            return;
        }
        String title = this.defaultTitle;
        if (data.count == 0) {
            title = this.defaultTitle;
        } else {
            title = this.defaultTitle + "(" + data.count + ")";
        }
        if (!title.equals(this.title)) {
            this.title = title;
            if (callback != null) {
                callback.onChanged();
            }
        }
        if (!isSelected()) {
            return;
        }
        View view = getView();
        if (view == null) {
            return;
        }

        // Header visibility depends only on the page type and is the same in both branches; the
        // empty view, list and cancel button follow whether the list is empty.
        if (CollectionUtils.isEmpty(data.list)) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            orderHeaderView.setVisibility(pageType != 2 ? View.VISIBLE : View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            orderHeaderView.setVisibility(pageType != 2 ? View.VISIBLE : View.GONE);
        }
        adapter.setOrders(data.list);
        refreshLayout.finishRefresh();
    }
    /**
     * Page type 2 is treated as history mode, matching the header and refresh rules in bindView.
     */
    public final boolean isHistoryMode() {
        return pageType == 2;
    }

    public final void updateStatusIcon() {
        // The on icon means all symbols are shown, the off icon means only the current symbol.
        statusIcon.setImageResource(allSymbols ? R.drawable.trade_history_option_on : R.drawable.trade_history_option_off);
    }

    public final void cancelOrdersConfirmed(BaseActivity activity, String currentSymbol, ActionDialog action) {
        cancelOrders(activity, currentSymbol);
    }

    public static class OrderResult {
        public int count;
        public List<TSpotOrderModel> list;
    }

    /**
     * Static accessors that the switch's anonymous click listener uses to read and change this
     * page.
     */
    public static void setAllSymbols(OpenOrderPage self, boolean allSymbols) {
        self.allSymbols = allSymbols;
    }

    public static boolean allSymbolsOf(OpenOrderPage self) {
        return self.allSymbols;
    }

    public static ThrottledTask<OrderResult> loaderOf(OpenOrderPage self) {
        return self.loader;
    }

    public static void updateStatusIconOf(OpenOrderPage self) {
        self.updateStatusIcon();
    }

    /**
     * Cancels all spot orders for symbolFilter. An empty string is passed when showing all
     * symbols. The loading dialog is dismissed on both outcomes, and an error message goes to a
     * snackbar.
     */
    public final void cancelOrders(BaseActivity activity, String symbolFilter) {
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
}
