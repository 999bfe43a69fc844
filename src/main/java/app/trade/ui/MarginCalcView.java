/*
 * Works out the price at which a position would reach a chosen signed percentage, from a cost, an
 * amount and an entry price, and shows that price with the matching profit value and a
 * per-quantity percentage. refreshSubmitState enables the submit button only when all four inputs
 * are usable and the order's value plus the current side's position value fits within lastCost;
 * onSubmit then reads the inputs again and fills three result rows. priceInput and percentInput
 * are assigned only in bindViews, so updateLimits and bindListeners rely on it having run first.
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
import com.dravadex.pro.view.base.TradeEditText;

import java.util.Arrays;
import java.util.List;

public class MarginCalcView extends BaseTradeForm {

    public AddReduceEditView priceInput;             // 入场价
    /**
     * updateLimits lets this take decimals and a minus sign, with a maximum of 10000, two decimals
     * and a 0.01 step.
     */
    public TradeEditText percentInput;            // 百分比, 可为负
    public TextView targetPriceText;              // 目标价格
    public TextView valueText;              // 盈亏
    public TextView percentText;              // 百分比

    public MarginCalcView(Context context, String symbol) {
        super(context, symbol);
    }


    @Override
    public int getLayoutRes() {
        return R.layout.layout_trade_order_margin_calculation;
    }

    @Override
    public CharSequence getTitle() {
        return context.getResources().getString(R.string.trade_form_target_price);
    }

    @Override
    public void refreshSubmitState() {
        double qty = amountInput.getEditTextValue();
        double price = totalInput.getEditTextValue();
        double entry = priceInput.getEditTextValue();
        double percent = percentInput.getEditTextValue();

        // Order value: quote mode divides cost by the entry price, otherwise it multiplies; cost
        // 1000 and entry 50 give 20 in quote mode and 50000 otherwise. The entry > 0 test avoids a
        // division by zero, and the next line rejects a zero entry anyway.
        double cost = isQuoteMode && entry > 0 ? price / entry : price * entry;
        // A zero percentage is refused, because it would give closeValue 0 and a target equal to
        // the entry price.
        boolean disable = qty <= 0 || price <= 0 || entry <= 0 || percent == 0 || (lastCost < cost);

        TPositionModel position = FundService.getInstance()
                .getPositionForMode(symbol, getSideLabel());
        double positionCost = position != null ? position.value : 0.0;
        double total = positionCost + cost;
        if (disable || total > lastCost) {
            disable = true;
        }
        // The error shows only when funds are short, e.g. lastCost 100, position value 70 and
        // order value 40 give 110; other invalid inputs just disable the button.
        if (total > lastCost) {
            showError();
        }
        submitButton.setEnabled(!disable);
        submitButton.setSelected(!disable);
    }

    @Override
    public void onSubmit() {
        double quantity = amountInput.getEditTextValue();                 // 实际购买数量 QTY
        double price = totalInput.getEditTextValue();
        double entryPrice = priceInput.getEditTextValue();                // 入场价格
        // Non-quote example: price 1000, entry 50, quantity 4 and 10% give cBuyPrice 50000 / 4 =
        // 12500. That makes closeValue 1250 and percentPerQuantity 10 / 4 = 2.5%.
        double percent = percentInput.getEditTextValue();               // 百分比

        // 1. 计算每手平均成本 cBuyPrice = isQuote ? price / entryPrice : price * entryPrice
        double cBuyPrice = isQuoteMode
                ? NumberFormatUtils.divide2(price, entryPrice)
                : NumberFormatUtils.multiply2(price, entryPrice);
        // 再除以数量 qty
        cBuyPrice = NumberFormatUtils.divide2(cBuyPrice, quantity);
        // 2. 计算收入价值closeValue = cBuyPrice * (percent / 100) = cBuyPrice * percent * 0.01
        double closeValue = NumberFormatUtils.multiply2(NumberFormatUtils.divide2(percent, 100.0), cBuyPrice);
        // 3. 反推目标价格:
        // - Quote 模式: price / (price / entryPrice ∓ closeValue), 做多取减, 做空取加
        // - 非 Quote 模式: entryPrice ± closeValue / price, 做多取加, 做空取减
        double targetPrice, calcAmountPrice;
        // Quote-mode trace with cost 1000, entry 50, quantity 4 and 10%: cBuyPrice is 20 / 4 = 5,
        // closeValue 0.5 and calcAmountPrice 20, so a long target is 1000 / 19.5, about 51.28, and
        // a short one 1000 / 20.5, about 48.78.
        if (isQuoteMode) {
            calcAmountPrice = NumberFormatUtils.divide2(price, entryPrice);
            targetPrice = NumberFormatUtils.divide2(
                    price,
                    isLong ? (calcAmountPrice - closeValue) : (calcAmountPrice + closeValue));
        } else {
            // Continuing the non-quote example above, closeValue 1250 over cost 1000 moves the
            // price by 1.25, giving 51.25 for a long and 48.75 for a short.
            targetPrice = NumberFormatUtils.divide2(closeValue, price);
            targetPrice = isLong ? entryPrice + targetPrice : entryPrice - targetPrice;
        }

        // 4. 百分比除以数量
        double percentPerQuantity = NumberFormatUtils.divide2(percent, quantity);

        // 格式化数值
        int pricePrecision = MarketInfoCache.getInstance().getQuotePrecision(symbol);
        // pricePrecision above holds the quote precision; the market price precision is
        // finalPrecision, used only for the target price.
        int basePrecision = MarketInfoCache.getInstance().getBasePrecision(symbol);
        int finalPrecision = MarketInfoCache.getInstance().getPricePrecision(symbol);

        String calcPrice = NumberFormatUtils.formatFixed(targetPrice, finalPrecision);
        // Only the target price has trailing zeros trimmed; the value text keeps its fixed
        // decimals.
        calcPrice = NumberFormatUtils.trimTrailingZeros(calcPrice);
        calcPrice = StringUtils.addThousandsSeparators(calcPrice);
        targetPriceText.setText(String.format("%s %s", calcPrice, baseUnit));

        // In quote mode closeValue is shown in base precision with quoteUnit, otherwise in quote
        // precision with baseUnit.
        String changStr = StringUtils.addThousandsSeparators(NumberFormatUtils.formatFixed(closeValue, isQuoteMode ? basePrecision : pricePrecision));
        valueText.setText(String.format("%s %s", changStr, isQuoteMode ? quoteUnit : baseUnit));

        String percentStr = NumberFormatUtils.formatFixed(percentPerQuantity, 2);
        percentText.setText(String.format("%s %%", percentStr));

        // With positive inputs closeValue has the sign of the percentage, and a value of exactly 0
        // takes the loss colour.
        int color = ColorUtil.getColor(context, (closeValue > 0) ? ColorRes.profit : ColorRes.loss);
        valueText.setTextColor(color);
        percentText.setTextColor(color);
    }

    @Override
    public void updateLimits() {
        super.updateLimits();
        // The percentage input is set up before the product lookup, so it gets its range even when
        // no perpetual product is cached.
        percentInput.setFloatAvailable(true);
        percentInput.setSupportNegative(true);
        percentInput.configure(10000.0, 2, 0.01);
        BaseProduct product = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
        if (product == null) return;
        priceInput.setFloatAvailable(true);
        priceInput.setRange(product.maxPrice, product.pricePrecision, product.priceTickSize);
    }

    // ===== 绑定 =====

    @Override
    public void bindViews() {
        super.bindViews();

        priceInput = root.findViewById(R.id.input_contract_amount2);
        percentInput = root.findViewById(R.id.input_contract_rate);

        priceInput.setHint(R.string.trade_hint_price);
        percentInput.setHint(R.string.trade_hint_rate);
        priceInput.getEditText().setTextSize(16f);

        TextView settle = root.findViewById(R.id.text_trade_settle_unit);
        settle.setText(settleUnit);


        // The three lists line up by position; the last three values start as "--" until onSubmit
        // writes them.
        List<Integer> rowIds = Arrays.asList(
                R.id.group_trade_form_limit_cost_detail,
                R.id.group_trade_form_limit_order_detail,
                R.id.group_trade_form_jiacangcijunchegnben_detail,
                R.id.group_trade_form_calculate_price_detail,
                R.id.group_trade_form_calculate_percent_detail
        );

        List<Integer> titles = Arrays.asList(
                R.string.trade_form_cost,
                R.string.trade_form_amount,
                R.string.trade_form_target_price,
                R.string.trade_form_profit_loss,
                R.string.trade_form_profit_loss_rate

        );

        // Each result row uses the same child id row_value, so the lookup goes through that row's
        // group view first.
        targetPriceText = root.findViewById(R.id.group_trade_form_jiacangcijunchegnben_detail).findViewById(R.id.row_value);
        valueText = root.findViewById(R.id.group_trade_form_calculate_price_detail).findViewById(R.id.row_value);
        percentText = root.findViewById(R.id.group_trade_form_calculate_percent_detail).findViewById(R.id.row_value);

        List<String> rhs = Arrays.asList(getCostLabel(), getAmountLabel(), "--", "--", "--");
        bindRows(rowIds, titles, rhs);
    }


    @Override
    public void bindListeners() {
        super.bindListeners();
        // Editing either input runs the same totalCallback as the base form's inputs.
        priceInput.setValueChangeCallback(totalCallback);
        percentInput.setValueChangeCallback(totalCallback);
    }
}
