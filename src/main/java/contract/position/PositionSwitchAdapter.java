/*
 * Binds each contract position to a detailed row of ten labelled cells, plus ADL, help and share
 * controls. Three parallel lists built in onBindViewHolder hold the cell view ids, the label
 * string ids and the formatted values, and they are walked together by index. bindDataCell fills
 * and colours each cell, and bindActionButtons adds the margin, TP/SL and trailing-stop actions to
 * the last three cells. The index order of those lists is therefore relied on by both helpers.
 * Choosing a position with the switch button posts the selection on the event bus and finishes the
 * host activity.
 */
package contract.position;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TPosInfoModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModelWrapper;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.contract.zz.ADLRankView;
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
import app.ui.DialogUtils;
import app.ui.dialogs.PositionMarginDialog;
import app.ui.dialogs.PositionStopDialog;
import app.util.DisplayUtils;
import app.util.StringUtils;
import bean.TextPair;
import ui.click.DebouncedClickListener;
import ui.recycler.CommonViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PositionSwitchAdapter extends PositionAdapter {

    /**
     * The constructor's context cast to BaseActivity. It owns every dialog opened here and is the
     * activity finished after a switch.
     */
    public BaseActivity hostActivity;

    /**
     * Backing list, replaced by reference in setItems rather than copied.
     */
    public List<TPositionModelWrapper> items = new ArrayList<>();

    public PositionSwitchAdapter(Context context) {
        // Always passes 0 as the parent's type, and the adapter inflates a single row layout.
        super(context, 0);
        this.hostActivity = (BaseActivity) context;
    }

    public static BaseActivity getActivity(PositionSwitchAdapter adapter) {
        return adapter.hostActivity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(hostActivity).inflate(ResourceIdsB.item_position_switch, parent, false);
        return new CommonViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CommonViewHolder holder, final int position) {
        final TPositionModelWrapper item = items.get(position);

        Resources resources = hostActivity.getResources();

        // In multi-position mode the extra block is shown and bound to this position; otherwise it
        // is GONE, which also resets recycled rows.
        boolean isMultiPosition = FundService.getInstance().isMultiMode(item.symbol);
        holder.findView(ResourceIds.layout_multi_position).setVisibility(isMultiPosition? View.VISIBLE : View.GONE);
        if (isMultiPosition) {
            MultiPositionEditView editView = holder.findView(ResourceIds.multi_position_edit);
            editView.bindPosition(item.symbol, item.positionID);
            holder.findView(ResourceIds.btn_switch_position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts the chosen symbol and positionID under UI_EVENT_POSITION_SWITCH, then
                    // finishes the host activity so the screen closes once a choice is made.
                    TextPair data = new TextPair(item.symbol, item.positionModel.positionID);
                    EventBus.getDefault().post(new UiEvent<>("UI_EVENT_POSITION_SWITCH", data));

                    if (getActivity(PositionSwitchAdapter.this) != null)
                        getActivity(PositionSwitchAdapter.this).finish();
                }
            });
        }

        holder.setText(ResourceIds.tv_symbol, MarketInfoCache.getInstance().getSymbolDisplayName(item.symbol));

        // The method is called on side itself, so side must be non-null here; any value other than
        // Buy, in any letter case, is treated as short.
        boolean isBuy = item.side.equalsIgnoreCase("Buy");

        TextView side = holder.findView(ResourceIds.tv_side);
        side.setText(isBuy ? "Long" : "Short");
        TextView leverage = holder.findView(ResourceIds.tv_leverage);
        // The leverage tag joins margin mode and leverage, e.g. Cross 10x, and below it takes the
        // same long or short colours as the side tag.
        leverage.setText(String.format("%s %sx", item.positionModel.isCrossLeverage ? "Cross" : "Isolated", item.positionModel.leverageStr));

        side.setTextColor(resources.getColor(isBuy ? ColorRes.positive : ColorRes.negative));
        side.setBackgroundResource(isBuy ? ResourceIdsA.bg_tag_long : ResourceIdsA.bg_tag_short);
        leverage.setTextColor(resources.getColor(isBuy ? ColorRes.positive : ColorRes.negative));
        leverage.setBackgroundResource(isBuy ? ResourceIdsA.bg_tag_long : ResourceIdsA.bg_tag_short);


        // ids, labels and data must keep the same length and order. bindDataCell colours indices 5
        // and 6 (the PnL cells), and bindActionButtons gives actions to 7 (margin), 8 (TP/SL) and
        // 9 (trailing stop). Index 8 is also read again below for span colouring.
        List<Integer> ids = Arrays.asList(new Integer[]{ResourceIds.cell_size, ResourceIds.cell_entry_price, ResourceIds.cell_mark_price,
                ResourceIds.cell_liq_price, ResourceIds.cell_position_value, ResourceIds.cell_unrealised_pnl, ResourceIds.cell_realised_pnl, ResourceIds.cell_margin, ResourceIds.cell_tp_sl, ResourceIds.cell_trailing_stop});

        List<Integer> labels = Arrays.asList(new Integer[]{ResourceIds2.label_size, ResourceIds2.label_entry_price, ResourceIds2.label_mark_price,
                ResourceIds2.label_liq_price, ResourceIds2.label_position_value, ResourceIds2.label_unrealised_pnl, ResourceIds2.label_realised_pnl, ResourceIds2.label_margin, ResourceIds2.label_tp_sl, ResourceIds2.label_trailing_stop});

        String markPrice = MarketListManager.getInstance().getContractMarkPriceStr(item.symbol);
        // The return value is discarded; the call runs before the PnL strings are read into data.
        item.getUPNLByPrice(MarketListManager.getInstance().getContractMarkPrice(item.symbol));
        // Amounts are labelled in the base currency for inverse contracts and in the quote
        // currency otherwise.
        String coin = item.isInverse ? item.baseCurrency : item.quoteCurrency;

        String sizeValue = item.sizeStr;
        String entryPrice = item.entryPriceStr;
        // Long and short positions format the liquidation price with different helpers, ceiled for
        // long and rounded for short, both at the pair's price precision.
        String liquidationPrice = isBuy ? StringUtils.formatCeiledWithSeparators(item.positionModel.liquidationPrice, item.pricePrecision)
                : StringUtils.formatRoundedWithSeparators(item.positionModel.liquidationPrice, item.pricePrecision);
        String data[] = {
                sizeValue,
                entryPrice,
                markPrice,
                liquidationPrice,
                item.positionValueStr,
                String.format("%s %s (%s)", item.unrealisedPnlStr, coin, item.uoeStr),
                String.format("%s %s (%s)", item.realisedPnlStr, coin, item.roeStr),
                String.format("%s %s", item.marginStr, coin),
                String.format("%s/%s", item.positionModel.takeProfitStr, item.positionModel.stopLossStr),
                item.positionModel.trailingStopStr,
        };

        List<String> values = Arrays.asList(data);
        for (int i = 0; i < ids.size(); i++) {
            View view = holder.findView(ids.get(i));
            int labelResId = labels.get(i);
            String dataValue = values.get(i);

            bindDataCell(view, i, labelResId, dataValue, item);
            bindActionButtons(view, i, item);
        }

        // tp/sl value，merge data with spannable
        String tpslValue = values.get(8);
        // The TP/SL text is rebuilt with spans over "tp/sl": green from 0 to the length of
        // takeProfitStr, and red from one past the slash to the end. For example, 30000/25000
        // colours indices 0–5 green and 6–11 red. This overwrites the plain text that bindDataCell
        // set for cell 8.
        SpannableStringBuilder spanString = new SpannableStringBuilder(tpslValue);
        ForegroundColorSpan colorValueGreen = new ForegroundColorSpan(ContextCompat.getColor(hostActivity, ColorRes.positive));
        ForegroundColorSpan colorValueRed = new ForegroundColorSpan(ContextCompat.getColor(hostActivity, ColorRes.negative));
        spanString.setSpan(colorValueGreen, 0, item.positionModel.takeProfitStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanString.setSpan(colorValueRed, item.positionModel.takeProfitStr.length() + 1, tpslValue.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        View tpslView = holder.findView(ResourceIds.cell_tp_sl);
        ((TextView) tpslView.findViewById(ResourceIds.tv_value)).setText(spanString);

        // The approximate values under the PnL cells are green at zero or above and red below
        // zero.
        TextView upeoView = holder.findView(ResourceIds.tv_unrealised_value);
        TextView cumPnlView = holder.findView(ResourceIds.tv_realised_value);

        TextView adlTxt = holder.findView(ResourceIds.tv_adl);
        ADLRankView adlRankView = holder.findView(ResourceIds.adl_rank);
        upeoView.setText(String.format("≈ %s", item.unrealisedValueStr));
        cumPnlView.setText(String.format("≈ %s", item.realisedValueStr));
        upeoView.setTextColor(ResourcesCompat.getColor(resources, item.unrealisedPnl >= 0 ? ColorRes.positive : ColorRes.negative, hostActivity.getTheme()));
        cumPnlView.setTextColor(ResourcesCompat.getColor(resources, item.realisedPnl >= 0 ? ColorRes.positive : ColorRes.negative, hostActivity.getTheme()));
        adlTxt.setText(ResourceIds2.label_adl);
        // The ADL ranking comes from the fund service's position info for this side; when no info
        // is found the view gets 0.
        TPosInfoModel posInfo = FundService.getInstance().getPosInfo(item.symbol, item.positionModel.posSide);
        adlRankView.setAdlRanking(posInfo != null ? posInfo.light : 0);

        holder.findView(ResourceIds.btn_share).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openContractDetail(item, holder);
                PointReporter.getInstance().trackButtonClick("contract_position_item_share2", "futures");
            }
        });

        // Only the liquidation price and unrealised PnL cells have their help icon made visible
        // and clickable.
        View liqPriceView = holder.findView(ResourceIds.cell_liq_price);
        View liqPriceHelp = liqPriceView.findViewById(ResourceIds.iv_help);
        liqPriceHelp.setVisibility(View.VISIBLE);
        liqPriceHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showMessageDialog(getActivity(PositionSwitchAdapter.this), ResourceIds2.tips_title, ResourceIds2.liq_price_tips);
            }
        });
        View roiView = holder.findView(ResourceIds.cell_unrealised_pnl);
        View roiHelp = roiView.findViewById(ResourceIds.iv_help);
        roiHelp.setVisibility(View.VISIBLE);
        roiHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = getActivity(PositionSwitchAdapter.this).getResources().getString(ResourceIds2.roi_tips);
                String title = getActivity(PositionSwitchAdapter.this).getResources().getString(ResourceIds2.tips_title);

                SpannableStringBuilder messageBuilder = new SpannableStringBuilder(message);
                // Each phrase is located in the localized string and then highlighted. Every
                // phrase must be present, because an index of -1 passed to setSpan throws.
                // lastIndexOf selects the final occurrence of Unrealized PnL.
                int start = message.indexOf("ROI Calculation:");
                int highlightPos = message.lastIndexOf("Unrealized PnL");
                int fairPos = message.indexOf("Mark Price.");

                int highlightColor = ContextCompat.getColor(getActivity(PositionSwitchAdapter.this), ColorRes.highlight);

                ForegroundColorSpan colorSpan = new ForegroundColorSpan(highlightColor);
                messageBuilder.setSpan(colorSpan, start, start + "ROI Calculation:".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                ForegroundColorSpan highlightSpan = new ForegroundColorSpan(highlightColor);
                messageBuilder.setSpan(highlightSpan, highlightPos, highlightPos + "Unrealized PnL".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                ForegroundColorSpan fairSpan = new ForegroundColorSpan(highlightColor);
                messageBuilder.setSpan(fairSpan, fairPos, fairPos + "Mark Price.".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // A 6dp extra line-height span covers the whole message.
                messageBuilder.setSpan(new DialogUtils.ExtraLineHeightSpan(DisplayUtils.dpToPx(6.0F)), 0, messageBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                DialogUtils.showTitledDialog(getActivity(PositionSwitchAdapter.this), title, messageBuilder);
            }
        });
        View lvView = holder.findView(ResourceIds.layout_effective_leverage);
        lvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = getActivity(PositionSwitchAdapter.this).getResources().getString(ResourceIds2.leverage_tips);
                String title = getActivity(PositionSwitchAdapter.this).getResources().getString(ResourceIds2.tips_title);

                SpannableStringBuilder messageBuilder = new SpannableStringBuilder(message);
                // Same pattern as the ROI help: both phrases must appear in the leverage tips
                // text.
                int highlightPos1 = message.indexOf("Profitability:");
                int highlightPos2 = message.indexOf("Effective Leverage:");

                int highlightColor = ContextCompat.getColor(getActivity(PositionSwitchAdapter.this), ColorRes.highlight);

                ForegroundColorSpan highlightSpan1 = new ForegroundColorSpan(highlightColor);
                messageBuilder.setSpan(highlightSpan1, highlightPos1, highlightPos1 + "Profitability:".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                ForegroundColorSpan highlightSpan2 = new ForegroundColorSpan(highlightColor);
                messageBuilder.setSpan(highlightSpan2, highlightPos2, highlightPos2 + "Effective Leverage:".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                messageBuilder.setSpan(new DialogUtils.ExtraLineHeightSpan(DisplayUtils.dpToPx(6.0F)), 0, messageBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                DialogUtils.showTitledDialog(getActivity(PositionSwitchAdapter.this), title, messageBuilder);
            }
        });
    }

    /**
     * Only cells after index 6 get actions. The image and the value text share one listener that
     * picks the dialog by index: 7 opens the margin dialog, 8 the TP/SL dialog, and any other
     * index (9 here) the trailing-stop dialog. The icon is made visible on each bind, so a
     * recycled cell that was hidden for cross mode shows it again.
     */
    public final void bindActionButtons(View view, final int cellIndex, final TPositionModelWrapper wrapper) {
        if (cellIndex > 6) {
            final ImageView imgView = view.findViewById(ResourceIds.iv_action);
            final TextView textView = view.findViewById(ResourceIds.tv_value);
            imgView.setVisibility(View.VISIBLE);

            if (cellIndex == 7) {
                // Margin cannot be adjusted when the position is cross or activityID is 1: the
                // text and icon are disabled and the icon is hidden.
                boolean isCross = wrapper.positionModel.isCrossLeverage || wrapper.positionModel.activityID == 1;
                textView.setEnabled(!isCross);
                imgView.setEnabled(!isCross);
                if (isCross) imgView.setVisibility(View.GONE);
            }

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cellIndex == 7) {
                        new PositionMarginDialog(getActivity(PositionSwitchAdapter.this), wrapper).show();
                        PointReporter.getInstance().trackButtonClick("contract_position_add_margin", "futures");
                    } else if (cellIndex == 8) {
                        TpslDialog dialog = new TpslDialog(getActivity(PositionSwitchAdapter.this), buildOrderConfig(wrapper), 0);
                        loadOrderInfo(dialog, wrapper);
                        dialog.show();
                        PointReporter.getInstance().trackButtonClick("contract_position_item_tpsl3", "futures");
                    } else {
                        new PositionStopDialog(getActivity(PositionSwitchAdapter.this), wrapper).show();
                        PointReporter.getInstance().trackButtonClick("contract_position_item_trailing3", "futures");
                    }
                }
            };

            imgView.setOnClickListener(listener);
            textView.setOnClickListener(listener);
        }
    }

    /**
     * Sets the label and value of one cell. Only indices 5 and 6 change colour, positive when
     * their PnL is zero or above and negative below, so other cells keep the colour they already
     * have.
     */
    public final void bindDataCell(View view, int cellIndex, int labelResId, String dataValue, TPositionModelWrapper item) {
        TextView label = view.findViewById(ResourceIds.tv_label);
        label.setText(labelResId);

        TextView valueTextView = view.findViewById(ResourceIds.tv_value);
        valueTextView.setText(dataValue);

        // unpnl cell 染色
        if (cellIndex == 5) {
            int colorRes = item.unrealisedPnl >= 0 ? ColorRes.positive : ColorRes.negative;
            valueTextView.setTextColor(ContextCompat.getColor(hostActivity, colorRes));
        }

        // realised pnl cell 染色
        if (cellIndex == 6) {
            int colorRes = item.realisedPnl >= 0 ? ColorRes.positive : ColorRes.negative;
            valueTextView.setTextColor(ContextCompat.getColor(hostActivity, colorRes));
        }
    }

    /**
     * Swaps in the new list by reference and redraws every row.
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
