/*
 * Computes the profit or loss of a trade between an entered entry and exit price, along with value
 * per quantity, a profit percentage and a return figure scaled by quantity. refreshSubmitState
 * enables submission only when amount, cost and both prices are positive and the order plus the
 * current side's position value fits within lastCost; onSubmit recomputes everything from the
 * inputs and writes four result rows, negating the result for short orders. The two price inputs
 * are assigned in bindViews and used by updateLimits and bindListeners, so those depend on
 * bindViews having run.
 */
package app.trade.ui;

import android.content.Context;
import android.widget.TextView;

import compat.ColorUtil;
import app.config.cache.MarketInfoCache;
import app.resources.ColorRes;
import com.dravadex.pro.R;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;
import com.dravadex.pro.view.base.AddReduceEditView;

import java.util.Arrays;
import java.util.List;

/**
 * 计算盈亏 ProfitLossView (layout_trade_order_calculate_profit_loss.xml)
 * 计算盈亏: 实时测算 + 预设入场/出场, 测算 盈亏 / 盈亏% / 回报率
 */
public class ProfitLossView extends BaseTradeForm {

    public AddReduceEditView entryPriceInput;             // 入场价
    public AddReduceEditView exitPriceInput;            // 出场价
    /**
     * Shows the entry value divided by the quantity, in the result unit.
     */
    public TextView amountText;            // 总金额
    public TextView percentText;           // 盈亏%
    public TextView changeText;            // 盈亏
    public TextView roiText;               // 回报率

    public ProfitLossView(Context context, String symbol) {
        super(context, symbol);
    }


    @Override
    public int getLayoutRes() {
        return R.layout.layout_trade_order_calculate_profit_loss;
    }

    @Override
    public CharSequence getTitle() {
        return context.getResources().getString(R.string.trade_form_profit_loss);
    }

    @Override
    public void refreshSubmitState() {
        double qty = amountInput.getEditTextValue();
        double price = totalInput.getEditTextValue();
        double entry = entryPriceInput.getEditTextValue();
        double exit = exitPriceInput.getEditTextValue();

        // Quote mode divides cost by the entry price; the entry > 0 test avoids dividing by zero.
        double cost = isQuoteMode && entry > 0 ? price / entry : price * entry;
        // The exit price must be positive too, since quote mode divides by it in onSubmit.
        boolean disable = qty <= 0 || price <= 0 || entry <= 0 || exit <= 0 || (lastCost < cost);

        TPositionModel position = FundService.getInstance()
                .getPositionForMode(symbol, getSideLabel());
        double positionCost = position != null ? position.value : 0.0;
        double total = positionCost + cost;
        if (disable || total > lastCost) {
            disable = true;
        }
        if (total > lastCost) {
            // showError fires only when lastCost is exceeded, e.g. position value 70 plus order
            // value 40 against lastCost 100.
            showError();
        }
        submitButton.setEnabled(!disable);
        submitButton.setSelected(!disable);
    }

    @Override
    public void onSubmit() {
        double quantity = amountInput.getEditTextValue();                 // 实际购买数量 QTY
        double price = totalInput.getEditTextValue();
        double entryPrice = entryPriceInput.getEditTextValue();             // 入场价格
        double exitPrice = exitPriceInput.getEditTextValue();          // 平仓价格

        // 1. 计算开仓价值 entryAmount, 再得 persentPrice = entryAmount / qty
        double entryAmount = isQuoteMode
                ? NumberFormatUtils.divide2(price, entryPrice)
                : NumberFormatUtils.multiply2(price, entryPrice);
        // Non-quote cost 2 and entry 50 give entryAmount 100; with quantity 5 that is 20 per
        // quantity.
        double persentPrice = NumberFormatUtils.divide2(entryAmount, quantity);
        // 2. 计算盈亏 closeValue
        double closeValue;
        // Quote trace: cost 1000, entry 50 and exit 40 give b 20 and a 25, so a long loses 5 and a
        // short gains 5.
        if (isQuoteMode) {
            // a = price / exitPrice
            double a = NumberFormatUtils.divide2(price, exitPrice);
            // b = price / entryPrice
            double b = NumberFormatUtils.divide2(price, entryPrice);
            // closeValue = b - a
            closeValue = b - a;
        } else {
            // closeValue = price * (exitPrice - entryPrice)
            closeValue = NumberFormatUtils.multiply2(price, exitPrice - entryPrice);
        }

        // 3. 做多/做空判断
        if (!isLong) {
            // Non-quote trace: cost 2, entry 50 and exit 55 give 10, or -10 for a short. With
            // entryAmount 100 and quantity 5, profitPercent is 10 and roiPercent 50, each with
            // that sign.
            closeValue = -closeValue;
        }
        // 4. 计算盈亏率profitPercent = 100 * closeValue / entryAmount
        double profitPercent = NumberFormatUtils.divide2(100 * closeValue, entryAmount);
        // 5. 计算回报率roiPercent = profitPercent * qty
        double roiPercent = NumberFormatUtils.multiply2(profitPercent, quantity);

        // 格式化数值
        int pricePrecision = MarketInfoCache.getInstance().getQuotePrecision(symbol);
        int basePrecision = MarketInfoCache.getInstance().getBasePrecision(symbol);
        String unit = isQuoteMode ? quoteUnit : baseUnit;
        // pricePrecision is overwritten so all money figures share one precision: base precision
        // in quote mode, quote precision otherwise, matching the unit chosen above.
        pricePrecision = isQuoteMode ? basePrecision : pricePrecision;

        String amountStr = StringUtils.addThousandsSeparators(NumberFormatUtils.formatFixed(persentPrice, pricePrecision));
        amountText.setText(String.format("%s %s", amountStr, unit));

        String changStr = StringUtils.addThousandsSeparators(NumberFormatUtils.formatFixed(closeValue, pricePrecision));
        changeText.setText(String.format("%s %s", changStr, unit));

        // Percentages use two decimals whatever the market.
        String percentStr = NumberFormatUtils.formatFixed(profitPercent, 2);
        percentText.setText(String.format("%s %%", percentStr));

        String roiStr = NumberFormatUtils.formatFixed(roiPercent, 2);
        roiText.setText(String.format("%s %%", roiStr));

        // A closeValue of exactly 0 is coloured as a loss; amountText keeps its existing colour.
        int color = ColorUtil.getColor(context, (closeValue > 0) ? ColorRes.profit : ColorRes.loss);
        changeText.setTextColor(color);
        percentText.setTextColor(color);
        roiText.setTextColor(color);
    }

    @Override
    public void updateLimits() {
        super.updateLimits();
        BaseProduct product = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
        // Without a cached product both price inputs are left unconfigured by this method.
        if (product == null) return;
        entryPriceInput.setFloatAvailable(true);
        // Entry and exit share the product's max price, precision and tick size.
        entryPriceInput.setRange(product.maxPrice, product.pricePrecision, product.priceTickSize);
        exitPriceInput.setFloatAvailable(true);
        exitPriceInput.setRange(product.maxPrice, product.pricePrecision, product.priceTickSize);
    }

    // ===== 绑定 =====

    @Override
    public void bindViews() {
        super.bindViews();
        entryPriceInput = root.findViewById(R.id.input_contract_amount2);
        exitPriceInput = root.findViewById(R.id.input_contract_amount3);

        entryPriceInput.setHint(R.string.trade_hint_price);
        exitPriceInput.setHint(R.string.trade_hint_price);
        entryPriceInput.getEditText().setTextSize(16f);
        exitPriceInput.getEditText().setTextSize(16f);

        TextView settle = root.findViewById(R.id.text_trade_settle_unit);
        settle.setText(settleUnit);

        // The three lists line up by position; the last four values start as "--" until onSubmit
        // writes them.
        List<Integer> rowIds = Arrays.asList(
                R.id.group_trade_form_limit_cost_detail,
                R.id.group_trade_form_limit_order_detail,
                R.id.group_trade_form_calculate_amount_detail,
                R.id.group_trade_form_calculate_price_detail,
                R.id.group_trade_form_calculate_percent_detail,
                R.id.group_trade_form_calculate_roi_detail
        );

        List<Integer> titles = Arrays.asList(
                R.string.trade_form_cost,
                R.string.trade_form_amount,
                R.string.trade_form_calc_amount,
                R.string.trade_form_profit_loss,
                R.string.trade_form_profit_loss_rate,
                R.string.trade_form_return_rate

        );

        // Result rows share the child id row_value, so each lookup goes through its own group
        // view.
        amountText = root.findViewById(R.id.group_trade_form_calculate_amount_detail).findViewById(R.id.row_value);
        changeText = root.findViewById(R.id.group_trade_form_calculate_price_detail).findViewById(R.id.row_value);
        percentText = root.findViewById(R.id.group_trade_form_calculate_percent_detail).findViewById(R.id.row_value);
        roiText = root.findViewById(R.id.group_trade_form_calculate_roi_detail).findViewById(R.id.row_value);

        List<String> rhs = Arrays.asList(getCostLabel(), getAmountLabel(), "--", "--", "--", "--");
        bindRows(rowIds, titles, rhs);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // Editing either price runs the base form's totalCallback.
        entryPriceInput.setValueChangeCallback(totalCallback);
        exitPriceInput.setValueChangeCallback(totalCallback);
    }

}
