/*
 * Lets the user close an open perpetual position with a market or limit order from a bottom sheet.
 * The constructor caches asset names, a starting price and the persisted quantity unit. bindViews
 * then wires the views, calls refresh to select the market tab and set up the price input, and
 * preloads a 100% close. Changes to price, quantity, seek bar or unit all pass through
 * applyPercent or getQuantity and end in updateEstimatedPnl. While shown, the sheet listens on
 * EventBus for 24-hour contract updates to track the price, and submitClose sends a reduce-only
 * close order through ContractTradeApi.
 */
package app.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import app.config.cache.MarketInfoCache;
import app.trade.calc.ProfitCalc;
import app.callback.RequestCallback;
import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.config.item.PerpetualProduct;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModelWrapper;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.view.base.AddReduceEditView;
import com.dravadex.pro.view.base.TradeCheckbox;
import com.dravadex.pro.view.base.TradeEditText;
import com.dravadex.pro.view.trade.StepSeekBar;
import compat.ColorUtil;
import app.config.DomainConfig;
import event.UiEvent;
import settings.TradePreferences;
import java.util.HashMap;
import java.util.List;
import app.market.MarketListManager;
import dialog.BaseBottomSheetDialog;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.resources.ColorRes;
import res.Layouts;
import res.Strings;
import res.ViewIds;
import app.trade.ContractTradeApi;
import app.ui.ImageLoader;
import app.util.KeyboardUtils;
import app.util.KeyboardVisibilityHelper;
import app.util.NumberFormatUtils;
import app.util.StringUtils;
import ui2.LoadingDialog;
import ui2.DravadexSnackbar;

/**
 * Bottom-sheet dialog for closing a position with a market or limit order.
 */
public class MarketLimitCloseDialog extends BaseBottomSheetDialog {

    /**
     * orderType holds LIMIT or MARKET. Unit value 1 means the quantity field holds position size
     * directly; any other sizeMode means it holds a value that getQuantity converts through the
     * price.
     */
    private static final int CLOSE_ORDER_TYPE_LIMIT = 0;
    private static final int CLOSE_ORDER_TYPE_MARKET = 1;
    private static final int CLOSE_TRADE_UNIT_QUOTE = 1;

    public final Activity activity;
    public TPositionModelWrapper position;

    // ── spot/contract product info ────────────────────────────────────────────
    public String baseAsset;
    public String quoteAsset;
    public int    pricePrecision;
    /**
     * Default until updateUnits sets it from the product precision for the chosen unit.
     */
    public int    quantityPrecision = 4;
    /**
     * Price for market-mode conversions, seeded from the contract's last price and replaced by the
     * price in each matching 24-hour event.
     */
    public double markPrice;

    // ── UI refs ───────────────────────────────────────────────────────────────
    public TextView         entryPriceText;
    public TextView         markPriceText;
    public TextView         priceHint;
    public AddReduceEditView priceEditView;
    public TradeEditText    quantityEditText;
    /**
     * Its progress is read as a 0..1 fraction. A positive value means the quantity comes from the
     * bar; 0 means the typed value is used.
     */
    public StepSeekBar      stepSeekBar;
    public View             unitSelector;
    public ImageView        coinIcon;
    public TextView         unitText;
    public TextView         unitLabel;
    public TextView         estimatedPnlText;
    public TextView         marketTab;
    public TextView         limitTab;
    public TradeCheckbox    postOnlyCheckbox;
    public NestedScrollView scrollView;
    /**
     * Shown while the close request runs and dismissed in both callback branches.
     */
    public LoadingDialog    progressDialog;

    // ── state ─────────────────────────────────────────────────────────────────
    public int sizeMode;    // unit of the quantity input
    /**
     * Starts as market; refresh sets it to market again once the views are bound.
     */
    public int orderType = CLOSE_ORDER_TYPE_MARKET;

    public String displayUnit;

    /**
     * Created on first use by showUnitPicker and reused afterwards.
     */
    public TriggerTypeDialog unitPickerDialog;

    /**
     * Reads only cached market data and preferences. The views do not exist yet, so nothing is
     * displayed here.
     */
    public MarketLimitCloseDialog(Activity activity, TPositionModelWrapper position) {
        super(activity);
        this.activity = activity;
        this.position = position;
        baseAsset  = MarketInfoCache.getInstance().getUnderlyingAsset(position.symbol);
        quoteAsset = MarketInfoCache.getInstance().getCoinAlias(position.symbol);
        markPrice  = MarketListManager.getInstance().getContractLastPrice(position.symbol);
        // Without a cached product, pricePrecision stays 0 until refresh reads it again.
        BaseProduct baseProduct = MarketInfoCache.getInstance().getPerpetualProduct(position.symbol);
        if (baseProduct != null) {
            pricePrecision = baseProduct.pricePrecision;
        }
        // Restore persisted unit preference
        sizeMode = TradePreferences.getCloseTradeUnit();
        // displayUnit follows the same mapping: unit 1 uses the coin alias, and any other unit
        // uses the underlying asset.
        if (sizeMode == CLOSE_TRADE_UNIT_QUOTE) {
            displayUnit = quoteAsset;
        } else {
            displayUnit = baseAsset;
        }
    }

    // ═════════════════════════════════════════════════════════════════════════
    // Populate data
    // ═════════════════════════════════════════════════════════════════════════

    private void refresh() {
        // Requires every view from bindViews; it is called once, at the end of binding.
        entryPriceText.setText(position.entryPriceStr);

        pricePrecision = MarketInfoCache.getInstance().getPricePrecision(position.symbol);
        markPriceText.setText(MarketListManager.getInstance().getContractMarkPriceStr(position.symbol));

        // Default to market order
        orderType = CLOSE_ORDER_TYPE_MARKET;
        // Hides the price input and post-only box, and computes a first PnL before the product
        // check below.
        updateOrderTypeUi();

        BaseProduct baseProduct = MarketInfoCache.getInstance().getPerpetualProduct(position.symbol);
        // With no cached product, the price range, both change callbacks and the seek-bar listener
        // are never wired.
        if (baseProduct == null) return;

        double priceTickSize = baseProduct.priceTickSize;
        double maxPrice = baseProduct.maxPrice;
        priceEditView.setRange(maxPrice, pricePrecision, priceTickSize);
        priceEditView.setFloatAvailable(true);
        // The limit price input starts at the current mark price.
        priceEditView.setTextValue(MarketListManager.getInstance().getContractMarkPrice(position.symbol));
        // Price changed → recalculate PNL (using limit price for limit orders)
        priceEditView.setValueChangeCallback((v, e) -> onPriceChanged(v, e));

        // Qty changed → reset seek bar, recalculate PNL
        quantityEditText.setValueChangeCallback((v, e) -> onQuantityChanged(v, e));

        // Seek bar step changed
        stepSeekBar.setOnStepChangedListener(new StepSeekBar.OnStepChangedListener() {
            @Override public void onStepChanged(double percent, int total) {
                applyPercent(percent);
            }
        });
        // Moves the bar to its end, which is a full close; bindViews then applies 100% explicitly.
        stepSeekBar.moveToEnd();

        // Initial PNL (market order → use mark price)
        updateEstimatedPnl();
    }

    // ═════════════════════════════════════════════════════════════════════════
    // View binding
    // ═════════════════════════════════════════════════════════════════════════

    @Override
    public int getLayoutId() {
        return Layouts.if_contract_dialog_close_order2;
    }

    @Override
    public void bindView(View root) {
        bindViews(root);
    }

    /**
     * EventBus delivers on the posting thread by default. markPrice is therefore set on that
     * thread, and the view update is posted to the UI thread.
     */
    @Subscribe
    public void onMarkPriceChangeEvent(UiEvent uiEvent) {
        if (position == null) return;
        // Only 24-hour contract list events are handled; their data is a list of contract rows,
        // which is searched for this symbol.
        if ("_ui_event_perp_24h_".equals(uiEvent.name)) {
            @SuppressWarnings("unchecked") final List<ContractListItemModel> list = (List<ContractListItemModel>) uiEvent.data;
            ContractListItemModel model = MarketListManager.getInstance().findContract(position.symbol, list);
            // Also rejects a returned row whose symbol differs from the position's.
            if (model == null || !position.symbol.equals(model.symbol)) return;
            markPrice = model.price;
            activity.runOnUiThread(() -> onMarkPriceUpdate(model));
        }
    }
    /**
     * Looks up every view and attaches the listeners, then calls refresh and applies a 100% close.
     * The order matters because those final calls read nearly every view assigned here.
     */
    private void bindViews(View root) {
        // Created before any view is looked up; submitClose shows it.
        progressDialog = new LoadingDialog(activity);

        scrollView = root.findViewById(ViewIds.scrollView);

        // ── Tabs ──────────────────────────────────────────────────────────────
        marketTab = root.findViewById(ViewIds.marketTab);
        limitTab  = root.findViewById(ViewIds.limitTab);

        // ── Entry / Mark price rows ───────────────────────────────────────────
        View entryRow = root.findViewById(ViewIds.entryPriceRow);
        View markRow  = root.findViewById(ViewIds.markPriceRow);

        TextView entryLabel = entryRow.findViewById(ViewIds.info_key);
        entryPriceText      = entryRow.findViewById(ViewIds.info_value);
        entryLabel.setText(Strings.entry_price);
        // Both value views hold placeholder text until refresh fills in the real prices.
        entryPriceText.setText(Strings.entry_price);

        TextView markLabel = markRow.findViewById(ViewIds.info_key);
        markPriceText      = markRow.findViewById(ViewIds.info_value);
        markLabel.setText(Strings.mark_price);
        markPriceText.setText(Strings.entry_price);
        // Tap Mark Price row → fill limit price with mark price
        markPriceText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Commas are stripped before parsing, so 1,234.5 becomes 1234.5. A result that is
                // not positive leaves the limit price unchanged.
                String text = (String) markPriceText.getText();
                double price = NumberFormatUtils.parseBigDecimal(StringUtils.removeCommas(text));
                if (price > 0) priceEditView.setTextValue(price);
            }
        });

        // ── Price input (limit only) ──────────────────────────────────────────
        priceHint     = root.findViewById(ViewIds.priceHint);
        priceEditView = root.findViewById(ViewIds.priceEditView);

        // ── Quantity  +  Seek bar ─────────────────────────────────────────────
        quantityEditText = root.findViewById(ViewIds.qtyEditText);
        stepSeekBar      = root.findViewById(ViewIds.stepSeekBar);
        unitSelector     = root.findViewById(ViewIds.unitSelector);
        coinIcon         = root.findViewById(ViewIds.coinIcon);
        unitText         = root.findViewById(ViewIds.unitText);
        unitLabel        = root.findViewById(ViewIds.qtyLabel);

        unitSelector.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { showUnitPicker(); }
        });

        // ── Estimated PNL ─────────────────────────────────────────────────────
        estimatedPnlText = root.findViewById(ViewIds.estimatedPnlText);

        // ── Post Only ─────────────────────────────────────────────────────────
        postOnlyCheckbox = root.findViewById(ViewIds.postOnlyCheckbox);

        // ── Tab clicks ────────────────────────────────────────────────────────
        marketTab.setOnClickListener(this::selectMarketOrder);
        // Method references route tab taps to the selectors, which switch orderType and redraw the
        // sheet.
        limitTab.setOnClickListener(this::selectLimitOrder);

        // ── Confirm ───────────────────────────────────────────────────────────
        Button confirm = root.findViewById(ViewIds.closeButton);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is tracked after submitClose returns, including when validation
                // stopped it.
                submitClose();
                PointReporter.getInstance().trackButtonClick("contract_position_close_confirm", "futures");
            }
        });

        // ── Close ─────────────────────────────────────────────────────────────
        setOnShowListener(dialog -> registerEventBus(dialog));
        setOnDismissListener(dialog -> unregisterEventBus(dialog));

        findViewById(ViewIds.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
                PointReporter.getInstance().trackButtonClick("contract_position_close_close", "futures");
            }
        });

        // ── Keyboard ──────────────────────────────────────────────────────────
        KeyboardVisibilityHelper kvh = new KeyboardVisibilityHelper();
        kvh.listenTo(root).setListener(new KeyboardVisibilityHelper.OnKeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                // A large offset scrolls to the bottom so the inputs stay above the keyboard;
                // NestedScrollView clamps the value to its scroll range.
                if (visible) scrollView.scrollTo(0, 10000);
            }
        });

        // Must follow all the lookups above.
        refresh();
        // Default: 100% close
        applyPercent(1.0);
    }

    // ═════════════════════════════════════════════════════════════════════════
    // Tab selection
    // ═════════════════════════════════════════════════════════════════════════

    private void selectMarketOrder(View v) {
        orderType = CLOSE_ORDER_TYPE_MARKET;
        updateOrderTypeUi();
        PointReporter.getInstance().trackButtonClick("contract_position_close_market", "futures");
    }

    private void selectLimitOrder(View v) {
        orderType = CLOSE_ORDER_TYPE_LIMIT;
        updateOrderTypeUi();
        PointReporter.getInstance().trackButtonClick("contract_position_close_limit", "futures");
    }

    // ═════════════════════════════════════════════════════════════════════════
    // Submit
    // ═════════════════════════════════════════════════════════════════════════

    private void submitClose() {
        // getQuantity resolves the input to position-size units before any check.
        double qty = getQuantity();
        if (qty <= 0) {
            DravadexSnackbar.forDialog(this).error("Quantity is empty");
            return;
        }

        boolean isLongPosition = position.positionModel.isLong();
        // Closing takes the opposite side: a long position closes with Sell and a short one with
        // Buy.
        String side = isLongPosition ? "Sell" : "Buy";
        // Each submit gets a fresh client order id.
        String clOrdId = ImageLoader.randomUuid();

        HashMap<String, Object> newOrderMap = new HashMap<>();
        newOrderMap.put("symbol", position.symbol);
        newOrderMap.put("side", side);
        newOrderMap.put("clOrdID", clOrdId);
        newOrderMap.put("actionBy", "FromPosition");

        newOrderMap.put("trigger", "UNSPECIFIED");
        newOrderMap.put("pegPriceType", "UNSPECIFIED");
        newOrderMap.put("posSide", position.positionModel.posSide);
        // reduceOnly and closeOnTrigger mark the order as a close of the position identified by
        // positionID, posSide and posMode.
        newOrderMap.put("reduceOnly", true);
        newOrderMap.put("closeOnTrigger", true);
        newOrderMap.put("positionID", position.positionModel.positionID);
        newOrderMap.put("posMode", position.positionModel.posMode);

        if (orderType == CLOSE_ORDER_TYPE_MARKET) {
            newOrderMap.put("ordType", "Market");
            // Market closes carry no price and use immediate-or-cancel.
            newOrderMap.put("timeInForce", "ImmediateOrCancel");
        } else {
            double price = priceEditView.getEditTextValue();
            // Unlike the quantity error, this message goes through the static call rather than one
            // bound to this dialog.
            if (price <= 0) {
                DravadexSnackbar.showError("Close price is empty");
                return;
            }
            String priceStr = NumberFormatUtils.formatPlainTrimmed(price);
            newOrderMap.put("price", priceStr);
            newOrderMap.put("ordType", "Limit");
            // Post-only applies only while the checkbox is shown, which is on the limit tab, and
            // ticked; otherwise the order is good-till-cancel.
            String tif = postOnlyCheckbox.getVisibility() == View.VISIBLE && postOnlyCheckbox.isChecked() ? "PostOnly" : "GoodTillCancel";
            newOrderMap.put("timeInForce", tif);
        }

        // Rounds with the scale from getQuantityScale(): 0 decimals for spot, the base precision
        // otherwise. For example, 0.125 at scale 2 becomes 0.13 under half-up.
        double amount = NumberFormatUtils.roundHalfUp(qty, getQuantityScale());
        newOrderMap.put("orderQty", NumberFormatUtils.formatPlainTrimmed(amount));

        // Shown only after validation passes; each callback dismisses it.
        progressDialog.show();

        // call api
        ContractTradeApi.getInstance().closePosition(newOrderMap, "position_close_out", new RequestCallback<Boolean>() {
            @Override
            public void onError(DravadexException e) {
                progressDialog.dismiss();
                // The sheet stays open on error, so the user can adjust the order and retry.
                DravadexSnackbar.forDialog(MarketLimitCloseDialog.this).error(e.errorMsg);
            }

            @Override
            public void onSuccess(Boolean result) {
                progressDialog.dismiss();
                // On success the sheet closes, and its dismiss listener unregisters from EventBus.
                dismiss();
            }
        });
    }

    // ═════════════════════════════════════════════════════════════════════════
    // Helpers
    // ═════════════════════════════════════════════════════════════════════════

    /** Active order price (limit = user input; market = cached market price). */
    public final double getActivePrice() {
        if (orderType == CLOSE_ORDER_TYPE_LIMIT) {
            return priceEditView.getEditTextValue();
        }
        // Market mode returns the field fed by the constructor and by 24-hour events, not the
        // contract row's mark price that calcPnl reads.
        return markPrice;
    }

    /**
     * Converts the field into position-size units. In unit 1 the typed number is already a size.
     * Otherwise a positive seek-bar fraction wins: size 2 at 0.5 gives 1. Without one, the typed
     * value is checked against the full position value and converted.
     */
    public final double getQuantity() {
        double qty = quantityEditText.getEditTextValue();
        double price = getActivePrice();
        if (sizeMode == CLOSE_TRADE_UNIT_QUOTE) {
            return qty;
        } else {
            if (stepSeekBar.getProgress() > 0) {
                return position.size * stepSeekBar.getProgress();
            }
            // The full value is size times price, or size divided by price for inverse contracts.
            // For example, size 2 at price 100 gives 200, so typing 250 closes all 2. With a price
            // that is not positive the limit is 0, so any positive input closes the full size.
            if (qty > (position.isInverse ? price <= 0 ? 0 : position.size / price
                    : position.size * price))
                return position.size; // max 100%
            // Below the limit, the value converts back to size: 50 at price 100 gives 0.5, and for
            // an inverse contract 10 at price 50 gives 500.
            return position.isInverse ? qty * price : price <= 0 ? 0 : qty / price;
        }
    }

    public final void onPriceChanged(Object value, int eventType) {
        // First adjust seekbar/percent based on price change since it affects base quantity
        if (stepSeekBar.getProgress() > 0) {
            // Value-mode quantities depend on price, so re-applying the current fraction refreshes
            // the field; applyPercent also updates PnL when the result is positive.
            applyPercent(stepSeekBar.getProgress());
            return;
        } else {
            // A typed quantity is kept as it is; only PnL follows the new price.
            updateEstimatedPnl();
        }
    }

    public final void onQuantityChanged(Object value, int eventType) {
        // First adjust seekbar/percent based on qty change
        stepSeekBar.resetProgress();
        updateEstimatedPnl();
    }

    public final void onMarkPriceUpdate(ContractListItemModel contractItem) {
        if (position != null) {
            markPriceText.setText(contractItem.markPriceStr);
            // Limit-mode PnL uses the typed price, so only market mode reacts to mark price
            // changes.
            if (orderType == CLOSE_ORDER_TYPE_MARKET) {
                updateEstimatedPnl();
            }
        }
    }

    /** Called when the user selects a different quantity unit */
    public final void setSizeMode(int mode) {
        // Picking the current unit again does nothing.
        if (sizeMode == mode) return;

        sizeMode = mode;
        // Persisted at once, so the choice survives even if the sheet is dismissed without
        // submitting. If typing has cleared the seek bar, its progress is 0 and the field is
        // refilled with 0.
        TradePreferences.setCloseTradeUnit(mode);

        // Recalculate units and qty to preserve the % of close
        applyPercent(stepSeekBar.getProgress());
    }

    /** Apply a 0..1 percent and recalculate qty + PNL */
    public final void applyPercent(double percent) {
        // Reconfigures the unit display, label and input limits before the field is filled.
        boolean isQuoteMode = sizeMode == CLOSE_TRADE_UNIT_QUOTE;
        updateUnits(isQuoteMode);
        unitLabel.setText(isQuoteMode ? Strings.label_quantity : Strings.label_value);
        double base = position.size;
        if (!isQuoteMode) {
            // In value mode the base is the full position value at the active price: size 2 at 100
            // gives 200, so 50% fills in 100. Inverse contracts divide instead, and with no price
            // the position model's value is used.
            base = getActivePrice() <= 0 ? position.positionModel.value : position.isInverse ? position.size / getActivePrice() : position.size * getActivePrice();
        }

        // multiply2 scales the base by the 0..1 fraction.
        double qty = NumberFormatUtils.multiply2(base, percent);
        quantityEditText.setValueTrimmed(qty, true);
        // At zero quantity the PnL text is left as it was.
        if (qty > 0)
            updateEstimatedPnl();
    }

    public final void updateOrderTypeUi() {
        // Toggles the tab highlight and shows the price input, hint and post-only box only for
        // limit orders. Both branches recompute PnL because the price source changes.
        if (orderType == CLOSE_ORDER_TYPE_MARKET) {
            marketTab.setSelected(true);
            limitTab.setSelected(false);

            priceEditView.setVisibility(View.GONE);
            priceHint.setVisibility(View.GONE);
            postOnlyCheckbox.setVisibility(View.GONE);
            updateEstimatedPnl();
        } else {
            priceEditView.setVisibility(View.VISIBLE);
            priceHint.setVisibility(View.VISIBLE);

            marketTab.setSelected(false);
            limitTab.setSelected(true);
            updateEstimatedPnl();
            postOnlyCheckbox.setVisibility(View.VISIBLE);
        }
    }

    public final void updateUnits(boolean isQuoteMode) {
        PerpetualProduct pp = MarketInfoCache.getInstance().getPerpetualProduct(position.symbol);
        // Without a cached product, the unit display and input limits keep their previous
        // settings.
        if (pp == null) return;

        if (MarketInfoCache.getInstance().isInversePerpetual(position.symbol)) {
            String icon;
            String text;
            int precisionInput;
            double stepSize;
            double maxQty;

            // For inverse contracts, unit 1 takes whole numbers (precision 0, no step), is capped
            // by maxQuoteOrderSize and is labelled with the underlying asset. The other mode uses
            // the base precision, tick and maximum, labelled with the coin alias.
            if (isQuoteMode) {  // Quote
                icon = baseAsset;
                text = baseAsset;
                precisionInput = 0;
                stepSize = 0;
                maxQty = pp.maxQuoteOrderSize;
            } else {            // Base
                icon = quoteAsset;
                text = quoteAsset;
                precisionInput = pp.basePrecision;
                stepSize = pp.baseTickSize;
                maxQty = pp.maxBaseOrderSize;
            }
            DomainConfig.loadCoinIcon(activity, icon, coinIcon);
            unitText.setText(text);

            // Decimals are allowed only when the precision is positive.
            quantityEditText.setFloatAvailable(precisionInput > 0);
            quantityPrecision = precisionInput;
            quantityEditText.configure(maxQty, precisionInput, stepSize);
        } else {
            String icon;
            String text;
            int precisionInput;
            double stepSize;
            double maxQty;

            // For linear contracts, unit 1 uses the base precision, tick and maximum, with the
            // coin alias icon and the product's underlying assets as text. The other mode uses the
            // quote precision, tick and maximum under the underlying asset.
            if (isQuoteMode) {  // Quote
                icon = quoteAsset;
                text = pp.underlyingAssets;
                precisionInput = pp.basePrecision;
                stepSize = pp.baseTickSize;
                maxQty = pp.maxBaseOrderSize;
            } else {
                icon = baseAsset;
                text = baseAsset;
                precisionInput = pp.quotePrecision;
                stepSize = pp.quoteTickSize;
                maxQty = pp.maxQuoteOrderSize;
            }
            DomainConfig.loadCoinIcon(activity, icon, coinIcon);
            unitText.setText(text);

            quantityEditText.setFloatAvailable(precisionInput > 0);
            quantityPrecision = precisionInput;
            quantityEditText.configure(maxQty, precisionInput, stepSize);
        }
    }

    public final void updateEstimatedPnl() {
        // Skipped when there is no position or no symbol.
        if (position == null || TextUtils.isEmpty(position.symbol)) return;
        String coin = MarketInfoCache.getInstance().getSettleCoin(position.symbol);
        int coinPrecision = MarketInfoCache.getInstance().getPerpetualAmountPrecision(position.symbol);

        double pnl = calcPnl(orderType);

        String template = activity.getResources().getString(Strings.estimated_pnl_format);
        // Any pnl not above zero, including exactly 0, takes the loss word and the down color.
        String word = activity.getResources().getString(pnl > 0 ? Strings.profit : Strings.loss);
        String amount = NumberFormatUtils.formatFixed(Math.abs(pnl), coinPrecision);
        int color = ColorUtil.getColor(getContext(),(pnl > 0 ? ColorRes.color_up : ColorRes.color_down));
// Format the final string
        String text = String.format(template, word, amount, coin);

// Create the Spannable
        SpannableStringBuilder sb = new SpannableStringBuilder(text);

// Color the amount
        int amountIndex = text.indexOf(amount);
        // indexOf finds the first match, so if the same text occurs earlier in the template, that
        // earlier span is the one colored; when there is no match, no span is set.
        if (amountIndex >= 0) {
            sb.setSpan(
                    new ForegroundColorSpan(color),
                    amountIndex,
                    amountIndex + amount.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

// Color the coin
        int coinIndex = text.indexOf(coin);
        // The coin gets the same color as the amount.
        if (coinIndex >= 0) {
            sb.setSpan(
                    new ForegroundColorSpan(color),
                    coinIndex,
                    coinIndex + coin.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        estimatedPnlText.setText(sb);
    }

    public final double calcPnl(int orderType) {
        // Returns 0 when position data is missing, the price is 0 or the quantity is not positive;
        // the text then shows a loss of zero.
        if (position == null || position.positionModel == null) return 0;
        String side = position.side;
        double qty = getQuantity();
        double originalPriceValue;

        // Market mode takes the mark price from the contract row, and limit mode takes the typed
        // price.
        if (orderType == CLOSE_ORDER_TYPE_MARKET) {
            ContractListItemModel contractItem = MarketListManager.getInstance().getContractItem(position.symbol);
            originalPriceValue = contractItem == null ? 0 : contractItem.markPrice;
        } else {
            originalPriceValue = priceEditView.getEditTextValue();
        }
        double holdPriceValue = position.positionModel.avgEntryPrice;
        if (originalPriceValue == 0 || qty <= 0) return 0;

        // The entry price is the average entry from the position model; the profit math itself is
        // in ProfitCalc.
        return ProfitCalc.calcProfit(position.symbol, side, qty, originalPriceValue, holdPriceValue);
    }

    /**
     * Returns 0 for inverse perpetual symbols, otherwise the base precision. Its only caller uses it as the
     * rounding scale for orderQty.
     */
    public final int getQuantityScale() {
        return MarketInfoCache.getInstance().isInversePerpetual(position.symbol) ? 0 : MarketInfoCache.getInstance().getBasePrecision(position.symbol);
    }

    // ════════════════════════════════════════════════════════════════════════
    // Trigger Type Dialog
    // ════════════════════════════════════════════════════════════════════════

    public final void showUnitPicker() {
        // Built once with the unit current at that time, then reused; its selection is routed to
        // setSizeMode.
        if (unitPickerDialog == null) {
            unitPickerDialog = new TriggerTypeDialog(activity, sizeMode, position.symbol, Strings.close_unit_title);
            unitPickerDialog.setListener(triggerMode -> setSizeMode(triggerMode));
            unitPickerDialog.setSecondRowVisible(true);
        }

        unitPickerDialog.show();
    }

    // EVENT BUS
    private void registerEventBus(DialogInterface dialog) {
        // Without a position, the sheet never subscribes.
        if (position == null) return;
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus(DialogInterface dialog) {
        EventBus.getDefault().unregister(this);
        // Dismissal also hides the soft keyboard for the activity.
        KeyboardUtils.hideKeyboard(activity);
    }
}
