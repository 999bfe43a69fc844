/*
 * Binds each open contract position to a card in a RecyclerView list, and wires the card's buttons
 * to the dialogs and screens that act on that position. The list is held in items, replaced as a
 * whole by setItems and read by index in onBindViewHolder, while getItemCount reports its size. On
 * each bind the adapter reads live state from shared singletons: the fund service for
 * multi-position mode and partial TP/SL orders, and the market list for the mark price. Each
 * redraw therefore reflects their current values. Order building and detail opening come from the
 * parent PositionAdapter through buildOrderConfig, loadOrderInfo and openContractDetail.
 */
package contract.position;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModelWrapper;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.contract.page.ContractHistoryActivity;
import com.dravadex.pro.ui.main.contract.zz.MultiPositionEditView;

import app.config.cache.MarketInfoCache;
import event.UiEvent;
import app.market.MarketListManager;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;
import app.tpsl.TpslDialog;
import app.trade.calc.LeverageCalc;
import app.trade3.OrderParams;
import app.ui.dialogs.LeverageDialog;
import app.ui.dialogs.MarketLimitCloseDialog;
import app.ui.dialogs.PositionStopDialog;
import app.navigation.UrlRouter;
import app.util.DisplayUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;
import bean.TextPair;
import ui.click.DebouncedClickListener;
import ui.recycler.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ContractPositionAdapter extends PositionAdapter {

    /**
     * The constructor's context cast to BaseActivity, so construction throws ClassCastException if
     * the context is not one. It is used for inflation, resources and colours, and it owns every
     * dialog opened from a card.
     */
    public BaseActivity hostActivity;
    /**
     * Backing list, replaced by reference in setItems rather than copied, so later changes the
     * caller makes to that list show up on the next bind.
     */
    public List<TPositionModelWrapper> items = new ArrayList<>();
    /**
     * Layout variant passed both to the parent and here; only the value 2 changes how rows are
     * built, in onCreateViewHolder.
     */
    public int type = 0;

    public ContractPositionAdapter(Context context, int type) {
        super(context, type);
        this.hostActivity = (BaseActivity) context;
        this.type = type;
    }

    /**
     * Static accessor that the anonymous listeners below use to reach hostActivity at click time.
     */
    public static BaseActivity getActivity(ContractPositionAdapter adapter) {
        return adapter.hostActivity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses one layout; viewType is not consulted.
        View itemView = LayoutInflater.from(hostActivity).inflate(ResourceIdsB.item_contract_position, parent, false);

        // Type 2 turns each row into a padded card, with 10dp at the sides, 20dp at top and
        // bottom, and its own background. Any other type shows the row separator instead.
        if (type == 2) {
            int padding = DisplayUtils.dpToPx(10.0F);
            int paddingVertical = DisplayUtils.dpToPx(20.0F);
            itemView.setPadding(padding, paddingVertical, padding, paddingVertical);
            itemView.setBackgroundResource(ResourceIdsA.bg_position_card);
        } else {
            itemView.findViewById(ResourceIds.separator).setVisibility(View.VISIBLE);
        }

        return new CommonViewHolder(itemView);
    }

    /**
     * Opens the symbol's main trading tab and records the tap for analytics.
     */
    public final void onSymbolClick(TPositionModelWrapper item, View v) {
        UrlRouter.openMainTabSymbol(hostActivity, item.symbol, false);
        PointReporter.getInstance().trackButtonClick("contract_position_item_symbol", "futures");
    }

    /**
     * Builds an OrderParams to carry the position into the leverage dialog: positionID goes in
     * comment, the current leverage goes in both size and price, and the liquidation price goes in
     * step.
     */
    public final void onLeverageClick(TPositionModelWrapper item, View v) {
        OrderParams params = new OrderParams();
        params.comment = item.positionID;
        params.size = params.price = item.positionModel.leverage;
        params.step = item.positionModel.liquidationPrice;
        LeverageDialog dialog = new LeverageDialog(hostActivity, item.symbol, params);
        dialog.show();

        PointReporter.getInstance().trackButtonClick("contract_position_item_leverage", "futures");
    }

    @Override
    public void onBindViewHolder(final CommonViewHolder holder, final int position) {
        final TPositionModelWrapper item = items.get(position);

        // The comparison starts from the literal and ignores case, so a null side counts as short
        // instead of throwing.
        boolean isLong = "Buy".equalsIgnoreCase(item.side);
        Resources resources = hostActivity.getResources();

        // A tap on the whole card opens the history screen. The launch is posted to the view's
        // queue, so it runs after the current click handling finishes. position is the index
        // captured at bind time and is also sent as the analytics mark.
        holder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        ContractHistoryActivity.launch(getActivity(ContractPositionAdapter.this), item.symbol, position, 0, -1);
                        PointReporter.getInstance().trackButtonClickWithMark("contract_position_item", "futures", "" + position);
                    }
                });
            }
        });

        // In multi-position mode the extra block is shown and bound to this position; otherwise it
        // is set to GONE, which also resets recycled rows.
        boolean isMultiPosition = FundService.getInstance().isMultiMode(item.symbol);
        holder.findView(ResourceIds.layout_multi_position).setVisibility(isMultiPosition? View.VISIBLE : View.GONE);
        if (isMultiPosition) {
            MultiPositionEditView editView = holder.findView(ResourceIds.multi_position_edit);
            editView.bindPosition(item.symbol, item.positionID);
            holder.findView(ResourceIds.btn_switch_position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The switch button broadcasts the symbol and positionID on the event bus
                    // under UI_EVENT_POSITION_SWITCH.
                    TextPair data = new TextPair(item.symbol, item.positionModel.positionID);
                    EventBus.getDefault().post(new UiEvent<>("UI_EVENT_POSITION_SWITCH", data));
                }
            });
        }

        holder.setText(ResourceIds.tv_symbol, MarketInfoCache.getInstance().getSymbolDisplayName(item.symbol));

        TextView side = holder.findView(ResourceIds.tv_side);
        side.setText(isLong ? "Long" : "Short");
        side.setTextColor(resources.getColor(isLong ? ColorRes.positive : ColorRes.negative));
        side.setBackgroundResource(isLong ? ResourceIdsA.bg_tag_long : ResourceIdsA.bg_tag_short);

        // The leverage text from LeverageCalc is shown with an x suffix, and the margin mode comes
        // from the cross flag.
        String leverage = LeverageCalc.getLeverageText(item.positionModel);
        boolean isCross = item.positionModel.isCrossLeverage;
        holder.setText(ResourceIds.tv_leverage, String.format("%sx", leverage));
        holder.setText(ResourceIds.tv_margin_mode, isCross ? "Cross": "Isolated");

        // Inverse contracts format the size with zero decimals and others with the base precision.
        // Below one million the abbreviated text also gets thousands separators: a size of 12,500
        // goes through addThousandsSeparators, while 2,000,000 is shown exactly as the formatter
        // returned it.
        String size = NumberFormatUtils.formatAbbreviatedNoThousands(item.size, item.isInverse ? 0 : item.basePrecision);
        size = item.size < 1000_000? StringUtils.addThousandsSeparators(size) : size;
        holder.setText(ResourceIds.tv_size, size);
        holder.setText(ResourceIds.tv_entry_price, item.entryPriceStr);

        String markPrice = MarketListManager.getInstance().getContractMarkPriceStr(item.symbol);
        holder.setText(ResourceIds.tv_mark_price, markPrice);

        holder.setText(ResourceIds.tv_liq_price, item.liquidationStr);

        holder.findView(ResourceIds.tv_symbol).setOnClickListener(c -> onSymbolClick(item, c));
        holder.findView(ResourceIds.layout_leverage).setOnClickListener(c -> onLeverageClick(item, c));

        // The return value is discarded, so the call matters only for its effect on item; it comes
        // before the PnL and ROI fields below are read.
        item.getUPNLByPrice(MarketListManager.getInstance().getContractMarkPrice(item.symbol));

        TextView pnlTxt = holder.findView(ResourceIds.tv_pnl);
        TextView roiTxt = holder.findView(ResourceIds.tv_roi);

        holder.setText(ResourceIds.tv_pnl, item.unrealisedPnlStr);
        holder.setText(ResourceIds.tv_roi, String.format("(%s)", item.uoeStr));

        // Positive PnL paints both texts in the positive colour and negative PnL in the negative
        // one. At exactly zero neither branch runs, and the texts keep the colour they already
        // have.
        if (item.unrealisedPnl > 0) {
            pnlTxt.setTextColor(ContextCompat.getColor(hostActivity, ColorRes.positive));
            roiTxt.setTextColor(ContextCompat.getColor(hostActivity, ColorRes.positive));
        } else if (item.unrealisedPnl < 0) {
            pnlTxt.setTextColor(ContextCompat.getColor(hostActivity, ColorRes.negative));
            roiTxt.setTextColor(ContextCompat.getColor(hostActivity, ColorRes.negative));
        }

        // Three inputs drive the stop-order block: a whole-position TP or SL price above zero, a
        // non-blank trailing stop order id, and any partial TP or SL orders held by the fund
        // service.
        boolean added = item.positionModel.takeProfit > 0 || item.positionModel.stopLoss > 0;
        boolean hasTrailing = StringUtils.isNotBlank(item.positionModel.trailingStopOrderId);

        List<TContractOrderModel> takeProfitParts = FundService.getInstance().getPartTakeProfitOrders(item.symbol, item.positionModel.positionID);
        List<TContractOrderModel> stopLossParts = FundService.getInstance().getPartStopLossOrders(item.symbol, item.positionModel.positionID);
        boolean hasStopOrders = !(takeProfitParts.isEmpty() && stopLossParts.isEmpty());

        // The whole block is hidden only when all three are absent. Otherwise the TP/SL row shows
        // when there is a whole-position TP/SL or any partial order, and the trailing row shows
        // when a trailing id exists. For example, a position with only a trailing stop gives a
        // visible block holding just the trailing row.
        if (!added && !hasTrailing && !hasStopOrders) { //真不需要显示
            holder.findView(ResourceIds.layout_stop_orders).setVisibility(View.GONE);
        } else {
            holder.findView(ResourceIds.layout_stop_orders).setVisibility(View.VISIBLE);
            if (!added && !hasStopOrders) {//什么都没加，只能添加
                holder.findView(ResourceIds.layout_tp_sl).setVisibility(View.GONE);
            } else {//展示添加了的tp/sl
                holder.findView(ResourceIds.layout_tp_sl).setVisibility(View.VISIBLE);

                holder.findView(ResourceIds.layout_tp_sl).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TpslDialog dialog = new TpslDialog(getActivity(ContractPositionAdapter.this), buildOrderConfig(item), 0);
                        loadOrderInfo(dialog, item);
                        dialog.show();
                        PointReporter.getInstance().trackButtonClick("contract_position_item_tpsl", "futures");
                    }
                });

                holder.setText(ResourceIds.tv_take_profit, item.positionModel.takeProfitStr);
                holder.setText(ResourceIds.tv_stop_loss, item.positionModel.stopLossStr);

                // The count line appears only when partial orders exist; two partial TPs and no
                // partial SL read "2 TP / 0 SL". It is cleared otherwise, so a recycled row does
                // not keep an old count.
                if (hasStopOrders) {
                    holder.setText(ResourceIds.tv_tp_sl_count, String.format("%d TP / %d SL", takeProfitParts.size(), stopLossParts.size()));
                } else {
                    holder.setText(ResourceIds.tv_tp_sl_count, "");
                }
            }

            if (!hasTrailing) {
                holder.findView(ResourceIds.layout_trailing_stop).setVisibility(View.GONE);
            } else {
                holder.findView(ResourceIds.layout_trailing_stop).setVisibility(View.VISIBLE);

                // The trigger price and offset strings are inserted into localized format strings
                // before display.
                String triggerPrice = String.format(resources.getString(ResourceIds2.trailing_trigger_price_format), item.positionModel.trailingTriggerPriceStr);
                String offset = String.format(resources.getString(ResourceIds2.trailing_offset_format), item.positionModel.pegOffsetValueStr);

                holder.setText(ResourceIds.tv_trailing_trigger, triggerPrice);
                holder.setText(ResourceIds.tv_trailing_offset, offset);

                holder.findView(ResourceIds.layout_trailing_stop).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new PositionStopDialog(getActivity(ContractPositionAdapter.this), item).show();
                        PointReporter.getInstance().trackButtonClick("contract_position_item_trailing", "futures");
                    }
                });
            }
        }

        // These buttons are bound on every row, whatever the visibility of the block above, so a
        // TP/SL or trailing stop can be added when none exists. Their analytics ids differ from
        // those of the in-block listeners, so the two entry points can be told apart.
        holder.findView(ResourceIds.btn_tp_sl).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                TpslDialog dialog = new TpslDialog(getActivity(ContractPositionAdapter.this), buildOrderConfig(item), 0);
                loadOrderInfo(dialog, item);
                dialog.show();
                PointReporter.getInstance().trackButtonClick("contract_position_item_tpsl2", "futures");
            }
        });
        holder.findView(ResourceIds.btn_trailing_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PositionStopDialog(getActivity(ContractPositionAdapter.this), item).show();
                PointReporter.getInstance().trackButtonClick("contract_position_item_trailing2", "futures");
            }
        });
        TextView close = holder.findView(ResourceIds.btn_close);
        // Re-enabled on every bind, so a recycled row always starts clickable.
        close.setEnabled(true);
        close.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                new MarketLimitCloseDialog(getActivity(ContractPositionAdapter.this), item).show();
                PointReporter.getInstance().trackButtonClick("contract_position_item_close", "futures");
            }
        });

        holder.findView(ResourceIds.btn_share).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openContractDetail(item, holder);
                PointReporter.getInstance().trackButtonClick("contract_position_item_share", "futures");
            }
        });
    }

    /**
     * Swaps in the new list and redraws every row.
     */
    public void setItems(List<TPositionModelWrapper> data) {
        this.items = data;
        notifyDataSetChanged();
    }

    /**
     * Redraws every row from the current items.
     */
    public void refresh(List<TPositionModelWrapper> data) {
        notifyDataSetChanged();
    }
}
