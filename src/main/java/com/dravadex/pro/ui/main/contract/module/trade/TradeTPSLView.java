/*
 * A futures trade-form panel that shows either an add button or a summary of take-profit and
 * stop-loss trigger prices, and opens a position-close dialog to create or edit them. Host code
 * feeds in symbol, price, amounts and unit size through the setters. showEditDialog validates
 * those values, packs them into OrderParams and opens one reused dialog, whose callback replaces
 * result and redraws the summary. updateVisibility shows or hides the whole panel from the login
 * flag, the symbol's margin mode and its stored open positions, and it does nothing until
 * setSymbol has supplied a non-empty symbol.
 */
package com.dravadex.pro.ui.main.contract.module.trade;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.ValueCallback;
import app.config.cache.MarketInfoCache;
import app.market.MarketListManager;
import app.order.OrderParams;
import app.order.TakeProfitStopLoss;
import app.resources.ColorRes;
import resources.DrawableRes;
import resources.LayoutRes;
import app.resources.ResourceIds;
import resources.StringRes;
import app.ui.dialogs.PositionCloseDialog;
import app.util.NumberFormatUtils;
import app.util.StringUtils;
import alert.UserManagerProvider;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.contract.module.tpsl.common.EditType;
import errors.ErrorCodes;
import settings.TradePreferences;
import compat.ColorUtil;
import ui2.ToastHelper;

public class TradeTPSLView extends LinearLayout {
    public String symbol;
    public double price;
    public double amount;
    public double total;
    /**
     * Defaults to 10 until setMultiDataUnit supplies the unit size; showEditDialog divides by it
     * and passes it on as limitPrice.
     */
    public double unitSize = 10.0;
    public double unitStep = 10.0;
    /**
     * Read once in initView and not refreshed afterwards, so a later login or logout does not
     * change it.
     */
    public boolean loggedIn = true;
    public Context context;
    public View addButton;
    public View openView;
    public TextView sideLabel;
    public TextView takeProfitText;
    public TextView stopLossText;
    public ImageView editButton;
    /**
     * Replaced as a whole by the dialog callback, and cleared in place by reset().
     */
    public TakeProfitStopLoss result;
    /**
     * Created on the first showEditDialog call, then rebound with fresh parameters on each later
     * call.
     */
    public PositionCloseDialog tpslDialog;
    public TradeTPSLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public final void initView() {
        context = getContext();
        // The views must be inflated and looked up before updateDisplay runs, because it sets the
        // visibility of openView and addButton.
        inflate(getContext(), LayoutRes.view_trade_tpsl, this);
        openView = findViewById(ResourceIds.tpsl_content);
        addButton = findViewById(ResourceIds.tpsl_add);
        sideLabel = findViewById(ResourceIds.tpsl_side);
        takeProfitText = findViewById(ResourceIds.tpsl_take_profit);
        stopLossText = findViewById(ResourceIds.tpsl_stop_loss);
        editButton = findViewById(ResourceIds.tpsl_edit);
        unitSize = 10.0;
        unitStep = 10.0;
        // Must exist before updateDisplay, which reads both trigger prices from it.
        result = new TakeProfitStopLoss();
        updateDisplay();
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog(EditType.create);
                PointReporter.getInstance().trackButtonClick("contract_trade_tpsl_add", "futures");
            }
        });

        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog(EditType.edit);
                PointReporter.getInstance().trackButtonClick("contract_trade_tpsl_edit", "futures");
            }
        });

        // When no user is logged in, updateVisibility also keeps the view gone whatever it is
        // passed.
        loggedIn = UserManagerProvider.getInstance().isLoggedIn();
        setVisibility(loggedIn ? View.VISIBLE : View.GONE);
    }

    /**
     * Checks run in a fixed order and only the first failure shows a toast. For example, with
     * amount 0 and price 0 only the amount error appears.
     */
    public final boolean hasInvalidInput() {
        if (amount <= 0) {
            ToastHelper.showError(ErrorCodes.getErrorMessage(31004));
            return true;
        } else if (price <= 0) {
            ToastHelper.showError(ErrorCodes.getErrorMessage(31003));
            return true;
        } else if (unitSize <= 0) {
            ToastHelper.showError(ErrorCodes.getErrorMessage(2004));
            return true;
        } else {
            return false;
        }
    }

    public void reset() {
        result.reset();
        updateDisplay();
        // Passing true lets the login, mode and position rules in updateVisibility alone decide
        // whether the panel shows.
        updateVisibility(true);
    }

    public final void updateDisplay() {
        // A single trigger is enough. For example, take profit 0 and stop loss 95 sum to 95, which
        // is above 0, so the summary shows with "--" for take profit.
        boolean hasData = result.stopLoss.triggerPrice + result.takeProfit.triggerPrice > 0d;
        openView.setVisibility(hasData ? View.VISIBLE : View.GONE);
        addButton.setVisibility(hasData ? View.GONE : View.VISIBLE);
        if (hasData) {
            // result.isLong selects the long colour, label and background, and otherwise the
            // short ones.
            int color = ColorUtil.getColor(context, result.isLong ? ColorRes.colorLong : ColorRes.colorShort);
            String takeProfit = result.takeProfit.triggerPrice > 0d ? NumberFormatUtils.formatPlainTrimmed(result.takeProfit.triggerPrice) : "--";
            String stopLoss = result.stopLoss.triggerPrice > 0d ? NumberFormatUtils.formatPlainTrimmed(result.stopLoss.triggerPrice) : "--";
            takeProfitText.setText(takeProfit);
            stopLossText.setText(stopLoss);
            sideLabel.setText(StringUtils.formatResource(result.isLong ? StringRes.side_long : StringRes.side_short));
            sideLabel.setTextColor(color);
            sideLabel.setBackgroundResource(result.isLong ? DrawableRes.bg_side_long : DrawableRes.bg_side_short);
        }

    }

    public TakeProfitStopLoss getResult() {
        return result;
    }

    public void setAmounts(double amount, double total) {
        this.amount = amount;
        this.total = total;
    }

    public final void showEditDialog(EditType type) {
        // hasInvalidInput has already shown the toast, so the dialog simply does not open.
        if (hasInvalidInput()) {
            return;
        }
        boolean isInverse = MarketInfoCache.getInstance().isInversePerpetual(symbol);
        OrderParams param = new OrderParams();
        // The view's amount is placed in param.price, total in param.amount and the market price
        // in param.stopPrice. Any change on either side must keep this mapping.
        param.price = amount;
        param.amount = total;
        param.stopPrice = price;
        param.reduceOnly = true;
        // Takes its id from the static OrderParams.nextId rather than generating one here.
        param.orderId = OrderParams.nextId;

        if (FundService.getInstance().isMultiMode(symbol)) {
            // Worked example with amount 2, price 100 and unitSize 10: a linear symbol gives 2 *
            // 100 / 10 = 20, and an inverse symbol gives 2 / 100 / 10 = 0.002. hasInvalidInput has
            // already required price and unitSize to be above zero, so neither division can be by
            // zero.
            double value = isInverse ? amount / price : amount * price;
            param.triggerPrice = value / unitSize;
        } else {
            // Outside multi mode, -1 is set instead of a computed value.
            param.triggerPrice = -1;
        }

        // limitPrice carries the unit size to the dialog.
        param.limitPrice = unitSize;
        if (result != null) {
            param.takeProfitStopLoss = result;
        }

        // The callback is registered only when the dialog is built. Later calls only rebind symbol
        // and params, and that first callback keeps updating this view.
        if (tpslDialog == null) {
            tpslDialog = new PositionCloseDialog((Activity) context, symbol, param);
            tpslDialog.setTpslCallback(new ValueCallback<TakeProfitStopLoss>() {
                @Override
                public void onValue(TakeProfitStopLoss result) {
                    TradeTPSLView.this.result = result;
                    updateDisplay();
                }
            });
        } else {
            tpslDialog.bindPosition(symbol, param);
        }
        tpslDialog.setHeaderTitle(StringRes.tpsl_title);
        tpslDialog.show();
    }

    public final void updateVisibility(boolean visible) {
        // With no symbol yet, the current visibility is left unchanged.
        if (symbol == null || symbol.isEmpty()) {
            return;
        }

        if (FundService.getInstance().isMultiMode(symbol)) {
            setVisibility(loggedIn && visible ? View.VISIBLE : View.GONE);
        } else {
            if (FundService.getInstance().isOneWayMode(symbol)) {
                // In one-way mode, positions are stored under the single "Merged" key, and any
                // open one hides the panel.
                boolean hasPosition = TradePreferences.hasOpenPosition(symbol, "Merged");
                setVisibility(loggedIn && visible && !hasPosition ? View.VISIBLE : View.GONE);
            } else {
                // Hidden only when both the long and the short side already hold a position
                boolean hasLongPosition = TradePreferences.hasOpenPosition(symbol, "Long");
                boolean hasShortPosition = TradePreferences.hasOpenPosition(symbol, "Short");
                setVisibility(loggedIn && visible && (!hasLongPosition || !hasShortPosition) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Copies size and step from the app.trade3 OrderParams type, which differs from the
     * OrderParams used in showEditDialog.
     */
    public void setMultiDataUnit(app.trade3.OrderParams unit) {
        unitSize = unit.size;
        unitStep = unit.step;
    }
    public void setPrice(double price) {
        this.price = price;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
        // The price is refreshed from the market list's last contract price. reset() then redraws
        // the summary and re-evaluates visibility for the new symbol.
        this.price = MarketListManager.getInstance().getContractLastPrice(symbol);
        reset();
    }

    public void setVisible(boolean visible) {
        // Delegates to updateVisibility, so the login, mode and position rules still apply even
        // when true is passed.
        updateVisibility(visible);
    }
}
