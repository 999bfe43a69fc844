/*
 * Builds the order form for a perpetual contract and turns it into an order request map. setSymbol
 * loads the product's precision, the last price and the position mode, then pushes them into the
 * amount panel (TradeOrderPanel), the cost view, the TP/SL view and the buy and sell action views.
 * The chosen trade type, conditional type and side decide which inputs show. getEntryPrice then
 * decides which price feeds updateEntryPrice, and getOrderQuantity converts the typed amount into
 * a quantity according to the trade unit. checkOrder validates the same inputs that
 * buildOrderParams reads. Price and account updates arrive through onUiEvent and an EventBus
 * subscription that lasts while the view is attached to a window.
 */
package com.dravadex.pro.ui.main.contract.module.trade;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.cache.MarketInfoCache;
import app.trade.calc.PositionCalculator;
import app.callback.IndexedCallback;
import app.ui.ImageLoader;
import compat.ColorUtil;
import app.dialog.DepositDialog;
import bean.PriceInfo;
import bean.RefreshEvent;
import app.market.MarketListManager;
import order2.OrderPriceTypes;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;
import settings.TradePreferences;
import settings.TradeSymbolSettings;
import symbol.SymbolUtils;
import ui2.ToastHelper;
import app.order.TakeProfitStopLoss;
import trade.EtFocusListener;
import app.trade3.IntListener;
import app.trade3.OrderParams;
import trade.TradeUnitListener;
import appconfig.TransferOperations;
import event.UiEvent;
import alert.UserManagerProvider;
import app.util.DisplayUtils;
import app.util.KeyboardUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import com.dravadex.pro.common.constant.trade.OrderPriceType;
import com.dravadex.pro.common.constant.trade.OrderTradeType;
import com.dravadex.pro.manager.config.item.PerpetualProduct;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TAccountModel;
import com.dravadex.pro.manager.ws.funds.aop.item.TPositionModel;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.wallet.page.TransferActivity;
import com.dravadex.pro.ui.main.wallet.page.buycrypto.BuyCryptoActivity;
import com.dravadex.pro.view.base.AddReduceEditView;
import com.dravadex.pro.view.base.ItemPickerSheet;
import com.dravadex.pro.view.base.TradeCheckbox;
import com.dravadex.pro.view.base.TradeEditText;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A LinearLayout that inflates its own children and owns the form state shared by all its methods.
 * The buy and sell action views receive this view as their order callback.
 */
public class ContractCreateOrderView extends LinearLayout {

    /**
     * The instance initializer runs after super() and before init(), so init() overrides its trade
     * type and conditional type defaults with the stored preferences.
     */
    public ContractCreateOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The view's own context, used for the pickers, the colors and the activities started from
     * this form.
     */
    private Context hostContext;
    /**
     * Rebuilt on every click of the add-margin icon.
     */
    private ItemPickerSheet marginDialog;
    private TextView openButton;
    private TextView closeButton;
    private TextView balanceText;
    private View tradeTypeView;
    private View triggerRow;
    private TextView typeLabel;
    private TextView triggerLabel;
    private TradeEditText stopPriceEdit;
    private AddReduceEditView priceAddReduce;
    private TradeCheckbox reduceOnlyBox;
    private TradeCheckbox closeOnTriggerBox;
    private TradeCheckbox postOnlyBox;
    private TextView timeInForceLabel;
    private View timeInForceRow;
    private ImageView timeInForceArrow;
    private TradeEditText priceEdit;
    private TradeLoginView loginView;
    private TradeActionView buyAction;
    private TradeActionView sellAction;
    private TradeTPSLView tpslView;
    private TradeOrderPanel orderCalc;
    private CCostValueView costView;
    private View reduceRow;
    private IntListener heightListener;
    private View postOnlyRow;
    /**
     * Built on the first click of the time-in-force row and reused after that.
     */
    private ItemPickerSheet timeInForceDialog;
    // Trade unit: 1 base quantity, 2 risk based, 3 ratio
    private int calcMode;
    /**
     * Trade unit last chosen while opening. updateSideTabs copies it into calcMode when the open
     * side is selected.
     */
    private int openMode;
    /**
     * Trade unit last chosen while closing, restored into calcMode when the close side is
     * selected.
     */
    private int closeMode;
    /**
     * Used in multi-position mode. buildOrderParams sends its size as leverage for a buy and its
     * price as leverage for a sell, and getOrderQuantity passes its size to calcModelFactor.
     */
    private OrderParams multiDataUnit;
    private PerpetualProduct product;
    private OrderTradeType tradeType;
    /**
     * Decides whether a conditional order uses the trigger price (Market) or the typed limit price
     * (Limit).
     */
    private OrderTradeType conditionalType;
    /**
     * Reference price, mark or last, that conditional orders compare the trigger against and send
     * as their trigger name.
     */
    private OrderPriceType priceType;
    // 1 opens a position, 2 closes one
    private int tradeSide;
    private String symbol;
    private String baseAsset;
    private String quoteCurrency;
    /**
     * The product's settle currency. It drives the balance line, the deposit and transfer targets
     * and the account lookup.
     */
    private String baseCoin;
    private int pricePrecision;
    private int quantityPrecision;
    /**
     * Cached contract price. A value of 0 or less counts as not yet known, so getEntryPrice and
     * setActive fetch it again.
     */
    private double lastPrice;
    /**
     * Holds the last height reported by onSizeChanged, so the listener fires only when the height
     * changes.
     */
    private int lastWidth;
    /**
     * Time of the last ticker price applied in onUiEvent, used to limit ticker updates to one per
     * second.
     */
    private long lastClickTime;
    /**
     * One-way mode for the symbol as reported by FundService. It hides the open/close row and
     * forces the open side.
     */
    private boolean mergedMode;
    private boolean multiPositionMode;
    /**
     * Set by setActive. Ticker events change lastPrice only while it is true.
     */
    private boolean active;
    private boolean inverseMode;
    /**
     * Request value sent as timeInForce for limit-priced orders unless post-only replaces it.
     */
    private String timeInForce;
    /**
     * Selected position in multi-position mode, or null when none is selected. setSymbol clears it
     * whenever the symbol changes.
     */
    private TPositionModel multiPosition;

    {
        conditionalType = tradeType = OrderTradeType.Market;
        priceType = OrderPriceType.MarkPrice;
        tradeSide = 1;
        lastClickTime = 0;
        inverseMode = false;
        quantityPrecision = 4;
        mergedMode = false;
        multiPositionMode = false;
    }

    /**
     * The order matters. Trade units and trade types are read first, initViews must run before
     * initListeners attaches handlers to the found views, and initState runs last because
     * updateTradeType writes to those views.
     */
    private void init() {
        hostContext = getContext();
        View.inflate(getContext(), ResourceIdsB.view_contract_create_order, this);

        // Because tradeSide starts as 1 (open), calcMode starts as the stored open unit.
        calcMode = TradePreferences.getTradeUnit();
        openMode = calcMode;
        closeMode = TradePreferences.getCloseTradeUnit();

        tradeSide = 1;
        // The stored value indexes OrderTradeType.values() directly, so it must lie inside the
        // enum's range.
        tradeType = OrderTradeType.values()[TradePreferences.getOrderTradeType(false)];
        conditionalType = OrderTradeType.values()[TradePreferences.getConditionalTradeType(false)];

        initViews();
        initListeners();
        initState();
    }

    /**
     * Looks up every child of the inflated layout. orderCalc is not a view; bindViews hands it
     * this layout so it can find its own children.
     */
    public void initViews() {
        reduceRow = findViewById(ResourceIds.layout_open_close);
        openButton = findViewById(ResourceIds.tv_open);
        closeButton = findViewById(ResourceIds.tv_close);
        balanceText = findViewById(ResourceIds.tv_available);
        tradeTypeView = findViewById(ResourceIds.layout_trade_type);
        triggerRow = findViewById(ResourceIds.layout_trigger_price);
        typeLabel = findViewById(ResourceIds.tv_trade_type);
        triggerLabel = findViewById(ResourceIds.tv_trigger_type);
        stopPriceEdit = findViewById(ResourceIds.et_trigger_price);
        priceAddReduce = findViewById(ResourceIds.add_reduce_price);
        // priceEdit lives inside priceAddReduce, so showing or hiding priceAddReduce shows or
        // hides the price input with it.
        priceEdit = priceAddReduce.getEditText();
        orderCalc = new TradeOrderPanel();
        orderCalc.bindViews(this);
        costView = findViewById(ResourceIds.cost_value_view);
        postOnlyRow = findViewById(ResourceIds.layout_post_only);
        postOnlyBox = findViewById(ResourceIds.cb_post_only);
        reduceOnlyBox = findViewById(ResourceIds.cb_reduce_only);
        closeOnTriggerBox = findViewById(ResourceIds.cb_close_on_trigger);
        timeInForceLabel = findViewById(ResourceIds.tv_time_in_force);
        timeInForceArrow = findViewById(ResourceIds.iv_time_in_force);
        timeInForceRow = findViewById(ResourceIds.layout_time_in_force);
        buyAction = findViewById(ResourceIds.action_buy);
        sellAction = findViewById(ResourceIds.action_sell);
        buyAction.setOrderCallback(this);
        sellAction.setOrderCallback(this);
        loginView = findViewById(ResourceIds.trade_login_view);
        loginView.setIsSpot(false);
        tpslView = findViewById(ResourceIds.tpsl_view);
    }

    public void setOnTradeUnitChangeListener(TradeUnitListener listener) {
    }

    public void setOnHeightChangeListener(IntListener listener) {
        heightListener = listener;
    }

    public void setOnEtFocusListener(EtFocusListener listener) {
    }

    /**
     * A symbol equal to the current one, ignoring case, returns early so typed inputs and the
     * selected position survive repeated calls. When the product is not cached, the price and
     * quantity precisions keep their previous values; quantityPrecision starts at 4.
     */
    public void setSymbol(String sym) {
        if (!TextUtils.isEmpty(symbol) && symbol.equalsIgnoreCase(sym)) {
            return;
        }
        multiPosition = null;
        symbol = sym;
        product = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
        if (product != null) {
            baseCoin = product.settleCurrency;
            quoteCurrency = product.quoteCurrency;
            pricePrecision = product.pricePrecision;
            quantityPrecision = product.basePrecision;
        }

        baseAsset = SymbolUtils.getBaseAsset(symbol);
        // The price is read before updatePriceRange and the limit prefill below, so the price
        // field gets a value within the new range.
        lastPrice = MarketListManager.getInstance().getContractLastPrice(symbol);
        // Both mode flags are read again in buildOrderParams and on position events, because
        // FundService can change them after this call.
        mergedMode = FundService.getInstance().isOneWayMode(symbol);
        multiPositionMode = FundService.getInstance().isMultiMode(symbol);
        // inverseMode switches the ratio unit between dividing and multiplying by price.
        inverseMode = MarketInfoCache.getInstance().isInversePerpetual(symbol);

        updateBalance();
        updatePriceRange();
        if (tradeType == OrderTradeType.Limit) {
            priceEdit.setTextValue(lastPrice);
        }
        // Unchecks post-only and resets time in force to GTC for the new symbol.
        setPostOnly(false);
        updateOptionVisibility();
        tpslView.setSymbol(sym);
        orderCalc.setSymbol(symbol);
        costView.bindSymbol(symbol, true, getEntryPrice());
        // Runs before updatePositionMode, which can force the side back to open for one-way or
        // empty multi-position accounts; that path only updates the tabs and calcMode.
        updateTradeSide();
        updateEntryPrice();
        updatePositionMode();
    }

    /**
     * Nothing happens before a symbol is set. A missing product passes a maximum price and tick
     * size of 0 to both price inputs.
     */
    private void updatePriceRange() {
        if (TextUtils.isEmpty(symbol)) {
            return;
        }
        double maxPrice = product == null ? 0.0 : product.maxPrice;
        double tickSize = product == null ? 0.0 : product.priceTickSize;
        priceAddReduce.setRange(maxPrice, pricePrecision, tickSize);
        stopPriceEdit.configure(maxPrice, pricePrecision, tickSize);
    }

    /**
     * Either way time in force is reset to GTC, so unchecking post-only does not bring back an
     * earlier IOC or FOK choice. While the box is checked the row is disabled and grayed out, and
     * buildOrderParams sends PostOnly in place of timeInForce.
     */
    private void setPostOnly(boolean state) {
        postOnlyBox.setChecked(state);
        timeInForceRow.setEnabled(!state);

        timeInForce = "GoodTillCancel";
        timeInForceLabel.setText("GTC");
        timeInForceLabel.setTextColor(ColorUtil.getColor(hostContext, state ? ColorRes.color_disabled : ColorRes.text_primary));

        timeInForceArrow.setColorFilter(ColorUtil.getColor(hostContext, state ? ColorRes.color_disabled : ColorRes.icon_primary));
    }

    private void initListeners() {
        // Offers deposit (index 0), which opens DepositDialog for the settle currency, and
        // transfer (index 1), which opens a spot-to-perpetual transfer for it.
        findViewById(ResourceIds.iv_add_margin).setOnClickListener(v -> {
            marginDialog = new ItemPickerSheet(hostContext, Gravity.CENTER);
            List<ItemPickerSheet.Item> options = Arrays.asList(new ItemPickerSheet.Item(ResourceIdsA.ic_deposit, ResourceIds2.deposit, 0), new ItemPickerSheet.Item(ResourceIdsA.ic_transfer, ResourceIds2.transfer, 1));
            marginDialog.show(-1, options, (index, item) -> {
                if (index == 0) {
                    new DepositDialog(getContext(), baseCoin).show();
                } else if (index == 1) {
                    TransferActivity.start(hostContext, baseCoin, TransferOperations.spotToPerpOperation);
                } else {
                    BuyCryptoActivity.startWithCurrency(hostContext, baseCoin);
                }
            });
            marginDialog.setTitleText(ResourceIds2.add_margin);
            marginDialog.show();
            PointReporter.getInstance().trackButtonClick("contract_trade_add_margin", "futures");
        });
        // Switches a conditional order between market and limit execution. Picking the current
        // type does nothing; switching to Limit also resets the amount panel. The choice is saved
        // by ordinal.
        priceAddReduce.setTypeCallback(it -> {
            PointReporter.getInstance().trackButtonClick("contract_trade_conditional_type", "futures");
            if (conditionalType == it) {
                return;
            }
            conditionalType = it;
            updateConditionalPrice();
            if (it == OrderTradeType.Limit) {
                orderCalc.reset();
            }
            updateEntryPrice();
            TradePreferences.setConditionalTradeType(it.ordinal(), false);
        }, false);
        orderCalc.bind(new TradeOrderPanel.TradePanelListener() {
            @Override
            public void onModeChanged(int newMode) {
                if (isOpenMode()) {
                    openMode = newMode;
                } else {
                    closeMode = newMode;
                }
                calcMode = newMode;
                notifyTradeUnit();
            }

            @Override
            public void onAmountChanged(double amount1, double amount2) {
                costView.setPriceRange(amount1, amount2);
                tpslView.setAmounts(getOrderQuantity("Long"), getOrderQuantity("Short"));
            }
        });
        findViewById(ResourceIds.btn_symbol).setOnClickListener(this::onSymbolActionClick);
        tradeTypeView.setOnClickListener(this::onTradeTypeClick);
        triggerLabel.setOnClickListener(this::onTriggerTypeClick);
        priceEdit.setValueChangeCallback(this::onPriceValueChanged);
        // Only a conditional market order takes its entry price from the trigger price, so trigger
        // edits refresh the entry price only in that case.
        stopPriceEdit.setValueChangeCallback(new IndexedCallback<Double>() {
            @Override
            public void onResult(Double data, int index) {
                if (tradeType == OrderTradeType.Conditional && conditionalType == OrderTradeType.Market) {
                    updateEntryPrice();
                }
            }
        });
        priceEdit.setOnFocusChangeListener(focusListener);
        stopPriceEdit.setOnFocusChangeListener(focusListener);
        openButton.setOnClickListener(this::onOpenClick);
        closeButton.setOnClickListener(this::onCloseClick);
        postOnlyBox.setOnCheckedChangeListener(new TradeCheckbox.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                setPostOnly(checked);
                PointReporter.getInstance().trackButtonClick("contract_trade_post_only", "futures");
            }
        });
        // The sheet's items carry extra values 0 to 2, which index the short labels in
        // getTimeInForceList.
        timeInForceRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeInForceDialog == null) {
                    timeInForceDialog = new ItemPickerSheet(hostContext, Gravity.CENTER);
                    timeInForceDialog.setTitleText(ResourceIds2.time_in_force);
                    List<ItemPickerSheet.Item> options = getTimeInForceItem();
                    List<String> timeInForceList = getTimeInForceList();
                    timeInForceDialog.show(options, (index, item) -> onTimeInForceSelected(timeInForceList, index, item));
                }
                timeInForceDialog.show();
                PointReporter.getInstance().trackButtonClick("contract_trade_time_inforce", "futures");
            }

            // The list holds the short labels first and the request values three places later
            private void onTimeInForceSelected(List timeInForceList, int index, ItemPickerSheet.Item item) {
                // Example: the FOK item has extra 2, so the label becomes "FOK" at index 2 and the
                // request value becomes "FillOrKill" at index 5.
                timeInForce = (String) timeInForceList.get(item.extra + 3);
                timeInForceLabel.setText((CharSequence) timeInForceList.get(item.extra));
            }
        });
    }

    /**
     * Stores the current symbol in TradeSymbolSettings and does nothing when no symbol is set.
     */
    private void onSymbolActionClick(View view) {
        if (TextUtils.isEmpty(symbol)) {
            return;
        }
        TradeSymbolSettings.setSymbol(symbol);
    }

    /**
     * Hides the soft keyboard before showing the trade type picker so it does not cover the sheet.
     */
    private void onTradeTypeClick(View view) {
        KeyboardUtils.hideKeyboard(getContext(), this);
        showTradeTypeDialog();
        PointReporter.getInstance().trackButtonClick("contract_trade_trade_type", "futures");
    }

    private void onTriggerTypeClick(View view) {
        KeyboardUtils.hideKeyboard(getContext(), this);
        showTriggerTypeDialog();
        PointReporter.getInstance().trackButtonClick("contract_trade_trigger_type", "futures");
    }

    /**
     * Price edits refresh the entry price only when the typed price is the entry price: a plain
     * limit order or a conditional limit order.
     */
    private void onPriceValueChanged(Object value, int index) {
        if (tradeType != OrderTradeType.Limit && (tradeType != OrderTradeType.Conditional || conditionalType != OrderTradeType.Limit)) {
            return;
        }
        updateEntryPrice();
    }

    private void onOpenClick(View view) {
        tradeSide = 1;
        updateTradeSide();
        PointReporter.getInstance().trackButtonClick("contract_trade_model_open", "futures");
    }

    /**
     * Selecting the close side turns a conditional order into a limit order and refreshes the
     * inputs. This switch is not written to TradePreferences.
     */
    private void onCloseClick(View view) {
        tradeSide = 2;
        if (tradeType == OrderTradeType.Conditional) {
            tradeType = OrderTradeType.Limit;
            updateTradeType();
        }
        updateTradeSide();
        PointReporter.getInstance().trackButtonClick("contract_trade_model_close", "futures");
    }

    /**
     * Limit orders use the typed price, market orders use the cached last price (fetched again and
     * stored when 0 or less), and conditional orders use the typed price for limit execution or
     * the trigger price for market execution. updateEntryPrice ignores results of 0 or less.
     */
    private double getEntryPrice() {
        switch (tradeType) {
            case Limit:
                return priceEdit.getEditTextValue();
            case Market:
                if (lastPrice <= 0) {
                    lastPrice = MarketListManager.getInstance().getContractLastPrice(symbol);
                }
                return lastPrice;
            case Conditional:
                if (conditionalType == OrderTradeType.Limit) {
                    return priceEdit.getEditTextValue();
                }
                return stopPriceEdit.getEditTextValue();
            default:
                return 0.0;
        }
    }

    /**
     * The amount comes from the input for positionSide. When closing, the position checked is the
     * opposite one: a buy ("Long") closes the short position.
     */
    private double getOrderQuantity(String positionSide) {
        double quantity = getInputValue(positionSide);
        double entryPrice = getEntryPrice();

        // When closing, a full slider or an input reaching the opposite position closes all of it
        if (tradeSide == 2) {
            String targetSide = positionSide.equals("Long") ? "Short" : "Long";
            // With a selected multi position that position is used, whatever its direction.
            // Otherwise FundService looks up the position for the target side.
            TPositionModel position = hasMultiPosition() ? multiPosition : FundService.getInstance().getPositionForMode(symbol, targetSide);
            if (position != null && position.size > 0) {
                if (orderCalc.getSliderProgress() >= 1) {
                    return position.size;
                }
                // Example: with the input shown, a slider at 0.25 on a position of size 4 closes
                // 1.
                if (orderCalc.isInputVisible()) {
                    return orderCalc.getSliderProgress() * position.size;
                }
                if (calcMode == 3) {
                    // In ratio mode the input is compared with the position's value. Example: size
                    // 2 at price 30000 gives 60000 without inverseMode, so an input of 60000 or more
                    // closes everything. In inverseMode a price of 0 or less makes the value 0, so
                    // any input of zero or more closes the whole position.
                    double available = inverseMode ? (entryPrice <= 0 ? 0.0 : NumberFormatUtils.divide2(position.size, entryPrice)) : NumberFormatUtils.multiply2(position.size, entryPrice);
                    if (quantity >= available) {
                        return position.size;
                    }
                }
            }
        }

        // Unit 1 takes the input as the base quantity, rounded to quantityPrecision.
        if (calcMode == 1) {
            return PositionCalculator.roundValue(quantity, quantityPrecision);
        }
        // Unit 2 works out the quantity in PositionCalculator. A selected multi position uses
        // calcModelQuantity, multi mode without one uses calcModelFactor with multiDataUnit's size
        // (or -1 when unset), and other modes use calcOpenAmount for the side.
        if (calcMode == 2) {
            if (multiPositionMode) {
                if (hasMultiPosition()) {
                    return PositionCalculator.calcModelQuantity(multiPosition, quantity, entryPrice, quantityPrecision);
                }
                double size = multiDataUnit != null ? multiDataUnit.size : -1;
                return PositionCalculator.calcModelFactor(symbol, size, quantity, entryPrice, quantityPrecision);
            }
            return PositionCalculator.calcOpenAmount(symbol, positionSide, quantity, entryPrice, quantityPrecision);
        }
        // Unit 3 in inverseMode: input times price, with no decimals kept. Example: 0.5 at 30000
        // gives 15000.
        if (inverseMode) {
            return NumberFormatUtils.truncate(quantity * entryPrice, 0);
        }
        // Unit 3 without inverseMode passes the input, the entry price and quantityPrecision to
        // PositionCalculator.roundQuotient.
        return PositionCalculator.roundQuotient(quantity, entryPrice, quantityPrecision);
    }

    /**
     * "Long", in any case, reads the panel's first value; every other side string reads the second
     * value.
     */
    private double getInputValue(String positionSide) {
        if (positionSide.equalsIgnoreCase("Long")) {
            return orderCalc.getFirstValue();
        }
        return orderCalc.getSecondValue();
    }

    private boolean hasMultiPosition() {
        return multiPosition != null;
    }

    /**
     * Checks run in order, and the first failure shows an error toast and returns false. A
     * conditional order needs a positive trigger price, a limit-priced order needs a positive
     * price, and the converted quantity must be positive. A full close slider therefore passes
     * even with an empty amount.
     */
    public boolean checkOrder(String positionSide) {
        if (tradeType == OrderTradeType.Conditional && stopPriceEdit.getEditTextValue() <= 0) {
            ToastHelper.showErrorResId(ResourceIds2.tip_trigger_price_empty);
            return false;
        }
        if (tradeType == OrderTradeType.Limit || (tradeType == OrderTradeType.Conditional && conditionalType == OrderTradeType.Limit)) {
            if (priceEdit.getEditTextValue() <= 0) {
                ToastHelper.showErrorResId(ResourceIds2.tip_price_empty);
                return false;
            }
        }
        double quantity = getOrderQuantity(positionSide);
        if (quantity <= 0) {
            ToastHelper.showErrorResId(ResourceIds2.tip_quantity_empty);
            return false;
        }

        return true;
    }

    /**
     * Fields read by the order request. isBuy picks the side, and isClose marks an order that
     * reduces a position. Each call makes a new clOrdID, so two calls never share one.
     */
    public Map<String, Object> buildOrderParams(boolean isBuy, boolean isClose) {
        mergedMode = FundService.getInstance().isOneWayMode(symbol);
        multiPositionMode = FundService.getInstance().isMultiMode(symbol);

        String clOrdID = ImageLoader.randomUuid();
        Map<String, Object> params = new HashMap<>();
        params.put("actionBy", "FromOrderPlacement");
        params.put("symbol", symbol);
        params.put("clOrdID", clOrdID);
        params.put("trigger", "UNSPECIFIED");
        params.put("pegPriceType", "UNSPECIFIED");
        params.put("side", isBuy ? "Buy" : "Sell");

        // Example: one-way mode gives "Merged". A buy that opens or a sell that closes gives
        // "Long", and a sell that opens or a buy that closes gives "Short".
        String posMode = mergedMode ? "Merged" : (isBuy && !isClose) || (!isBuy && isClose) ? "Long" : "Short";
        // Multi mode replaces posSide with "Multi". It sends the selected position's ID, or, with
        // no selection, a leverage taken from multiDataUnit's size for buys and its price for
        // sells.
        if (multiPositionMode) {
            params.put("posMode", "Multi");
            posMode = "Multi";
            if (hasMultiPosition()) {
                params.put("positionID", multiPosition.positionID);
            } else if (multiDataUnit != null) {
                double leverage = isBuy ? multiDataUnit.size : multiDataUnit.price;
                params.put("leverage", leverage);
            }
        }
        params.put("posSide", posMode);
        // stopPrice defaults to "0". Only the two conditional branches overwrite it.
        String quantity = "0";
        params.put("stopPrice", quantity);

        double orderQty = getOrderQuantity(isBuy ? "Long" : "Short");
        params.put("orderQty", NumberFormatUtils.formatPlain(orderQty));
        // For a limit order, PostOnly replaces the chosen time in force only while the post-only
        // box is both visible and checked.
        if (tradeType == OrderTradeType.Limit) {
            params.put("price", NumberFormatUtils.formatPlain(priceEdit.getEditTextValue()));
            params.put("ordType", "Limit");
            String tif = postOnlyBox.getVisibility() == View.VISIBLE && postOnlyBox.isChecked() ? "PostOnly" : timeInForce;
            params.put("timeInForce", tif);
        } else if (tradeType == OrderTradeType.Market) {
            params.put("ordType", "Market");
            params.put("timeInForce", "ImmediateOrCancel");
        } else if (tradeType == OrderTradeType.Conditional && conditionalType == OrderTradeType.Market) {
            ContractListItemModel contract = MarketListManager.getInstance().getContractItem(symbol);
            double priceRef = contract != null ? (priceType == OrderPriceType.MarkPrice ? contract.markPrice : contract.lastPrice) : lastPrice;
            double triggerDiff = stopPriceEdit.getEditTextValue() - priceRef;
            boolean isStopMarket = isClose ? (isBuy ? triggerDiff < 0 : !(triggerDiff < 0)) : (isBuy ? triggerDiff > 0 : !(triggerDiff > 0));
            String type = isStopMarket ? "StopMarket" : "MarketIfTouched";
            double stopPrice = stopPriceEdit.getEditTextValue();
            String trigger = OrderPriceTypes.toPriceTypeName(priceType);
            // For conditional market orders both price and stopPrice carry the trigger price.
            params.put("price", NumberFormatUtils.formatPlain(stopPrice));
            params.put("stopPrice", NumberFormatUtils.formatPlain(stopPrice));
            params.put("ordType", type);
            params.put("timeInForce", "ImmediateOrCancel");
            params.put("trigger", trigger);
        } else if (tradeType == OrderTradeType.Conditional && conditionalType == OrderTradeType.Limit) {
            ContractListItemModel contract = MarketListManager.getInstance().getContractItem(symbol);
            double priceRef = contract != null ? (priceType == OrderPriceType.MarkPrice ? contract.markPrice : contract.lastPrice) : lastPrice;
            double triggerDiff = stopPriceEdit.getEditTextValue() - priceRef;
            boolean isStopLimit = isClose ? (isBuy ? triggerDiff < 0 : !(triggerDiff < 0)) : (isBuy ? triggerDiff > 0 : !(triggerDiff > 0));
            String type = isStopLimit ? "StopLimit" : "LimitIfTouched";
            String tif = postOnlyBox.getVisibility() == View.VISIBLE && postOnlyBox.isChecked() ? "PostOnly" : timeInForce;
            String trigger = OrderPriceTypes.toPriceTypeName(priceType);
            params.put("price", NumberFormatUtils.formatPlain(priceEdit.getEditTextValue()));
            params.put("stopPrice", NumberFormatUtils.formatPlain(stopPriceEdit.getEditTextValue()));
            params.put("ordType", type);
            params.put("timeInForce", tif);
            params.put("trigger", trigger);
        }

        // Each flag is true only when its box is both visible and checked, so
        // updateOptionVisibility decides which flags can be sent.
        params.put("reduceOnly", reduceOnlyBox.getVisibility() == View.VISIBLE && reduceOnlyBox.isChecked());
        params.put("closeOnTrigger", closeOnTriggerBox.getVisibility() == View.VISIBLE && closeOnTriggerBox.isChecked());

        // A closing order always sends reduceOnly and closeOnTrigger as true and returns before
        // any TP/SL is attached.
        if (isClose) {
            params.put("reduceOnly", true);
            params.put("closeOnTrigger", true);
            return params;
        }

        TakeProfitStopLoss tpsl = tpslView.getResult();
        // TP/SL is attached only when its direction matches the order side, and each trigger of 0
        // or less is left out.
        if (tpsl.isLong == isBuy) {
            double takeProfit = tpsl.takeProfit.triggerPrice;
            if (takeProfit > 0) {
                params.put("takeProfit", NumberFormatUtils.formatPlain(takeProfit));
                params.put("tpTrigger", tpsl.takeProfit.priceTypeName());
            }
            double stopLoss = tpsl.stopLoss.triggerPrice;
            if (stopLoss > 0) {
                params.put("stopLoss", NumberFormatUtils.formatPlain(stopLoss));
                params.put("slTrigger", tpsl.stopLoss.priceTypeName());
            }
        }

        return params;
    }

    /**
     * The current price type is preselected. Picking the same type does nothing; a new type only
     * refreshes the label, and buildOrderParams reads it later.
     */
    private void showTriggerTypeDialog() {
        ItemPickerSheet dialog = new ItemPickerSheet(hostContext, Gravity.CENTER);
        dialog.setTitleText(ResourceIds2.select_type);
        List<ItemPickerSheet.Item> options = OrderPriceTypes.buildSecondaryOptions();
        dialog.show(OrderPriceTypes.indexOfPriceType(priceType), options, (index, item) -> {
            OrderPriceType newType = OrderPriceTypes.priceTypeAt(item.extra);
            if (priceType == newType) {
                return;
            }
            priceType = newType;
            updateTriggerLabel();
        });
        dialog.show();
    }

    /**
     * The options depend on the side. The picked index is used directly as an OrderTradeType
     * ordinal, so the option order must match the enum order. A new choice is saved to
     * TradePreferences.
     */
    private void showTradeTypeDialog() {
        ItemPickerSheet dialog = new ItemPickerSheet(hostContext, Gravity.CENTER);
        dialog.setTitleText(ResourceIds2.select_type);
        List<ItemPickerSheet.Item> options = OrderPriceTypes.buildPriceTypeOptions(1 == tradeSide);
        dialog.show(tradeType.ordinal(), options, (index, item) -> {
            OrderTradeType newType = OrderTradeType.values()[index];
            if (newType == tradeType) {
                return;
            }
            tradeType = newType;
            updateTradeType();
            TradePreferences.setOrderTradeType(tradeType.ordinal(), false);
        });
        dialog.show();
    }

    /**
     * Both action views are rebound whenever the symbol, the side or the selected position
     * changes.
     */
    private void bindActionViews() {
        buyAction.bind(symbol, true, isOpenMode());
        sellAction.bind(symbol, false, isOpenMode());
    }

    private boolean isOpenMode() {
        return tradeSide == 1;
    }

    /**
     * Without an account the balance line shows 0 at the currency's precision and orderCalc keeps
     * its previous balance. With an account orderCalc gets the available amount.
     */
    protected void updateBalance() {
        if (TextUtils.isEmpty(symbol)) {
            return;
        }
        int precision = MarketInfoCache.getInstance().getCurrencyDisplayPrecision(baseCoin);
        TAccountModel account = FundService.getInstance().getAccount(baseCoin);
        if (account == null) {
            String balance = NumberFormatUtils.formatFixed(0.0, precision);
            balanceText.setText(StringUtils.formatSafe("%s %s", balance, baseCoin));
            return;
        }
        String balance = StringUtils.formatRoundedWithSeparators(account.available, precision);
        balanceText.setText(StringUtils.formatSafe("%s %s", balance, baseCoin));
        orderCalc.setBalance(account.available);
    }

    /**
     * Extra options show only for a logged-in user. In one-way mode, limit orders show post-only,
     * time in force and reduce-only; market orders hide everything; conditional orders show
     * close-on-trigger, and post-only and time in force only for limit execution. Other modes
     * never show reduce-only or close-on-trigger.
     */
    private void updateOptionVisibility() {
        boolean loggedIn = UserManagerProvider.getInstance().isLoggedIn();
        if (mergedMode) {
            // In one-way mode with no symbol yet, the options keep their current visibility.
            if (symbol != null) {
                int visibility = loggedIn ? View.VISIBLE : View.GONE;
                switch (tradeType) {
                    case Limit:
                        postOnlyBox.setVisibility(visibility);
                        timeInForceRow.setVisibility(visibility);
                        reduceOnlyBox.setVisibility(visibility);
                        postOnlyRow.setVisibility(visibility);
                        closeOnTriggerBox.setVisibility(View.GONE);
                        break;
                    case Market:
                        postOnlyBox.setVisibility(View.GONE);
                        timeInForceRow.setVisibility(View.GONE);
                        reduceOnlyBox.setVisibility(View.GONE);
                        closeOnTriggerBox.setVisibility(View.GONE);
                        postOnlyRow.setVisibility(View.GONE);
                        break;
                    case Conditional:
                        if (conditionalType == OrderTradeType.Limit) {
                            postOnlyBox.setVisibility(visibility);
                            timeInForceRow.setVisibility(visibility);
                            postOnlyRow.setVisibility(visibility);
                        } else {
                            postOnlyBox.setVisibility(View.GONE);
                            timeInForceRow.setVisibility(View.GONE);
                            postOnlyRow.setVisibility(View.GONE);
                        }
                        closeOnTriggerBox.setVisibility(visibility);
                        reduceOnlyBox.setVisibility(View.GONE);
                        break;
                }
            }
            return;
        }
        if (tradeType == OrderTradeType.Limit || (tradeType == OrderTradeType.Conditional && conditionalType == OrderTradeType.Limit)) {
            int visibility = loggedIn ? View.VISIBLE : View.GONE;
            postOnlyBox.setVisibility(visibility);
            timeInForceRow.setVisibility(visibility);
            postOnlyRow.setVisibility(visibility);
        } else {
            postOnlyBox.setVisibility(View.GONE);
            timeInForceRow.setVisibility(View.GONE);
            postOnlyRow.setVisibility(View.GONE);
        }
        reduceOnlyBox.setVisibility(View.GONE);
        closeOnTriggerBox.setVisibility(View.GONE);
    }

    /**
     * For market execution the price field is cleared and disabled, so getEntryPrice falls back to
     * the trigger price. Visibility is refreshed because post-only and time in force depend on
     * this type.
     */
    private void updateConditionalPrice() {
        if (conditionalType == OrderTradeType.Limit) {
            priceEdit.setEnabled(true);
            priceEdit.setHint(ResourceIds2.price_hint);
        } else {
            priceEdit.clearText(true);
            priceEdit.setEnabled(false);
            priceEdit.setHint("Last Traded Price");
        }
        updateOptionVisibility();
    }

    /**
     * A price of 0 or less is not pushed, so the panel, cost and TP/SL views keep their last
     * positive price.
     */
    private void updateEntryPrice() {
        double price = getEntryPrice();
        if (price > 0) {
            orderCalc.setPriceLimit(price);
            costView.setReferencePrice(price);
            tpslView.setPrice(price);
        }
    }

    /**
     * updateSideTabs must run before notifyTradeUnit so the unit published to the cost view
     * belongs to the new side. In multi mode setMultiPosition re-applies the selected position's
     * action visibility for the new side.
     */
    private void updateTradeSide() {
        updateSideTabs();
        notifyTradeUnit();
        bindActionViews();
        updateOptionVisibility();
        costView.setDetailVisible(isOpenMode());
        orderCalc.setSide(tradeSide);
        if (multiPositionMode) {
            setMultiPosition(multiPosition);
        } else {
            openButton.setText("Open");
            buyAction.setVisibility(VISIBLE);
            sellAction.setVisibility(VISIBLE);
        }
    }

    /**
     * Every switch clears the trigger price. A limit order reloads the cached last price into the
     * price field, and a conditional order clears it before updateConditionalPrice decides whether
     * it stays editable.
     */
    private void updateTradeType() {
        stopPriceEdit.clear();
        switch (tradeType) {
            case Limit:
                typeLabel.setText(ResourceIds2.limit_order);
                priceEdit.setVisibility(VISIBLE);
                triggerRow.setVisibility(GONE);
                priceAddReduce.setVisibility(VISIBLE);
                priceAddReduce.setExtraVisible(true);
                priceAddReduce.setLabelVisible(false);
                priceEdit.setTextValue(lastPrice);
                priceEdit.setEnabled(true);
                break;
            case Market:
                typeLabel.setText(ResourceIds2.market_order);
                triggerRow.setVisibility(GONE);
                priceAddReduce.setVisibility(GONE);
                break;
            case Conditional:
                typeLabel.setText(StringUtils.formatResource(ResourceIds2.conditional_order));
                triggerRow.setVisibility(VISIBLE);
                priceAddReduce.setVisibility(VISIBLE);
                priceAddReduce.setExtraVisible(false);
                priceAddReduce.setLabelVisible(true);
                priceEdit.clear();
                updateTriggerLabel();
                updateConditionalPrice();
                break;
        }
        updateOptionVisibility();
        costView.setTradeMode(calcMode);
        updateEntryPrice();
    }

    /**
     * Besides the tab selection, this swaps calcMode to the unit stored for the chosen side.
     */
    private void updateSideTabs() {
        if (isOpenMode()) {
            openButton.setSelected(true);
            closeButton.setSelected(false);
            calcMode = openMode;
        } else {
            openButton.setSelected(false);
            closeButton.setSelected(true);
            calcMode = closeMode;
        }
    }

    private void initState() {
        updateTradeType();
        resetTpsl();
    }

    /**
     * Clears the form after an order went through: the amount and its slider, the trigger and
     * limit prices (the limit price reloads the last price) and the TP/SL.
     */
    public void onResetView() {
        orderCalc.reset();
        initState();
    }

    private void resetTpsl() {
        tpslView.reset();
    }

    /**
     * One-way mode hides the open/close row and forces the open side. Multi mode with no selected
     * position or an empty one also forces the open side; the row is hidden without a selection
     * and shown with close disabled for an empty position. Every other case shows the row with
     * close enabled.
     */
    public void updatePositionMode() {
        if (reduceRow == null) {
            return;
        }
        if (mergedMode) {
            reduceRow.setVisibility(GONE);
            tradeSide = 1;
            updateSideTabs();
        } else if (multiPositionMode && (!hasMultiPosition() || multiPosition.size <= 0)) {
            tradeSide = 1;
            updateSideTabs();
            if (!hasMultiPosition()) {
                reduceRow.setVisibility(GONE);
            } else {
                reduceRow.setVisibility(VISIBLE);
                closeButton.setEnabled(false);
            }
        } else {
            reduceRow.setVisibility(VISIBLE);
            closeButton.setEnabled(true);
        }
        // Refreshes the position text on both action views whatever branch ran above.
        if (buyAction != null) {
            buyAction.updatePositionText();
            sellAction.updatePositionText();
        }
    }

    /**
     * Covers the same cases as updatePositionMode. When the open side is forced it also
     * republishes the unit, shows the cost details and sets the panel side, which
     * updatePositionMode leaves alone.
     */
    public void updateMultiPositionMode() {
        if (reduceRow == null) {
            return;
        }

        if (!mergedMode && (!multiPositionMode || hasMultiPosition() && !(multiPosition.size <= 0))) {
            reduceRow.setVisibility(VISIBLE);
            closeButton.setEnabled(true);
        } else {
            tradeSide = 1;
            updateSideTabs();
            if (mergedMode || !hasMultiPosition()) {
                reduceRow.setVisibility(GONE);
            } else {
                reduceRow.setVisibility(VISIBLE);
                closeButton.setEnabled(false);
            }
            notifyTradeUnit();
            costView.setDetailVisible(true);
            orderCalc.setSide(tradeSide);
        }
    }

    /**
     * Registration lasts while the view is attached, and onLastPriceChange is its only Subscribe
     * method. onUiEvent has no annotation and runs only when called directly.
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

    /**
     * Becoming visible fills lastPrice only when none is cached yet, and then refreshes the price
     * range and the limit prefill. It also refreshes the balance and the position row, shows TP/SL
     * only on the open side without a selected position, and shows only the action matching a
     * selected position's direction.
     */
    public void setActive(boolean visible) {
        active = visible;
        if (visible) {
            if (!TextUtils.isEmpty(symbol)) {
                double latest = MarketListManager.getInstance().getContractLastPrice(symbol);
                if (lastPrice <= 0) {
                    lastPrice = latest;
                    updatePriceRange();
                    if (tradeType == OrderTradeType.Limit) {
                        priceEdit.setTextValue(lastPrice);
                    }
                }
            }
            updateBalance();
            updatePositionMode();
            tpslView.setVisible(isOpenMode() && !hasMultiPosition());
            buyAction.updateVisibility(!hasMultiPosition() || multiPosition.isLong());
            sellAction.updateVisibility(!hasMultiPosition() || !multiPosition.isLong());
            loginView.updateVisibility();
        }
    }

    /**
     * Limit orders take the value as the price. Conditional orders take it as the trigger, and
     * also as the price when they execute as limit. Market orders ignore it.
     */
    public void fillPrice(double value) {
        if (tradeType == OrderTradeType.Limit) {
            priceEdit.setTextValueWithAnimation(value);
        } else if (tradeType == OrderTradeType.Conditional) {
            stopPriceEdit.setTextValueWithAnimation(value);
            if (conditionalType == OrderTradeType.Limit) {
                priceEdit.setTextValueWithAnimation(value);
            }
        }
    }

    public void release() {
    }

    /**
     * Event names are compared ignoring case, and nothing happens before a symbol is set. Account
     * events refresh the balance, and position events re-read both modes before refreshing
     * visibility, the position row, the cost view and TP/SL.
     */
    public void onUiEvent(UiEvent event) {
        if (symbol == null) {
            return;
        }
        if ("_ui_event_perp_account_".equalsIgnoreCase(event.name)) {
            updateBalance();
        } else if ("_ui_event_perp_position_".equalsIgnoreCase(event.name)) {
            mergedMode = FundService.getInstance().isOneWayMode(symbol);
            multiPositionMode = FundService.getInstance().isMultiMode(symbol);
            updateOptionVisibility();
            updatePositionMode();
            costView.refresh();
            if (tpslView != null) {
                tpslView.setVisible(isOpenMode() && !hasMultiPosition());
            }
        }
        if (active && event.name.equalsIgnoreCase("_ui_event_perp_24h_")) {
            // The ticker event's data must be a list of ContractListItemModel; any other type
            // fails at the cast or in findContract.
            List<ContractListItemModel> list = (List<ContractListItemModel>) event.data;
            ProductItemModel item = MarketListManager.getInstance().findContract(symbol, list);
            // Ignores a missing contract, a price of 0 or less, or an unchanged price.
            if (item == null || item.lastPrice <= 0 || lastPrice == item.lastPrice) {
                return;
            }
            // Apply ticker prices at most once per second
            if (System.currentTimeMillis() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = System.currentTimeMillis();
            lastPrice = item.lastPrice;
            updateEntryPrice();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLastPriceChange(PriceInfo message) {
        if (message == null) {
            return;
        }
        if (symbol != null && symbol.equals(message.label) && message.price != lastPrice) {
            lastPrice = message.price;
            updateEntryPrice();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h != lastWidth) {
            lastWidth = h;
            int heightValue = multiPositionMode ? h + DisplayUtils.dpToPx(44.0f) : h;
            heightValue += DisplayUtils.dpToPx(48.0f);
            if (heightListener != null) {
                heightListener.onValue(heightValue);
            }
        }
    }

    public TPositionModel getMultiPosition() {
        return multiPosition;
    }

    /**
     * The field is set first because updateMultiPositionMode reads it. With no position, both
     * actions show and their positions are cleared. On the open side only the action matching the
     * position's direction shows; on the close side only the opposite one shows, and both action
     * views get the position.
     */
    public void setMultiPosition(TPositionModel position) {
        multiPosition = position;
        openButton.setText(position == null ? "Open" : "Add");
        updateMultiPositionMode();
        bindActionViews();
        tpslView.setVisible(isOpenMode() && position == null);
        orderCalc.setPosition(position);
        costView.setMultiPosition(position);
        if (position == null) {
            buyAction.setVisibility(VISIBLE);
            sellAction.setVisibility(VISIBLE);
            sellAction.setMultiPosition(null);
            buyAction.setMultiPosition(null);
        } else {
            boolean isLong = position.isLong();
            if (isOpenMode()) {
                buyAction.setVisibility(isLong ? VISIBLE : GONE);
                sellAction.setVisibility(isLong ? GONE : VISIBLE);
            } else {
                sellAction.setVisibility(isLong ? VISIBLE : GONE);
                buyAction.setVisibility(isLong ? GONE : VISIBLE);
                sellAction.setMultiPosition(position);
                buyAction.setMultiPosition(position);
            }
        }
    }

    /**
     * Forwards the data to the cost, TP/SL and amount views; getOrderQuantity and buildOrderParams
     * also read it here.
     */
    public void setMultiDataUnit(OrderParams dataUnit) {
        multiDataUnit = dataUnit;
        costView.setMultiDataUnit(dataUnit);
        tpslView.setMultiDataUnit(dataUnit);
        orderCalc.setMarginInfo(dataUnit);
    }

    private void updateTriggerLabel() {
        int labelResId = OrderPriceTypes.labelIdForPriceType(priceType);
        triggerLabel.setText(StringUtils.formatResource(labelResId));
    }

    /**
     * Publishes the current calcMode to the cost view and posts a RefreshEvent on the default bus.
     */
    private void notifyTradeUnit() {
        costView.setTradeMode(calcMode);
        EventBus.getDefault().post(new RefreshEvent());
    }

    /**
     * The extra values 0, 1 and 2 index the labels in getTimeInForceList, and the request values
     * sit three places after them.
     */
    private List<ItemPickerSheet.Item> getTimeInForceItem() {
        return Arrays.asList(new ItemPickerSheet.Item(0, ResourceIds2.time_in_force_gtc, 0), new ItemPickerSheet.Item(0, ResourceIds2.time_in_force_ioc, 1), new ItemPickerSheet.Item(0, ResourceIds2.time_in_force_fok, 2));
    }

    private List<String> getTimeInForceList() {
        return Arrays.asList("GTC", "IOC", "FOK", "GoodTillCancel", "ImmediateOrCancel", "FillOrKill");
    }

    // Always null: setOnEtFocusListener does not keep its listener
    private static EtFocusListener getEtFocusListener(ContractCreateOrderView view) {
        return null;
    }

    protected View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                getEtFocusListener(ContractCreateOrderView.this);
            }
        }
    };
}
