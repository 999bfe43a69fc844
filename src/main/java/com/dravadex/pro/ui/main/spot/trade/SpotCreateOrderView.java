/*
 * Runs a spot order-entry form: buy or sell side, Limit, Market or Conditional order type, price,
 * trigger price and an amount entered either as base quantity or as quote value, plus a percentage
 * slider and available/maximum readouts. setSymbol loads the pair's product limits and last price,
 * refreshProduct configures the inputs, and updateSide refreshes balance and maximum. Input
 * callbacks keep quantity and value in step through getEntryPrice. While the view is attached,
 * EventBus ticker and wallet events update marketPrice and balance. Callers run validateOrder,
 * then buildOrderParams, which clamps the size with calcMaxSize.
 */
package com.dravadex.pro.ui.main.spot.trade;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravadex.pro.common.constant.trade.OrderTradeType;
import com.dravadex.pro.manager.config.item.SpotProduct;
import com.dravadex.pro.manager.ws.funds.ExchangeService;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.wo.item.WOWalletModel;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.contract.module.trade.TradeLoginView;
import com.dravadex.pro.ui.main.wallet.page.TransferActivity;
import com.dravadex.pro.ui.main.wallet.page.buycrypto.BuyCryptoActivity;
import com.dravadex.pro.view.base.AddReduceEditView;
import com.dravadex.pro.view.base.ItemPickerSheet;
import com.dravadex.pro.view.base.TradeEditText;
import com.dravadex.pro.view.trade.StepSeekBar;

import resources.Drawables;
import resources.Ids;
import resources.Layouts;
import resources.Strings;

import app.dialog.DepositDialog;

import app.prefs.PrefsRegistry;

import trade.EtFocusListener;
import app.trade3.IntListener;

import app.callback.IndexedCallback;

import app.market.MarketListManager;

import appconfig.TransferOperations;

import app.util.KeyboardUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import ui2.DravadexSnackbar;

import event.UiEvent;

import app.config.cache.MarketInfoCache;

import order2.OrderPriceTypes;

import app.trade2.OrderParams;

import settings.TradePreferences;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Most methods return early until setSymbol has set symbol, so amounts and balances stay empty
 * before then.
 */
public class SpotCreateOrderView extends LinearLayout {

    public TradeLoginView loginView;

    public StepSeekBar stepSeekBar;
    public View availableRow;

    public TextView buyTab;
    public TextView sellTab;
    public View contentRow;
    public TextView balanceView;
    public AddReduceEditView priceEditView;
    public TradeEditText limitPriceEdit;
    public TradeEditText quantityEdit;
    public TradeEditText valueEdit;
    public TextView quoteCurrencyLabel;
    public TextView baseCurrencyLabel;
    public String quoteCurrency;
    public String baseCurrency;
    public View tradeTypeButton;

    public String symbol;
    /**
     * Selects which wallet funds the order: quote currency when buying, base currency when
     * selling.
     */
    public boolean buySide = true;
    public OrderTradeType orderType = OrderTradeType.Limit;
    /**
     * Last traded price of the pair; a value of 0 or less means no price has arrived yet, and the
     * first real price also fills the limit price field.
     */
    public double marketPrice;
    /**
     * Available amount of the wallet for the current side's currency, set by updateBalance.
     */
    public double balance = 0;
    public double maxBaseSize;
    public int basePrecision = 4;
    public int pricePrecision;
    public TextView orderTypeLabel;
    public TextView priceUnitLabel;

    public TradeEditText triggerPriceEdit;
    public TextView estimatedValueView;
    public View marketRow;
    public TextView maxSizeLabel;
    public TextView maxValueView;
    public View qtyRow;
    public View priceRow;
    public View valueRow;
    public TradeEditText marketValueEdit;
    public TextView maxQuoteLabel;
    public ItemPickerSheet popupDialog;
    public View conditionalRow;
    public IntListener heightListener;
    public int lastWidth;
    /**
     * True when the order amount comes from the value inputs, false when it comes from the
     * quantity input; setQtyMode stores the inverse of its argument here.
     */
    public boolean byQty = true;
    public TextView qtyTab;
    public TextView valueTab;
    public int quotePrecision;

    public SpotCreateOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Context context;
    public OrderTradeType triggerOrderType = OrderTradeType.Limit;
    /**
     * Set by onMarketVisibilityChanged; ticker and wallet events are ignored while it is false.
     */
    public boolean marketReady;
    public BraviBexActionView tradeActionView;
    /**
     * On gaining focus, the quantity field on the buy side is cleared if its text still contains a
     * percent sign. The check is posted 100 ms later instead of running inside the focus callback.
     */
    public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                getEtFocusListener(SpotCreateOrderView.this);
                if ((v.getId() == quantityEdit.getId() && buySide)) {
                    postDelayed(this::clearIfPercent, 100);
                }
            }
        }

        private void clearIfPercent() {
            if (quantityEdit.getEditTextString().contains("%")) {
                quantityEdit.clear();
            }
        }
    };

    /**
     * Price used to convert between quantity and value. A limit order uses the typed limit price,
     * a market order uses marketPrice. A conditional order uses the limit price when its triggered
     * order is a limit order, otherwise the trigger price. Any other order type yields 0.
     */
    private double getEntryPrice() {
        switch (orderType) {
            case Limit:
                return limitPriceEdit.getEditTextValue();
            case Market:
                return marketPrice;
            case Conditional: {
                if (triggerOrderType == OrderTradeType.Limit) {
                    return limitPriceEdit.getEditTextValue();
                } else {
                    return triggerPriceEdit.getEditTextValue();
                }
            }
        }
        return 0;
    }


    /**
     * Price sent with the order; 0 for market orders and for conditional orders that trigger a
     * market order, the limit price otherwise.
     */
    private double getOrderPrice() {
        if (orderType.equals(OrderTradeType.Market) || (orderType.equals(OrderTradeType.Conditional) && triggerOrderType == OrderTradeType.Market)) {
            return 0;
        }
        return limitPriceEdit.getEditTextValue();
    }

    /**
     * Amount checked by validateOrder. In value mode a market order reads the market value field
     * and other types read the value field; in quantity mode it reads the quantity field.
     */
    private double getRealSize() {
        if (byQty && orderType.equals(OrderTradeType.Market)) {
            return marketValueEdit.getEditTextValue();
        }
        if (byQty)
            return valueEdit.getEditTextValue();
        return quantityEdit.getEditTextValue();
    }

    /**
     * Static pass-throughs to this view's fields and methods; most are called from the anonymous
     * listeners in setupListeners and from focusListener.
     */
    public static TradeEditText getQuantityEdit(SpotCreateOrderView view) {
        return view.quantityEdit;
    }

    public static void refreshAmounts(SpotCreateOrderView view) {
        view.refreshAmounts();
    }

    public static void updatePriceField(SpotCreateOrderView view) {
        view.updatePriceField();
    }

    public static void setTriggerOrderTypeOf(SpotCreateOrderView view, OrderTradeType type) {
        view.triggerOrderType = type;
    }

    public static OrderTradeType getTriggerOrderType(SpotCreateOrderView view) {
        return view.triggerOrderType;
    }

    public static void applyPercentOf(SpotCreateOrderView view, double percent) {
        view.applyPercent(percent);
    }

    public static String getBaseCurrency(SpotCreateOrderView view) {
        return view.baseCurrency;
    }

    public static String getQuoteCurrency(SpotCreateOrderView view) {
        return view.quoteCurrency;
    }

    public static void setPopupDialog(SpotCreateOrderView view, ItemPickerSheet dialog) {
        view.popupDialog = dialog;
    }

    public static Context getContextOf(SpotCreateOrderView view) {
        return view.context;
    }

    public static ItemPickerSheet getPopupDialog(SpotCreateOrderView view) {
        return view.popupDialog;
    }

    public static void setQtyModeOf(SpotCreateOrderView view, boolean qty) {
        view.setQtyMode(qty);
    }

    public static EtFocusListener getEtFocusListener(SpotCreateOrderView view) {
        return null;
    }

    public static boolean isBuySide(SpotCreateOrderView view) {
        return view.buySide;
    }

    /**
     * Order matters: the layout must be inflated before bindViews looks up children, and bindViews
     * must run before setupListeners and updateOrderTypeUi use those views. Both order types are
     * restored from TradePreferences as enum ordinals, so the stored value must be a valid index
     * into OrderTradeType.values().
     */
    public void init() {
        context = getContext();
        View.inflate(getContext(), Layouts.view_spot_create_order, this);
        orderType = OrderTradeType.values()[TradePreferences.getOrderTradeType(true)];
        triggerOrderType = OrderTradeType.values()[TradePreferences.getConditionalTradeType(true)];
        bindViews();
        setupListeners();
        updateOrderTypeUi();
    }

    public void bindViews() {
        buyTab = findViewById(Ids.buy_tab);
        sellTab = findViewById(Ids.sell_tab);
        balanceView = findViewById(Ids.available_balance);
        tradeTypeButton = findViewById(Ids.trade_type_button);
        contentRow = findViewById(Ids.content_row);
        conditionalRow = findViewById(Ids.conditional_row);
        orderTypeLabel = findViewById(Ids.order_type_label);
        priceUnitLabel = findViewById(Ids.price_unit);
        triggerPriceEdit = findViewById(Ids.trigger_price);
        priceEditView = findViewById(Ids.price_edit);
        limitPriceEdit = priceEditView.getEditText();
        estimatedValueView = findViewById(Ids.estimated_value);
        marketRow = findViewById(Ids.market_row);
        qtyTab = findViewById(Ids.qty_tab);
        valueTab = findViewById(Ids.value_tab);
        qtyRow = findViewById(Ids.qty_row);
        priceRow = findViewById(Ids.price_row);
        valueRow = findViewById(Ids.value_row);
        quantityEdit = findViewById(Ids.quantity_edit);
        baseCurrencyLabel = findViewById(Ids.base_currency);
        valueEdit = findViewById(Ids.value_edit);
        quoteCurrencyLabel = findViewById(Ids.quote_currency);
        marketValueEdit = findViewById(Ids.market_value_edit);
        maxQuoteLabel = findViewById(Ids.market_quote_currency);
        stepSeekBar = findViewById(Ids.step_seek_bar);
        tradeActionView = findViewById(Ids.spot_trade_action);
        // The action view gets a reference back to this form.
        tradeActionView.setOrderSection(this);
        loginView = findViewById(Ids.trade_login);
        loginView.setIsSpot(true);
        availableRow = findViewById(Ids.max_row);
        maxSizeLabel = findViewById(Ids.max_label);
        maxValueView = findViewById(Ids.max_value);
        // A stored 0 (also the default when nothing is stored) shows the quantity input; the qty
        // and value tabs write 0 and 1.
        setQtyMode(PrefsRegistry.getDefaultPrefs().getInt("KEY_IS_BY_QTY_SPOT", 0) == 0);
    }

    public boolean isConditional() {
        return orderType.equals(OrderTradeType.Conditional);
    }

    public void onTradeTypeClick(View v) {
        KeyboardUtils.hideKeyboard(getContext(), this);
        showOrderTypeDialog();
        PointReporter.getInstance().trackButtonClick("spot_trade_type", "trade");
    }

    /**
     * Typing a quantity switches to quantity mode, resets the slider and recomputes the value as
     * quantity times entry price.
     */
    public void onQuantityChanged(Double quantity, int id) {
        byQty = false;
        stepSeekBar.resetProgress();
        updateValueFromQuantity(quantity);
    }

    /**
     * Shared by the value and market value fields. Quantity becomes value divided by entry price,
     * or 0 when there is no price; for example value 100 at price 25 gives quantity 4.
     */
    public void onValueChanged(Double value, int id) {
        byQty = true;
        stepSeekBar.resetProgress();
        quantityEdit.setValueTrimmed(getEntryPrice() <= 0 ? 0 : value / getEntryPrice(), true);
    }

    /**
     * Ignored unless the limit price is the entry price, meaning a limit order or a conditional
     * order that triggers a limit order.
     */
    public void onLimitPriceChanged(Double price, int index) {
        if (!orderType.equals(OrderTradeType.Limit)
                && !(orderType.equals(OrderTradeType.Conditional) && triggerOrderType == OrderTradeType.Limit))
            return;
        refreshAmounts();
        updateEstimateText(price);
    }

    public void onTriggerPriceChanged(Object value, int index) {
        refreshAmounts();
    }

    public void onBuyClick(View v) {
        buySide = true;
        updateSide();
        PointReporter.getInstance().trackButtonClick("spot_trade_buy", "trade");
    }

    public void onSellClick(View v) {
        buySide = false;
        updateSide();
        PointReporter.getInstance().trackButtonClick("spot_trade_sell", "trade");
    }

    /**
     * The picker index is used as an OrderTradeType ordinal, so the option list must follow the
     * enum's declaration order. Reselecting the current type does nothing; otherwise the layout is
     * rebuilt, which clears quantity and trigger price, and the choice is saved.
     */
    public void onOrderTypeSelected(int index, ItemPickerSheet.Item item) {
        OrderTradeType next = OrderTradeType.values()[index];
        if (next == orderType) return;
        orderType = next;
        updateOrderTypeUi();
        TradePreferences.setOrderTradeType(orderType.ordinal(), true);
    }

    /**
     * Market orders ignore the price. Conditional orders always get the trigger price and, when
     * they trigger a limit order, the limit price as well.
     */
    public void setPriceWithAnimation(double price) {
        if (orderType == OrderTradeType.Limit) limitPriceEdit.setTextValueWithAnimation(price);
        else if (orderType == OrderTradeType.Conditional) {
            triggerPriceEdit.setTextValueWithAnimation(price);
            if (triggerOrderType == OrderTradeType.Limit)
                limitPriceEdit.setTextValueWithAnimation(price);
        }
    }

    /**
     * Clears the fields that hold the current amount; the quantity field is always cleared.
     */
    public void resetInputs() {
        if (byQty && orderType.equals(OrderTradeType.Market))
            marketValueEdit.clear();
        if (byQty)
            valueEdit.clear();
        quantityEdit.clear();
    }

    /**
     * Fills quantity, value and market value from a slider fraction. Buying: size = min(maxQuote,
     * balance) / price, capped by maxBaseSize, then scaled; e.g. balance 1000, maxQuote 5000,
     * price 20 gives 50, maxBaseSize 40 caps it at 40, factor 0.5 gives quantity 20 and value 400.
     * Selling: value = min(maxQuote, balance × price) × factor; e.g. balance 2 at price 30 gives
     * 60, factor 0.25 gives value 15 and quantity 0.5.
     */
    public void applyPercent(double percent) {
        double price = getEntryPrice();
        SpotProduct cached = MarketInfoCache.getInstance().getSpotPairProduct(symbol);
        // maxBaseSize is filled from the cached product only when it is still 0 or less.
        if (maxBaseSize <= 0) maxBaseSize = cached == null ? 0 : cached.maxBaseOrderSize;
        double maxQuoteSize = cached == null ? 0 : cached.maxQuoteOrderSize;
        // With no cached product the quote limit is 0, so a buy yields size 0.
        if (buySide) {
            double size = price <= 0 ? 0 :
                    Math.min(maxQuoteSize, balance) / price;
            size = Math.min(maxBaseSize, size) * percent;
            quantityEdit.setValueTrimmed(size, true);
            valueEdit.setValueTrimmed(size * price, true);
            marketValueEdit.setValueTrimmed(size * price, true);
        } else {
            if (product == null)
                maxQuoteSize = 0;
            else
                maxQuoteSize = product.maxQuoteOrderSize;
            double value = Math.min(maxQuoteSize, balance * price) * percent;
            double size = price == 0 ? 0 : value / price;
            quantityEdit.setValueTrimmed(size, true);
            valueEdit.setValueTrimmed(value, true);
            marketValueEdit.setValueTrimmed(value, true);
        }
    }

    /**
     * Called when the market becomes visible or hidden. When it becomes visible and no price has
     * been received yet, the last spot price is adopted, the inputs are reconfigured and a limit
     * order gets that price. The balance is refreshed on every show.
     */
    public void onMarketVisibilityChanged(boolean visible) {
        marketReady = visible;
        if (visible && !TextUtils.isEmpty(symbol)) {
            double last = MarketListManager.getInstance().getSpotLastPrice(symbol);
            if (marketPrice <= 0) {
                marketPrice = last;
                refreshProduct();
                if (orderType == OrderTradeType.Limit) {
                    limitPriceEdit.setTextValue(marketPrice);
                }
            }
        }
        if (visible) updateBalance();
    }

    // true shows the quantity input, false the value input
    public void setQtyMode(boolean qty) {
        byQty = !qty;
        qtyTab.setSelected(qty);
        valueTab.setSelected(!qty);
        qtyRow.setVisibility(qty ? VISIBLE : GONE);
        valueRow.setVisibility(qty ? GONE : VISIBLE);
        // Moves focus to the row that was just made visible.
        if (qty)
            qtyRow.requestFocus();
        else
            valueRow.requestFocus();
    }

    public void setupListeners() {
        // The add-funds sheet offers deposit (index 0) and transfer (index 1) for the currency
        // that funds the current side: quote when buying, base when selling. Any other index opens
        // the buy-crypto screen.
        View addMarginButton = findViewById(Ids.add_funds_button);
        addMarginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPopupDialog(SpotCreateOrderView.this, new ItemPickerSheet(getContextOf(SpotCreateOrderView.this), 17));
                List<ItemPickerSheet.Item> references = Arrays.asList(new ItemPickerSheet.Item(Drawables.ic_deposit, Strings.deposit, 0), new ItemPickerSheet.Item(Drawables.ic_transfer, Strings.transfer, 1));
                // The items are passed with no preselected entry (-1); the title is set and the
                // sheet shown afterwards.
                getPopupDialog(SpotCreateOrderView.this).show(-1, references, new ItemPickerSheet.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(int index, ItemPickerSheet.Item item) {
                        String currency;
                        if (isBuySide(SpotCreateOrderView.this)) currency = getQuoteCurrency(SpotCreateOrderView.this);
                        else
                            currency = getBaseCurrency(SpotCreateOrderView.this);
                        if (index == 0) {
                            new DepositDialog(SpotCreateOrderView.this.getContext(), currency).show();
                        } else if (index == 1) {
                            TransferActivity.start(getContextOf(SpotCreateOrderView.this), currency, TransferOperations.perpToSpotOperation);
                        } else {
                            BuyCryptoActivity.startWithCurrency(getContextOf(SpotCreateOrderView.this), currency);
                        }
                    }
                });
                getPopupDialog(SpotCreateOrderView.this).setTitleText(Strings.add_funds);
                getPopupDialog(SpotCreateOrderView.this).show();
                PointReporter.getInstance().trackButtonClick("contract_trade_add_margin", "futures");
            }
        });

        // Fires when the conditional order switches between its limit and market forms. A repeat
        // of the current form is ignored; otherwise the price field and amounts are updated and
        // the choice is saved.
        priceEditView.setTypeCallback(new AddReduceEditView.TypeChangeListener() {
            @Override
            public void onTypeChanged(OrderTradeType type) {
                if (getTriggerOrderType(SpotCreateOrderView.this) == type) return;
                setTriggerOrderTypeOf(SpotCreateOrderView.this, type);
                updatePriceField(SpotCreateOrderView.this);
                refreshAmounts(SpotCreateOrderView.this);
                TradePreferences.setConditionalTradeType(type.ordinal(), true);
            }
        }, true);

        stepSeekBar.setOnStepChangedListener(new StepSeekBar.OnStepChangedListener() {
            @Override
            public void onStepChanged(double percent, int index) {
                applyPercentOf(SpotCreateOrderView.this, percent);
            }
        });
        tradeTypeButton.setOnClickListener(view -> onTradeTypeClick(view));
        quantityEdit.setValueChangeCallback((IndexedCallback<Double>) (value, index) -> onQuantityChanged(value, index));
        // Value and market value share one listener, so editing either recomputes the quantity.
        IndexedCallback<Double> qtyOrValueListener = (value, index) -> onValueChanged(value, index);
        valueEdit.setValueChangeCallback(qtyOrValueListener);
        marketValueEdit.setValueChangeCallback(qtyOrValueListener);
        limitPriceEdit.setValueChangeCallback((IndexedCallback<Double>) (value, index) -> onLimitPriceChanged(value, index));
        triggerPriceEdit.setValueChangeCallback((value, index) -> onTriggerPriceChanged(value, index));
        limitPriceEdit.setOnFocusChangeListener(focusListener);
        triggerPriceEdit.setOnFocusChangeListener(focusListener);
        quantityEdit.setOnFocusChangeListener(focusListener);
        buyTab.setOnClickListener(view -> onBuyClick(view));
        sellTab.setOnClickListener(view -> onSellClick(view));
        qtyTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setQtyModeOf(SpotCreateOrderView.this, true);
                PrefsRegistry.getDefaultPrefs().putInt("KEY_IS_BY_QTY_SPOT", 0);
                PointReporter.getInstance().trackButtonClick("spot_trade_quantity", "trade");
            }
        });
        valueTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setQtyModeOf(SpotCreateOrderView.this, false);
                PrefsRegistry.getDefaultPrefs().putInt("KEY_IS_BY_QTY_SPOT", 1);
                PointReporter.getInstance().trackButtonClick("spot_trade_value", "trade");
            }
        });
    }

    /**
     * Opens a picker with the current order type preselected by its ordinal.
     */
    public void showOrderTypeDialog() {
        ItemPickerSheet picker = new ItemPickerSheet(context, 17);
        picker.setTitleText(Strings.order_type);
        List<ItemPickerSheet.Item> items = OrderPriceTypes.buildPriceTypeOptions(true);
        picker.show(orderType.ordinal(), items, (index, item) -> onOrderTypeSelected(index, item));
        picker.show();
    }

    public SpotProduct product;

    // applies the product's limits and precisions to the inputs
    public void refreshProduct() {
        if (TextUtils.isEmpty(symbol)) return;

        double maxBaseOrderSize = 0, maxQuoteOrderSize = 0, baseTickSize = 0;
        double priceTickSize = 0.01;
        maxBaseOrderSize = product == null ? 0 : product.maxBaseOrderSize;
        maxQuoteOrderSize = product == null ? 0 : product.maxQuoteOrderSize;
        baseTickSize = product == null ? 0 : product.baseTickSize;
        priceTickSize = product == null ? 0.01 : product.priceTickSize;
        quantityEdit.setFloatAvailable(basePrecision > 0);
        quantityEdit.configure(maxBaseOrderSize, basePrecision, baseTickSize);
        quantityEdit.clearText(true);
        valueEdit.setFloatAvailable(quotePrecision > 0);
        // The value fields take the product's price tick size as their step.
        valueEdit.configure(maxQuoteOrderSize, quotePrecision, priceTickSize);
        valueEdit.clearText(true);
        marketValueEdit.setFloatAvailable(quotePrecision > 0);
        marketValueEdit.configure(maxQuoteOrderSize, quotePrecision, priceTickSize);
        marketValueEdit.clearText(true);
        double maxPrice = 0;
        double priceTick = 0;
        maxPrice = product == null ? 0 : product.maxPrice;
        priceTick = product == null ? 0 : product.priceTickSize;
        priceEditView.setRange(maxPrice, pricePrecision, priceTick);
        triggerPriceEdit.configure(maxPrice, pricePrecision, priceTick);
        priceUnitLabel.setText(quoteCurrency);
        baseCurrencyLabel.setText(baseCurrency);
        quoteCurrencyLabel.setText(quoteCurrency);
        maxQuoteLabel.setText(quoteCurrency);
    }

    public void updateTradeAction() {
        tradeActionView.updateAction(baseCurrency, buySide);
    }

    /**
     * Reads the available amount of the wallet for the side's currency, or 0 when there is no
     * wallet for it. The balance is formatted with that currency's display precision, and the max
     * readout is refreshed.
     */
    public void updateBalance() {
        if (TextUtils.isEmpty(symbol)) return;
        String currency = buySide ? quoteCurrency : baseCurrency;
        int displayPrecision = MarketInfoCache.getInstance().getCurrencyDisplayPrecision(currency);
        WOWalletModel wallet = FundService.getInstance().getWalletByCoin(currency);
        if (wallet == null) balance = 0;
        else balance = (wallet.available);
        String value = StringUtils.formatRoundedWithSeparators(balance, displayPrecision);
        balanceView.setText(StringUtils.formatSafe("%s %s", value, currency));
        updateEstimate();
    }

    // the price input is editable only when the conditional order is a limit order
    public void updatePriceField() {
        // Switching to the market form clears and disables the limit price, so getEntryPrice falls
        // back to the trigger price.
        if (triggerOrderType == OrderTradeType.Limit) {
            limitPriceEdit.setEnabled(true);
            limitPriceEdit.setHint(Strings.order_price_hint);
            estimatedValueView.setVisibility(VISIBLE);
            updateEstimateText(limitPriceEdit.getEditTextValue());
        } else {
            limitPriceEdit.clearText(true);
            limitPriceEdit.setEnabled(false);
            limitPriceEdit.setHint("Last Traded Price");
            estimatedValueView.setVisibility(GONE);
        }
    }

    /**
     * Recomputes the max readout and, when a quantity is entered, the value from it at the current
     * entry price.
     */
    public void refreshAmounts() {
        getEntryPrice();
        updateEstimate();

        if (!quantityEdit.getEditTextString().isEmpty()) {
            updateValueFromQuantity(quantityEdit.getEditTextValue());
        }
    }

    public void updateEstimate() {
        // Skipped while the max row is hidden or no symbol is set.
        if (symbol == null || availableRow.getVisibility() != VISIBLE) return;
        double price = getEntryPrice();
        // Buy shows the most base currency affordable, balance / price capped by maxBaseSize; e.g.
        // balance 1000 at price 25 gives 40, and a cap of 30 shows 30. A zero price shows 0.
        if (buySide) {
            maxSizeLabel.setText(Strings.max_buy);
            double baseMax = price == 0 ? 0 : balance / price;
            int displayPrecision = MarketInfoCache.getInstance().getCurrencyDisplayPrecision(baseCurrency);
            String value = StringUtils.formatRoundedWithSeparators(
                    Math.min(baseMax, maxBaseSize), displayPrecision);
            maxValueView.setText(String.format("%s %s", value, baseCurrency));
        } else {
            maxSizeLabel.setText(Strings.max_sell);
            double maxQuoteSize = 0;
            maxQuoteSize = product == null ? 0 : product.maxQuoteOrderSize;
            int displayPrecision = MarketInfoCache.getInstance().getCurrencyDisplayPrecision(quoteCurrency);
            String value = StringUtils.formatRoundedWithSeparators(
                    Math.min(balance * price, maxQuoteSize), displayPrecision);
            maxValueView.setText(String.format("%s %s", value, quoteCurrency));
        }
    }

    /**
     * Resets the slider and reconfigures the inputs, which clears the entered amounts, then
     * refreshes the action button, balance and max readout for the new side.
     */
    public void updateSide() {
        if (buySide) {
            buyTab.setSelected(true);
            sellTab.setSelected(false);
        } else {
            buyTab.setSelected(false);
            sellTab.setSelected(true);
        }
        stepSeekBar.resetProgress();
        refreshProduct();
        updateTradeAction();
        updateBalance();
        updateEstimate();
    }

    /**
     * Clears trigger price and quantity, then shows the rows for the selected type. Limit always
     * shows the quantity row and prefills marketPrice. Market shows the quantity or value row
     * according to the selected tab. Conditional clears the limit price and lets updatePriceField
     * decide whether it is editable.
     */
    public void updateOrderTypeUi() {
        triggerPriceEdit.clear();
        quantityEdit.clear();
        updateEstimate();
        availableRow.setVisibility(VISIBLE);
        if (orderType == OrderTradeType.Limit) {
            orderTypeLabel.setText(Strings.limit);
            limitPriceEdit.setVisibility(VISIBLE);
            conditionalRow.setVisibility(GONE);
            priceEditView.setVisibility(VISIBLE);
            priceEditView.setLabelVisible(true);
            priceEditView.setExtraVisible(false);
            limitPriceEdit.setTextValue(marketPrice);
            limitPriceEdit.setEnabled(true);
            estimatedValueView.setVisibility(VISIBLE);
            qtyRow.setVisibility(VISIBLE);
            priceRow.setVisibility(VISIBLE);
            valueRow.setVisibility(GONE);
            marketRow.setVisibility(GONE);
        } else if (orderType == OrderTradeType.Market) {
            orderTypeLabel.setText(Strings.market);
            conditionalRow.setVisibility(GONE);
            priceEditView.setVisibility(GONE);
            estimatedValueView.setVisibility(GONE);
            priceRow.setVisibility(GONE);
            marketRow.setVisibility(VISIBLE);
            if (qtyTab.isSelected()) {
                qtyRow.setVisibility(VISIBLE);
                valueRow.setVisibility(GONE);
            } else {
                qtyRow.setVisibility(GONE);
                valueRow.setVisibility(VISIBLE);
            }
        } else if (orderType == OrderTradeType.Conditional) {//trigger
            orderTypeLabel.setText(StringUtils.formatResource(Strings.conditional));
            conditionalRow.setVisibility(VISIBLE);
            priceEditView.setVisibility(VISIBLE);
            priceEditView.setLabelVisible(false);
            priceEditView.setExtraVisible(true);
            qtyRow.setVisibility(VISIBLE);
            priceRow.setVisibility(VISIBLE);
            valueRow.setVisibility(GONE);
            marketRow.setVisibility(GONE);
            limitPriceEdit.clear();
            updatePriceField();
        }
    }

    /**
     * Value = quantity × entry price; e.g. 4 at price 25 gives 100.
     */
    public void updateValueFromQuantity(double quantity) {
        valueEdit.setValueTrimmed(quantity * getEntryPrice(), true);
    }

    /**
     * Event delivery is tied to attachment; each register here is matched by the unregister on
     * detach.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public long lastUpdateTime = 0L;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceive(UiEvent uiEvent) {
        // Ticker events carry a list of spot items, and only this symbol's entry is used.
        if (symbol == null || !marketReady) return;
        if (uiEvent.name.equalsIgnoreCase("_ui_event_spot_24h_")) {
            List list = (List) uiEvent.data;
            ProductItemModel item = MarketListManager.getInstance().findSpot(symbol, list);
            if (item == null) return;
            if (System.currentTimeMillis() - lastUpdateTime < 300) {//throttle frequent ticker updates
                return;
            }
            double newPrice = item.lastPrice;
            // The timestamp moves only when an update is accepted, so at most one update passes
            // per 300 ms.
            lastUpdateTime = System.currentTimeMillis();
            // The first price received initializes the inputs the same way
            // onMarketVisibilityChanged does. Later prices do not move a typed limit price.
            if (marketPrice <= 0) {
                marketPrice = newPrice;
                refreshProduct();
                if (orderType == OrderTradeType.Limit) {
                    limitPriceEdit.setTextValue(marketPrice);
                }
            }
            marketPrice = newPrice;
            // Only market orders price from marketPrice, so only they need their amounts
            // recomputed on each tick.
            if (orderType == OrderTradeType.Market)
                refreshAmounts();
        } else if ("_ui_event_spot_wallet".equals(uiEvent.name)) {
            updateBalance();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Notifies the listener with the new height only when it differs from the last one
        // reported, which is kept in lastWidth.
        if (h != lastWidth) {
            lastWidth = h;
            if (heightListener != null) heightListener.onValue(h);
        }
    }

    public void setBuySide(boolean isBuy) {
        if (isBuy == buySide) return;
        buySide = isBuy;
        updateSide();
    }

    public void setOnEtFocusListener(EtFocusListener etFocusListener) {
    }

    public void setOnHeightChangeListener(IntListener listener) {
        heightListener = listener;
    }

    public void setSymbol(String clickSymbol) {
        // Selecting the symbol already shown does nothing.
        if(!TextUtils.isEmpty(symbol) && symbol.equals(clickSymbol)) return;
        symbol = clickSymbol;

        product = MarketInfoCache.getInstance().getSpotPairProduct(symbol);
        marketPrice = MarketListManager.getInstance().getSpotLastPrice(symbol);
        quotePrecision = MarketInfoCache.getInstance().getQuotePrecision(symbol);
        // Without a cached product, the previous precisions, currencies and maxBaseSize are kept.
        if (product != null) {
            maxBaseSize = product.maxBaseOrderSize;
            basePrecision = product.basePrecision;
            baseCurrency = product.baseCurrency;
            quoteCurrency = product.quoteCurrency;
            pricePrecision = product.pricePrecision;
        }

        refreshProduct();
        if (orderType == OrderTradeType.Limit) {
            limitPriceEdit.setTextValue(marketPrice);
        }
        // updateSide configures the inputs again and loads the balance for the new pair.
        updateSide();
    }

    // clamps the entered amount to balance and product limits; quote units when inQuote is set, base units otherwise
    public double calcMaxSize(boolean inQuote) {
        double maxSize;
        if (inQuote) {
            double currentPrice = getEntryPrice();
            double enterValue = byQty ? orderType.equals(OrderTradeType.Market) ? marketValueEdit.getEditTextValue() : valueEdit.getEditTextValue() : currentPrice * quantityEdit.getEditTextValue();

            maxSize = Math.min(enterValue, balance);
            maxSize = product == null ? maxSize : Math.min(maxSize,product.maxQuoteOrderSize);
        } else {
            double enterRawQuantity = byQty ? (getEntryPrice() <= 0 ? 0 : NumberFormatUtils.divide2(orderType.equals(OrderTradeType.Market) ? marketValueEdit.getEditTextValue() : valueEdit.getEditTextValue(), getEntryPrice())) : quantityEdit.getEditTextValue();
            maxSize = Math.min(enterRawQuantity, balance);
            maxSize = product == null ? maxSize : Math.min(maxSize,product.maxBaseOrderSize);
        }
        if(inQuote){
            return NumberFormatUtils.truncate(maxSize, product == null ? quotePrecision : product.quotePrecision);
        }else{
            return NumberFormatUtils.truncate(maxSize, product == null ? basePrecision : product.basePrecision);
        }
    }

    /**
     * For conditional orders the type sent is the triggered order's type, and the conditional flag
     * and trigger price are set. triggerAboveMarket records whether the trigger price is above the
     * last price.
     */
    public OrderParams buildOrderParams(boolean inQuote) {
        OrderParams params = new OrderParams();
        params.tradeType = orderType;
        if (isConditional()) {
            params.triggerPrice = triggerPriceEdit.getEditTextValue();
            params.triggerAboveMarket = params.triggerPrice > marketPrice;
            params.tradeType = triggerOrderType;
            params.conditional = true;
        }
        params.symbol = symbol;
        params.isBuy = buySide;
        params.price = getOrderPrice();
        params.sizeInQuote = inQuote;
        // The size is the clamped and truncated amount from calcMaxSize, not the raw field value.
        params.size = calcMaxSize(inQuote);
        params.timeInForce = "GoodTillCancel";
        return params;
    }

    /**
     * Shows the price converted into the user's display currency, formatted with the pair's price
     * precision.
     */
    public void updateEstimateText(double price) {
        double estimated = ExchangeService.getInstance().convertAmount(price);
        String code = ExchangeService.getInstance().getDisplayCurrency();
        String value = NumberFormatUtils.formatFixed(estimated, pricePrecision);
        estimatedValueView.setText(String.format("≈ %s %s", value, code));
    }

    /**
     * Checks run in order, and only the first failure is reported: trigger price for conditional
     * orders, then limit price where one is used, then a positive amount from getRealSize.
     */
    public boolean validateOrder() {
        if (isConditional() && triggerPriceEdit.getEditTextValue() <= 0) {
            DravadexSnackbar.showError("Trigger price is empty");
            return false;
        } else if ((orderType == OrderTradeType.Limit || (orderType == OrderTradeType.Conditional && triggerOrderType == OrderTradeType.Limit)) && limitPriceEdit.getEditTextValue() <= 0) {
            DravadexSnackbar.showError("Order price is empty");
            return false;
        } else if (getRealSize() <= 0) {
            DravadexSnackbar.showError("Quantity is empty");
            return false;
        }
        return true;
    }

}
