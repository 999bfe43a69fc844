/*
 * Base RecyclerView adapter for contract positions that also places, changes and cancels each
 * position's take-profit and stop-loss orders. loadOrderInfo sets a TpslDialog callback: a leg
 * marked for direct ordering goes to createStopOrder, and otherwise each changed leg goes through
 * applyTakeProfit/applyStopLoss to updateTakeProfit/updateStopLoss. Those choose between
 * modifyStopOrder, cancelOrder and createStopOrder, depending on whether the position already
 * holds that order id and whether the new price is positive. Every request is sent through
 * ContractTradeApi, shows the activity's loading dialog, and hides it in both callbacks.
 */
package contract.position;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.callback.RequestCallback;
import app.callback.ValueCallback;
import app.order.OrderParams;
import app.order.TakeProfitStopLoss;
import app.order.TakeProfitStopLoss.PriceLeg;
import app.resources.ResourceIds2;
import app.share.ShareRouter;
import app.trade.ContractTradeApi;
import app.tpsl.TpslDialog;
import app.ui.ImageLoader;
import app.util.NumberFormatUtils;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.trade.TCreateContractResp;
import com.dravadex.pro.common.constant.trade.OrderPriceType;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModelWrapper;
import com.dravadex.pro.network.exception.DravadexException;

import order2.OrderPriceTypes;

import ui.recycler.CommonViewHolder;

import ui2.DravadexSnackbar;
import ui2.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 仓位列表
 */
public abstract class PositionAdapter extends RecyclerView.Adapter<CommonViewHolder> {
    /**
     * Set by casting the constructor's Context, so the adapter must be built with a BaseActivity.
     */
    public BaseActivity activity;
    public int mode;
    public List<TPositionModelWrapper> positions = new ArrayList<>();

    public PositionAdapter(Context context, int mode) {
        activity = (BaseActivity) context;
        this.mode = mode;
    }

    /**
     * The guard skips dismissal when a request finishes after the activity is finishing or
     * destroyed.
     */
    public void hideLoading() {
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            activity.dismissLoadingDialog();
        }
    }

    /**
     * Shared by the take-profit and stop-loss paths, which pass the matching order id. Loading is
     * shown before the request and hidden on success or error; errors go to the snackbar.
     */
    public final void cancelOrder(TPositionModelWrapper position, String orderId, String posSide) {
        HashMap<String, String> params = new HashMap<>();
        params.put("symbol", position.symbol);
        params.put("orderID", orderId);

        params.put("posSide", posSide);
        params.put("positionID", position.positionID);
        showLoading();
        ContractTradeApi.getInstance().cancelContractOrder(params, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                hideLoading();
            }

            @Override
            public void onError(DravadexException exception) {
                hideLoading();
                DravadexSnackbar.showError(exception.errorMsg);
            }
        });
    }


    /**
     * Creates a close-on-trigger order against the position. stopByMarket picks the order type and
     * sl_tp is an optional quantity. dialog may be null; the update paths pass null and 0.
     */
    public final void createStopOrder(TPositionModelWrapper position, double triggerPrice, TakeProfitStopLoss.PriceLeg leg, double sl_tp, boolean stopByMarket, TpslDialog dialog) {

        OrderPriceType priceType = leg.priceType;

        double price = 0;
        if (priceType == OrderPriceType.MarkPrice) {
            price = leg.limitPrice;
        } else if (priceType == OrderPriceType.LastPrice) {
            price = leg.quantity;
        } else {
            price = leg.amount;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("actionBy", "FromPosition");
        params.put("symbol", position.symbol);
        params.put("clOrdID", ImageLoader.randomUuid());
        // The order side is the opposite of the position's side so that it closes it: "Buy" (any
        // case) gives "Sell", and any other side gives "Buy".
        params.put("side", position.side.equalsIgnoreCase("Buy") ? "Sell" : "Buy");
        params.put("price", NumberFormatUtils.formatPlainTrimmed(price));
        params.put("stopPrice", NumberFormatUtils.formatPlainTrimmed(triggerPrice));
        // updateTakeProfit passes true, giving MarketIfTouched, and updateStopLoss passes false,
        // giving StopMarket.
        params.put("ordType", stopByMarket ? "MarketIfTouched" : "StopMarket");
        params.put("timeInForce", "ImmediateOrCancel");
        // The same price-type name is sent as both trigger and tpTrigger.
        params.put("trigger", leg.priceTypeName()); //触发参考价
        params.put("tpTrigger", leg.priceTypeName());
        params.put("pegPriceType", "UNSPECIFIED");
        params.put("closeOnTrigger", true);
        params.put("posSide", position.positionModel.posSide);

        // No quantity is sent when sl_tp is 0 or negative; the update paths always pass 0.
        if (sl_tp > 0) {
            params.put("orderQty", NumberFormatUtils.formatPlainTrimmed(sl_tp));
        }

        params.put("positionID", position.positionModel.positionID);
        showLoading();
        ContractTradeApi.getInstance().createContractOrder(params, new RequestCallback<TCreateContractResp>() {
            @Override
            public void onSuccess(TCreateContractResp response) {
                hideLoading();
                if (dialog != null) {
                    dialog.updateTabPrice(stopByMarket, sl_tp);
                }
            }

            @Override
            public void onError(DravadexException exception) {
                hideLoading();
                ToastHelper.showError(exception.errorMsg);
            }
        });
    }


    public void showLoading() {
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            activity.showLoadingDialog();
        }
    }

    /**
     * tpsl.isLong is true only for buy-side positions. A leg is created only when the stored price is
     * above 0, so 0 means no take-profit or stop-loss.
     */
    public OrderParams buildOrderConfig(TPositionModelWrapper item) {
        TakeProfitStopLoss tpsl = new TakeProfitStopLoss();
        if (item != null) {
            tpsl.isLong = item.side.equalsIgnoreCase("Buy");
            if (item.positionModel.takeProfit > 0) {
                tpsl.takeProfit = new TakeProfitStopLoss.PriceLeg();
                tpsl.takeProfit.triggerPrice = item.positionModel.takeProfit;
                // The stored trigger name is turned into an index and then back into an
                // OrderPriceType for the leg.
                int i = OrderPriceTypes.indexOfPriceTypeName(item.positionModel.tpTrigger);
                tpsl.takeProfit.priceType = OrderPriceTypes.priceTypeAt(i);
            }
            if (item.positionModel.stopLoss > 0) {
                tpsl.stopLoss = new TakeProfitStopLoss.PriceLeg();
                tpsl.stopLoss.triggerPrice = item.positionModel.stopLoss;
                int i = OrderPriceTypes.indexOfPriceTypeName(item.positionModel.slTrigger);
                tpsl.stopLoss.priceType = OrderPriceTypes.priceTypeAt(i);
            }
        }

        OrderParams orderParams = new OrderParams();
        orderParams.takeProfitStopLoss = tpsl;
        orderParams.symbol = item.symbol;
        orderParams.amount = orderParams.price = item.size;
        orderParams.stopPrice = item.positionModel.entryPrice;
        orderParams.orderType = item.liquidationStr;
        orderParams.clientId = item.positionID;
        orderParams.triggerPrice = item.positionModel.posCost;


        return orderParams;
    }

    /**
     * viewHolder is not read; sharing goes through ShareRouter with the "Contract" tag.
     */
    public void openContractDetail(TPositionModelWrapper model, CommonViewHolder viewHolder) {
        ShareRouter.sharePosition(activity, model, "Contract");
    }


    /**
     * Wires the dialog's result to order requests; a null result sends nothing.
     */
    public void loadOrderInfo(TpslDialog dialog, TPositionModelWrapper item) {
        dialog.setTitleText(ResourceIds2.tpslTitle);
        dialog.setCallback(new ValueCallback<TakeProfitStopLoss>() {
            @Override
            public void onValue(TakeProfitStopLoss value) {
                if (value != null) {
                    {
                        PriceLeg leg = value.takeProfit;
                        // A non-zero decimals value places a new order at once: 1 gives
                        // MarketIfTouched and any other non-zero value gives StopMarket. The leg's
                        // slippage goes in as sl_tp, which is sent as orderQty when positive.
                        if (leg.decimals != 0) { // 直接下单，1 为 MarketIfTouched
                            boolean stopByMarket = leg.decimals == 1;


                            placeStopOrder(PositionAdapter.this, item, leg.triggerPrice, leg, leg.slippage, stopByMarket, dialog);
                        } else {    // 仅更新有变化的止盈、止损
                            // Trigger names are compared case-insensitively and prices by exact
                            // equality. Example: stored takeProfit 30000 with the same trigger and
                            // a leg at 30000 sends nothing, while a leg at 31000 calls
                            // applyTakeProfit.
                            boolean tpTriggerChange = !item.positionModel.tpTrigger.equalsIgnoreCase(leg.priceTypeName());
                            boolean slTriggerChange = !item.positionModel.slTrigger.equalsIgnoreCase(value.stopLoss.priceTypeName());

                            boolean tpValueChange = item.positionModel.takeProfit != leg.triggerPrice;
                            boolean slValueChange = item.positionModel.stopLoss != value.stopLoss.triggerPrice;

                            boolean tpChanged = tpValueChange || tpTriggerChange;
                            boolean slChanged = slValueChange || slTriggerChange;
                            // The two legs are checked separately, so both can be sent as
                            // independent requests that each show and hide the shared loading
                            // dialog.
                            if (tpChanged) {
                                applyTakeProfit(PositionAdapter.this, item, leg.triggerPrice, leg);
                            }

                            if (slChanged) {
                                applyStopLoss(PositionAdapter.this, item, value.stopLoss.triggerPrice, value.stopLoss);
                            }
                        }


                    }
                }
            }
        });
    }

    /**
     * Static wrapper that forwards to the adapter's createStopOrder.
     */
    public static void placeStopOrder(PositionAdapter adapter, TPositionModelWrapper item, double stopPrice, PriceLeg leg, double slippage, boolean stopByMarket, TpslDialog dialog) {
        adapter.createStopOrder(item, stopPrice, leg, slippage, stopByMarket, dialog);
    }

    /**
     * With an existing order, a positive price modifies it and zero or less cancels it. With no
     * order, a positive price creates a StopMarket order with no quantity, and zero or less does
     * nothing.
     */
    public final void updateStopLoss(TPositionModelWrapper position, double triggerPrice, PriceLeg leg) {
        if (position.positionModel.stopLossOrderId != null) {
            if (triggerPrice > 0) {
                // showLoading must come first here because modifyStopOrder only hides the dialog.
                showLoading();

                modifyStopOrder(position, triggerPrice, leg, false);
            } else {
                cancelOrder(position, position.positionModel.stopLossOrderId, position.positionModel.posSide);
            }
        } else {

            if (triggerPrice > 0) {

                createStopOrder(position, triggerPrice, leg, 0, false, null);
            }
        }
    }

    /**
     * Static wrapper that forwards to updateStopLoss.
     */
    public static void applyStopLoss(PositionAdapter position, TPositionModelWrapper item, double triggerPrice, PriceLeg leg) {
        position.updateStopLoss(item, triggerPrice, leg);
    }

    /**
     * Targets the take-profit or the stop-loss order id, depending on isTakeProfit. The request
     * goes through modifyContractOrder.
     */
    public final void modifyStopOrder(TPositionModelWrapper position, double triggerPrice, PriceLeg leg, boolean isTakeProfit) {
        // This method never shows the loading dialog, so callers call showLoading before it; both
        // callbacks hide it.
        Map<String, Object> params = new HashMap<>();
        params.put("orderID", isTakeProfit ? position.positionModel.takeProfitOrderId : position.positionModel.stopLossOrderId);
        params.put("symbol", position.symbol);
        params.put("stopPrice", NumberFormatUtils.formatPlainTrimmed(triggerPrice));
        params.put("trigger", leg.priceTypeName());
        params.put("posSide", position.positionModel.posSide);
        params.put("positionID", position.positionModel.positionID);
        ContractTradeApi.getInstance().modifyContractOrder(params, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                hideLoading();
            }

            @Override
            public void onError(DravadexException exception) {
                hideLoading();
                DravadexSnackbar.showError(exception.errorMsg);
            }
        });
    }


    /**
     * Same branching as updateStopLoss, using takeProfitOrderId. A newly created order here uses
     * MarketIfTouched.
     */
    public final void updateTakeProfit(TPositionModelWrapper position, double triggerPrice, PriceLeg leg) {
        if (position.positionModel.takeProfitOrderId != null) {
            if (triggerPrice > 0) {
                showLoading();
                modifyStopOrder(position, triggerPrice, leg, true);
            } else {
                cancelOrder(position, position.positionModel.takeProfitOrderId, position.positionModel.posSide);
            }
        } else {
            if (triggerPrice > 0) {
                createStopOrder(position, triggerPrice, leg, 0, true, null);
            }
        }
    }

    /**
     * Static wrapper that forwards to updateTakeProfit.
     */
    public static void applyTakeProfit(PositionAdapter position, TPositionModelWrapper item, double triggerPrice, PriceLeg leg) {
        position.updateTakeProfit(item, triggerPrice, leg);
    }


}
