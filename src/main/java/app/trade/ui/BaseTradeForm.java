/*
 * Base for a leverage trade form page. It inflates the subclass layout, wires long and short
 * buttons, a leverage input, a size input and a submit button, and keeps the cost and leverage
 * rows in step with the chosen side and leverage. createView fixes the setup order: find the
 * views, configure input limits, attach listeners, compute the submit state, then select the long
 * side. Side changes and leverage edits recompute the leverage and cost text through LeverageCalc.
 * Subclasses supply the layout, the submit action and the rule for enabling submit.
 */
package app.trade.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.callback.IndexedCallback;
import app.config.cache.MarketInfoCache;
import app.page.Page;
import app.resources.DrawableIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.trade.calc.LeverageCalc;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.view.base.TradeEditText;

import java.util.List;

import ui2.DravadexSnackbar;

public abstract class BaseTradeForm implements Page {

    public String symbol;
    public Context context;
    public View root;
    public TextView leverageView;
    public View longButton;
    public View shortButton;
    public TextView costView;
    public TradeEditText amountInput;
    public TradeEditText totalInput;
    public View submitButton;
    public double lastCost = 0;
    public String baseUnit;
    public String quoteUnit;
    public String settleUnit;
    public boolean isLong;
    public boolean isQuoteMode;

    public BaseTradeForm(Context context, String symbol) {
        this.context = context;
        this.symbol = symbol;
        this.isLong = true;
        this.baseUnit = MarketInfoCache.getInstance().getCoinDisplayName(symbol);
        this.quoteUnit = MarketInfoCache.getInstance().getCoinAlias(symbol);
        this.settleUnit = MarketInfoCache.getInstance().getUnderlyingAsset(symbol);
        // In quote mode the size limits, size precision and cost unit switch to the quote side;
        // the mode is set by whether the symbol is an inverse perpetual.
        this.isQuoteMode = MarketInfoCache.getInstance().isInversePerpetual(symbol);
    }

    @Override
    public View createView(ViewGroup parent) {
        this.root = LayoutInflater.from(context).inflate(getLayoutRes(), parent, false);
        this.bindViews();
        this.updateLimits();
        bindListeners();
        refreshSubmitState();
        // setSide(true) runs last because it needs the bound views and listeners, and it may call
        // onSubmit when submit is already enabled.
        setSide(true);
        return root;
    }

    public void updateLimits() {
        updateAmountInput();

        BaseProduct product = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
        if (product != null && totalInput != null) {
            totalInput.setHint(StringIds.size_hint);
            totalInput.setFloatAvailable(true);
            // Quote mode uses the max quote size with 0 decimals and step 1; base mode uses the
            // product's base limit, precision and tick size.
            totalInput.configure(isQuoteMode ? product.maxQuoteOrderSize : product.maxBaseOrderSize,
                    isQuoteMode ? 0 : product.basePrecision,
                    isQuoteMode ? 1 : product.baseTickSize);
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public View getView() {
        return root;
    }

    public void bindViews() {
        this.longButton = root.findViewById(ResourceIds.long_tab);
        this.shortButton = root.findViewById(ResourceIds.short_tab);
        this.amountInput = root.findViewById(ResourceIds.leverage_input);
        View clearBtn = root.findViewById(ResourceIds.delete_button);
        this.totalInput = root.findViewById(ResourceIds.size_input);
        // The cost and leverage values are the row_value views inside their rows, so the layout
        // must contain both rows.
        this.costView = root.findViewById(ResourceIds.cost_row).findViewById(ResourceIds.row_value);
        this.leverageView = root.findViewById(ResourceIds.leverage_row).findViewById(ResourceIds.row_value);
        this.submitButton = root.findViewById(ResourceIds.submit_button);
        submitButton.setBackgroundResource(DrawableIds.submit_button_background);
        // The clear button only empties the leverage input, and it is wired only when both views
        // exist.
        if (clearBtn != null && amountInput != null) {
            clearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    amountInput.setText("");
                }
            });
        }
    }

    public double getLastTierRatio() {
        return LeverageCalc.getLastTierRatio(symbol, isLong);
    }

    public void setSide(boolean select) {
        this.longButton.setSelected(select);
        this.shortButton.setSelected(!select);
        this.isLong = select;
        refreshAmount();
        updateAmountInput();
        refreshSubmitState();
        // The submit action also runs after a side change whenever the form is submittable, so the
        // subclass result refreshes for the new side.
        if (submitButton.isEnabled())
            this.onSubmit();
    }

    /**
     * The three lists are read by index and must be at least as long as rowIds; each row needs
     * row_label and row_value children.
     */
    public void bindRows(List<Integer> rowIds, List<Integer> labelIds, List<String> values) {
        for (int i = 0; i < rowIds.size(); i++) {
            View row = root.findViewById(rowIds.get(i));
            TextView label = row.findViewById(ResourceIds.row_label);
            TextView value = row.findViewById(ResourceIds.row_value);
            label.setText(labelIds.get(i));
            value.setText(values.get(i));
        }
    }

    public void bindListeners() {
        this.longButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSide(true);
            }
        });
        this.shortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSide(false);
            }
        });
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
        // The size callback is set only when the leverage input exists, so a layout with a
        // leverage input must also have a size input.
        if (amountInput != null) {
            amountInput.setValueChangeCallback(amountCallback);
            totalInput.setValueChangeCallback(totalCallback);
        }
    }

    public void showError() {
        DravadexSnackbar.showErrorResId(StringIds.trade_error);
    }

    public void refreshAmount() {
        double amount = amountInput != null ? amountInput.getEditTextValue() : 0;
        updateTotal(amount);
    }

    public void updateTotal(double amount) {
        // A zero or negative leverage, as when the input is empty, falls back to the side's
        // absolute leverage from LeverageCalc.
        if (amount <= 0) amount = LeverageCalc.getAbsLeverage(symbol, getSideLabel());
        // The shown leverage is clamped to at least 1 and formatted to two places, so an amount of
        // 0.5 is displayed as leverage 1, while the cost row still uses the unclamped amount.
        String leverage = NumberFormatUtils.formatFixed(Math.max(1, amount), 2);
        leverageView.setText(String.format("%sx", leverage));
        costView.setText(getCostLabelFor(amount));
    }

    /**
     * Leverage edits refresh the leverage and cost rows and the submit state, while the size
     * callback below only refreshes the submit state.
     */
    public IndexedCallback<Double> amountCallback = new IndexedCallback<Double>() {
        @Override
        public void onResult(Double value, int index) {
            updateTotal(value);
            refreshSubmitState();
        }
    };
    public IndexedCallback<Double> totalCallback = new IndexedCallback<Double>() {
        @Override
        public void onResult(Double value, int index) {
            refreshSubmitState();
        }
    };

    public String getSideLabel() {
        return isLong ? "Long" : "Short";
    }

    public String getAmountLabel() {
        return String.format("%sx", NumberFormatUtils.formatFixed(getLastTierRatio(), 2));
    }

    /**
     * Both cost helpers store the risk limit in lastCost as a side effect and label it, rounded to
     * whole units, with the quote unit in quote mode and the base unit otherwise.
     */
    public String getCostLabel() {
        lastCost = LeverageCalc.findRiskLimitByValue(symbol, isLong);
        return String.format("%s %s", StringUtils.formatRoundedWithSeparators(lastCost, 0), isQuoteMode ? quoteUnit : baseUnit);
    }

    public String getCostLabelFor(double amount) {
        lastCost = LeverageCalc.findRiskLimitByLeverage(symbol, amount);
        return String.format("%s %s", StringUtils.formatRoundedWithSeparators(lastCost, 0), isQuoteMode ? quoteUnit : baseUnit);
    }

    public final void updateAmountInput() {
        if (amountInput != null) {
            amountInput.setFloatAvailable(true);
            // The leverage input accepts up to the last tier ratio with two decimals in steps of
            // 0.01, and the hint shows the range starting at 1x.
            amountInput.configure(getLastTierRatio(), 2, 0.01);
            amountInput.setHint(String.format("1x - %s", getAmountLabel()));
        }
    }

    public abstract void onSubmit();

    public abstract void refreshSubmitState();

    public abstract int getLayoutRes();
}
