/*
 * Provides a bottom sheet for setting, amending or cancelling a trailing stop on a contract
 * position or, when position is null, an open order. bindViews wires the views, loads price
 * limits, fills the distance field from any existing peg offset and listens for mark price events
 * until dismissal. The distance field and the stop-price field are kept in step by two delayed
 * runnables, which use computeStopPrice and computeOffset and then refresh messageView through
 * updateDisplay. The confirm button runs submitStopOrder, which creates, modifies or cancels the
 * order and closes the dialog on success.
 */
package app.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravadex.pro.bean.trade.TCreateContractResp;
import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModelWrapper;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.view.base.AddReduceEditView;
import com.dravadex.pro.view.base.TradeEditText;
import com.dravadex.pro.view.trade.PercentPickView;

import resources.Colors;
import resources.Drawables;
import resources.Ids;
import resources.Layouts;
import resources.Strings;

import app.callback.RequestCallback;

import app.market.MarketListManager;

import app.util.KeyboardUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import ui2.DravadexSnackbar;
import ui2.LoadingDialog;
import ui2.ToastHelper;

import dialog.BaseBottomSheetDialog;

import app.config.cache.MarketInfoCache;

import app.trade.ContractTradeApi;

import app.ui.ImageLoader;

import ui.trigger.TriggerInfoRows;

import compat.ColorUtil;

import event.UiEvent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 仓位追踪止损对话框
 * 用于设置持仓的追踪止损订单
 */
public class PositionStopDialog extends BaseBottomSheetDialog {

    public final Activity activity;
    public final String symbol;
    /**
     * Position being protected. When it is non-null it decides the order side, the initial
     * distance, the liquidation checks and the info rows, taking precedence over order.
     */
    public TPositionModelWrapper position;
    /**
     * Open order used only when position is null. Its side, ids and peg offset are read as they
     * are, without flipping the side.
     */
    public TContractOrderModel order;
    
    /**
     * Holds the last price at bind time and is later replaced by mark prices from the event bus.
     * Percent picks multiply it.
     */
    public double markPrice;
    /**
     * Decimal places for formatting and input limits. It stays 0 unless a perpetual product is
     * found for the symbol.
     */
    public int pricePrecision;

    public PercentPickView percentPicker;
    public TradeEditText stopPriceInput;
    public AddReduceEditView distanceInput;
    public LoadingDialog loadingDialog;
    public TextView messageView;
    public TriggerInfoRows infoGrid;

    /**
     * Reads the symbol from position straight away, so position must be non-null here even though
     * other methods check it for null.
     */
    public PositionStopDialog(Activity activity, TPositionModelWrapper position) {
        super(activity);
        this.activity = activity;
        this.position = position;
        this.symbol = position.symbol;
    }

    /**
     * Sends exactly one of three requests. A modify is sent when an order id exists and the
     * distance is positive. A cancel is sent when an order id exists and the field is empty. A
     * create is sent when there is no order id and the distance is positive. Each success
     * dismisses the loading dialog and cancels this dialog; each error shows the server message
     * and leaves the dialog open.
     */
    private void submitStopOrder() {
        // With neither source there is nothing to act on; this also guards the field reads below.
        if (position == null && order == null) return;
        
        double distance = distanceInput.getEditTextValue();
        
        String orderId;
        String side;
        String posSide;
        double originalRetracement;
        String positionID;
        
        if (position != null) {
            TPositionModel positionValues = position.positionModel;
            orderId = positionValues.trailingStopOrderId;
            posSide = positionValues.posSide;
            originalRetracement = positionValues.pegOffsetValue;
            // The closing order goes opposite to the position, so a Buy position yields a Sell
            // order and vice versa.
            side = "Buy".equalsIgnoreCase(position.side) ? "Sell" : "Buy";
            positionID = position.positionID;
        } else {
            orderId = order.orderID;
            side = order.side;
            posSide = order.posSide;
            originalRetracement = order.pegOffsetPrice;
            positionID = order.positionID;
        }
        
        // An order id means a trailing stop already exists, which switches the request from create
        // to modify or cancel.
        boolean hasExistingOrder = (orderId != null && !orderId.isEmpty());
        
        // Without an existing order there is nothing to cancel, so a zero, negative or empty
        // distance is rejected.
        if (!hasExistingOrder && distance <= 0) {
            DravadexSnackbar.forDialog(this).error("Invalid trading stop price or retracement.");
            return;
        }

        // 计算实际的回撤值（有符号）
        double currentMarkPrice = MarketListManager.getInstance().getContractMarkPrice(symbol);
        // Sell orders subtract the distance and Buy orders add it. With mark 100 and distance 5,
        // side Sell gives retracementValue -5 and stopPrice 95, while side Buy gives 5 and 105.
        int direction = side.equals("Buy") ? 1 : -1;
        double retracementValue = direction * distance;
        double stopPrice = currentMarkPrice + retracementValue;
        
        // An instance created by bindViews is reused.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.show();

        if (hasExistingOrder) {
            // With an existing order, a positive distance or any typed text amends the order. An
            // empty field with distance ≤0 sends only identifiers to cancelContractOrder.
            if (!(distance <= 0) || !distanceInput.getEditTextString().isEmpty()) {
                // Reached only when text is typed and the distance is not positive, for example
                // "0".
                if (distance <= 0 && !distanceInput.getEditTextString().isEmpty()) {
                    DravadexSnackbar.forDialog(this).error("Invalid trading stop price or retracement.");
                    loadingDialog.dismiss();
                    return;
                }
                
                // Exact double comparison against the signed stored offset. For a long with stored
                // offset -5, a typed distance of 5 yields -5 and is rejected as unchanged.
                if (retracementValue == originalRetracement) {
                    DravadexSnackbar.forDialog(this).error("No Changed.");
                    loadingDialog.dismiss();
                    return;
                }
                
                HashMap<String, Object> params = new HashMap<>();
                params.put("orderID", orderId);
                // The offset is sent signed and trimmed of trailing zeros, while the stop price is
                // fixed to pricePrecision decimals.
                params.put("pegOffsetValue", NumberFormatUtils.formatPlainTrimmed(retracementValue));
                params.put("stopPrice", NumberFormatUtils.formatFixed(stopPrice, pricePrecision));
                params.put("symbol", symbol);
                params.put("posSide", posSide);
                params.put("positionID", positionID);
                ContractTradeApi.getInstance().modifyContractOrder(params, new RequestCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        loadingDialog.dismiss();
                        cancel();
                    }

                    @Override
                    public void onError(DravadexException error) {
                        loadingDialog.dismiss();
                        ToastHelper.showError(error.errorMsg);
                    }
                });
            } else {
                // A cancel needs only identifiers, so no price fields are sent.
                HashMap<String, String> params = new HashMap<>();
                params.put("symbol", symbol);
                params.put("orderID", orderId);
                params.put("posSide", posSide);
                params.put("positionID", positionID);
                ContractTradeApi.getInstance().cancelContractOrder(params, new RequestCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        loadingDialog.dismiss();
                        cancel();
                    }

                    @Override
                    public void onError(DravadexException error) {
                        loadingDialog.dismiss();
                        ToastHelper.showError(error.errorMsg);
                    }
                });
            }
        } else {
            // Creating reads the position's symbol and posSide, so an order-only dialog stops
            // here.
            if (position == null) return;
            
            // A fresh random id for each submission serves as the client order id.
            String clOrdID = ImageLoader.randomUuid();
            HashMap<String, Object> params = new HashMap<>();
            params.put("actionBy", "FromPosition");
            params.put("clOrdID", clOrdID);
            params.put("closeOnTrigger", true);
            params.put("ordType", "StopMarket");
            params.put("orderQty", 0);
            params.put("pegOffsetValue", NumberFormatUtils.formatPlainTrimmed(retracementValue));
            params.put("pegPriceType", "TrailingStopPeg");
            params.put("price", NumberFormatUtils.formatPlainTrimmed(currentMarkPrice));
            params.put("side", side);
            params.put("stopPrice", NumberFormatUtils.formatFixed(stopPrice, pricePrecision));
            params.put("symbol", position.symbol);
            params.put("timeInForce", "ImmediateOrCancel");
            params.put("trigger", "ByLastPrice");
            params.put("posSide", position.positionModel.posSide);
            params.put("positionID", positionID);
            ContractTradeApi.getInstance().createContractOrder(params, new RequestCallback<TCreateContractResp>() {
                @Override
                public void onSuccess(TCreateContractResp result) {
                    loadingDialog.dismiss();
                    cancel();
                }

                @Override
                public void onError(DravadexException error) {
                    loadingDialog.dismiss();
                    ToastHelper.showError(error.errorMsg);
                }
            });
        }
    }

    /**
     * Refreshes messageView for a given distance. For a position it projects a price from the last
     * price and shows an error for invalid text, a hint for an empty field, or a liquidation
     * warning when the projected price passes the liquidation price. Otherwise it shows the
     * retracement text with the amount highlighted.
     */
    public final void updateDisplay(double triggerPrice) {
        if (position != null) {
            boolean isBuySide = "Buy".equalsIgnoreCase(position.side);
            // Long positions project downward and shorts upward: last price 100 with trigger 5
            // gives 95 for Buy and 105 for Sell.
            double tierPrice = MarketListManager.getInstance().getContractLastPrice(symbol) 
                + (isBuySide ? -1 : 1) * triggerPrice;
            // Clamping keeps a large distance on a long from producing a negative projected price.
            tierPrice = Math.max(0, tierPrice);
            
            double liquidationPrice = position.positionModel.liquidationPrice;
            String tierPriceStr = StringUtils.formatRoundedWithSeparators(tierPrice, pricePrecision);
            
            // A non-positive value with text typed is an invalid entry. With an empty field, the
            // -1 passed by bindPriceInputs and the 0 passed after clearing fall through to the
            // hint instead.
            if (triggerPrice <= 0 && !distanceInput.getEditTextString().isEmpty()) {
                messageView.setText("Invalid trading stop price or retracement.");
                messageView.setBackgroundResource(Drawables.tipErrorBackground);
                return;
            }
            if (triggerPrice <= 0 && distanceInput.getEditTextString().isEmpty()) {
                updateTrailingStopHint();
                return;
            }
            String liquidationLabel;
            // For example, a long projected at 95 against a liquidation price of 97 is flagged
            // with the below label and the position's liquidation string.
            if (isBuySide && tierPrice < liquidationPrice) {
                liquidationLabel = activity.getResources().getString(Strings.belowLabel);
                String format = activity.getResources().getString(Strings.trailingStopLiquidationFormat);
                messageView.setText(String.format(format, tierPriceStr, liquidationLabel, position.liquidationStr));
                messageView.setBackgroundResource(Drawables.tipErrorBackground);
                return;
            }
            if (!isBuySide && tierPrice > liquidationPrice) {
                liquidationLabel = activity.getResources().getString(Strings.aboveLabel);
                String format = activity.getResources().getString(Strings.trailingStopLiquidationFormat);
                messageView.setText(String.format(format, tierPriceStr, liquidationLabel, position.liquidationStr));
                messageView.setBackgroundResource(Drawables.tipErrorBackground);
                return;
            }
        }
        
        // Order-only dialogs skip every check above and always reach this point.
        messageView.setBackgroundResource(Drawables.tipNormalBackground);
        
        // Non-positive values show as dashes.
        String triggerStr = triggerPrice <= 0 ? "--" : 
            StringUtils.formatRoundedWithSeparators(triggerPrice, pricePrecision);
        String coinName = MarketInfoCache.getInstance().getCoinDisplayName(symbol);
        String format = activity.getResources().getString(Strings.trailingStopRetracementFormat);
        String message = String.format(format, "" + triggerStr, coinName);
        
        SpannableStringBuilder spannable = new SpannableStringBuilder(message);
        int mutedColor = ColorUtil.getColor(activity, Colors.textMuted);
        int accentColor = ColorUtil.getColor(activity, Colors.textAccent);
        
        ForegroundColorSpan mutedSpan = new ForegroundColorSpan(mutedColor);
        ForegroundColorSpan accentSpan = new ForegroundColorSpan(accentColor);
        
        // Text before the amount is muted, and the amount with everything after it is accented. If
        // indexOf finds no match, the text is shown without colour spans.
        int triggerIndex = message.indexOf(triggerStr);
        if (triggerIndex >= 0) {
            spannable.setSpan(mutedSpan, 0, triggerIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(accentSpan, triggerIndex, message.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        
        messageView.setText(spannable);
    }

    @Override
    public int getLayoutId() {
        return Layouts.dialogTrailingStop;
    }

    @Override
    public void bindView(View contentView) {
        bindViews(contentView);
    }

    /**
     * Delivered by EventBus while the dialog is registered, between bindViews and dismissal. Only
     * one event name is handled; its data is a contract list that is searched for this symbol.
     */
    @Subscribe
    public void onMarkPriceChangeEvent(UiEvent event) {
        if ("_ui_event_perp_24h_".equals(event.name)) {
            List contracts = (List) event.data;
            ContractListItemModel contract = MarketListManager.getInstance().findContract(symbol, contracts);
            // A match is accepted only when its symbol equals this dialog's symbol. It updates
            // markPrice, which percent picks use, and the selected value in the info grid.
            if (contract != null && symbol.equals(contract.symbol)) {
                markPrice = contract.markPrice;
                infoGrid.setSelectedValue(contract.markPriceStr);
            }
        }
    }

    /**
     * Converts a distance into a stop price from the current mark price, using the same side rule
     * as submitStopOrder.
     */
    public final double computeStopPrice(double retracementValue) {
        String side;
        if (position != null) {
            side = "Buy".equalsIgnoreCase(position.side) ? "Sell" : "Buy";
        } else {
            side = order.side;
        }
        int direction = side.equals("Buy") ? 1 : -1;
        return MarketListManager.getInstance().getContractMarkPrice(symbol) 
            + direction * retracementValue;
    }

    /**
     * Inverse of computeStopPrice. A Sell-side order with mark 100 and stop 95 gives (95 - 100) *
     * -1 = 5, so a stop on the protective side yields a positive distance.
     */
    public final double computeOffset(double stopPrice) {
        String side;
        if (position != null) {
            side = "Buy".equalsIgnoreCase(position.side) ? "Sell" : "Buy";
        } else {
            side = order.side;
        }
        int direction = side.equals("Buy") ? 1 : -1;
        return (stopPrice - MarketListManager.getInstance().getContractMarkPrice(symbol)) * direction;
    }

    /**
     * Called from bindView with the inflated layout. Precision and loadingDialog are set before
     * the views are found, and EventBus registration comes last, paired with unregistering in the
     * dismiss listener.
     */
    public final void bindViews(View contentView) {
        // Seeds markPrice from the last price so percent picks work before any mark price event
        // arrives.
        markPrice = MarketListManager.getInstance().getContractLastPrice(symbol);
        BaseProduct product = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
        if (product != null) {
            pricePrecision = product.pricePrecision;
        }
        
        loadingDialog = new LoadingDialog(activity);
        
        percentPicker = contentView.findViewById(Ids.percentPickView);
        percentPicker.setVisibility(View.VISIBLE);
        percentPicker.setContentCallback(new PercentPickView.PercentOptions() {
            @Override
            public List<String> getLabels() {
                return Arrays.asList("1%", "2%", "5%", "10%", "20%");
            }

            @Override
            public List<Double> getValues() {
                // Fractions that match the labels one to one; onPercentPicked multiplies them by
                // markPrice.
                return Arrays.asList(0.01, 0.02, 0.05, 0.10, 0.20);
            }
        });
        percentPicker.setPickListener(new PercentPickView.PercentPickListener() {
            @Override
            public void onPick(String label, double percentValue) {
                onPercentPicked(percentValue);
            }
        });
        
        stopPriceInput = contentView.findViewById(Ids.tradeEditText);
        
        distanceInput = contentView.findViewById(Ids.addReduceEditView);
        distanceInput.setHint(Strings.retracementHint);
        
        Button confirmButton = contentView.findViewById(Ids.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitStopOrder();
            }
        });
        
        View closeButton = contentView.findViewById(Ids.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        // This must run after distanceInput and stopPriceInput are found, because it configures
        // both and triggers the first updateDisplay.
        bindPriceInputs(contentView);
        
        infoGrid = new TriggerInfoRows();
        infoGrid.bind(contentView);
        
        // contract is dereferenced in both branches, so the symbol must be known to
        // MarketListManager.
        ContractListItemModel contract = MarketListManager.getInstance().getContractItem(symbol);
        // Positions show entry, mark and liquidation prices; orders show quantity to 4 decimals,
        // price and mark price.
        if (position != null) {
            infoGrid.setTitleIds(Arrays.asList(Strings.priceTitle, Strings.markPriceTitle, Strings.liquidationPriceTitle));
            infoGrid.setValues(Arrays.asList(position.entryPriceStr, contract.markPriceStr, position.liquidationStr));
        } else {
            infoGrid.setTitleIds(Arrays.asList(Strings.quantityTitle, Strings.priceTitle, Strings.markPriceTitle));
            infoGrid.setValues(Arrays.asList(
                NumberFormatUtils.formatFixed(order.orderQty, 4),
                NumberFormatUtils.formatFixed(order.price, pricePrecision),
                contract.markPriceStr
            ));
        }
        
        // Because of the unregister in the dismiss listener, mark price events reach the dialog
        // only until it is dismissed.
        EventBus.getDefault().register(this);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().unregister(PositionStopDialog.this);
                KeyboardUtils.hideKeyboard(activity);
            }
        });
    }

    /**
     * Finds messageView before the product check so it exists even when no product is found. In
     * that case no limits or change callbacks are set on the inputs and no initial message is
     * shown.
     */
    public final void bindPriceInputs(View contentView) {
        messageView = contentView.findViewById(Ids.tipText);
        
        BaseProduct product = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
        if (product == null) {
            return;
        }
        
        // Overrides the precision set in bindViews with the cache's value for this symbol.
        pricePrecision = MarketInfoCache.getInstance().getPricePrecision(symbol);
        double tickSize = product.priceTickSize;
        double maxPrice = product.maxPrice;
        
        distanceInput.setRange(maxPrice, pricePrecision, tickSize);
        distanceInput.setFloatAvailable(true);
        
        stopPriceInput.configure(maxPrice, pricePrecision, tickSize);
        stopPriceInput.setFloatAvailable(true);
        
        // Distance edits post a PriceInputUpdater, which writes the derived stop price. Stop-price
        // edits post a RetracementInputUpdater, which writes the derived distance.
        distanceInput.setValueChangeCallback((value, length) -> {
            onPriceInputChanged((Double) value, length);
        });
        
        stopPriceInput.setValueChangeCallback((value, length) -> {
            onRetracementInputChanged((Double) value, length);
        });
        
        // The stored peg offset is signed, so its absolute value fills the unsigned distance
        // field: an offset of -5 shows as 5.
        double initialValue;
        if (position != null) {
            initialValue = Math.abs(position.positionModel.pegOffsetValue);
        } else if (order != null) {
            initialValue = Math.abs(order.pegOffsetPrice);
        } else {
            initialValue = 0;
        }
        
        if (initialValue > 0) {
            distanceInput.setTextValue(initialValue);
            updateDisplay(initialValue);
        } else {
            // -1 paired with the empty field shows the trailing-stop hint for a position, or
            // dashes otherwise.
            updateDisplay(-1);
        }
    }

    /**
     * Each change posts its own runnable 120 ms later, carrying the value at the moment of the
     * change.
     */
    public final void onPriceInputChanged(Double value, int length) {
        distanceInput.postDelayed(new PriceInputUpdater(this, value), 120);
    }

    public final void onRetracementInputChanged(Double value, int length) {
        stopPriceInput.postDelayed(new RetracementInputUpdater(this, value), 120);
    }

    /**
     * A percent of markPrice becomes the distance: 0.05 of 200 is 10. The stop price and message
     * use the value read back from the field rather than tierPrice, so any adjustment made by
     * setEditValue carries through.
     */
    public void onPercentPicked(double percentValue) {
        double tierPrice = percentValue * markPrice;
        distanceInput.setEditValue(tierPrice, true);
        
        double retracementValue = distanceInput.getEditTextValue();
        double stopPrice = computeStopPrice(retracementValue);
        stopPriceInput.setValueInternal(stopPrice, true);
        
        updateDisplay(retracementValue);
    }

    /**
     * Shown when the distance field is empty. It scans open orders for this symbol and posSide,
     * skipping those of other positions. A trailing stop found gives the exists message, and
     * otherwise the missing message is shown; both use the error background.
     */
    public final void updateTrailingStopHint() {
        if (position == null) return;
        
        List<TContractOrderModel> orders = FundService.getInstance().getOpenOrders(
            symbol, position.positionModel.posSide);
        
        if (!orders.isEmpty()) {
            for (TContractOrderModel existingOrder : orders) {
                if (existingOrder.positionID.equals(position.positionID)) {
                    if (existingOrder.isTrailingStopOrder()) {
                        String template = activity.getResources().getString(Strings.trailingStopExistsFormat);
                        String tier = activity.getResources().getString(Strings.trailingStopLabel);
                        messageView.setText(String.format(template, tier));
                        messageView.setBackgroundResource(Drawables.tipErrorBackground);
                        return;
                    }
                }
            }
        }
        
        String template = activity.getResources().getString(Strings.trailingStopMissingFormat);
        String tier = activity.getResources().getString(Strings.trailingStopLabel);
        messageView.setText(String.format(template, tier));
        messageView.setBackgroundResource(Drawables.tipErrorBackground);
    }
}
