/*
 * Shows a live order book for one spot or contract symbol, with ask and bid lists, last and mark
 * price, index and volume labels, a depth-step selector and a side-layout selector. setSymbol
 * loads precisions from MarketInfoCache, rebuilds the depth options, subscribes through
 * OrderBookManager.switchSymbol and restarts depthController. The controller's doWork formats
 * display amounts and attaches the market item, and onResult pushes rows into the visible books.
 * Data flows only while active is true. EventBus is registered between attach and detach, and its
 * events update the last price, the mark price and the limit-order markers; FundService orders
 * become those markers, rounded by roundPrice to the chosen depth step.
 */
package com.dravadex.pro.ui.main.contract.module.trade;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.trade.calc.PositionSizer;

import ui.click.DebouncedClickListener;

import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.trade.model.TSpotOrderModel;
import com.dravadex.pro.manager.ws.funds.ExchangeService;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.aop.item.TContractOrderModel;
import com.dravadex.pro.manager.ws.market.item.ContractListItemModel;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.manager.ws.orderbook.item.BookModel;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.contract.page.FullOrderBookActivity;
import com.dravadex.pro.view.base.ItemPickerSheet;

import depth.DepthOptionsProvider;

import appconfig.ExtraKeys;

import java.util.ArrayList;
import java.util.List;

import app.market.MarketListManager;

import app.config.cache.MarketInfoCache;

import orderbook.OrderBookManager;

import app.orderbook2.OrderBookSettings;
import app.orderbook2.OrderBookUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.prefs.PrefsRegistry;

import bean.KLineBundle;
import bean.PriceInfo;

import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Strings;

import settings.PriceTrendTracker;
import settings.TradePreferences;

import symbol.SymbolUtils;

import event.UiEvent;

import app.util.DisplayUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

/**
 * 支持档位选择和 standard / ask-only / bid-only 布局切换的交易订单簿视图。
 */
public class TradeOrderBookView extends LinearLayout {

    /**
     * Side-layout codes; the same values travel as ItemPickerSheet item extras and are stored in
     * preferences, so changing them breaks saved choices.
     */
    private static final int LAYOUT_STANDARD = 1;
    private static final int LAYOUT_BID_ONLY = 2;
    private static final int LAYOUT_ASK_ONLY = 3;
    /**
     * Completed with "spot" or "contract", so each market type keeps its own saved layout.
     */
    private static final String SIDE_STYLE_PREF_KEY_PREFIX = "orderbook_side_style_";
    public final Context context;
    // UI 组件
    public View depthSelector;         // 深度选择器按钮

    public TextView depthText;          // 深度选择器显示的文本
    public TextView indexPriceText;
    public TextView volumeText;
    public TextView markPriceText;      // 标记价格
    public TextView lastPriceText;      // 最新成交价
    public SingleOrderBookView askBook; // 卖盘列表
    public SingleOrderBookView bidBook; // 买盘列表
    public View askHeader;
    public View bidHeader;
    public ImageView sideStyleIcon;
    public View footer;
    // 深度选择弹框（复用）
    public ItemPickerSheet depthPopup;

    // 买卖盘样式弹框
    public ItemPickerSheet sideStylePopup;

    public int maxWidth;
    /**
     * Set by refreshDepthOptions from the saved option, or by onDepthSelected; values of 0 or
     * below make the limit-marker refresh skip rounding.
     */
    public double selectedPrice = -1;  // 选中的深度值，-1表示未启用深度选择
    /**
     * The first depth option's value; selectedPrice != priceStep is the flag passed to
     * switchSymbol, and roundPrice returns prices unchanged when the two are equal.
     */
    public double priceStep = -1;  // 交易对价格步长（最小深度），-1表示未初始化
    public boolean isSpot = false;

    // 当前选中的交易对
    public String symbol;
    // 是否处于活动状态（只在活动状态接收数据推送）
    public boolean active;
    /**
     * -1 until initViews picks 5 for spot or 3 for contracts; formatAmounts treats 3 and 5 as raw
     * sizes, 1 and 2 as contract conversions and 4 as spot price times size.
     */
    public int amountMode = -1;
    /**
     * Only written by setSymbol for contracts, and only read when formatting amountMode 1 values.
     */
    public int quotePrecision = 8;
    public int pricePrecision = 2;
    public String quoteCurrency = "";
    /**
     * Replaced by 6dp in initViews.
     */
    public int margin = 7;
    // 档位选择
    public List<String> depthOptions;
    public int sideStyle = LAYOUT_STANDARD;
    /**
     * 4dp, subtracted once from the height shared by the two books in layoutBooks.
     */
    public int gap;

    public View fullBookButton;

    /**
     * Last height applied by layoutBooks; setSideStyle's deferred relayout reuses it, and 0 makes
     * layoutBooks fall back to getHeight().
     */
    public int layoutHeight = 0;

    /**
     * Loader for book snapshots: doWork enriches the base snapshot and onResult applies it to the
     * views.
     */
    public BookSnapshotLoader depthController = new BookSnapshotLoader() {
        @Override
        public Snapshot doWork() {
            Snapshot snapshot = super.doWork();
            // Amounts are formatted here so onResult only has to hand ready display strings to the
            // books.
            formatAmounts(snapshot.asks);
            formatAmounts(snapshot.bids);
            if (isSpot) {
                snapshot.product = MarketListManager.getInstance().getSpotItem(symbol);
            } else {
                snapshot.product = MarketListManager.getInstance().getContractItem(symbol);
            }
            return snapshot;
        }

        @Override
        public void onResult(Snapshot snapshot) {

            // Bar widths for both sides are computed for the current sideStyle, with the ask
            // book's width taken as the full width.
            OrderBookUtils.computeSizeWidthsByMode(snapshot.asks, snapshot.bids, sideStyle, askBook.getWidth());

            // Hidden books are skipped, so in a single-side layout only the shown side receives
            // rows; nothing is applied while inactive.
            if (askBook != null && askBook.getVisibility() == VISIBLE && active) {
                askBook.setData(snapshot.asks);
            }

            if (bidBook != null && bidBook.getVisibility() == VISIBLE && active) {
                bidBook.setData(snapshot.bids);
            }

            updatePrice(snapshot.product);

            // While the selector stays hidden, every result re-queries the depth options, so the
            // selector appears once options exist and depth is enabled; each such call also drops
            // the cached depth popup.
            if (depthSelector.getVisibility() == GONE && !TextUtils.isEmpty(symbol)) {
                refreshDepthOptions();
            }
        }
    };

    /**
     * initViews runs while isSpot is still false, so amountMode starts as 3 until setIsSpot
     * switches it.
     */
    public TradeOrderBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * No-op without a symbol or while inactive; otherwise the loader is stopped before being
     * started again, so a symbol or depth change begins a fresh load cycle.
     */
    public void refreshPriceSubscription() {
        if (!TextUtils.isEmpty(symbol) && active) {
            OrderBookManager.getInstance().switchSymbol(symbol, selectedPrice != priceStep, selectedPrice);
            depthController.stop();
            depthController.start();
            depthController.scheduleMessage(true);
        }
    }

    /**
     * One item per depth option, with icon 0; the popup shows the option strings as given.
     */
    private List<ItemPickerSheet.Item> getDepthItemList() {
        List<ItemPickerSheet.Item> items = new ArrayList<>();
        for (String option : depthOptions) {
            items.add(new ItemPickerSheet.Item(0, option));
        }
        return items;
    }

    /**
     * Each item's extra holds the layout code that onSideStyleSelected compares and saves.
     */
    private List<ItemPickerSheet.Item> getSideStyleItems() {
        List<ItemPickerSheet.Item> items = new ArrayList<>();
        items.add(new ItemPickerSheet.Item(Drawables.ic_orderbook_both, Strings.orderbook_style_both, LAYOUT_STANDARD));
        items.add(new ItemPickerSheet.Item(Drawables.ic_orderbook_bids_only, Strings.orderbook_style_bids_only, LAYOUT_BID_ONLY));
        items.add(new ItemPickerSheet.Item(Drawables.ic_orderbook_asks_only, Strings.orderbook_style_asks_only, LAYOUT_ASK_ONLY));
        return items;
    }

    private int getSideStyle() {
        String key = SIDE_STYLE_PREF_KEY_PREFIX + (isSpot ? "spot" : "contract");
        return PrefsRegistry.getDefaultPrefs()
                .getInt(key, LAYOUT_STANDARD);
    }

    public final void saveSideStyle(int sideStyle) {
        String key = SIDE_STYLE_PREF_KEY_PREFIX + (isSpot ? "spot" : "contract");
        PrefsRegistry.getDefaultPrefs()
                .putInt(key, sideStyle);
    }

    /**
     * Any code other than standard or bid-only shows the ask-only icon, matching the else branch
     * in layoutBooks.
     */
    private void setSideStyle(int sideStyle) {
        this.sideStyle = sideStyle;
        if (sideStyle == LAYOUT_STANDARD) {
            sideStyleIcon.setImageResource(Drawables.ic_orderbook_both);
        } else if (sideStyle == LAYOUT_BID_ONLY) {
            sideStyleIcon.setImageResource(Drawables.ic_orderbook_bids_only);
        } else {
            sideStyleIcon.setImageResource(Drawables.ic_orderbook_asks_only);
        }
        // Relayout is posted to the next frame, so header and footer measurements are available;
        // before the first layout layoutHeight is 0 and getHeight() is used instead.
        post(new Runnable() {
            @Override
            public void run() {
                layoutBooks(layoutHeight);
            }
        });
    }

    /**
     * Activating resubscribes, restarts the loader and seeds prices from the cached market item;
     * deactivating stops the loader and cancels any scheduled message, so no rows arrive in the
     * background.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            if (!TextUtils.isEmpty(symbol)) {
                OrderBookManager.getInstance().switchSymbol(symbol, selectedPrice != priceStep, selectedPrice);
                depthController.start();
                depthController.scheduleMessage(true);

                ProductItemModel item = null;
                if (isSpot) {
                    item = MarketListManager.getInstance().getSpotItem(symbol);
                } else {
                    item = MarketListManager.getInstance().getContractItem(symbol);
                }
                if (item != null) {
                    updatePrice(item);
                    if (item instanceof ContractListItemModel) {
                        ContractListItemModel model = (ContractListItemModel) item;
                        markPriceText.setText(model.markPriceStr);
                    }
                }
            }
            // Called even without a symbol; refreshLimitPrices itself returns early in that case.
            refreshLimitPrices();
        } else {
            depthController.stop();
            depthController.cancelScheduled();
        }
    }

    public final void clearBooks() {
        askBook.reset();
        bidBook.reset();
    }

    /**
     * Length bands: 13 or more characters use 8sp, 10 to 12 use 10sp, shorter text uses 12sp; for
     * example "0.00000001" (10 characters) gets 10sp.
     */
    public final void fitTextSize(TextView depthText, String text) {
        if (text.length() >= 13) {
            depthText.setTextSize(8);
        } else if (text.length() >= 10) {
            depthText.setTextSize(10);
        } else {
            depthText.setTextSize(12);
        }
    }

    public final void initViews() {
        // 加载布局 XML
        LinearLayout.inflate(getContext(), Layouts.view_trade_order_book, this);

        margin = DisplayUtils.dpToPx(6);

        askHeader = findViewById(Ids.ask_header);
        indexPriceText = findViewById(Ids.index_price_label);
        volumeText = findViewById(Ids.volume_label);
        lastPriceText = findViewById(Ids.last_price);
        markPriceText = findViewById(Ids.mark_price);
        fullBookButton = findViewById(Ids.full_book_button);

        askBook = findViewById(Ids.ask_book);
        bidBook = findViewById(Ids.bid_book);

        askBook.setIsBid(false);
        bidBook.setIsBid(true);

        bidHeader = findViewById(Ids.bid_header);
        depthSelector = findViewById(Ids.depth_selector);
        footer = findViewById(Ids.footer);
        gap = DisplayUtils.dpToPx(4);
        depthText = findViewById(Ids.depth_text);
        // Screen width minus three times 15dp.
        maxWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPxDefault(15) * 3;

        // Only the constructor reaches this, where isSpot is false, so the value set here is
        // always 3.
        if (amountMode == -1) {
            if (isSpot) {
                amountMode = 5;
            } else {
                amountMode = 3;
            }
        }

        // Opens the full order book screen for the current symbol and reports the click.
        fullBookButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FullOrderBookActivity.class);
                intent.putExtra(ExtraKeys.symbol, symbol);
                context.startActivity(intent);
                PointReporter.getInstance().trackButtonClick("trade_orderbook_full", "trade");
            }
        });

        // 设置深度选择器点击事件
        depthSelector.setOnClickListener(v -> showDepthPopup(v));

        sideStyleIcon = findViewById(Ids.side_style_icon);
        // Debounced so repeated taps don't open the style sheet several times.
        sideStyleIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showSideStylePopup();
                PointReporter.getInstance().trackButtonClick("trade_orderbook_side", "trade");
            }
        });
    }

    /**
     * The sheet is built once with fixed items and the selection callback; later calls only show
     * it again.
     */
    public final void showSideStylePopup() {
        if (sideStylePopup == null) {
            sideStylePopup = new ItemPickerSheet(context);
            sideStylePopup.setTitleText(Strings.orderbook_style_title);
            sideStylePopup.show(getSideStyleItems(), this::onSideStyleSelected);
        }
        sideStylePopup.show();
    }

    /**
     * Saves and applies only a changed choice, so picking the current style does not relayout.
     */
    public final void onSideStyleSelected(int position, ItemPickerSheet.Item item) {
        if (sideStyle != item.extra) {
            saveSideStyle(item.extra);
            setSideStyle(item.extra);
        }
    }

    /**
     * Built lazily and rebuilt after refreshDepthOptions drops it, so it reflects the current
     * symbol's options. The saved index is clamped: 5 with three options becomes 2, and an empty
     * option list gives 0.
     */
    public final void showDepthPopup(View v) {
        if (depthPopup == null) {
            depthPopup = new ItemPickerSheet(context, Gravity.CENTER);
            depthPopup.setTitleText(Strings.orderbook_depth_title);
            List<ItemPickerSheet.Item> items = getDepthItemList();
            int selectPosition = Math.max(0, Math.min(TradePreferences.getOrderbookDepth(isSpot, symbol), depthOptions.size() - 1));
            depthPopup.show(selectPosition, items, this::onDepthSelected);
        }
        depthPopup.show();
        PointReporter.getInstance().trackButtonClick("trade_orderbook_depth", "trade");
    }

    /**
     * An unparsable label becomes 0.0, and picking the value already selected is ignored.
     */
    public final void onDepthSelected(int position, ItemPickerSheet.Item item) {
        double newPrice = NumberFormatUtils.parseDoubleOrDefault(item.text, 0.0);
        if (newPrice == this.selectedPrice) {
            return;
        }
        selectedPrice = newPrice;
        // 更新深度选择器显示文本
        depthText.setText(item.text);
        // The position, not the value, is saved, so it is clamped again later if the option list
        // changes length.
        fitTextSize(depthText, item.text);
        // 保存选择
        TradePreferences.setOrderbookDepth(isSpot, symbol, position);

        // After the subscription switch, the limit markers are refreshed so open orders are
        // re-rounded to the new step.
        depthController.scheduleMessage(true);
        OrderBookManager.getInstance().switchSymbol(symbol, selectedPrice != priceStep, selectedPrice);
        refreshLimitPrices();
    }

    /**
     * Matching the current symbol (ignoring case) returns at once; spot symbols also need a cached
     * product.
     */
    public void setSymbol(String symbol) {
        if (!TextUtils.isEmpty(this.symbol) && this.symbol.equalsIgnoreCase(symbol)) {
            return;
        }
        if (isSpot) {
            BaseProduct baseProduct = MarketInfoCache.getInstance().getSpotPairProduct(symbol);
            // Without cached product info, the method stops here. The symbol is not replaced, so
            // books, prices and labels stay on the previous symbol and the same symbol can be set again.
            if (baseProduct == null) {
                return;
            }
            this.pricePrecision = baseProduct.pricePrecision;
            this.quoteCurrency = baseProduct.quoteCurrency;
        } else {
            this.pricePrecision = MarketInfoCache.getInstance().getPricePrecision(symbol);
            String quoteCoin = SymbolUtils.quoteCoinOf(symbol);
            // Inverse contracts take their amount precision from the quote coin's value scale,
            // other contracts from the perpetual product.
            if (MarketInfoCache.getInstance().isInversePerpetual(symbol)) {
                this.quotePrecision = MarketInfoCache.getInstance().getCurrencyValueScale(quoteCoin);
            } else {
                BaseProduct perpetualProduct = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
                if (perpetualProduct == null) {
                    // Falls back to 4 decimals when no perpetual product is cached.
                    this.quotePrecision = 4;
                } else {
                    this.quotePrecision = perpetualProduct.quotePrecision;
                }
            }
        }
        this.symbol = symbol;
        ProductItemModel item = null;
        if (isSpot) {
            item = MarketListManager.getInstance().getSpotItem(symbol);
        } else {
            item = MarketListManager.getInstance().getContractItem(symbol);
        }
        // Without a cached market item both price labels show zero at the symbol's price
        // precision.
        if (item != null) {
            updatePrice(item);
            lastPriceText.setText(item.priceStr);
            if (item instanceof ContractListItemModel) {
                ContractListItemModel model = (ContractListItemModel) item;
                markPriceText.setText(model.markPriceStr);
            }
        } else {
            lastPriceText.setText(NumberFormatUtils.formatFixed(0, pricePrecision));
            markPriceText.setText(NumberFormatUtils.formatFixed(0, pricePrecision));
        }

        //刷新深度档位
        refreshDepthOptions();
        //自动刷新价格深度
        refreshPriceSubscription();

        String coin;
        if (isSpot) {
            coin = MarketInfoCache.getInstance().getCoinAlias(symbol);
        } else {
            coin = MarketInfoCache.getInstance().getUnderlyingAsset(symbol);
        }
        // Each label shows the title on one line and the coin in parentheses below it.
        volumeText.setText(StringUtils.formatSafe("%s\n(%s)", StringUtils.formatResource(Strings.volume_title), coin));
        indexPriceText.setText(StringUtils.formatSafe("%s\n(%s)", StringUtils.formatResource(Strings.index_price_title), MarketInfoCache.getInstance().getCoinDisplayName(this.symbol)));
        refreshLimitPrices();
        // Old rows are cleared last, so the previous symbol's book stays hidden until the new
        // loader delivers a snapshot.
        clearBooks();
    }

    /**
     * Called from setSymbol and again from onResult while the selector is hidden.
     */
    public final void refreshDepthOptions() {
        // 根据交易对和类型获取深度档位选项
        depthOptions = DepthOptionsProvider.getOptions(symbol, isSpot);

        // Needs both the global depth flag and at least one option for this symbol.
        boolean enabled = TradePreferences.depthEnabled && depthOptions.size() > 0;

        if (enabled) {
            // 计算price step（最小深度，即第一个option的值）
            priceStep = NumberFormatUtils.parseDoubleOrDefault(depthOptions.get(0), 0);

            // 加载保存的深度档位
            int depthPosition = TradePreferences.getOrderbookDepth(isSpot, symbol);
            // 确保索引不越界
            depthPosition = Math.max(0, Math.min(depthPosition, depthOptions.size() - 1));
            String depthValue = depthOptions.get(depthPosition);

            // 更新 selectedPrice
            this.selectedPrice = NumberFormatUtils.parseDoubleOrDefault(depthValue, 0);
            // 更新深度选择器显示文本
            depthText.setText(depthValue);
            fitTextSize(depthText, depthValue);
            depthSelector.setVisibility(View.VISIBLE);
        } else {
            // 档位不可用，不显示深度选择器
            selectedPrice = -1;
            depthSelector.setVisibility(View.GONE);
        }

        // 重置 popup 以便重新创建
        depthPopup = null;
    }

    /**
     * Works only with a symbol, the views in place and the view active.
     */
    public final void refreshLimitPrices() {
        if (!TextUtils.isEmpty(symbol) && askBook != null && active) {
            if (isSpot) {
                refreshSpotLimits();
            } else {
                refreshContractLimits();
            }
        }
    }

    /**
     * Without a depth step, raw order prices are used; otherwise "Buy" orders (any case) are
     * rounded down as bids and all others rounded up as asks.
     */
    public final void refreshSpotLimits() {
        List<TSpotOrderModel> orders = FundService.getInstance().getSpotOrders(this.symbol);
        List<Double> priceList = new ArrayList<>();
        for (TSpotOrderModel item : orders)
            if (this.selectedPrice <= 0) {
                priceList.add(item.price);
            } else {
                priceList.add(roundPrice(item.price, "Buy".equalsIgnoreCase(item.side)));
            }
        setLimitPriceList(priceList);
    }

    /**
     * Same rule as refreshSpotLimits, applied to the symbol's contract orders.
     */
    public final void refreshContractLimits() {
        List<TContractOrderModel> orders = FundService.getInstance().getContractOrdersBySymbol(symbol);
        List<Double> priceList = new ArrayList<>();
        for (TContractOrderModel item : orders)
            if (selectedPrice <= 0) {
                priceList.add(item.price);
            } else {
                priceList.add(roundPrice(item.price, "Buy".equalsIgnoreCase(item.side)));
            }
        setLimitPriceList(priceList);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with the unregister in onDetachedFromWindow, so events stop while
        // detached.
        EventBus.getDefault().register(this);
    }

    /**
     * Example: total 600px, headers 40px each, footer 60px and a 12px gap leave 448px, so each
     * book gets 224px and as many levels as the ask book fits in that height.
     */
    public void layoutBooks(int totalHeight) {
        if (totalHeight <= 0) {
            totalHeight = getHeight();
        }
        if (totalHeight <= 0) {
            return;
        }
        layoutHeight = totalHeight;
        ViewGroup.LayoutParams params = getLayoutParams();
        // The view's own height is fixed to the given height before the books are sized.
        params.height = totalHeight;
        setLayoutParams(params);
        int booksHeight = totalHeight - askHeader.getMeasuredHeight() - bidHeader.getMeasuredHeight() - footer.getMeasuredHeight() - gap;
        int singleHeight = booksHeight / 2;

        // 计算深度
        int booksDepth = askBook.toDepthLevel(singleHeight);

        if (sideStyle == LAYOUT_STANDARD) {
            askBook.setVisibility(View.VISIBLE);
            bidBook.setVisibility(View.VISIBLE);
            askBook.setLayoutSize(singleHeight, booksDepth);
            bidBook.setLayoutSize(singleHeight, booksDepth);
            // The loader's level count follows the layout, so it loads as many levels as the
            // visible books show.
            depthController.setDepth(booksDepth);
        } else if (sideStyle == LAYOUT_BID_ONLY) {
            // 只显示买盘
            askBook.setVisibility(View.GONE);
            bidBook.setVisibility(View.VISIBLE);
            // 高度等于 booksHeight（原来的两倍）
            bidBook.setLayoutSize(booksHeight, booksDepth * 2);
            depthController.setDepth(booksDepth * 2);
        } else {
            // 只显示卖盘
            askBook.setVisibility(View.VISIBLE);
            bidBook.setVisibility(View.GONE);
            // 高度等于 booksHeight（原来的两倍）
            askBook.setLayoutSize(booksHeight, booksDepth * 2);
            depthController.setDepth(booksDepth * 2);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLastPriceChange(PriceInfo lastPriceModel) {
        if (lastPriceModel != null && symbol != null && symbol.equals(lastPriceModel.label)) {

            PriceTrendTracker.updateTrend(lastPriceModel.price);

            lastPriceText.setText(lastPriceModel.symbol);
            lastPriceText.setTextColor(PriceTrendTracker.getTrendColor(getContext()));

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarkPriceKLineDataChange(KLineBundle klineDataModel) {
        if (klineDataModel != null && symbol != null && SymbolUtils.markPriceKeyOf(symbol).equals(klineDataModel.period.symbol) && !isSpot) {
            if (!klineDataModel.entities.isEmpty()) {
                double price = klineDataModel.entities.get(klineDataModel.entities.size() - 1).getClosePrice();
                String priceStr = StringUtils.formatTruncatedWithSeparators(price, pricePrecision);
                markPriceText.setText(priceStr);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceive(UiEvent event) {
        if (symbol == null || !active) { //只在活动状态处理消息
            return;
        }

        if (event.name.equalsIgnoreCase("_ui_event_orderbook_")) { //订单簿
            handleOrderBookEvent(event);
        } else if (event.name.equalsIgnoreCase("_ui_event_perp_order_") || event.name.equalsIgnoreCase("_ui_event_spot_order")) {
            refreshLimitPrices();
        }
    }

    /**
     * The event data is cast to OrderBookSettings, so an orderbook event carrying another type
     * throws ClassCastException.
     */
    public final void handleOrderBookEvent(UiEvent messageEvent) {
        OrderBookSettings settings = (OrderBookSettings) messageEvent.data;
        if (settings == null) {
            return;
        }

        if (!settings.symbol.equalsIgnoreCase(symbol)) {
            return;
        }
    }

    /**
     * Snaps a price to the grid set by the first digit and magnitude of selectedPrice, with bids
     * rounded down and asks rounded up.
     */
    public final double roundPrice(double value, boolean isBid) {
        // 选中的是最小档位时直接返回原值
        if (selectedPrice == priceStep) {
            return value;
        }

        // 计算选中价格的数量级，例如 120 -> 100
        long magnitude = 1;
        double temp = selectedPrice;
        while (temp >= 10) {
            temp /= 10;
            magnitude *= 10;
        }
        long divisor = 1;
        // For steps below 1, divisor grows until the step times divisor reaches at least 1; 0.05
        // gives divisor 100 and temp 5.
        while (temp > 0 && temp < 1) {
            divisor *= 10;
            temp = NumberFormatUtils.multiply2(selectedPrice, divisor);
        }

        // 选中价格的首位数字
        int adjustedValue = (int) temp;
        // A leading digit of 0 is forced to 1 to avoid the modulo by zero.
        if (adjustedValue == 0) {
            adjustedValue = 1; // 避免除零
        }

        // 按数量级缩小原始价格
        double scaledValue = NumberFormatUtils.multiply2(value, divisor) / magnitude;
        long iValue;

        // 根据是买入还是卖出调整到最接近的周期倍数
        if (isBid) {
            // 买入（bid）：向下取整到最接近的周期倍数
            iValue = (long) Math.floor(scaledValue);
        } else {
            // 卖出（ask）：向上取整到最接近的周期倍数
            iValue = (long) Math.ceil(scaledValue);
        }

        // 调整到 adjustedValue 的倍数
        if (iValue % adjustedValue != 0) {
            if (isBid) {
                iValue = (iValue / adjustedValue) * adjustedValue;
            } else {
                // Moves up to the next multiple: ceil gives 124, and (124 + 5) / 5 * 5 = 125, so
                // an ask at 1234.5 with step 50 becomes 1250.
                iValue = (iValue + adjustedValue) / adjustedValue * adjustedValue;
            }
        }

        // 还原到原始数量级
        return iValue * magnitude / (double) divisor;
    }

    /**
     * Acts only on a real change: the default modes swap (3 and 5), other modes stay, and the
     * saved layout for the new market type is applied.
     */
    public void setIsSpot(boolean isSpot) {
        if (isSpot != this.isSpot) {
            this.isSpot = isSpot;
            if (this.isSpot && amountMode == 3) {
                amountMode = 5;
            } else if (!this.isSpot && amountMode == 5) {
                amountMode = 3;
            }
            setSideStyle(getSideStyle()); //在下一帧重新布局
            if (this.isSpot) {
                // This method only hides the full-book button; it does not make it visible again.
                fullBookButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Both books get the same list, so each one decides which prices fall within its rows.
     */
    public void setLimitPriceList(List<Double> priceList) {
        if (askBook == null || bidBook == null) {
            return;
        }

        askBook.setLimitPriceList(priceList);
        bidBook.setLimitPriceList(priceList);
    }

    /**
     * The book rows forward clicks to the callback, and the last and mark price labels send their
     * text as a number, with commas removed and 0 when it cannot be parsed.
     */
    public void setOrderBookClickCallback(SingleOrderBookView.ClickCallback callback) {
        if (askBook != null) {
            askBook.setOrderBookClickCallback(callback);
        }
        if (bidBook != null) {
            bidBook.setOrderBookClickCallback(callback);
        }
        lastPriceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String priceStr = (String) lastPriceText.getText();
                callback.onPriceClick(NumberFormatUtils.parseDoubleOrDefault(StringUtils.removeCommas(priceStr), 0));
            }
        });
        markPriceText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String priceStr = (String) markPriceText.getText();
                callback.onPriceClick(NumberFormatUtils.parseDoubleOrDefault(StringUtils.removeCommas(priceStr), 0));
            }
        });
    }

    /**
     * Fills each row's display amount by mode; a null row stops the loop, leaving later rows
     * untouched. Zero or negative results show "--".
     */
    public final void formatAmounts(List<BookModel> modelList) {
        if (TextUtils.isEmpty(symbol)) {
            return;
        }
        // Modes 3 for contracts and 5 for spot show the preformatted size unchanged.
        if (!isSpot && this.amountMode == 3) {
            for (BookModel model : modelList) {
                if (model == null) {
                    return;
                }
                if (model.size > 0) {
                    model.displayAmountStr = model.formatSizeStr;
                } else {
                    model.displayAmountStr = "--";
                }
            }
            return;
        }

        if (isSpot && this.amountMode == 5) {
            for (BookModel model : modelList) {
                if (model == null) {
                    return;
                }
                if (model.size > 0) {
                    model.displayAmountStr = model.formatSizeStr;
                } else {
                    model.displayAmountStr = "--";
                }
            }
            return;
        }

        if (!isSpot) {
            for (BookModel model : modelList) {
                if (model == null) {
                    return;
                }
                double price = NumberFormatUtils.parseDoubleOrDefault(model.priceStr, 0.0);
                // Mode 1 shows PositionSizer.calcMinQty at quotePrecision; mode 2 shows the
                // fee-adjusted quantity at pricePrecision.
                if (this.amountMode == 1) {
                    double calcMinQty = PositionSizer.calcMinQty(this.symbol, price, model.size);
                    if (calcMinQty > 0.0) {
                        model.displayAmountStr = NumberFormatUtils.formatAbbreviatedNoThousands(calcMinQty, this.quotePrecision);
                    } else {
                        model.displayAmountStr = "--";
                    }
                } else if (this.amountMode == 2) {
                    double size = PositionSizer.calcFeeAdjustedQty(this.symbol, price, model.size);
                    if (size > 0.0) {
                        model.displayAmountStr = NumberFormatUtils.formatAbbreviatedNoThousands(size, this.pricePrecision);
                    } else {
                        model.displayAmountStr = "--";
                    }
                }
            }
            return;
        }

        // Spot mode 4 shows price times size, for example 2.5 times 4 gives 10, at pricePrecision;
        // other spot modes leave the amounts as they are.
        if (this.amountMode == 4) {
            for (BookModel model : modelList) {
                if (model == null) {
                    return;
                }
                double price = NumberFormatUtils.parseDoubleOrDefault(model.priceStr, 0.0);
                double size = NumberFormatUtils.multiply2(price, model.size);
                if (size > 0.0) {
                    model.displayAmountStr = NumberFormatUtils.formatAbbreviatedNoThousands(size, pricePrecision);
                } else {
                    model.displayAmountStr = "--";
                }
            }
            return;
        }
    }

    /**
     * The trend color is applied before the text; contract items fill both labels directly, and
     * spot items show the converted value after "≈" followed by the display currency.
     */
    public final void updatePrice(ProductItemModel item) {
        if (item == null) {
            return;
        }

        lastPriceText.setTextColor(PriceTrendTracker.getTrendColor(getContext()));

        if (item instanceof ContractListItemModel) { //合约
            ContractListItemModel model = (ContractListItemModel) item;
            lastPriceText.setText(model.priceStr);
            markPriceText.setText(model.markPriceStr);

        } else { //现货
            double convertedPrice = ExchangeService.getInstance().convertAmount(item.price);
            String displayCurrency = ExchangeService.getInstance().getDisplayCurrency();
            String newText = NumberFormatUtils.formatFixed(convertedPrice, pricePrecision);
            markPriceText.setText("≈ " + newText + " " + displayCurrency);
            // The size is chosen from the number alone, not the prefix and currency.
            fitTextSize(markPriceText, newText);

            lastPriceText.setText(item.priceStr);
        }
    }
}
