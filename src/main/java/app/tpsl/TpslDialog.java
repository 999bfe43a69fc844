/*
 * Shows a bottom sheet with three tabs for one position: position-wide TP/SL (tab 0), partial take
 * profit (tab 1) and partial stop loss (tab 2). Confirming reads the selected tab's inputs, checks
 * them on the partial tabs, adds the contract's current market prices and passes the result to
 * callback. Closing, the partial tabs' cancel button and cancelling all pass null instead. While
 * shown, the dialog is registered on EventBus: market ticker events push the mark price into the
 * visible tab, and order events refresh the partial tabs and the order counts in the tab titles.
 * Registration happens on show and is undone on dismiss, so events stop once the sheet is gone.
 */
package app.tpsl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.callback.ValueCallback;
import compat.ColorUtil;
import event.UiEvent;
import app.market.MarketListManager;
import app.order.OrderParams;
import app.order.TakeProfitStopLoss;
import app.page.AbstractPage;
import app.page.PageAdapter;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.util.KeyboardUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;
import com.dravadex.pro.manager.ws.funds.notice.SnackBarManager;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.contract.module.tpsl.part2.PartTPSLEditView;
import com.dravadex.pro.ui.main.contract.module.tpsl.part2.PositionTPSLEditView;
import com.dravadex.pro.view.container.AutoHeightViewPager;
import com.dravadex.pro.view.flycotablayout.SlidingScaleTabLayout;

import dialog.BaseBottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import ui2.ToastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TpslDialog extends BaseBottomSheetDialog {

    public Activity activity;
    public String symbol;
    public OrderParams contract;
    public AutoHeightViewPager viewPager;
    public SlidingScaleTabLayout tabLayout;
    public PageAdapter<TabPage> pageAdapter;
    public TextView titleView;


    /**
     * Indexed by tab number: initTabs adds the pages in order 0, 1, 2, so pages.get(n) is always
     * the page whose tabIndex is n.
     */
    public List<TabPage> pages = new ArrayList<>();
    /**
     * Selected tab, set from the constructor argument and then by page changes; submit,
     * getCurrentInputs and onUIEvent all read it to pick the view.
     */
    public int currentTab = 0;

    /**
     * Receives the collected inputs on confirm, or null when the user leaves without confirming.
     */
    public ValueCallback<TakeProfitStopLoss> callback;
    /**
     * The position's direction, taken from contract.takeProfitStopLoss.isLong in the constructor.
     * Only compared with "Long" in submit.
     */
    public String side = "Long";

    /**
     * Shared by all three tabs. Only the position tab closes the sheet after confirming, and it
     * does so even when submit returned early; the partial tabs stay open.
     */
    public View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            trySubmit();
            if (currentTab == 0) {
                dismiss();
            }
        }
    };
    /**
     * Given only to the partial tabs; it closes the sheet and reports null like the close icon.
     */
    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if (callback != null) {
                callback.onValue(null);
            }
        }
    };

    /**
     * type is the initial tab and must be 0, 1 or 2. contract and its takeProfitStopLoss must not
     * be null, because its symbol and direction are read here.
     */
    public TpslDialog(Activity context, OrderParams contract, int type) {
        super(context);
        setHeightRatio(0.9f);
        this.currentTab = type;
        this.activity = context;
        this.symbol = contract.symbol;
        this.contract = contract;
        this.side = contract.takeProfitStopLoss.isLong ? "Long" : "Short";
    }

    @Override
    public int getLayoutId() {
        return ResourceIdsB.dialog_position_tpsl;
    }

    @Override
    public void bindView(View view) {
        setupView(view);
    }

    /**
     * Runs from bindView, so the views and the listeners exist before the sheet is first shown.
     */
    private void setupView(View view) {
        view.findViewById(ResourceIds.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onValue(null);
                }
                PointReporter.getInstance().trackButtonClick("contract_position_tpsl_close", "futures");
            }
        });
        initTabs(view);
        setupDialogListeners();
        getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(activity, ColorRes.sheet_background)));
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

    }

    private void initTabs(View view) {
        titleView = view.findViewById(ResourceIds.tv_title);
        tabLayout = view.findViewById(ResourceIds.tab_layout);
        viewPager = view.findViewById(ResourceIds.view_pager);
        pages.add(new TabPage(activity, 0, contract));
        pages.add(new TabPage(activity, 1, contract));
        pages.add(new TabPage(activity, 2, contract));

        pageAdapter = new PageAdapter<>(pages);
        viewPager.setAdapter(pageAdapter);
        viewPager.setNestedScrollingEnabled(true);

        // Keeps currentTab in step with swipes and tab taps and reports a page view for each tab
        // reached.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                PointReporter.getInstance().trackPageView("futures_position_tpsl_" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.setViewPager(viewPager);
        // Opens on the tab passed to the constructor; this happens after the tab layout is
        // attached, so the tab strip also shows that tab.
        viewPager.setCurrentItem(currentTab);
        refreshTabLayout();
    }

    /**
     * With no callback set nothing is collected, but a confirm on tab 0 still closes the sheet.
     */
    private void trySubmit() {
        if (callback != null) {
            submit();
        }
    }

    private void submit() {
        // If the symbol is not in the market list, nothing is reported and no message is shown.
        ContractListItemModel item = MarketListManager.getInstance().getContractItem(symbol);
        if (item == null) {
            return;
        }
        TakeProfitStopLoss amounts = getCurrentInputs();
        // Partial tabs need a trigger price above zero and a positive value in the slippage field;
        // either failure shows an error toast and stops.
        if (currentTab != 0) {
            if (amounts.takeProfit.triggerPrice <= 0) {
                ToastHelper.showError( "Invalid Price.");
                return;
            }
            if (amounts.takeProfit.slippage <= 0) {
                ToastHelper.showError( "Invalid Qty.");
                return;
            }
        }

        // The contract's mark, last and index prices are copied onto both the take-profit and
        // stop-loss legs, so the receiver gets them together with the inputs.
        double markPrice = item.markPrice;
        double price = item.price;
        double indexPrice = item.indexPrice;


        // isLong: true means long. The edit views read it the same way
        // through setIsLong.
        amounts.isLong = side.equals("Long");
        amounts.takeProfit.limitPrice = markPrice;
        amounts.takeProfit.quantity = price;
        amounts.takeProfit.amount = indexPrice;
        amounts.stopLoss.limitPrice = markPrice;
        amounts.stopLoss.quantity = price;
        amounts.stopLoss.amount = indexPrice;

        callback.onValue(amounts);
    }

    /**
     * Registering in onShow and unregistering in onDismiss keeps EventBus subscriptions matched
     * for each time the sheet is shown.
     */
    private void setupDialogListeners() {
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().unregister(TpslDialog.this);
                KeyboardUtils.hideKeyboard(activity);
                SnackBarManager.clearDialogRef();
            }
        });
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                EventBus.getDefault().register(TpslDialog.this);
                SnackBarManager.setDialog(TpslDialog.this);
            }
        });
        // Back press or a tap outside the sheet reports null, matching the close icon.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onValue(null);
                }
            }
        });
    }

    @Subscribe
    public void onUIEvent(UiEvent event) {
        // Ignores events that arrive while the sheet is hidden.
        if (!isShowing()) {
            return;
        }

        // The event data is a list of contract rows; only a row whose symbol matches this dialog's
        // symbol is used.
        if ("_ui_event_perp_24h_".equals(event.name)) {
            List<ContractListItemModel> data = (List<ContractListItemModel>) event.data;
            ContractListItemModel item = MarketListManager.getInstance().findContract(symbol, data);
            if (item == null || !symbol.equals(item.symbol)) {
                return;
            }
            // Posted to the view's thread because EventBus by default calls subscribers on the
            // thread that posted the event, and the edit views must be updated on the UI thread.
            titleView.post(new Runnable() {
                @Override
                public void run() {
                    View view = pages.get(currentTab).getView();
                    if (view == null) {
                        return;
                    }
                    // The casts follow onCreateView: tab 0 builds a position edit view and tabs 1
                    // and 2 build partial edit views.
                    if (currentTab == 0) {
                        PositionTPSLEditView editView = (PositionTPSLEditView) view;
                        editView.setText(item.markPriceStr);
                    } else {
                        PartTPSLEditView editView = (PartTPSLEditView) view;
                        editView.setPriceText(item.markPriceStr);
                    }
                }
            });

        }

        // An order change can add or remove partial orders, so both partial tabs refresh and the
        // tab titles are rebuilt with new counts.
        if ("_ui_event_perp_order_".equals(event.name)) {
            View positionTabView = pages.get(1).getView();
            View containerTabView = pages.get(2).getView();
            if (positionTabView != null) {
                ((PartTPSLEditView) positionTabView).scheduleRefresh();
            }
            if (containerTabView != null) {
                ((PartTPSLEditView) containerTabView).scheduleRefresh();
            }
            refreshTabLayout();
        }
    }

    /**
     * Reads from the selected tab's view, cast by tab number as in onCreateView; the page's view
     * must already have been created.
     */
    public final TakeProfitStopLoss getCurrentInputs() {
        TabPage tabPage = pages.get(currentTab);
        TakeProfitStopLoss amounts;
        if (currentTab != 0) {
            amounts = ((PartTPSLEditView) tabPage.getView()).getTPSLInputs();
        } else {
            amounts = ((PositionTPSLEditView) tabPage.getView()).getTPSLInputs();
        }
        return amounts;
    }


    /**
     * Sends a price to the partial take-profit tab when isPartTp is true, otherwise to the partial
     * stop-loss tab; it does nothing if that tab's view has not been built yet.
     */
    public void updateTabPrice(boolean isPartTp, double price) {
        int index;
        if (isPartTp) {
            index = 1;
        } else {
            index = 2;
        }
        View view = pages.get(index).getView();
        if (view == null) {
            return;
        }
        ((PartTPSLEditView) view).setRequestPrice(price);
    }

    public void setCallback(ValueCallback<TakeProfitStopLoss> callback) {
        this.callback = callback;
    }

    /**
     * Has no effect before bindView, because titleView is null until then.
     */
    public void setTitleText(int title) {
        if (titleView != null) {
            titleView.setText(getContext().getResources().getText(title));
        }
    }


    /**
     * Posted so the tab strip re-reads every page's getTitle, and with it the partial order
     * counts, after the current UI work finishes.
     */
    public final void refreshTabLayout() {
        if (contract == null) {
            return;
        }
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.notifyDataSetChanged();
            }
        });
    }

    public class TabPage extends AbstractPage {

        public PositionTPSLEditView positionView;
        public PartTPSLEditView partView;

        public int tabIndex;
        public OrderParams params;

        /**
         * tabIndex picks the kind of edit view to build and the title; params is the same order
         * data for all three pages.
         */
        public TabPage(Context context, int tabIndex, OrderParams params) {
            super(context);
            this.tabIndex = tabIndex;
            this.params = params;
        }

        /**
         * Each call builds a new view and replaces this page's stored view field. Every tab takes
         * its direction from params.takeProfitStopLoss.isLong.
         */
        @Override
        public View onCreateView(ViewGroup container) {
            switch (tabIndex) {
                case 0:
                    positionView = new PositionTPSLEditView(context);
                    positionView.reset();
                    positionView.bind(params, params.symbol);
                    positionView.setIsLong(params.takeProfitStopLoss.isLong);
                    positionView.setOnConfirm(confirmClickListener);
                    return positionView;
                case 1:
                    partView = new PartTPSLEditView(context);
                    partView.setIsTP(true);
                    partView.bind(params, params.symbol);
                    partView.setIsLong(params.takeProfitStopLoss.isLong);
                    partView.setTabClickListeners(confirmClickListener, cancelClickListener);
                    return partView;
                default:
                    partView = new PartTPSLEditView(context);
                    partView.setIsTP(false);
                    partView.bind(params, params.symbol);
                    partView.setIsLong(params.takeProfitStopLoss.isLong);
                    partView.setTabClickListeners(confirmClickListener, cancelClickListener);
                    return partView;
            }
        }

        @Override
        public void onSelectedChanged(boolean selected) {
            View view = getView();
            if (view != null) {
                view.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
        }


        @SuppressLint("DefaultLocale")
        @Override
        public CharSequence getTitle() {
            boolean isLong = params.takeProfitStopLoss.isLong;

            switch (tabIndex) {
                case 0:
                    return "Position TP/SL";
                case 1:
                    FundService contractEventListener = FundService.getInstance();
                    List<TContractOrderModel> tpPartOrders = contractEventListener.getPartTakeProfitOrders(params.symbol, params.clientId);
                    if (tpPartOrders.isEmpty()) {
                        return "Take Profit";
                    } else {
                        return String.format("Take Profit (%d)", tpPartOrders.size());
                    }
                case 2:
                    FundService contractDataListener = FundService.getInstance();
                    List<TContractOrderModel> slPartOrders = contractDataListener.getPartStopLossOrders(params.symbol, params.clientId);
                    if (slPartOrders.isEmpty()) {
                        return "Stop Loss";
                    } else {
                        return String.format("Stop Loss (%d)", slPartOrders.size());
                    }
                default:
                    return "Tab_" + tabIndex;
            }
        }
    }

}
