/*
 * Shows a bottom sheet that moves margin into or out of one futures position. mode 0 adds margin,
 * up to the account's available balance in the position's display unit. mode 1 removes margin, up
 * to the limit computed by getMaxAmount. switchMode rebuilds the tabs, labels, limit text and
 * input range for the current mode, and it resets the input to the full limit. Typing or choosing
 * a percentage recomputes the estimated liquidation price through RiskMath. While the dialog is
 * shown it is registered on EventBus, so that price list events for its symbol refresh the limits,
 * and submitChange sends a signed amount to ContractTradeApi.
 */
package app.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import app.trade.ContractTradeApi;

import dialog.BaseBottomSheetDialog;

import app.callback.IndexedCallback;
import app.callback.RequestCallback;

import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModelWrapper;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.view.base.AddReduceEditView;
import com.dravadex.pro.view.trade.PercentPickView;

import compat.ColorUtil;

import app.config.cache.MarketInfoCache;

import event.UiEvent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.market.MarketListManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui2.DravadexSnackbar;
import ui2.LoadingDialog;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;

import app.futures.RiskMath;

import app.util.KeyboardVisibilityHelper;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

public class PositionMarginDialog extends BaseBottomSheetDialog {
    /**
     * 0 means adding margin and 1 means removing it; getAmountLimit, showLiquidationPrice,
     * submitChange and refreshValues all branch on it.
     */
    public int mode = 0;
    public final Activity activity;
    public LoadingDialog loadingDialog;
    public NestedScrollView scrollView;
    public TextView increaseTab;
    public TextView decreaseTab;
    public TextView amountLabel;
    public TextView availableLabel;
    public TextView valueText;
    public TextView liquidationText;
    public AddReduceEditView amountEdit;

    public TPositionModelWrapper positionWrapper;
    /**
     * Available balance of the displayUnit account; loadAvailableBalance sets it to 0 when it is
     * below one tick.
     */
    public double availableBalance = 0;
    public String baseUnit;
    public String quoteUnit;
    public int qtyDecimals;
    public int priceDecimals;
    public boolean useBaseUnit;
    public String displayUnit;
    public int valueDecimals;
    public PercentPickView percentPick;
    /**
     * Last result of getMaxAmount; getAmountLimit returns it in mode 1 without recomputing, so
     * getMaxAmount has to run first, which switchMode and refreshValues do.
     */
    public double maxAmount = 0;

    public PositionMarginDialog(Activity activity, TPositionModelWrapper positionWrapper) {
        super(activity);
        this.activity = activity;
        this.positionWrapper = positionWrapper;
        baseUnit = MarketInfoCache.getInstance().getCoinDisplayName(positionWrapper.symbol);
        quoteUnit = MarketInfoCache.getInstance().getCoinAlias(positionWrapper.symbol);
        qtyDecimals = MarketInfoCache.getInstance().getQuotePrecision(positionWrapper.symbol);
        priceDecimals = MarketInfoCache.getInstance().getBasePrecision(positionWrapper.symbol);
        useBaseUnit = MarketInfoCache.getInstance().isInversePerpetual(positionWrapper.symbol);
        // Inverse perpetuals keep amounts in the coin alias, other perpetuals in the coin display
        // name; the balance, value texts and input all use this unit.
        displayUnit = useBaseUnit ? quoteUnit : baseUnit;
        valueDecimals = MarketInfoCache.getInstance().getPerpetualAmountPrecision(positionWrapper.symbol);
        // The balance is loaded in the constructor because switchMode uses it for the first
        // increase limit when the view is bound.
        loadAvailableBalance();
    }

    // Removable margin: position balance minus maintenance margin, unrealised loss and an estimated fee,
    // capped by the adjusted position balance and never below zero.
    public final double getMaxAmount() {
        if (positionWrapper.positionModel != null) {
            // Only a loss lowers the removable amount; a profit counts as 0.
            double upnl = positionWrapper.unrealisedPnl < 0 ? -positionWrapper.unrealisedPnl : 0.0;
            double maintMargin = positionWrapper.positionModel.value * positionWrapper.positionModel.maintMarginRate;
            // The smallest power of ten at or above maintMargin / 100. For maintMargin 2.5: 0.025 →
            // log10 ≈ -1.6 → ceil -1 → unit 0.1, so remain is floored to a multiple of 0.1. When
            // maintMargin is 0, unit is 0 and remain is used unrounded.
            double unit = Math.pow(10, Math.ceil(Math.log10(maintMargin / 100.0)));
            // The price for the fee estimate is the liquidation price for a Buy side and the
            // bankruptcy price for any other side.
            double p = positionWrapper.positionModel.side.equals("Buy") ? positionWrapper.positionModel.liquidationPrice : positionWrapper.positionModel.bankruptPrice;
            // Notional is size divided by price for inverse contracts and size times price
            // otherwise, charged at a 0.06% rate. With size 10 and price 100 on a linear contract,
            // the fee is 1000 × 0.0006 = 0.6.
            double fee = (useBaseUnit ? positionWrapper.positionModel.size / p : positionWrapper.positionModel.size * p) * 0.0006;
            double remain = positionWrapper.positionModel.posBalance - maintMargin - upnl - fee;
            maxAmount = unit > 0 ? NumberFormatUtils.floorToMultiple(remain, unit) : remain;
            maxAmount = Math.min(maxAmount, positionWrapper.positionModel.adjustedPosBalance);
            return maxAmount = Math.max(maxAmount, 0);
        } else {
            return 0;
        }
    }

    public final void showLiquidationPrice(double changeAmount) {
        int liqPricePrecision = MarketInfoCache.getInstance().getPricePrecision(positionWrapper.symbol);
        // Zero or negative input shows the position's current liquidation price unchanged.
        if (changeAmount <= 0) {
            liquidationText.setText(String.format("%s %s", positionWrapper.liquidationStr, baseUnit));
            return;
        }
        // A removal is passed as a negative change, so RiskMath sees margin leaving the position.
        changeAmount = mode == 1 ? -changeAmount : changeAmount;
        double price = RiskMath.calcLiquidationPrice(positionWrapper.positionModel, changeAmount);
        // Long positions round the estimate up and other positions use ordinary rounding, both at
        // the symbol's price precision.
        String priceStr = positionWrapper.positionModel.isLong()
            ? StringUtils.formatCeiledWithSeparators(price, liqPricePrecision) : StringUtils.formatRoundedWithSeparators(price, liqPricePrecision);
        liquidationText.setText(String.format("%s %s", priceStr, baseUnit));
    }

    public final void submitChange() {
        double changeAmount = amountEdit.getEditTextValue();
        // Empty or zero input is refused before any request, and a snackbar asks for an amount.
        if (changeAmount <= 0) {
            DravadexSnackbar.forDialog(this).errorWithResId(ResourceIds2.amount_required);
            return;
        }
        // The request carries a signed amount: positive adds margin and negative removes it, as in
        // showLiquidationPrice.
        changeAmount = mode == 1 ? -changeAmount : changeAmount;
        String posSide = positionWrapper.positionModel.posSide;

        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("symbol", positionWrapper.symbol);
        params.put("posSide", posSide);
        params.put("positionID", positionWrapper.positionID);
        // The amount is sent as a plain decimal string with trailing zeros trimmed.
        params.put("changeAmount", NumberFormatUtils.formatPlainTrimmed(changeAmount));
        ContractTradeApi.getInstance().changePositionMargin(params, new RequestCallback<Boolean>() {
            @Override
            public void onError(DravadexException error) {
                DravadexSnackbar.forDialog(PositionMarginDialog.this).error(error.errorMsg);
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(Boolean result) {
                // On success the message matches the mode, and both the loading dialog and this
                // sheet are dismissed.
                DravadexSnackbar.showInfoResId(mode == 1 ? ResourceIds2.margin_decreased : ResourceIds2.margin_increased);
                loadingDialog.dismiss();
                dismiss();
            }
        });
    }

    public final double getTickSize() {
        BaseProduct product = MarketInfoCache.getInstance().getPerpetualProduct(positionWrapper.symbol);
        // The tick follows the same unit choice as displayUnit: base tick for inverse contracts,
        // quote tick otherwise.
        return useBaseUnit ? product.baseTickSize : product.quoteTickSize;
    }

    public final double getAmountLimit() {
        if (mode == 0) {
            // When adding, the limit is the available balance passed through
            // NumberFormatUtils.truncate at the amount precision, so the input range uses this
            // value instead of the raw balance.
            return NumberFormatUtils.truncate(availableBalance, valueDecimals);
        } else {
            return maxAmount;
        }
    }

    public final void refreshAmountEdit() {
        // The local maxAmount hides the field of the same name; the field is only updated by
        // getMaxAmount.
        double maxAmount = getAmountLimit();
        amountEdit.setFloatAvailable(true);
        amountEdit.setRange(maxAmount, valueDecimals, getTickSize());
        // The input is pre-filled with the full limit, and the liquidation estimate is shown for
        // that amount.
        amountEdit.setTextValue(maxAmount);
        showLiquidationPrice(maxAmount);
    }

    public final void initPercentPick() {
        // Opening in increase mode here runs switchMode, which needs all views from initViews to
        // be bound.
        mode = 0;
        switchMode();
        amountEdit.setValueChangeCallback((IndexedCallback<Double>) (v, i) -> onAmountChanged(v, i));
        percentPick.setContentCallback(new PercentPickView.PercentOptions() {
            @Override
            public List<String> getLabels() {
                return Arrays.asList("10%", "20%", "50%", "80%", "100%");
            }

            @Override
            public List<Double> getValues() {
                return Arrays.asList(0.1, 0.2, 0.5, 0.8, 1d);
            }
        });

        percentPick.setPickListener(new PercentPickView.PercentPickListener() {
            @Override
            public void onPick(String label, double v) {
                // A percentage applies to the current mode's limit. For example, 50% of an add
                // limit of 200 sets the input to 100.
                double newValue = v * getAmountLimit();
                amountEdit.setEditValue(newValue, true);
                // The preview reads the value back from the edit view instead of using newValue
                // directly.
                showLiquidationPrice(amountEdit.getEditTextValue());
            }
        });
    }

    public final void onIncreaseClick(View v) {
        mode = 0;
        switchMode();
        PointReporter.getInstance().trackButtonClick("contract_position_margin_increase", "futures");
    }

    public final void onDecreaseClick(View v) {
        mode = 1;
        switchMode();
        PointReporter.getInstance().trackButtonClick("contract_position_margin_decrease", "futures");
    }

    public final void onDialogShow(DialogInterface dialog) {
        if (positionWrapper == null) {
            return;
        }
        // EventBus registration lasts from show to dismiss, so onUIEvent only receives price
        // updates while the sheet is visible.
        EventBus.getDefault().register(this);
    }

    public final void onDialogDismiss(DialogInterface dialog) {
        EventBus.getDefault().unregister(this);
    }

    public final void onAmountChanged(Double value, int from) {
        // Typing a value by hand clears any highlighted percentage option.
        percentPick.clearSelection();
        showLiquidationPrice(value);
    }

    public final void loadAvailableBalance() {
        availableBalance = FundService.getInstance().getAccount(displayUnit).available;
        if (availableBalance < getTickSize()) {
            availableBalance = 0;
        }
    }

    public final void refreshValues() {
        // Posted to the view's queue, so the recomputation runs on the UI thread after the current
        // event has been handled.
        valueText.post(new Runnable() {
            @Override
            public void run() {
                double maxAmount;
                if (mode == 0) {
                    // The add limit re-reads the balance. The remove limit calls getMaxAmount,
                    // which picks up the new unrealised PnL and updates the field that
                    // getAmountLimit reads below.
                    loadAvailableBalance();
                    maxAmount = availableBalance;
                } else {
                    maxAmount = getMaxAmount();
                }
                String valueStr = StringUtils.formatRoundedWithSeparators(maxAmount, valueDecimals);
                valueText.setText(String.format("%s %s", valueStr, displayUnit));
                // If the new limit drops below the typed amount, the input is lowered to the
                // limit; a smaller input is kept.
                if (maxAmount < amountEdit.getEditTextValue()) {
                    amountEdit.setTextValue(maxAmount);
                }
                maxAmount = getAmountLimit();
                amountEdit.setRange(maxAmount, valueDecimals, getTickSize());
            }
        });
    }

    public final void switchMode() {
        double maxAmount;
        if (mode == 0) {
            increaseTab.setSelected(true);
            decreaseTab.setSelected(false);
            amountLabel.setText(String.format(activity.getResources().getString(ResourceIds2.increase_amount_format), displayUnit));
            availableLabel.setText(ResourceIds2.available_to_add);
            // The add limit text shows the untruncated balance, while refreshAmountEdit sets the
            // input range from the truncated one.
            maxAmount = availableBalance;
        } else {
            increaseTab.setSelected(false);
            decreaseTab.setSelected(true);
            amountLabel.setText(String.format(activity.getResources().getString(ResourceIds2.decrease_amount_format), displayUnit));
            availableLabel.setText(ResourceIds2.available_to_remove);
            maxAmount = getMaxAmount();
        }
        String valueStr = StringUtils.formatRoundedWithSeparators(maxAmount, valueDecimals);
        valueText.setText(String.format("%s %s", valueStr, displayUnit));
        // Every mode switch overwrites the typed amount with the new mode's full limit.
        refreshAmountEdit();
    }

    @Override
    public int getLayoutId() {
        return ResourceIdsB.dialog_position_margin;
    }

    @Override
    public void bindView(View view) {
        initViews(view);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEvent(UiEvent event) {
        if (positionWrapper == null) {
            return;
        }
        // Only the price list event is handled. Its data is cast to a list of contract models, and
        // the matching entry must also carry this position's symbol.
        if ("_ui_event_perp_24h_".equals(event.name)) {
            List<ContractListItemModel> list = (List<ContractListItemModel>) event.data;
            ContractListItemModel prices = MarketListManager.getInstance().findContract(positionWrapper.symbol, list);
            if (prices != null && positionWrapper.symbol.equals(prices.symbol)) {
                // The wrapper is given the mark price before refreshValues, so the remove limit
                // uses a current unrealised PnL.
                positionWrapper.getUPNLByPrice(prices.markPrice);
                refreshValues();
            }
        }
    }

    public void initViews(View view) {
        loadingDialog = new LoadingDialog(activity);
        scrollView = view.findViewById(ResourceIds.scroll_view);
        amountLabel = view.findViewById(ResourceIds.tv_amount_label);
        amountEdit = view.findViewById(ResourceIds.edit_amount);
        percentPick = view.findViewById(ResourceIds.percent_pick);
        amountEdit.setHint(ResourceIds2.amount_hint);

        View costRow = view.findViewById(ResourceIds.row_cost);
        View availableRow = view.findViewById(ResourceIds.row_available);
        View liquidationRow = view.findViewById(ResourceIds.row_liquidation);

        TextView costLabel = costRow.findViewById(ResourceIds.tv_label);
        TextView costText = costRow.findViewById(ResourceIds.tv_value);
        costLabel.setText(ResourceIds2.position_cost);
        // Cost is shown once at bind time and is not refreshed by price events.
        costText.setText(String.format("%s %s", StringUtils.formatRoundedWithSeparators(positionWrapper.positionModel.posCost, valueDecimals), displayUnit));

        // These two views of the available row are kept as fields because switchMode and
        // refreshValues rewrite them on every mode change or price update.
        availableLabel = availableRow.findViewById(ResourceIds.tv_label);
        valueText = availableRow.findViewById(ResourceIds.tv_value);

        TextView liquidationLabel = liquidationRow.findViewById(ResourceIds.tv_label);
        // This local shows the current liquidation price in its row, and the field with the same
        // name is a separate view for the estimate, which is why the next lines use this
        // explicitly.
        TextView liquidationText = liquidationRow.findViewById(ResourceIds.tv_value);
        liquidationLabel.setText(ResourceIds2.liquidation_price);
        liquidationText.setText(String.format("%s %s", positionWrapper.liquidationStr, baseUnit));

        this.liquidationText = view.findViewById(ResourceIds.tv_estimated_liquidation);
        this.liquidationText.setTextColor(ColorUtil.getColor(activity, ColorRes.text_accent));

        increaseTab = view.findViewById(ResourceIds.tab_increase);
        decreaseTab = view.findViewById(ResourceIds.tab_decrease);

        increaseTab.setOnClickListener(v -> onIncreaseClick(v));
        decreaseTab.setOnClickListener(v -> onDecreaseClick(v));

        Button confirmBtn = view.findViewById(ResourceIds.btn_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitChange();
                PointReporter.getInstance().trackButtonClick("contract_position_margin_confirm", "futures");
            }
        });

        // The show and dismiss listeners pair EventBus register and unregister around the sheet's
        // visible lifetime.
        setOnShowListener(dialog -> onDialogShow(dialog));
        setOnDismissListener(dialog -> onDialogDismiss(dialog));

        View closeView = view.findViewById(ResourceIds.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                PointReporter.getInstance().trackButtonClick("contract_position_margin_close", "futures");
            }
        });

        // Scroll to the bottom when the keyboard shows so the input stays visible
        KeyboardVisibilityHelper keyboardVisibilityHelper = new KeyboardVisibilityHelper();
        keyboardVisibilityHelper.listenTo(view).setListener(new KeyboardVisibilityHelper.OnKeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    scrollView.scrollTo(0, 10000);
                }
            }
        });

        // Runs last, because it switches into increase mode, which fills labels, the limit and the
        // input through views found above.
        initPercentPick();
    }
}
