/*
 * Estimates a price for a trigger order and shows it in the third information row. A separate
 * Long/Short toggle sets longSelected, which chooses the estimate: with Long selected,
 * calcMarginRatio is fed cost, quantity and limit price; otherwise calcLimitPrice is fed cost,
 * limit price and the trigger value, and a positive trigger becomes required for submitting. The
 * order direction isLong, distinct from the toggle, picks the side passed to the calculator and
 * the formatting. bindViews ends with setLong(true), so the form starts with the toggle on Long
 * and extraPanel hidden.
 */
package app.trade.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.config.cache.MarketInfoCache;
import com.dravadex.pro.R;
import app.ui.DialogUtils;
import app.util.StringUtils;

import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;
import com.dravadex.pro.view.base.AddReduceEditView;
import com.dravadex.pro.view.base.TradeEditText;

import java.util.Arrays;
import java.util.List;

/**
 * 计划委托 TriggerOrderView (layout_trade_order_limit.xml)
 * 继承 BaseTradeForm, 新增:
 *   - Long/Short 两个切换按钮, 决定测算方式; 选中 Long 时隐藏附加面板
 *   - 价格输入 AddReduceEditView 与触发价 TradeEditText
 *   - 测算结果显示在第三个信息行, 行内问号按钮弹出说明
 */
public class TriggerOrderView extends BaseTradeForm {

    // ===== 专属 UI =====
    public View longButton2;
    public View shortButton2;
    /**
     * Visible only while the Short toggle is selected.
     */
    public View extraPanel;

    public AddReduceEditView limitPriceInput;
    public TradeEditText triggerInput;    // 触发价
    public TextView totalText;

    // 状态
    public boolean longSelected;

    public TriggerOrderView(Context context, String symbol) {
        super(context, symbol);
    }


    @Override
    public int getLayoutRes() {
        return R.layout.layout_trade_order_limit;
    }

    @Override
    public CharSequence getTitle() {
        return context.getResources().getString(R.string.trade_trigger_order_title);
    }

    @Override
    public void refreshSubmitState() {
        double qty = amountInput.getEditTextValue();
        double price = totalInput.getEditTextValue();
        double limitPrice = limitPriceInput.getEditTextValue();
        double trigger = triggerInput.getEditTextValue();

        double cost = isQuoteMode && limitPrice > 0 ? price / limitPrice : price * limitPrice;
        // The trigger is checked only when the Short toggle is selected, since only that path uses
        // it.
        boolean disable = qty <= 0 || price <= 0 || limitPrice <= 0
                || (!longSelected && trigger <= 0) || (lastCost < cost);

        TPositionModel position = FundService.getInstance()
                .getPositionForMode(symbol, getSideLabel());
        double positionCost = position != null ? position.value : 0.0;
        double total = positionCost + cost;
        if (disable || total > lastCost) {
            disable = true;
        }
        if (total > lastCost) {
            showError();
        }
        submitButton.setEnabled(!disable);
        submitButton.setSelected(!disable);
    }

    @Override
    public void onSubmit() {
        BaseProduct product = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
        // With no cached product the result row is left unchanged.
        if (product == null) return;
        double qty = amountInput.getEditTextValue();
        double cost = totalInput.getEditTextValue();
        double limitPrice = limitPriceInput.getEditTextValue();
        double trigger = triggerInput.getEditTextValue();

        // 测算 buy_price
        double triggerPrice;
        if (longSelected) {
            // Arguments map to costPrice = cost, amount = qty and buyPrice = limitPrice, so
            // quantity enters that formula as 1 / qty; isFixed true brings in the current
            // position.
            triggerPrice = PriceCalculator.calcMarginRatio(symbol, isLong, cost, qty, limitPrice, true);
        } else {
            // limitPrice is the price the order value is computed with, and trigger is the extra
            // amount added to the target total.
            triggerPrice = PriceCalculator.calcLimitPrice(symbol, isLong, cost, limitPrice, trigger, true);
        }
        // Clamped to one tick below and maxPrice above; with tick 0.5 and max 100000, 0 becomes
        // 0.5 and 200000 becomes 100000.
        triggerPrice = Math.min(Math.max(triggerPrice, product.priceTickSize), product.maxPrice);

        int precision = MarketInfoCache.getInstance().getPricePrecision(symbol);
        // Long orders go through formatCeiledWithSeparators and short ones through
        // formatRoundedWithSeparators, both at the market's price precision.
        String formatted = isLong
                ? StringUtils.formatCeiledWithSeparators(triggerPrice, precision)
                : StringUtils.formatRoundedWithSeparators(triggerPrice, precision);
        totalText.setText(String.format("%s %s", formatted, baseUnit));
    }

    @Override
    public void updateLimits() {
        super.updateLimits();
        BaseProduct product = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
        if (product == null) return;
        limitPriceInput.setFloatAvailable(true);
        limitPriceInput.setRange(product.maxPrice, product.pricePrecision, product.priceTickSize);
        // The trigger is capped at 10000000000; outside quote mode it uses the quote precision and
        // quoteTickSize.
        triggerInput.setFloatAvailable(true);
        // In quote mode, basePrecision gives the decimal count of the trigger input, and its step
        // is one unit in that last decimal place.
        triggerInput.configure(
                10000000000.0,
                isQuoteMode ? product.basePrecision : product.quotePrecision,
                isQuoteMode ? Math.pow(10, -product.basePrecision) : product.quoteTickSize);
    }

    // ===== 绑定 =====

    @Override
    public void bindViews() {
        super.bindViews();

        // ------------------ Long/Short 切换按钮 ------------------
        longButton2 = root.findViewById(R.id.button_trade_long2);
        shortButton2 = root.findViewById(R.id.button_trade_short2);
        // ----- 数量输入 + 触发价 -----
        limitPriceInput = root.findViewById(R.id.input_contract_amount2);
        limitPriceInput.setHint(R.string.trade_hint_price);
        limitPriceInput.getEditText().setTextSize(16f);
        extraPanel = root.findViewById(R.id.group_trade_order_leverage);

        triggerInput = root.findViewById(R.id.input_contract_trigger_price);
        // ----- 单位 -----
        TextView settle = root.findViewById(R.id.text_trade_settle_unit);
        TextView quote = root.findViewById(R.id.text_trade_input_amount_template2_unit);
        settle.setText(settleUnit);
        // The unit label is fixed from isQuoteMode at the time the views are bound.
        quote.setText(isQuoteMode ? quoteUnit : baseUnit);
        // ----- 信息行 -----
        List<Integer> rowIds = Arrays.asList(
                R.id.group_trade_form_limit_cost_detail,
                R.id.group_trade_form_limit_order_detail,
                R.id.group_trade_form_limit_fee_detail
        );
        List<Integer> titles = Arrays.asList(
                R.string.trade_form_cost,
                R.string.trade_form_amount,
                R.string.trade_form_calc_price

        );
        List<String> rhs = Arrays.asList(getCostLabel(), getAmountLabel(), "--");
        // 说明按钮
        totalText = root.findViewById(R.id.group_trade_form_limit_fee_detail).findViewById(R.id.row_value);
        View handlingFeeBtn = root.findViewById(R.id.group_trade_form_limit_fee_detail)
                .findViewById(R.id.image_trade_form_item_question);
        // The row's question icon is made visible and opens an explanation dialog.
        handlingFeeBtn.setVisibility(View.VISIBLE);
        handlingFeeBtn.setOnClickListener(view -> {
            DialogUtils.showMessageDialog(context, R.string.trade_calc_tip_title, R.string.trade_calc_tip_message);
        });
        bindRows(rowIds, titles, rhs);

        // Called last because setLong touches longButton2, shortButton2 and extraPanel, which are
        // assigned above.
        setLong(true);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // Both toggles go through selectSide, which just calls setLong.
        longButton2.setOnClickListener(v -> selectSide(this, true));
        shortButton2.setOnClickListener(v -> selectSide(this, false));

        limitPriceInput.setValueChangeCallback(totalCallback);
        triggerInput.setValueChangeCallback(totalCallback);
    }


    // region 工具

    public final void setLong(boolean isLong) {
        // Updates the two buttons, the flag and the panel only; it does not recompute the submit
        // state or the result.
        longButton2.setSelected(isLong);
        shortButton2.setSelected(!isLong);
        longSelected = isLong;
        extraPanel.setVisibility(isLong ? View.GONE : View.VISIBLE);
    }

    /**
     * Static form of setLong used by the click listeners.
     */
    public static void selectSide(TriggerOrderView form, boolean value) {
        form.setLong(value);
    }
// endregion
}
