/*
 * Bottom sheet for a perpetual contract that works in one of three modes: closing a position
 * through TP/SL inputs, or editing an existing order either as a limit order or as TP/SL. The
 * first constructor sets close-position mode with an OrderParams, and the second takes an order
 * plus a starting mode. bindView builds the UI in a fixed order. The confirm button then either
 * passes the TP/SL inputs to tpslCallback or sends a modify request built from the visible editor.
 * While shown, the dialog is registered with EventBus to keep the mark price current, and it
 * reports outcomes through resultCallback.
 */
package app.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import app.callback.IndexedCallback;
import app.callback.RequestCallback;
import app.callback.ValueCallback;
import compat.ColorUtil;
import app.config.cache.MarketInfoCache;
import event.UiEvent;
import app.market.MarketListManager;
import app.order.OrderParams;
import app.order.TakeProfitStopLoss;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;
import app.trade.ContractTradeApi;
import app.util.KeyboardUtils;
import app.util.KeyboardVisibilityHelper;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.ui.main.contract.dlg.OrderEditView;
import com.dravadex.pro.ui.main.contract.module.tpsl.full.TPSLEditView;

import dialog.BaseBottomSheetDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import settings.TradePreferences;

import ui.trigger.TriggerInfoRows;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ui2.DravadexSnackbar;
import ui2.LoadingDialog;

public class PositionCloseDialog extends BaseBottomSheetDialog {
    /**
     * These are the values mode can take. The two editing modes are switched by the tab buttons,
     * while MODE_CLOSE_POSITION is set only by the first constructor.
     */
    public static int MODE_LIMIT_ORDER = 0;
    public static int MODE_TPSL = 1;
    public static int MODE_CLOSE_POSITION = -1;
    /**
     * Both default to 4 decimals and are replaced in initViews when product data exists for the
     * symbol.
     */
    public int basePrecision = 4;
    public int quotePrecision = 4;
    public String symbol;
    public OrderParams position;
    /**
     * Holds "Long" or "Short". Every reader compares it against "Long", so any other value counts
     * as short.
     */
    public String side = "Long";
    public double lastPrice;
    public TextView longButton;
    public TextView shortButton;
    public View sideContainer;
    public NestedScrollView scrollView;
    public int mode;
    public TextView titleView;
    public TriggerInfoRows infoPanel;
    public OrderEditView orderEditView;
    public TPSLEditView tpslEditView;
    public Activity activity;
    public View positionInfoView;
    public TextView longSideView;
    public TextView shortSideView;
    public LoadingDialog loadingDialog;
    public TContractOrderModel order;
    /**
     * Leaves order null. The order-based branches of refreshInfo and refreshPosition run only in
     * the other modes.
     */
    public PositionCloseDialog(Activity context, String sym, OrderParams pos) {
        super(context);
        mode = MODE_CLOSE_POSITION;
        this.activity = context;
        this.symbol = sym;
        this.position = pos;
    }

    /**
     * symbol is taken from the order, and position stays null.
     */
    public PositionCloseDialog(Activity context, TContractOrderModel order, int mode) {
        super(context);
        this.mode = mode;
        this.activity = context;
        this.order = order;
        this.symbol = order.symbol;
    }

    @Override
    public int getLayoutId() {
        return ResourceIdsB.dialog_position_close;
    }

    @Override
    public void bindView(View view) {
        initViews(view);
    }

    private void initViews(View view) {
        BaseProduct product = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
        if (product != null) {
            this.quotePrecision = product.quotePrecision;
            this.basePrecision = product.basePrecision;
        }
        lastPrice = MarketListManager.getInstance().getContractLastPrice(symbol);
        scrollView = view.findViewById(ResourceIds.scroll_view);
        KeyboardVisibilityHelper visibilityHelper = new KeyboardVisibilityHelper();
        // When the keyboard appears, the scroll view is moved to a large offset, which brings its
        // bottom into view.
        visibilityHelper.listenTo(view).setListener(visible -> {
            if (visible) {
                scrollView.scrollTo(0, 10000);
            }
        });
        View exitButton = view.findViewById(ResourceIds.btn_close);
        // Closing reports (false, 0), the same result as cancelling.
        exitButton.setOnClickListener(v -> {
            dismiss();
            if (resultCallback != null) {
                resultCallback.onResult(false, 0);
            }
        });

        // findViews must come first because every following call uses the views it looks up. The
        // setSide call at the end overrides any side that refreshPosition chose.
        findViews(view);
        updateModeUi();
        refreshPosition();
        bindSideButtons();
        setHeaderTitle(mode == MODE_CLOSE_POSITION ? ResourceIds2.position_dialog_title : ResourceIds2.order_dialog_title);
        loadingDialog = new LoadingDialog(activity);
        Button confirmBtn = view.findViewById(ResourceIds.btn_confirm);
        confirmBtn.setOnClickListener(v -> onConfirmClick(v));
        setupDialogListeners();
        getWindow().setBackgroundDrawable(
                new ColorDrawable(ColorUtil.getColor(activity, ColorRes.sheet_background)));
        // Opens fully expanded rather than at peek height.
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        // The side follows the isLong flag of the position's TP/SL: false starts on Short.
        // submitTpsl writes this flag back from the side.
        String init = "Long";
        if(position != null && position.takeProfitStopLoss != null && !position.takeProfitStopLoss.isLong){
            init = "Short";
        }
        setSide(init);
    }

    private void onConfirmClick(View v) {
        submitClose();
    }

    private void submitClose() {
        // When a TP/SL callback is set, the inputs go to the caller and the dialog closes without
        // a network request or a result callback.
        if (tpslCallback != null) {
            submitTpsl();
            dismiss();
            return;
        }
        Map<String, Object> requestParams;
        // MODE_LIMIT_ORDER takes the order editor's parameters, and any other mode takes the TP/SL
        // editor's.
        if (mode == MODE_LIMIT_ORDER) {
            requestParams = orderEditView.getRequestParams();
        } else {
            requestParams = tpslEditView.getRequestParams();
        }
        // These identifiers come from order, which only the second constructor sets.
        requestParams.put("orderID", order.orderID);
        requestParams.put("symbol", symbol);
        requestParams.put("posSide", order.posSide);
        requestParams.put("positionID", order.positionID);
        loadingDialog.show();
        // The loading dialog stays up until a callback arrives. An error shows a snackbar and
        // keeps this dialog open for another try. Success closes both dialogs and reports (true,
        // 1).
        ContractTradeApi.getInstance().modifyContractOrder(requestParams, new RequestCallback<Boolean>() {
            @Override
            public void onError(DravadexException exception) {
                DravadexSnackbar.showError(exception.errorMsg);
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(Boolean result) {
                loadingDialog.dismiss();
                PositionCloseDialog.this.dismiss();
                if (resultCallback != null) {
                    resultCallback.onResult(true, 1);
                }
            }
        });
    }

    private void bindSideButtons() {
        longSideView.setOnClickListener(v -> setSide("Long"));
        shortSideView.setOnClickListener(v -> setSide("Short"));
        // longButton and shortButton switch between the two editing modes. A tap on the mode that
        // is already active does nothing, so updateModeUi, and the TP/SL reset it performs, does
        // not run again.
        longButton.setOnClickListener(v -> {
            if (mode == MODE_LIMIT_ORDER) return;
            mode = MODE_LIMIT_ORDER;
            updateModeUi();
        });
        shortButton.setOnClickListener(v -> {
            if (mode == MODE_TPSL) return;
            mode = MODE_TPSL;
            updateModeUi();
        });
    }

    public void setHeaderTitle(int titleRes) {
        if(titleView != null) {
            titleView.setText(titleRes);
        }
    }

    /**
     * The side is stored first because refreshInfo reads it through isLongSide and updateSideUi
     * reads it directly.
     */
    public final void setSide(String side) {
        this.side = side;
        refreshInfo();
        updateSideUi();
    }

    public void bindPosition(String sym, OrderParams pos) {
        this.symbol = sym;
        this.position = pos;
        // Both sides are re-enabled before refreshPosition, which may disable one again in hedged
        // mode.
        this.longSideView.setEnabled(true);
        this.shortSideView.setEnabled(true);
        String init = "Long";
        if(position != null && position.takeProfitStopLoss != null && !position.takeProfitStopLoss.isLong){
            init = "Short";
        }
        setSide(init);
        refreshPosition();
    }

    public final void refreshInfo() {
        int pricePrecision = MarketInfoCache.getInstance().getPricePrecision(symbol);
        // The mark price shows "--" when no contract item is known for the symbol.
        String price = "--";
        ContractListItemModel contractItem = MarketListManager.getInstance().getContractItem(symbol);
        if (contractItem != null) {
            price = contractItem.markPriceStr;
        }

        if (mode == MODE_CLOSE_POSITION) {
            // When position.orderId is 1, the third row is a quantity, formatted from price on the
            // long side and from amount on the short side. Otherwise that row shows the order type
            // text.
            int type = position.orderId == 1 ? ResourceIds2.label_quantity : ResourceIds2.label_order_type;
            String val = position.orderId == 1 ? NumberFormatUtils.formatPlainTrimmed(isLongSide() ? position.price : position.amount) : position.orderType;
            infoPanel.setTitleIds(Arrays.asList(ResourceIds2.label_trigger_price, ResourceIds2.label_mark_price, type));
            infoPanel.setValues(Arrays.asList(StringUtils.formatRoundedWithSeparators(position.stopPrice, pricePrecision), price, val));
        } else {
            // Inverse perpetuals show the quantity with 0 decimals instead of basePrecision.
            boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(symbol);
            infoPanel.setTitleIds(Arrays.asList(ResourceIds2.label_order_price, ResourceIds2.label_quantity, ResourceIds2.label_mark_price));
            infoPanel.setValues(Arrays.asList(order.getPriceStr(), StringUtils.formatRoundedWithSeparators(order.orderQty, isInverse ? 0 : basePrecision), price));
        }
    }

    public void refreshPosition() {
        if (mode == MODE_CLOSE_POSITION) {
            tpslEditView.bind(position, symbol);
            // Positions that are not reduce-only hide the info block. updateModeUi runs earlier in
            // initViews and shows it, so this hide takes effect last.
            if(position != null && !position.reduceOnly) {
                positionInfoView.setVisibility(View.GONE);
            }
            // In hedged mode, a side that already has an open position is disabled and the other
            // side is selected. With positions on both sides, both buttons end up disabled and the
            // side ends as Short, because the long check runs last.
            if("Hedged".equals(FundService.getInstance().getPositionMode(symbol))){
                boolean hasLongPosition = TradePreferences.hasOpenPosition(symbol, "Long");
                boolean hasShortPosition = TradePreferences.hasOpenPosition(symbol, "Short");
                if (hasShortPosition) {
                    shortSideView.setEnabled(false);
                    setSide("Long");
                }else{
                    shortSideView.setEnabled(true);
                }
                if (hasLongPosition) {
                    longSideView.setEnabled(false);
                    setSide("Short");
                }else{
                    longSideView.setEnabled(true);
                }
            }
        } else {
            orderEditView.setOrderModel(order);
            // The TP/SL editor is set to long for a "Buy" order and to short for anything else.
            tpslEditView.setIsLong(order.side.equals("Buy"));
            tpslEditView.setOrderModel(order);
        }
        refreshInfo();
    }

    @Subscribe
    public void onUIEvent(UiEvent event) {
        // Events are ignored while the sheet is hidden, and registration itself lasts only from
        // show to dismiss.
        if (!isShowing()) {
            return;
        }
        if ("_ui_event_perp_24h_".equals(event.name)) {
            List list = (List) event.data;
            // Only a matching symbol updates lastPrice and the info panel's selected value, which
            // gets the mark price string.
            ContractListItemModel contractItem = MarketListManager.getInstance().findContract(symbol, list);
            if (contractItem != null && symbol.equals(contractItem.symbol)) {
                lastPrice = contractItem.lastPrice;
                infoPanel.setSelectedValue(contractItem.markPriceStr);
            }
        }
    }

    public final void updateModeUi() {
        if (mode == MODE_LIMIT_ORDER) {
            longButton.setSelected(true);
            shortButton.setSelected(false);
            orderEditView.setVisibility(View.VISIBLE);
            tpslEditView.setVisibility(View.GONE);
        } else if (mode == MODE_TPSL) {
            longButton.setSelected(false);
            shortButton.setSelected(true);
            orderEditView.setVisibility(View.GONE);
            tpslEditView.setVisibility(View.VISIBLE);
            // resetItems runs on every switch into TP/SL mode.
            tpslEditView.resetItems();
        } else {
            // In close-position mode, the tabs and the order editor are hidden and the position
            // info is shown. The TP/SL editor keeps its current visibility.
            positionInfoView.setVisibility(View.VISIBLE);
            sideContainer.setVisibility(View.GONE);
            orderEditView.setVisibility(View.GONE);
            updateSideUi();
        }
    }

    public final void findViews(View view) {
        titleView = view.findViewById(ResourceIds.dialog_title);
        sideContainer = view.findViewById(ResourceIds.mode_tabs);
        longButton = sideContainer.findViewById(ResourceIds.tab_order);
        shortButton = sideContainer.findViewById(ResourceIds.tab_tpsl);
        infoPanel = new TriggerInfoRows();
        infoPanel.bind(view);
        orderEditView = view.findViewById(ResourceIds.order_edit_view);
        tpslEditView = view.findViewById(ResourceIds.tpsl_edit_view);
        positionInfoView = view.findViewById(ResourceIds.position_info);
        longSideView = view.findViewById(ResourceIds.btn_long);
        shortSideView = view.findViewById(ResourceIds.btn_short);
        // The mode tabs are hidden when the symbol is in multi mode and the order's position can
        // still be found. order is null in close-position mode, so this check never applies there.
        if(order != null && FundService.getInstance().isMultiMode(symbol)
                && FundService.getInstance().getPositionById(symbol, order.positionID) != null){
            sideContainer.setVisibility(View.GONE);
        }
    }

    public final boolean isLongSide() {
        return side.equals("Long");
    }

    public final void submitTpsl() {
        ContractListItemModel model = MarketListManager.getInstance().getContractItem(symbol);
        // Without a contract item nothing is passed to tpslCallback, yet submitClose still
        // dismisses the dialog.
        if (model == null) {
            return;
        }
        TakeProfitStopLoss tpsl = tpslEditView.getTPSLInputs();
        double lastPrice = model.markPrice;
        double markPrice = model.price;
        double indexPrice = model.indexPrice;
        // Market values are written onto both legs: model.markPrice goes into limitPrice,
        // model.price into quantity, and model.indexPrice into amount.
        tpsl.isLong = side.equals("Long");
        tpsl.takeProfit.limitPrice = lastPrice;
        tpsl.takeProfit.quantity = markPrice;
        tpsl.takeProfit.amount = indexPrice;
        tpsl.stopLoss.limitPrice = lastPrice;
        tpsl.stopLoss.quantity = markPrice;
        tpsl.stopLoss.amount = indexPrice;
        // tpslCallback is not checked for null here, and submitClose calls this method only after
        // checking it.
        tpslCallback.onValue(tpsl);
    }

    /**
     * Receives (false, 0) on close or cancel, and (true, 1) after a successful modify request.
     */
    public IndexedCallback<Boolean> resultCallback;
    public final void setupDialogListeners() {
        // EventBus registration follows visibility, registering on show and unregistering on
        // dismiss, so onUIEvent only receives events while the sheet is up.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                EventBus.getDefault().unregister(PositionCloseDialog.this);
                KeyboardUtils.hideKeyboard(activity);
            }
        });
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                EventBus.getDefault().register(PositionCloseDialog.this);
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (resultCallback != null) {
                    resultCallback.onResult(false, 0);
                }
            }
        });
    }

    public void setResultCallback(IndexedCallback<Boolean> callback) {
        resultCallback = callback;
    }

    public ValueCallback<TakeProfitStopLoss> tpslCallback;

    public void setTpslCallback(ValueCallback<TakeProfitStopLoss> callback) {
        this.tpslCallback = callback;
    }

    /**
     * Also keeps the TP/SL editor's direction in step with the selected side.
     */
    public final void updateSideUi() {
        if (side.equals("Long")) {
            longSideView.setSelected(true);
            shortSideView.setSelected(false);
            tpslEditView.setIsLong(true);
        } else {
            longSideView.setSelected(false);
            shortSideView.setSelected(true);
            tpslEditView.setIsLong(false);
        }
    }
}
