/*
 * Connects rows on the K-line chart with trading actions in both directions. It turns contract
 * orders, positions and spot orders held by FundService into ChartItem rows, and it turns taps,
 * drags and deletes on those rows into cancel, modify and stop-close requests. createRowCallbacks
 * builds the ItemActionListener that the adapter drives, and its handlers pick a path from the
 * spot flag and whether the row is selectable (an order row) or not (a position row). A drag
 * reaches these methods through item.priceValue, and most result paths reset that value to -1,
 * refresh the adapter and report back through Callback2. Each change is sent either directly or
 * through a dialog, depending on the place-order-confirm setting and on whether priceValue is
 * positive.
 */
package app.kline3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;

import app.trade.ContractTradeApi;
import app.trade.BraviBexApi;
import app.callback.IndexedCallback;
import app.callback.RequestCallback;
import app.callback.ValueCallback;
import app.config.cache.MarketInfoCache;
import app.futures.RiskMath;
import app.kline2.ChartItem;
import app.kline2.KLineAdapter;
import app.market.MarketListManager;
import app.order.OrderParams;
import app.order.TakeProfitStopLoss;
import app.order.TakeProfitStopLoss.PriceLeg;
import app.resources.ColorRes;
import app.resources.ResourceIds2;
import app.tpsl.ModifyStopOrderDialog;
import app.tpsl.TpslDialog;
import app.ui.ImageLoader;
import app.ui.dialogs.PositionCloseDialog;
import app.ui.dialogs.MarketLimitCloseDialog;
import app.ui.dialogs.StopPriceDialog;
import app.util.NumberFormatUtils;
import app.util.StringUtils;
import app.util.VibrationHelper;
import trade.spotorder.SpotOrderDialog;
import bean.TextPair;
import com.dravadex.pro.bean.trade.TCreateContractResp;
import com.dravadex.pro.common.constant.trade.OrderPriceType;
import com.dravadex.pro.manager.trade.model.TSpotOrderModel;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModelWrapper;
import com.dravadex.pro.network.exception.DravadexException;
import compat.ColorUtil;
import dialog.ActionDialog;
import event.UiEvent;
import settings.TradeConfirmSettings;
import settings.TradePreferences;
import settings.TradeSymbolSettings;
import ui2.DravadexSnackbar;
import ui2.LoadingDialog;
import ui2.ToastHelper;
import widget.ItemActionListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds only static helpers with no fields, so all shared state lives in FundService, the settings
 * classes, the adapter's item list and the ChartItem objects that are passed in.
 */
public class OrderActions {

    /**
     * Cancels one contract order, identified to the API by symbol, orderID, posSide and
     * positionID. A null order returns before any dialog is created. On success this method only
     * dismisses the loading dialog and does not touch any chart rows.
     */
    public static void cancelContractOrder(TContractOrderModel order, Context context) {
        if (order == null) {
            return;
        }
        LoadingDialog dialog = new LoadingDialog(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("symbol", order.symbol);
        params.put("orderID", order.orderID);
        params.put("posSide", order.posSide);
        params.put("positionID", order.positionID);
        // The map is filled before the dialog is shown, and both callbacks dismiss the dialog, so
        // it stays up for exactly the length of the request.
        dialog.show();
        ContractTradeApi.getInstance().cancelContractOrder(params, new RequestCallback<Boolean>() {
            @Override
            public void onError(DravadexException e) {
                dialog.dismiss();
                // Failures are shown to the user as the exception's errorMsg in an error snackbar.
                // Nothing is reported back to the caller.
                DravadexSnackbar.showError(e.errorMsg);
            }

            @Override
            public void onSuccess(Boolean success) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Spot version of the cancel: the spot API is called with only the symbol and orderID. It
     * returns at once on null and shows a loading dialog until either callback fires.
     */
    public static void cancelSpotOrder(TSpotOrderModel order,
                                       Activity context) {
        if (order == null) {
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        BraviBexApi.getInstance().cancelSpotOrder(order.symbol,
            order.orderID, new RequestCallback<String>() {
                @Override
                public void onError(DravadexException e) {
                    loadingDialog.dismiss();
                    DravadexSnackbar.showError(e.errorMsg);
                }

                @Override
                public void onSuccess(String result) {
                    loadingDialog.dismiss();
                }
            });
    }

    public static void cancelOrder(ChartItem row, Activity context,
                                   boolean spot) {
        // Rows built by toContractOrderRow and toSpotOrderRow store the orderID in title, so title
        // is the lookup key here, not a display string.
        String aliasName = row.title;
        if (spot) {
            TSpotOrderModel spotOrderModel =
                FundService.getInstance().getSpotOrder(aliasName);
            // The spot path checks for null here. The contract path passes its lookup result
            // straight on, because cancelContractOrder returns by itself when the order is null.
            if (spotOrderModel != null) {
                OrderActions.cancelSpotOrder(spotOrderModel,
                    context);
            }
        } else {
            TContractOrderModel contractOrderModel =
                FundService.getInstance().getContractOrderById(aliasName);
            OrderActions.cancelContractOrder(contractOrderModel,
                context);
        }
    }

    /**
     * Places a close-on-trigger market order against a position, with amount as the stop price.
     * The request price comes from a different PriceLeg field for each trigger type: limitPrice
     * for MarkPrice, quantity for LastPrice, and amount for any other type. callback receives
     * amount on success and null on failure.
     */
    public static void submitStopCloseOrder(
        final TPositionModel position,
        final double amount,
        final PriceLeg priceLeg,
        double qty,
        final boolean isTP,
        final Activity context,
        final RequestCallback<Double> callback) {
        double price = priceLeg.amount;
        if (priceLeg.priceType == OrderPriceType.MarkPrice) {
            price = priceLeg.limitPrice;
        } else if (priceLeg.priceType == OrderPriceType.LastPrice) {
            price = priceLeg.quantity;
        }
        // 提交止盈止损订单
        Map<String, Object> params = new HashMap<>();
        params.put("actionBy", "FromPosition");
        params.put("symbol", position.symbol);
        params.put("clOrdID", ImageLoader.randomUuid());
        // The order side is the opposite of the position side so that the order closes the
        // position. "Buy" in any letter case gives "Sell", and any other value gives "Buy". A null
        // side would throw before the request is sent.
        String side = position.side.equalsIgnoreCase("Buy") ? "Sell" :
            "Buy";
        params.put("side", side);
        // Both price and stopPrice are sent as plain trimmed strings, not as doubles, so the map
        // holds formatted text for these keys.
        params.put("price", NumberFormatUtils.formatPlainTrimmed(price));
        params.put("stopPrice", NumberFormatUtils.formatPlainTrimmed(amount));
        // isTP picks the order type: true gives MarketIfTouched and false gives StopMarket.
        // Callers decide which meaning the flag carries.
        String ordType = isTP ? "MarketIfTouched" : "StopMarket";
        params.put("ordType", ordType);
        params.put("timeInForce", "ImmediateOrCancel");
        // trigger and tpTrigger both carry the same price-type name from the leg, so one leg sets
        // the trigger for both fields.
        params.put("trigger", priceLeg.priceTypeName());
        params.put("tpTrigger", priceLeg.priceTypeName());
        params.put("pegPriceType", "UNSPECIFIED");
        params.put("closeOnTrigger", true);
        params.put("posSide", position.posSide);
        // A qty of zero or less leaves out orderQty completely. closeContractPosition always
        // passes 0 on its direct and stop-loss paths, so those requests carry no quantity.
        if (qty > 0) {
            params.put("orderQty", NumberFormatUtils.formatPlainTrimmed(qty));
        }
        params.put("positionID", position.positionID);
        final LoadingDialog progress = new LoadingDialog(context);
        progress.show();
        ContractTradeApi.getInstance().createContractOrder(params,
            new RequestCallback<TCreateContractResp>() {
                @Override
                public void onSuccess(TCreateContractResp response) {
                    progress.dismiss();
                    // The callback gets back the stop price that was submitted, not anything from
                    // the response. closeContractPosition writes that value into the row's
                    // priceValue.
                    callback.onSuccess(amount);
                }

                @Override
                public void onError(DravadexException e) {
                    progress.dismiss();
                    ToastHelper.showError(e.errorMsg);
                    // The error is reported with a null argument after the toast has already shown
                    // the message. The callbacks in this file do not read that argument.
                    callback.onError(null);
                }
            });
    }

    /*
     * 
     * 关闭合约仓位 1. 判断是否多仓 2. 判断是否同向平仓 3. 获取止盈止损委托
     * 
     * */
    public static void closeContractPosition(final ChartItem item,
                                             final Activity context,
                                             final KLineAdapter mAdapter,
                                             final ItemActionListener.Callback2 callback) {

        // For position rows, name holds the symbol and key holds the positionID, as set by
        // toPositionRow and toAvgEntryRow.
        String symbol = item.name;
        // 关闭仓位交互
        // 获取相关仓位
        TPositionModel positionModel = FundService.getInstance()
            .findPosition(symbol, item.key);
        // If the position has disappeared since the row was drawn, the drag is dropped: priceValue
        // goes back to -1, the adapter redraws and the caller is told the gesture is finished.
        if (positionModel == null) {
            item.priceValue = -1;
            mAdapter.notifyDataChanged();
            callback.onResult(true);
            return;
        }

        // isTakeProfit is true when the drag moves the price in the position's favour, judged against
        // the row's own amount. For example, a long position with amount 100 dragged to 110 gives
        // true, and a short position with the same drag gives false. The same flag picks the
        // take-profit leg at the direct-submit step and is passed as isTP.
        boolean isTakeProfit = positionModel.isLong() == (item.priceValue > item.amount);
        // 获取相关委托
        TContractOrderModel order = FundService.getInstance().getTpSlOrder(isTakeProfit, item.key);
        // buildCloseParams fills only the leg that matches isTakeProfit, so the same flag must be
        // used when a leg is picked below.
        OrderParams params = buildCloseParams(item, positionModel, isTakeProfit);
        // 回调函数
        RequestCallback<Double> priceCallback = new RequestCallback<Double>() {
            @Override
            public void onError(DravadexException e) {
                item.priceValue = -1;
                mAdapter.notifyDataChanged();
                callback.onResult(true);
            }

            @Override
            public void onSuccess(Double amount) {
                item.priceValue = amount;
                mAdapter.notifyDataChanged();
                callback.onResult(true);
            }
        };
        // 对不同情况分别处理
        if (order == null && item.priceValue > 0 && !TradeConfirmSettings.getInstance().isPlaceOrderConfirm()) {
            PriceLeg priceLeg = isTakeProfit ? params.takeProfitStopLoss.takeProfit : params.takeProfitStopLoss.stopLoss;
            submitStopCloseOrder(positionModel, item.priceValue, priceLeg, 0, isTakeProfit,
                context, priceCallback);
        } else {
            // This picks the dialog's starting page. With no existing order it is 0. With an
            // existing order it is 1 for take-profit and 2 for stop-loss. For example, a long
            // position dragged above its amount while a TP order exists opens page 1.
            int page = order == null ? 0 : isTakeProfit ? 1 : 2;
            TpslDialog tpslDialog = new TpslDialog(context, params, page);
            tpslDialog.show();
            tpslDialog.setTitle(ResourceIds2.TPSL_TITLE);
            tpslDialog.setCallback(new ValueCallback<TakeProfitStopLoss>() {

                @Override
                public void onValue(TakeProfitStopLoss tpsl) {
                    // A null value means the dialog closed without a result, so the row is reset
                    // exactly as on an error.
                    if (tpsl == null) {
                        item.priceValue = -1;
                        mAdapter.notifyDataChanged();
                        callback.onResult(true);
                        return;
                    }

                    PriceLeg priceLeg;
                    // A non-zero decimals on the take-profit leg selects this branch, whatever
                    // isTakeProfit is. The leg's slippage is sent as the quantity, and decimals ==
                    // 1 reaches submitStopCloseOrder as its isTP flag. So 1 gives MarketIfTouched
                    // and any other non-zero value gives StopMarket.
                    if (tpsl.takeProfit.decimals != 0) {
                        priceLeg = tpsl.takeProfit;
                        final boolean isMarket = priceLeg.decimals == 1;
                        submitClosePosition(positionModel, priceLeg.triggerPrice,
                            priceLeg, priceLeg.slippage, isMarket,
                            context, priceCallback);
                    } else {
                        // Otherwise the leg is chosen by the direction of the original drag, and
                        // the submission uses quantity 0, which leaves out orderQty.
                        priceLeg = isTakeProfit ? tpsl.takeProfit : tpsl.stopLoss;
                        submitClosePosition(positionModel, priceLeg.triggerPrice,
                            priceLeg, 0, isTakeProfit,
                            context, priceCallback);
                    }

                }
            });
        }
    }

    /**
     * Passes every argument unchanged to submitStopCloseOrder. The boolean named isMarket arrives
     * there as isTP and decides the order type.
     */
    public static void submitClosePosition(TPositionModel position,
                                           double amount, PriceLeg priceLeg,
                                           double qty, boolean isMarket,
                                           Activity context,
                                           RequestCallback<Double> callback) {

        submitStopCloseOrder(position, amount, priceLeg, qty, isMarket, context,
            callback);
    }

    /*
     * 修改合约委托 1. 判断是否为tpsl
     * 
     * */
    public static void modifyContractOrder(final ChartItem item,
                                           final Activity context,
                                           final KLineAdapter mAdapter,
                                           final ItemActionListener.Callback2 callback) {
        // For contract order rows, title holds the orderID, which is the key used to fetch the
        // live order.
        TContractOrderModel orderModel = FundService.getInstance()
            .getContractOrderById(item.title);
        // If the order no longer exists, the drag is reset. Callback may be null on this path,
        // unlike in closeContractPosition.
        if (orderModel == null) {
            item.priceValue = -1;
            mAdapter.notifyDataChanged();
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }
        // A dialog opens when there is no positive drag price or when confirmation is turned on. A
        // positive drag with confirmation off goes straight to editContractOrder.
        if (!(item.priceValue > 0) || TradeConfirmSettings.getInstance().isPlaceOrderConfirm()) {
            // editsPrice is true for limit orders and for orders that are no longer waiting to
            // register. Only conditional orders that are still waiting have their stopPrice moved.
            // toContractOrderRow places the row with the same test.
            boolean editsPrice = orderModel.isLimitOrder()
                || !orderModel.isWaitToRegister();
            // The dialog is given a separate TContractOrderModel built from orderModel. The live
            // orderModel is written only in modifyCallback after success.
            TContractOrderModel clonedModel =
                new TContractOrderModel(orderModel);
            if (item.priceValue > 0) {
                int scale = MarketInfoCache.getInstance()
                    .getPricePrecision(orderModel.symbol);
                // 手动增加最小变动单位的十分之一
                double unit = Math.pow(10.0, -scale);
                // With a price precision of 2 the unit is 0.01, so a drag to 100.5 is shown in the
                // dialog as 100.501.
                if (editsPrice) {
                    clonedModel.price = item.priceValue + unit * 0.1;
                } else {
                    clonedModel.stopPrice = item.priceValue + unit * 0.1;
                    // Trailing stops are checked against the contract's last price. A long
                    // position needs an activation price below it and a short position needs one
                    // above it. For example, with a last price of 100, a long position dragged to
                    // 100 or higher is rejected.
                    if (orderModel.isTrailingStopOrder()) {
                        double markPrice =
                            MarketListManager.getInstance().getContractLastPrice(clonedModel.symbol);
                        TPositionModel position = FundService.getInstance().findPosition(clonedModel.symbol, orderModel.positionID);
                        // If the position cannot be found, the direction check is skipped and the
                        // offset is still calculated.
                        if (position != null) {
                            if (position.isLong()
                                && item.priceValue >= markPrice) {
                                ToastHelper.showError(String.format("For a %s position, the trailing stop loss activation price must be %s the current price.",
                                    "long", "below"));
                                item.priceValue = -1;
                                mAdapter.notifyDataChanged();
                                if (callback != null) {
                                    callback.onResult(true);
                                }
                                return;
                            } else if (!position.isLong()
                                && item.priceValue <= markPrice) {
                                ToastHelper.showError(String.format("For a %s position, the trailing stop loss activation price must be %s the current price.",
                                    "short", "above"));
                                item.priceValue = -1;
                                mAdapter.notifyDataChanged();
                                if (callback != null) {
                                    callback.onResult(true);
                                }
                                return;
                            }
                        }
                        // pegOffset 取绝对值
                        double offset = Math.abs(item.priceValue - markPrice);
                        // For example, a drag to 95 with a last price of 100 gives a peg offset of
                        // 5. The same offset results from a drag to 105.
                        clonedModel.pegOffsetPrice = offset;
                    } else {
                        // A conditional order that is not a trailing stop is prefilled with its
                        // limit price equal to the new stop price.
                        clonedModel.price = clonedModel.stopPrice;
                    }
                }
            }
            // Runs after a dialog reports its result. The position index is ignored. On success
            // the raw drag price, without the tenth-of-a-tick addition, is written to the live
            // order and to the row's amount, so the row sits where the user dropped it. Each
            // outcome ends with the drag cleared.
            IndexedCallback<Boolean> modifyCallback = new IndexedCallback<Boolean>() {
                @Override
                public void onResult(Boolean success, int position) {
                    if (success) {
                        if (editsPrice) {
                            orderModel.price = item.priceValue;
                        } else {
                            orderModel.stopPrice = item.priceValue;
                        }
                        item.amount = item.priceValue;
                    }
                    item.priceValue = -1;
                    mAdapter.notifyDataChanged();
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }
            };
            // The dialog depends on the order kind. Trailing stops get StopPriceDialog, TP/SL
            // orders get ModifyStopOrderDialog, and all others get PositionCloseDialog in
            // limit-order mode with the modify-order title.
            if (orderModel.isTrailingStopOrder()) {
                StopPriceDialog dialog = new StopPriceDialog(context,
                    clonedModel);
                dialog.show();
                dialog.setCallback(modifyCallback);
            } else if (orderModel.isTPSLOrder()) {
                ModifyStopOrderDialog dialog = new ModifyStopOrderDialog(
                    context, clonedModel);
                dialog.show();
                dialog.setResultCallback(modifyCallback);
            } else {
                PositionCloseDialog closeDialog =
                    new PositionCloseDialog(context, clonedModel,
                        PositionCloseDialog.MODE_LIMIT_ORDER);
                closeDialog.setTitle(ResourceIds2.MODIFY_ORDER_TITLE);
                closeDialog.show();
                closeDialog.setResultCallback(modifyCallback);
            }
        } else {
            editContractOrder(orderModel, context, item, mAdapter, callback);
        }
    }

    /**
     * Sends the drag price straight to the modify-order API with no dialog. It uses the same
     * editsPrice test as modifyContractOrder, and the row is updated only when the server reports
     * success.
     */
    public static void editContractOrder(
        TContractOrderModel orderModel, Activity context, final ChartItem item,
        final KLineAdapter mAdapter,
        final ItemActionListener.Callback2 callback) {
        boolean editsPrice =
            orderModel.isLimitOrder() || !orderModel.isWaitToRegister();
        Map<String, Object> params = new HashMap<>();
        if (editsPrice) {
            // price and stopPrice go into the map as raw doubles. Only pegOffsetValue is formatted
            // to a string.
            params.put("price", item.priceValue);
        } else {
            params.put("stopPrice", item.priceValue);
            if (orderModel.isTrailingStopOrder()) {
                double markPrice = MarketListManager.getInstance()
                    .getContractLastPrice(orderModel.symbol);
                TPositionModel position =
                    FundService.getInstance().findPosition(orderModel.symbol,
                        orderModel.positionID);
                if (position != null) {
                    if (position.isLong() && item.priceValue >= markPrice) {
                        ToastHelper.showError(String.format("For a %s position, the trailing stop loss activation price must be %s the current price.",
                            "long", "below"));
                        item.priceValue = -1;
                        mAdapter.notifyDataChanged();
                        if (callback != null) {
                            callback.onResult(true);
                        }
                        return;
                    } else if (!position.isLong()
                        && item.priceValue <= markPrice) {
                        ToastHelper.showError(String.format("For a %s position, the trailing stop loss activation price must be %s the current price.",
                            "short", "above"));
                        item.priceValue = -1;
                        mAdapter.notifyDataChanged();
                        if (callback != null) {
                            callback.onResult(true);
                        }
                        return;
                    }
                }
                int scale =
                    MarketInfoCache.getInstance().getPricePrecision(orderModel.symbol);
                // Unlike the dialog path, the offset keeps its sign here. For example, a long
                // trailing stop dragged to 95 with a last price of 100 at precision 2 sends
                // "-5.00".
                double offset = item.priceValue - markPrice;
                params.put("pegOffsetValue",
                    NumberFormatUtils.formatFixed(offset, scale));
            }
            // A conditional order that is still waiting to register also sends price equal to the
            // new stop price, so both fields move together.
            if (orderModel.isConditionalOrder()
                && orderModel.isWaitToRegister()) {
                params.put("price", item.priceValue);
            }
        }
        // The identifying fields are added after the branch-specific ones, so every request
        // carries them whichever fields were edited.
        params.put("symbol", orderModel.symbol);
        params.put("orderID", orderModel.orderID);
        params.put("posSide", orderModel.posSide);
        params.put("positionID", orderModel.positionID);
        final LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        ContractTradeApi.getInstance().modifyContractOrder(params,
            new RequestCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean success) {
                    loadingDialog.dismiss();
                    // A false result still clears the drag and reports back. It just leaves the
                    // order model and the row amount unchanged.
                    if (success) {
                        if (editsPrice) {
                            orderModel.price = item.priceValue;
                        } else {
                            orderModel.stopPrice = item.priceValue;
                        }
                        item.amount = item.priceValue;
                    }
                    item.priceValue = -1;
                    mAdapter.notifyDataChanged();
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }

                @Override
                public void onError(DravadexException e) {
                    loadingDialog.dismiss();
                    ToastHelper.showError(e.errorMsg);
                    item.priceValue = -1;
                    mAdapter.notifyDataChanged();
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }
            });
    }

    /**
     * Spot version of modifyContractOrder. It has the same split between dialog and direct edit,
     * but there are no trailing-stop checks.
     */
    public static void modifySpotRow(final ChartItem item,
                                     final Activity context,
                                     final KLineAdapter mAdapter,
                                     final ItemActionListener.Callback2 callback) {
        // 获取委托
        TSpotOrderModel spotOrderModel = FundService.getInstance()
            .getSpotOrder(item.title);
        if (spotOrderModel == null) {
            item.priceValue = -1;
            mAdapter.notifyDataChanged();
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }
        if (!(item.priceValue > 0) || TradeConfirmSettings.getInstance().isPlaceOrderConfirm()) {
            // For spot orders, "still conditional" is tested with isUntriggered, where contract
            // orders use isWaitToRegister. Limit orders and triggered orders edit price, and
            // untriggered conditional orders edit stopPrice.
            boolean editsPrice = spotOrderModel.isLimitOrder()
                || !spotOrderModel.isUntriggered();
            TSpotOrderModel clonedModel =
                new TSpotOrderModel(spotOrderModel);
            if (item.priceValue > 0) {
                int scale = MarketInfoCache.getInstance()
                    .getPricePrecision(spotOrderModel.symbol);
                // 手动增加最小变动单位的十分之一
                double unit = Math.pow(10.0, -scale);
                if (editsPrice) {
                    clonedModel.price = item.priceValue + unit * 0.1;
                } else {
                    clonedModel.stopPrice = item.priceValue + unit * 0.1;
                    // An untriggered conditional spot order is prefilled with its limit price
                    // equal to the new stop price, the tenth-of-a-tick addition included.
                    clonedModel.price = clonedModel.stopPrice;
                }
            }
            // On success the raw drag price is written to the live spot order and to the row.
            // Every outcome ends with priceValue at -1 and the adapter redrawn.
            IndexedCallback<Boolean> modifyCallback = new IndexedCallback<Boolean>() {
                @Override
                public void onResult(Boolean success, int position) {
                    if (success) {
                        if (editsPrice) {
                            spotOrderModel.price = item.priceValue;
                        } else {
                            spotOrderModel.stopPrice = item.priceValue;
                        }
                        item.amount = item.priceValue;
                    }
                    item.priceValue = -1;
                    mAdapter.notifyDataChanged();
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }
            };
            SpotOrderDialog dialog = new SpotOrderDialog(context,
                clonedModel);
            dialog.show();
            dialog.setCallback(modifyCallback);
        } else {
            editSpotOrder(spotOrderModel, context, item, mAdapter, callback);
        }
    }

    /**
     * Sends the drag price straight to the spot modify API, which takes stopPrice and price as
     * separate arguments.
     */
    public static void editSpotOrder(
        TSpotOrderModel spotOrderModel, Activity context,
        final ChartItem item, final KLineAdapter mAdapter,
        final ItemActionListener.Callback2 callback) {
        boolean editsPrice =
            spotOrderModel.isLimitOrder() || !spotOrderModel.isUntriggered();
        // The field that is not being edited is sent as 0. For example, a limit order dragged to
        // 25 sends price 25 and stopPrice 0, and an untriggered stop order sends the reverse.
        double price = editsPrice ? item.priceValue : 0;
        double stopPrice = editsPrice ? 0 : item.priceValue;
        final LoadingDialog dialog = new LoadingDialog(context);
        dialog.show();
        BraviBexApi.getInstance().modifySpotOrder(spotOrderModel,
            stopPrice, price, 0, new RequestCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean success) {
                    dialog.dismiss();
                    if (success) {
                        if (editsPrice) {
                            spotOrderModel.price = item.priceValue;
                        } else {
                            spotOrderModel.stopPrice = item.priceValue;
                        }
                        item.amount = item.priceValue;
                    }
                    item.priceValue = -1;
                    mAdapter.notifyDataChanged();
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }

                @Override
                public void onError(DravadexException e) {
                    dialog.dismiss();
                    DravadexSnackbar.showError(e.errorMsg);
                    item.priceValue = -1;
                    mAdapter.notifyDataChanged();
                    if (callback != null) {
                        callback.onResult(true);
                    }
                }
            });
    }

    /**
     * Moves one row to the end of the adapter's list and saves that choice through
     * TradeSymbolSettings. For a position row in multi-position mode it also posts an event so
     * that other views switch to that position.
     */
    public static void reorderRowToEnd(ChartItem item,
                                       KLineAdapter mAdapter) {
        String symbol = item.name;
        List<ChartItem> items = mAdapter.getItems();
        int len = items.size();
        int index = items.indexOf(item);
        // A row that is already last returns early, so nothing is saved again and no event is
        // posted.
        if (index == len - 1) {
            return;
        }

        // A row that is not in the list (index -1) is not moved, but the code still reaches the
        // save step below.
        if (index >= 0 && index < len - 1) {
            items.remove(item);
            // 后置
            items.add(item);
            mAdapter.updateItems(items, true);
            mAdapter.notifyDataChanged();
        }

        // 记录位置缓存
        if (item.isSelectable()) {
            TradeSymbolSettings.updateOrder(item, true, false);
        } else {
            TradeSymbolSettings.updateOrder(item, false, item.isChild());
            // 多仓模式下，同步仓位信息
            if (FundService.getInstance().isMultiMode(symbol)) {
                TPositionModel positionModel =
                    FundService.getInstance().getPositionById(symbol, item.key);
                if (positionModel != null) {
                    TextPair keys = new TextPair(symbol,
                        positionModel.positionID);
                    // 发送仓位切换事件
                    EventBus.getDefault()
                        .post(new UiEvent<>("UI_EVENT_POSITION_SWITCH",
                            keys));
                }
            }
        }
    }

    /**
     * Moves a batch of rows to the end in the order given. Each remove drops only the first equal
     * element in the list. Only the last row of the batch is saved. An empty list would throw on
     * rows.get(-1), and the setItems handler checks for this before calling.
     */
    public static void reorderRowsToEnd(List<ChartItem> rows,
                                        KLineAdapter mAdapter) {
        List<ChartItem> items = mAdapter.getItems();
        for (ChartItem row : rows) {
            items.remove(row);
        }
        items.addAll(rows);
        mAdapter.updateItems(items, true);
        mAdapter.notifyDataChanged();
        ChartItem lastOne = rows.get(rows.size() - 1);
        TradeSymbolSettings.updateOrder(lastOne, true, false);
    }

    /*
     * 取消委托操作 1. 区分委托 2. 区分仓位
     * */
    public static void showCancelDialog(final ChartItem item,
                                        final Activity context,
                                        final boolean spot) {
        // Selectable rows are orders and get cancelled, with a confirmation dialog first if
        // confirmation is turned on. Other rows are positions and open a close dialog.
        if (item.isSelectable()) {
            if (TradeConfirmSettings.getInstance().isPlaceOrderConfirm()) {
                // 询问交互
                Dialog dialog = new ActionDialog.ActionDialogBuilder(context).content("Confirm to cancel?")
                    .confirmText(StringUtils.formatResource(ResourceIds2.CONFIRM))
                    .confirmColor(ColorUtil.getColor(context,
                        ColorRes.CONFIRM_COLOR))
                    .cancelColor(ColorUtil.getColor(context,
                        ColorRes.CANCEL_COLOR))
                    .cancelText(StringUtils.formatResource(ResourceIds2.CANCEL))
                    .cancelListener((view) -> {
                        // The cancellation is started from the dialog's cancel-button listener, so
                        // the order is cancelled from the button labelled by ResourceIds2.CANCEL.
                        OrderActions.cancelOrder(item, context, spot);
                    }).build();
                // The window background is set after build() and before show(), so the dialog
                // appears with that color from the start.
                dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(context, ColorRes.DIALOG_BACKGROUND)));
                dialog.show();
            } else {
                OrderActions.cancelOrder(item, context, spot);
            }

        } else {
            String symbol = item.name;
            TPositionModel positionModel;
            // In multi-position mode the exact position is found by positionID. Otherwise
            // expandable, which toPositionRow sets from isLong, picks between the Long and Short
            // position.
            if (FundService.getInstance().isMultiMode(symbol)) {
                positionModel =
                    FundService.getInstance().getPositionById(symbol, item.key);
            } else {
                // 获取合约仓位
                positionModel = FundService.getInstance()
                    .getPositionForMode(symbol, item.expandable ? "Long" : "Short");
            }

            // If no position matches, nothing happens and the user gets no message.
            if (positionModel != null) {
                TPositionModelWrapper model = new TPositionModelWrapper(positionModel, true);
                MarketLimitCloseDialog closeDialog =
                    new MarketLimitCloseDialog(context, model);
                closeDialog.show();
            }
        }
    }

    /**
     * Builds the PnL text for a position row. The side comes from expandable, and the quantity is
     * parsed from the subtitle with its commas removed, so subtitle must hold a number such as
     * "1,250.5".
     */
    public static String buildPnlText(ChartItem item, boolean isPercent) {
        String symbol = item.name;
        int settleSign =
            MarketInfoCache.getInstance().getSettleSign(symbol);
        String side = item.expandable ? "Buy" : "Sell";
        double qty = NumberFormatUtils.parseBigDecimal(StringUtils.removeCommas(item.subtitle));
        int amountPrecision =
            MarketInfoCache.getInstance().getPerpetualAmountPrecision(symbol);
        // The percent form prices the PnL at the drag price and measures it against margin. For
        // example, a PnL of 5 on a margin of 50 gives 100 * 5 / 50, so the percentage reads 10.00.
        if (isPercent) {
            TPositionModel
                positionModel = FundService.getInstance()
                .findPosition(symbol, item.key);
            if (positionModel == null) {
                // If the position is missing, the text is "0.0", without any percentage.
                return "0.0";
            }
            double pnlAmount = RiskMath.calcUnrealizedPnl(side, settleSign, qty, item.priceValue, positionModel.avgEntryPrice);
            String pnlAmountText = StringUtils.formatRoundedWithSeparators(pnlAmount, amountPrecision);
            double pnlPnlPercentage = 100.0 * pnlAmount;
            double pnlPercent = NumberFormatUtils.divide2(pnlPnlPercentage, positionModel.margin);

            String pnlPercentText = NumberFormatUtils.formatFixed(pnlPercent, 2);
            // "+" is added only when the PnL is positive. Zero gets no sign, and a negative amount
            // shows its own minus sign in both places.
            String positivePrefix = pnlAmount > 0 ? "+" : "";
            return MessageFormat.format("{0}{1} ({2}{3}%)", positivePrefix,
                pnlAmountText, positivePrefix, pnlPercentText);
        } else {
            // The plain form uses the current mark price against the row's own amount as the entry
            // price, so the drag price has no effect on it.
            double markPrice = MarketListManager.getInstance()
                .getContractMarkPrice(symbol);
            double pnlAmount = RiskMath.calcUnrealizedPnl(side, settleSign, qty, markPrice, item.amount);
            String pnlAmountText = StringUtils.formatRoundedWithSeparators(pnlAmount, amountPrecision);
            // In this branch zero also gets "+", unlike the percent form.
            String positivePrefix = pnlAmount < 0 ? "" : "+";
            return positivePrefix + pnlAmountText;
        }
    }

    public static String getPnlText(ChartItem item, boolean isPercent) {
        return OrderActions.buildPnlText(item, isPercent);
    }

    /**
     * rows is a raw List, so assigning it to List<ChartItem> is unchecked. An element that is not
     * a ChartItem would fail only later, when reorderRowsToEnd uses it.
     */
    public static void moveRowsToEnd(List rows, KLineAdapter adapter) {
        List<ChartItem> chartRows = rows;
        OrderActions.reorderRowsToEnd(chartRows, adapter);
    }

    public static void moveRowToEnd(ChartItem item, KLineAdapter adapter) {
        OrderActions.reorderRowToEnd(item, adapter);
    }

    public static void closeContractRow(ChartItem item, Activity context, KLineAdapter adapter, ItemActionListener.Callback2 callback) {
        OrderActions.closeContractPosition(item, context, adapter, callback);
    }

    public static void modifyContractRow(ChartItem item, Activity context, KLineAdapter adapter, ItemActionListener.Callback2 callback) {
        OrderActions.modifyContractOrder(item, context, adapter, callback);
    }

    public static void modifySpotOrder(ChartItem item, Activity context, KLineAdapter adapter, ItemActionListener.Callback2 callback) {
        OrderActions.modifySpotRow(item, context, adapter, callback);
    }

    public static void cancelRow(ChartItem item, Activity context, boolean spot) {
        OrderActions.showCancelDialog(item, context, spot);
    }

    /**
     * Builds the listener the adapter uses for row gestures and labels. spot is fixed when the
     * listener is built, so one listener serves either spot rows or contract rows, never both.
     */
    public static ItemActionListener createRowCallbacks(final boolean spot, final KLineAdapter mAdapter,
                                                        final Activity context) {
        return new ItemActionListener() {

            @Override
            public void setItems(List<ChartItem> items) {
                // Null and empty lists are ignored here, which keeps reorderRowsToEnd from reading
                // rows.get(-1).
                if (items != null && !items.isEmpty()) {
                    OrderActions.moveRowsToEnd(items, mAdapter);
                }
            }

            @Override
            public void onItemSelected(ChartItem item) {
                if (item != null) {
                    // For a selectable row that has a parent, the parent is moved after the row
                    // itself, so the parent ends up last and the child just before it.
                    OrderActions.moveRowToEnd(item, mAdapter);
                    if (item.isSelectable()
                        && item.parent != null) {
                        OrderActions.moveRowToEnd(item.parent, mAdapter);
                    }
                }
            }

            @Override
            public void onItemDeleted(ChartItem item) {
                if (item == null) {
                    return;
                }
                OrderActions.cancelRow(item, context, spot);
            }

            @Override
            public void onItemEdited(ChartItem item) {
                if (item == null) {
                    return;
                }
                // An edit gesture vibrates and then does the same reordering as a selection. It
                // does not open any editor.
                VibrationHelper.vibrateLong();
                onItemSelected(item);
            }

            @Override
            public void showPopup(ChartItem item,
                                  final Callback2 callback) {
                if (item == null)
                    return;
                // Spot rows always go to the spot modify path. Contract order rows are modified,
                // and contract position rows are closed through a TP/SL order.
                if (spot) {
                    OrderActions.modifySpotOrder(item, context,
                        mAdapter, callback);
                } else if (item.isSelectable()) {
                    OrderActions.modifyContractRow(item, context,
                        mAdapter, callback);

                } else {
                    OrderActions.closeContractRow(item, context,
                        mAdapter, callback);
                }
            }

            @Override
            public String formatSubtitle(ChartItem item) {
                if (item == null) {
                    return "";
                }
                // The subtitle shows PnL with percentage, priced at the dragged price.
                return OrderActions.getPnlText(item, true);
            }

            @Override
            public String formatTitle(ChartItem item) {
                if (item == null) {
                    return "";
                }
                // The title shows plain PnL, priced at the current mark price.
                return OrderActions.getPnlText(item, false);
            }

            @Override
            public String formatValue(ChartItem item) {
                if (item == null) {
                    return "";
                }
                // A name is shown only for contract group rows, and only when the position-name
                // preference is on. All other rows get an empty string.
                if (!spot
                    && TradePreferences.isPrepKlinePositionName()
                    && item.isGroup()) {
                    String symbol = item.name;
                    if (FundService.getInstance().isOneWayMode(symbol)) {
                        return "OneWay";
                    } else if (!FundService.getInstance().isMultiMode(symbol)) {
                        // In hedge mode the name comes from the row's direction, so a long row
                        // reads "Hedge Long".
                        return new StringBuilder("Hedge ").append(item.expandable ? "Long" : "Short").toString();
                    } else if (item.isChild() || item.isGroup()) {
                        TPositionModel positionModel =
                            FundService.getInstance().findPosition(symbol,
                                item.key);
                        if (positionModel != null) {
                            String positionName = positionModel.positionName;
                            // Names longer than 10 characters are cut. For example, a 14-character
                            // name becomes its first 10 characters followed by "..".
                            if (positionName.length() > 10) {
                                return positionName.substring(0, 10) + "..";
                            } else {
                                return positionName;
                            }
                        }
                    } else {
                        TContractOrderModel contractOrderModel =
                            FundService.getInstance().getFirstContractOrder(item.title);
                        if (contractOrderModel != null) {
                            String positionName = contractOrderModel.positionName;
                            if (positionName.length() > 10) {
                                return positionName.substring(0, 10) + "..";
                            } else {
                                return positionName;
                            }
                        }
                    }
                }
                return "";
            }

            @Override
            public String formatLabel(ChartItem item, boolean first) {
                if (item == null) {
                    return "";
                }
                // first selects the quantity label. The other branch gives the order-kind label
                // shown before the price.
                if (first) {
                    if (spot) {
                        String symbol = item.name;
                        // showLabel is set from isByBase, so a quantity in base units shows the
                        // coin alias and a quantity by value shows the display name.
                        if (item.showLabel) {
                            return MessageFormat.format("{0} {1}", item.subtitle,
                                MarketInfoCache.getInstance().getCoinAlias(symbol));
                        } else {
                            return MessageFormat.format("{0} {1}", item.subtitle,
                                MarketInfoCache.getInstance().getCoinDisplayName(symbol));
                        }
                    } else if (item.isSelectable()) {
                        String aliasName = item.title;
                        TContractOrderModel contractOrderModel =
                            FundService.getInstance().getContractOrderById(aliasName);
                        if (contractOrderModel == null) {
                            return NumberFormatUtils.trimTrailingZeros(item.subtitle);
                        }
                        // TP, SL and trailing-stop orders show "All" instead of a quantity, while
                        // partial TP/SL orders fall through to their quantity.
                        if (contractOrderModel.isTakeProfitOrder()
                            || contractOrderModel.isStopLossOrder()
                            || contractOrderModel.isTrailingStopOrder()) {
                            return "All";
                        }
                        return NumberFormatUtils.trimTrailingZeros(item.subtitle);
                    } else {
                        String symbol = item.name;
                        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(symbol);
                        int basePrecision = MarketInfoCache.getInstance()
                            .getBasePrecision(symbol);
                        double qty = NumberFormatUtils.parseBigDecimal(StringUtils.removeCommas(item.subtitle));
                        String result =
                            NumberFormatUtils.formatAbbreviatedNoThousands(qty, isInverse ? 0 :
                                basePrecision);
                        // Quantities below one million get thousands separators and have trailing
                        // zeros trimmed. Larger ones keep the abbreviated form without separators.
                        if (qty < 1E06) {
                            result = NumberFormatUtils.trimTrailingZeros(StringUtils.addThousandsSeparators(result));
                        }
                        return result;
                    }
                } else {
                    // Child rows are the liquidation-price rows from toPositionRow, and visible
                    // marks limit orders, so these checks come before any order lookup.
                    if (item.isChild()) {
                        return "Liq. ";
                    } else if (item.visible) {
                        return "Limit";
                    } else if (spot) {
                        if (item.enabled) {
                            return "Cond.";
                        } else {
                            return "Triggered";
                        }
                    } else {
                        String aliasName = item.title;
                        TContractOrderModel contractOrderModel =
                            FundService.getInstance().getContractOrderById(aliasName);
                        if (contractOrderModel != null) {
                            if (contractOrderModel.isTakeProfitOrder()
                                || contractOrderModel.isPartTakeProfitOrder()) {
                                return "TP:";
                            } else if (contractOrderModel.isStopLossOrder()
                                || contractOrderModel.isPartStopLossOrder()) {
                                return "SL:";
                            } else if (contractOrderModel.isTrailingStopOrder()) {
                                return "TS";
                            }
                        }
                        // When no TP/SL/trailing kind matches, the label depends on whether the
                        // order is still waiting to register.
                        if (item.enabled) {
                            return "Cond.:";
                        } else {
                            return "Triggered";
                        }
                    }
                }
            }

        };
    }

    /**
     * Only the leg named by takeProfit gets a PriceLeg carrying item.priceValue as triggerPrice;
     * the other leg is left as the TakeProfitStopLoss constructor made it. closeContractPosition
     * passes isTakeProfit both here and when it picks the leg, so those two must stay the same flag, or
     * the leg that was not populated gets submitted.
     */
    public static OrderParams buildCloseParams(ChartItem item, TPositionModel
        position, boolean takeProfit) {
        // A new TakeProfitStopLoss is built on each call, so no leg from an earlier drag carries
        // over.
        TakeProfitStopLoss tpsl = new TakeProfitStopLoss();
        tpsl.isLong = position.isLong();
        if (takeProfit) {
            tpsl.takeProfit = new PriceLeg();
            tpsl.takeProfit.triggerPrice = item.priceValue;
        } else {
            tpsl.stopLoss = new PriceLeg();
            tpsl.stopLoss.triggerPrice = item.priceValue;
        }
        OrderParams params = new OrderParams();
        params.takeProfitStopLoss = tpsl;
        params.symbol = position.symbol;
        params.amount = position.size;
        params.price = position.size;
        params.stopPrice = position.entryPrice;
        // 强平价格
        params.orderType = "" + position.liquidationPrice;
        params.clientId = position.positionID;
        // 仓位初始保证金
        params.triggerPrice = position.posCost;
        return params;
    }

    /**
     * Builds the row that sits at a position's liquidation price. It is TYPE_CHILD, which
     * formatLabel labels "Liq. ", and its subtitle is the size string that buildPnlText and
     * formatLabel parse.
     */
    public static ChartItem toPositionRow(TPositionModel model) {
        ChartItem item = new ChartItem(model.symbol,
            ChartItem.TYPE_CHILD);
        item.key = model.positionID;
        item.expandable = model.isLong();
        item.amount = model.liquidationPrice;
        item.subtitle = model.sizeStr;
        return item;
    }

    public static ChartItem toContractOrderRow(TContractOrderModel model) {
        // The row type follows the order kind: full or partial TP gives ALT, full or partial SL
        // gives WIDE, and trailing stop gives LAST. Any other order stays a plain leaf.
        int type = ChartItem.TYPE_LEAF;
        if (model.isTakeProfitOrder()
            || model.isPartTakeProfitOrder()) {
            type = ChartItem.TYPE_LEAF_ALT;
        } else if (model.isStopLossOrder()
            || model.isPartStopLossOrder()) {
            type = ChartItem.TYPE_LEAF_WIDE;
        } else if (model.isTrailingStopOrder()) {
            type = ChartItem.TYPE_LEAF_LAST;
        }
        ChartItem item = new ChartItem(model.symbol, type);
        // title holds the orderID and key holds the positionID. cancelOrder, modifyContractOrder
        // and formatLabel look orders up by title.
        item.title = model.orderID;
        item.key = model.positionID;
        item.subtitle = model.getQtyStr();
        item.expandable = model.isBuy();
        // 止盈止损类委托方向取反
        if (type >= ChartItem.TYPE_LEAF_ALT &&
            type <= ChartItem.TYPE_LEAF_LAST) {
            // The flip covers every type constant between TYPE_LEAF_ALT and TYPE_LEAF_LAST, so the
            // test relies on how those constants are ordered.
            item.expandable = !model.isBuy();
        }
        item.visible = model.isLimitOrder();
        item.enabled = model.isWaitToRegister();
        // Limit orders and orders no longer waiting sit at price, and waiting conditional orders
        // sit at stopPrice. This must match the editsPrice test in modifyContractOrder and
        // editContractOrder.
        item.amount = item.visible || !item.enabled ? model.price :
            model.stopPrice;
        item.updatePriceType(model.trigger);
        return item;
    }

    /**
     * Builds the row at a position's average entry price. It is the only TYPE_GROUP row, so it is
     * the row formatValue names.
     */
    public static ChartItem toAvgEntryRow(TPositionModel model) {
        ChartItem item = new ChartItem(model.symbol,
            ChartItem.TYPE_GROUP);
        item.key = model.positionID;
        item.expandable = model.isLong();
        item.amount = model.avgEntryPrice;
        item.subtitle = model.sizeStr;
        return item;
    }

    /*
     * 构建 kline item 列表
     *  */
    public static List<ChartItem> buildRows(String symbol) {
        List<ChartItem> items = new ArrayList<>();
        // cur and pos hold the focused order and the focused position. They are held back from the
        // main loops and added last, so they sit at the end of the list.
        TContractOrderModel cur = null;
        TPositionModel pos = null;
        if (TradePreferences.isKlineOrderEnabled(false)) {
            ArrayList<TContractOrderModel> orders =
                FundService.getInstance().getContractOrdersBySymbol(symbol);
            // The focused order is found by comparing each orderID with lastPositionId. With no
            // stored id, every order is added in the loop.
            String focus = TradeSymbolSettings.lastPositionId;
            boolean flag = !TextUtils.isEmpty(focus);
            // Orders are walked from last to first, so the rows come out in reverse of
            // FundService's order.
            for (int i = orders.size() - 1; i >= 0; --i) {
                TContractOrderModel order = orders.get(i);
                if (flag && order.orderID.equals(focus)) {
                    cur = order;
                } else {
                    items.add(toContractOrderRow(order));
                }
            }
        }

        if (TradePreferences.isPrepKlinePosition()) {
            List<TPositionModel> positions =
                FundService.getInstance().getPositions(symbol);
            String focus = TradeSymbolSettings.getPositionId(symbol);
            boolean flag = !TextUtils.isEmpty(focus);
            // Each position that is not focused adds its liquidation row followed by its
            // average-entry row.
            for (int i = positions.size() - 1; i >= 0; --i) {
                TPositionModel posistion = positions.get(i);
                if (flag &&
                    posistion.positionID.equals(focus)) {
                    pos = posistion;
                } else {
                    items.add(toPositionRow(posistion));
                    items.add(toAvgEntryRow(posistion));
                }
            }
        }

        // In this mode the held-back rows are added in a fixed order (position pair, then order),
        // and none of them is marked selected.
        if (TradeSymbolSettings.skipPositionMap) {
            if (pos != null) {
                items.add(toPositionRow(pos));
                items.add(toAvgEntryRow(pos));
            }
            if (cur != null) {
                items.add(toContractOrderRow(cur));
            }
            return items;
        }

        // Without a focused position, a held-back focused order is not added by the code that
        // follows.
        if (pos != null) {
            // orderFlag decides the sequence. When set, the order comes first and the liquidation
            // row comes last. Otherwise the liquidation row comes first and the order comes last.
            // The average-entry row is marked selected either way.
            if (TradeSymbolSettings.orderFlag) {
                // 置尾
                if (cur != null) {
                    items.add(toContractOrderRow(cur));
                }
                ChartItem one = toAvgEntryRow(pos);
                one.selected = true;
                items.add(one);
                items.add(toPositionRow(pos));
            } else {
                items.add(toPositionRow(pos));
                ChartItem one = toAvgEntryRow(pos);
                one.selected = true;
                items.add(one);
                if (cur != null) {
                    items.add(toContractOrderRow(cur));
                }
            }
        }

        return items;
    }

    /*
     * 构造 kline item 列表方法 1. 检测证券类型
     * 1.1 . 现货
     * 1.2. 合约
     * */
    public static List<ChartItem> buildRowsByMode(String symbol, boolean isSpot) {
        // Chooses the spot or contract row builder. The spot builder returns only order rows,
        // never position rows.
        if (isSpot) {
            return buildSpotRows(symbol);
        }
        return buildRows(symbol);
    }

    public static List<ChartItem> buildSpotRows(String symbol) {
        List<ChartItem> items = new ArrayList<>();
        // Spot rows are gated by the order preference with true, where contract rows pass false,
        // and they are added in reverse of FundService's order.
        if (TradePreferences.isKlineOrderEnabled(true)) {
            ArrayList<TSpotOrderModel> orders =
                FundService.getInstance().getSpotOrders(symbol);
            for (int i = orders.size() - 1; i >= 0; --i) {
                items.add(toSpotOrderRow(orders.get(i)));
            }
        }
        return items;
    }

    public static ChartItem toSpotOrderRow(TSpotOrderModel model) {
        ChartItem item = new ChartItem(model.symbol, ChartItem.TYPE_LEAF);
        // Orders placed by base quantity show qtyStr, and orders placed by value show valueStr.
        // Trailing zeros are trimmed from both.
        item.showLabel = model.isByBase();
        item.title = model.orderID;
        item.subtitle = NumberFormatUtils.trimTrailingZeros(item.showLabel ? model.qtyStr : model.valueStr);
        item.expandable = model.isBuy();
        item.visible = model.isLimitOrder();
        item.enabled = model.isUntriggered();
        // The same rule applies as for contract rows: limit or already-triggered orders sit at
        // price, and untriggered conditional ones at stopPrice. modifySpotRow and editSpotOrder
        // must keep the matching editsPrice test.
        item.amount = item.visible || !item.enabled ? model.price :
            model.stopPrice;
        item.updatePriceType(model.trigger);
        return item;
    }
}
