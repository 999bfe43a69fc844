/*
 * Shows a bottom sheet that breaks one contract order's costs into labelled rows: its fees when
 * pnlType is 0, and otherwise the bonus amounts deducted for it. The constructor stores the order
 * item and type, and the base dialog's bindView hands the inflated layout to initViews. initViews
 * picks the row set, formats each amount through buildAmountText and writes label and value pairs
 * through setRow. The close icon and the OK button both only dismiss the dialog. When the order
 * item is null, only the buttons and view references are set up, and the rows keep whatever the
 * layout defines.
 */
package app.ui.dialogs;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import dialog.BaseBottomSheetDialog;

import ui.click.DebouncedClickListener;

import com.dravadex.pro.bean.trade.ContractPnlOrderList;

import compat.ColorUtil;

import app.config.cache.MarketInfoCache;
import app.config.cache.TradingConfigCache;

import java.util.Arrays;
import java.util.List;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;

import app.util.StringUtils;

public class ContractPnlDetailDialog extends BaseBottomSheetDialog {
    public TextView titleView;
    public View firstRowView;
    public View secondRowView;
    public View thirdRowView;
    public View fourthRowView;
    public View fifthRowView;
    /**
     * Order whose fee and bonus fields fill the rows; initViews reads it, so it must already hold
     * the constructor's value when the view is bound.
     */
    public ContractPnlOrderList.ContractPnlOrderItem orderItem;
    /**
     * 0 selects the fee breakdown; every other value selects the bonus deduction breakdown with
     * one row fewer and no note.
     */
    public int pnlType;

    public ContractPnlDetailDialog(Context context, ContractPnlOrderList.ContractPnlOrderItem orderItem, int pnlType) {
        super(context);
        this.orderItem = orderItem;
        this.pnlType = pnlType;
    }

    @Override
    public int getLayoutId() {
        return ResourceIdsB.dialog_contract_pnl_detail;
    }

    @Override
    public void bindView(View view) {
        initViews(view);
    }

    public void initViews(View view) {
        view.findViewById(ResourceIds.iv_close).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dismiss();
            }
        });
        view.findViewById(ResourceIds.btn_ok).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dismiss();
            }
        });
        titleView = view.findViewById(ResourceIds.tv_title);
        firstRowView = view.findViewById(ResourceIds.layout_row_1);
        secondRowView = view.findViewById(ResourceIds.layout_row_2);
        thirdRowView = view.findViewById(ResourceIds.layout_row_3);
        fourthRowView = view.findViewById(ResourceIds.layout_row_4);
        fifthRowView = view.findViewById(ResourceIds.layout_row_5);
        View freezeRow = view.findViewById(ResourceIds.layout_note);
        TextView descView = view.findViewById(ResourceIds.tv_note);
        // A null order skips all row filling, leaving the title, rows and note as the layout
        // defines them.
        if (orderItem != null) {
            if (pnlType == 0) {
                titleView.setText(ResourceIds2.fee_total);
                // rows, rowNames and rowValues are matched by index in the loop below, so a row
                // added to one list has to be added to the other two at the same position.
                List<View> rows = Arrays.asList(
                    firstRowView
                    , secondRowView
                    , thirdRowView
                    , fourthRowView
                    , fifthRowView
                );
                List<Integer> rowNames = Arrays.asList(
                    ResourceIds2.open_fee
                    , ResourceIds2.funding_fee
                    , ResourceIds2.liquidation_fee
                    , ResourceIds2.close_fee
                    , ResourceIds2.fee_total
                );
                double openFee = orderItem.openFeeByOrder;
                double fundingFee = orderItem.fundingFeeByOrder;
                double liqFee = orderItem.liqFee;
                double closeFee = orderItem.cumClosedFee;
                // Both lookups use the order's symbol, so every amount row shares one precision
                // and one settle coin unit.
                int precision = MarketInfoCache.getInstance().getPerpetualAmountPrecision(orderItem.symbol);
                String settleCoin = MarketInfoCache.getInstance().getSettleCoin(orderItem.symbol);
                // A zero component shows "-" instead of a number, while the total row is always
                // formatted, even when every part is zero. With openFee 1.2, closeFee 0.8 and the
                // other two at 0, the funding and liquidation rows show "-" and the total row
                // shows 2.0 formatted to the symbol's precision.
                List<SpannableStringBuilder> rowValues = Arrays.asList(
                    buildAmountText(openFee == 0 ? "-" : StringUtils.formatRoundedWithSeparators(openFee, precision), settleCoin)
                    , buildAmountText(fundingFee == 0 ? "-" : StringUtils.formatRoundedWithSeparators(fundingFee, precision), settleCoin)
                    , buildAmountText(liqFee == 0 ? "-" : StringUtils.formatRoundedWithSeparators(liqFee, precision), settleCoin)
                    , buildAmountText(closeFee == 0 ? "-" : StringUtils.formatRoundedWithSeparators(closeFee, precision), settleCoin)
                    , buildAmountText(StringUtils.formatRoundedWithSeparators(openFee + fundingFee + liqFee + closeFee, precision), settleCoin)
                );
                for (int i = 0; i < rows.size(); i++) {
                    setRow(rows.get(i), rowNames.get(i), rowValues.get(i));
                }
                // The note is built from a format string with the today label inserted, and then
                // only that label is recoloured with the primary text colour. indexOf finds the
                // label's first occurrence in the formatted text.
                String todayLabel = TradingConfigCache.getInstance().getTodayLabel();
                String desc = String.format(ColorUtil.getString(context, ResourceIds2.fee_description_format), todayLabel);
                int startBlockStart = desc.indexOf(todayLabel);
                SpannableStringBuilder finalDesc = new SpannableStringBuilder(desc);
                finalDesc.setSpan(new ForegroundColorSpan(ColorUtil.getColor(context, ColorRes.text_primary))
                    , startBlockStart, startBlockStart + todayLabel.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                descView.setText(finalDesc);
            } else {
                titleView.setText(ResourceIds2.bonus_deduction_total);
                // The bonus view fills four rows, so the fourth layout row and the note are
                // hidden, and the fifth row still serves as the total.
                fourthRowView.setVisibility(View.GONE);
                freezeRow.setVisibility(View.GONE);
                List<View> rows = Arrays.asList(
                    firstRowView
                    , secondRowView
                    , thirdRowView
                    , fifthRowView
                );
                List<Integer> rowNames = Arrays.asList(
                    ResourceIds2.bonus_funding_fee
                    , ResourceIds2.bonus_trading_fee
                    , ResourceIds2.bonus_pnl
                    , ResourceIds2.bonus_deduction_total
                );
                double fundingFee = orderItem.bonusPaidFundingFeeByOrder;
                // The trading fee row adds the bonus paid at open to the cumulative bonus paid
                // fee, so it covers both the open and the close side of the trade.
                double openFee = orderItem.bonusOpenPaidFee + orderItem.cumBonusPaidFee;
                double pnl = orderItem.cumBonusPaidPnl;
                int precision = MarketInfoCache.getInstance().getPerpetualAmountPrecision(orderItem.symbol);
                String settleCoin = MarketInfoCache.getInstance().getSettleCoin(orderItem.symbol);
                List<SpannableStringBuilder> rowValues = Arrays.asList(
                    buildAmountText(fundingFee == 0 ? "-" : StringUtils.formatRoundedWithSeparators(fundingFee, precision), settleCoin)
                    , buildAmountText(openFee == 0 ? "-" : StringUtils.formatRoundedWithSeparators(openFee, precision), settleCoin)
                    , buildAmountText(pnl == 0 ? "-" : StringUtils.formatRoundedWithSeparators(pnl, precision), settleCoin)
                    , buildAmountText(StringUtils.formatRoundedWithSeparators(fundingFee + openFee + pnl, precision), settleCoin)
                );
                for (int i = 0; i < rows.size(); i++) {
                    setRow(rows.get(i), rowNames.get(i), rowValues.get(i));
                }
            }
        }
    }

    /**
     * Builds "amount unit", coloured primary over the amount's characters and secondary from the
     * separating space to the end. For "1.5" and a coin unit, characters 0 to 3 get the primary
     * colour and the rest get the secondary colour.
     */
    public final SpannableStringBuilder buildAmountText(String amount, String unit) {
        SpannableStringBuilder builderMsg = new SpannableStringBuilder(
            amount + " " + unit);
        ForegroundColorSpan foregroundColorSpanFirst = new ForegroundColorSpan(
            ColorUtil.getColor(context, ColorRes.text_primary));
        ForegroundColorSpan foregroundColorSpanSecond = new ForegroundColorSpan(
            ColorUtil.getColor(context, ColorRes.text_secondary));
        builderMsg.setSpan(foregroundColorSpanFirst, 0, amount.length(),
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // An empty unit gets no secondary span, so only the amount part is coloured and the
        // trailing space stays uncoloured.
        if (!TextUtils.isEmpty(unit)) {
            builderMsg.setSpan(foregroundColorSpanSecond, amount.length(),
                builderMsg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builderMsg;
    }

    /**
     * Every row layout has to contain a tv_label and a tv_value child, because each row is filled
     * by looking up these two IDs inside it.
     */
    public final void setRow(View view, int name, SpannableStringBuilder value) {
        TextView name1 = view.findViewById(ResourceIds.tv_label);
        TextView value1 = view.findViewById(ResourceIds.tv_value);
        name1.setText(name);
        value1.setText(value);
    }
}
