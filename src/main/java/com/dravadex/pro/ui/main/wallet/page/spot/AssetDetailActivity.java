/*
 * Shows one wallet currency, given by the "currency" extra: its balances, up to three related
 * market pairs with live prices, and a filtered list of its fund records. onCreate sets currency,
 * context and typeFilter before initViews, because view setup, balance formatting and the first
 * loadFunds call all read them. Market pairs are picked by loadMarketProducts into symbols, turned
 * into items by populateMarketProducts and fillMarketProducts, and kept fresh by
 * MarketFavorLoader, which all share marketProducts. EventBus events and the hide toggle redraw
 * the balance texts, and the filter sheet and pull-to-refresh reload the records.
 */
package com.dravadex.pro.ui.main.wallet.page.spot;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.RequestCallback;
import app.config.DomainConfig;
import app.config.cache.MarketInfoCache;
import app.market.MarketListManager;
import app.resources.ColorRes;
import resources.DrawableRes;
import resources.LayoutRes;
import app.resources.ResourceIds;
import resources.StringRes;
import app.trade.BraviBexApi;
import app.util.DateUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;
import app.wallet.assets.ProductListAdapter;
import app.wallet.assets.WalletFundsAdapter;
import appconfig.TransferOperations;
import bean.FlagHolder;
import event.UiEvent;
import ui.recycler.HorizontalSpaceDecoration;
import workthread.ThrottledTask;

import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.bean.wallet.AssetFundsModel;
import com.dravadex.pro.common.constant.SortType;
import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.wallet.WalletDataManager;
import com.dravadex.pro.manager.ws.funds.ExchangeService;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.item.CurrencyAssetModel;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.ui.main.home.search.HomeSearchActivity;
import com.dravadex.pro.ui.main.wallet.page.DepositActivity;
import com.dravadex.pro.ui.main.wallet.page.TransferActivity;
import com.dravadex.pro.ui.main.wallet.page.buycrypto.BuyCryptoActivity;
import com.dravadex.pro.ui.main.wallet.page.convert.ConvertTabActivity;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsFilterTabs;
import com.dravadex.pro.ui.main.wallet.page.funds.FundsTabActivity;
import com.dravadex.pro.ui.main.wallet.page.withdraw.WithdrawActivity;
import com.dravadex.pro.view.base.ItemPickerSheet;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Handles taps on the action buttons and the search icon through onClick. The back button, filter
 * views and hide toggle use their own lambdas instead.
 */
public class AssetDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared list backing marketAdapter. populateMarketProducts and fillMarketProducts append to
     * it, and MarketFavorLoader edits its items in place.
     */
    public List<ProductItemModel> marketProducts = new ArrayList<>();
    /**
     * Chosen market symbols, used to avoid adding the same pair twice. It can end up with more
     * than three entries, since populateMarketProducts stops at three products on its own.
     */
    public ArrayList<String> symbols = new ArrayList<>();
    /**
     * Started in onCreate and stopped in onDestroy. It is built with the activity because it reads
     * marketProducts and marketAdapter.
     */
    public MarketFavorLoader favorLoader = new MarketFavorLoader();
    public ProductListAdapter marketAdapter;

    public ImageView backButton;
    public ImageView currencyIcon;
    public TextView currencyName;
    public ImageView hideToggle;
    public TextView assetsText;
    public TextView usdtValueText;
    public TextView availableText;
    public TextView lockedText;
    public RecyclerView marketList;
    public ImageView filterIcon;
    public TextView filterText;
    public TextView filterLabelText;
    public RecyclerView recordList;
    public LinearLayout emptyView;
    public TextView linkText;
    public LinearLayout depositButton;
    public LinearLayout withdrawButton;
    public LinearLayout convertButton;
    public LinearLayout transferButton;
    public LinearLayout buyButton;
    public ImageView searchIcon;

    /**
     * Built lazily on the first showFilterPopup call and then reused, so its selection listener is
     * attached only once.
     */
    public ItemPickerSheet filterPopup;
    /**
     * One picker item per tab from buildFilterItems, in the same order. The picker position
     * selects the matching type list in showFilterPopup.
     */
    public final List<ItemPickerSheet.Item> filterItems = new ArrayList<>();
    public WalletFundsAdapter recordAdapter;
    public View footerView;
    /**
     * Time of the last UiEvent that passed the 600 ms gap check. Dropped events do not move it.
     */
    public long lastEventTime = 0L;
    public String currency;
    public Context context;
    /**
     * Digit count used when formatting assets, available and locked amounts. It is read from
     * MarketInfoCache for the current currency in initViews.
     */
    public int precision;
    public SmartRefreshLayout refreshLayout;

    /**
     * The "currency" key must match the one onCreate reads back with getStringExtra.
     */
    public static void start(Context context, String currency) {
        Intent intent = new Intent(context, AssetDetailActivity.class);
        intent.putExtra("currency", currency);
        context.startActivity(intent);
    }

    /**
     * Binds views and sets up adapters and listeners, then starts market pair loading. It needs
     * currency and context to be set already, since the icon, name, precision and adapters all use
     * them.
     */
    private void initViews() {
        backButton = findViewById(ResourceIds.backButton);
        currencyIcon = findViewById(ResourceIds.currencyIcon);
        currencyName = findViewById(ResourceIds.currencyName);
        hideToggle = findViewById(ResourceIds.hideToggle);
        assetsText = findViewById(ResourceIds.assetsText);
        usdtValueText = findViewById(ResourceIds.usdtValueText);
        availableText = findViewById(ResourceIds.availableText);
        lockedText = findViewById(ResourceIds.lockedText);
        marketList = findViewById(ResourceIds.marketList);
        filterIcon = findViewById(ResourceIds.filterIcon);
        filterText = findViewById(ResourceIds.filterText);
        filterLabelText = findViewById(ResourceIds.filterLabelText);
        recordList = findViewById(ResourceIds.recordList);
        emptyView = findViewById(ResourceIds.emptyView);
        depositButton = findViewById(ResourceIds.depositButton);
        withdrawButton = findViewById(ResourceIds.withdrawButton);
        convertButton = findViewById(ResourceIds.convertButton);
        transferButton = findViewById(ResourceIds.transferButton);
        buyButton = findViewById(ResourceIds.buyButton);
        searchIcon = findViewById(ResourceIds.searchIcon);
        footerView = findViewById(ResourceIds.footerView);

        AssetDetailActivity this_ = this;
        backButton.setOnClickListener(v -> this_.onBackClick(v));
        // Must be set before refreshHideIcon runs a few lines below, because that call formats the
        // balances with this precision.
        precision = MarketInfoCache.getInstance().getCurrencyValuePrecision(currency);
        DomainConfig.loadCoinIcon(context, currency, currencyIcon);
        currencyName.setText(MarketInfoCache.getInstance().getCoinName(currency));
        DravadexLinearLayoutManager horizontalLayout = new DravadexLinearLayoutManager(context, 0, false);
        marketAdapter = new ProductListAdapter(context, marketProducts);
        marketList.setLayoutManager(horizontalLayout);
        marketList.addItemDecoration(new HorizontalSpaceDecoration(context, 12));
        marketList.setAdapter(marketAdapter);
        // Created before refreshHideIcon, because refreshAll notifies this adapter and would fail
        // on a null field.
        recordAdapter = new WalletFundsAdapter(context, fundsRecords);
        DravadexLinearLayoutManager verticalLayout = new DravadexLinearLayoutManager(context, 1, false);
        recordList.setLayoutManager(verticalLayout);
        recordList.setAdapter(recordAdapter);
        // Called once here; a second call would append another five items to filterItems.
        fillFilterItems();
        filterIcon.setOnClickListener(v -> this_.onFilterIconClick(v));
        filterText.setOnClickListener(v -> this_.onFilterTextClick(v));
        // Sets the toggle icon and fills the balance texts for the first time, from the stored
        // hidden flag.
        refreshHideIcon();
        hideToggle.setOnClickListener(v -> this_.onHideToggleClick(v));
        refreshLayout = findViewById(ResourceIds.refreshLayout);
        // Pull-to-refresh reloads only the fund records. The market pairs and balances are not
        // reloaded here; finishRefresh is called in both loadFunds callbacks.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                loadFunds();
            }
        });
        linkText = findViewById(ResourceIds.linkText);
        depositButton.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        convertButton.setOnClickListener(this);
        transferButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        setupLinkText();
        // Runs last, because populateMarketProducts pushes results into marketAdapter, which is
        // created above.
        loadMarketProducts();
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onFilterIconClick(View v) {
        showFilterPopup();
    }

    private void onFilterTextClick(View v) {
        showFilterPopup();
    }

    private void onHideToggleClick(View v) {
        toggleHideBalance();
    }

    /**
     * Flips the stored hidden flag, with the toggle disabled during the switch. It redraws nothing
     * itself; the icon and texts change only when refreshHideIcon runs, as it does from the
     * FlagHolder subscriber.
     */
    public final void toggleHideBalance() {
        hideToggle.setEnabled(false);
        boolean assetsHidden = ConfigManager.getInstance().isAssetsHidden();
        ConfigManager.getInstance().setAssetsHidden(!assetsHidden);
        hideToggle.setEnabled(true);
    }

    /**
     * Opens the record type picker. Picking a row sets typeFilter to the type list for that row
     * and reloads the records.
     */
    public final void showFilterPopup() {
        if (filterPopup == null) {
            filterPopup = new ItemPickerSheet(context, 17);
            filterPopup.setTitleText(StringRes.fundsFilterTitle);
            filterPopup.showPositions(0, filterItems, new ItemPickerSheet.OnPositionSelectListener() {
                @Override
                public void onPositionSelected(int position) {
                    // Row 0 shows the literal "All" instead of its label. Other rows show their
                    // own label, such as "Buy & Sell".
                    filterText.setText(position == 0 ? "All" : filterItems.get(position).text);
                    // Positions follow buildFilterItems: 1 is Deposit & Withdrawal, 2 is Buy &
                    // Sell, 3 is Convert and 4 is Transfer.
                    switch (position) {
                        case 1:
                            typeFilter = depositTypes;
                            break;
                        case 2:
                            typeFilter = tradeTypes;
                            break;
                        case 3:
                            typeFilter = conversionTypes;
                            break;
                        case 4:
                            typeFilter = marginTypes;
                            break;
                        default:
                            // Row 0 and any other position rebuild the same combined list that
                            // onCreate sets, so picking "All" restores the starting filter.
                            typeFilter = depositTypes + ", " + conversionTypes + ", " + marginTypes + ", " + tradeTypes;
                            break;
                    }
                    loadFunds();
                }
            });
        }
        filterPopup.show();
    }

    /**
     * Matches the toggle image to the hidden flag, then redraws the balances and the record rows
     * through refreshAll.
     */
    public final void refreshHideIcon() {
        boolean assetsHidden = ConfigManager.getInstance().isAssetsHidden();
        hideToggle.setImageResource(assetsHidden ? DrawableRes.toggleOn : DrawableRes.toggleOff);
        refreshAll();
    }

    public final void refreshBalanceText() {
        // When hidden, all four amounts are masked and the fund model is not read at all.
        if (ConfigManager.getInstance().isAssetsHidden()) {
            assetsText.setText("∗∗∗∗∗∗∗");
            usdtValueText.setText("∗∗∗∗∗∗∗");
            availableText.setText("∗∗∗∗∗∗∗");
            lockedText.setText("∗∗∗∗∗∗∗");
            return;
        }
        CurrencyAssetModel model = FundService.getInstance().getCurrencyAsset(currency);
        // With no asset model for this currency yet, the texts keep whatever they showed before.
        if (model == null) {
            return;
        }
        // The amount is cut to precision digits by formatFixedTrimmed and grouped with thousands
        // separators, then followed by a space and the currency code. Available and locked amounts
        // below get the same formatting without the code.
        assetsText.setText(String.format("%s %s", StringUtils.addThousandsSeparators(NumberFormatUtils.formatFixedTrimmed(model.assets, precision)), currency));
        usdtValueText.setText(ExchangeService.getInstance().formatApprox(model.assetsUSDT));
        availableText.setText(StringUtils.addThousandsSeparators(NumberFormatUtils.formatFixedTrimmed(model.available, precision)));
        lockedText.setText(StringUtils.addThousandsSeparators(NumberFormatUtils.formatFixedTrimmed(model.locked, precision)));
    }

    /**
     * Notifies the record adapter as well as redrawing balances, so rows that show amounts can
     * react to the hidden flag.
     */
    public final void refreshAll() {
        refreshBalanceText();
        recordAdapter.notifyDataSetChanged();
    }

    /**
     * Every action opens another screen for this same currency. Transfer opens with
     * spotToPerpOperation preselected, and search passes the currency as its query.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.depositButton) {
            DepositActivity.launch(context, currency, true);
        } else if (v.getId() == ResourceIds.withdrawButton) {
            WithdrawActivity.start(context, currency);
        } else if (v.getId() == ResourceIds.convertButton) {
            ConvertTabActivity.startWithCurrency(context, currency);
        } else if (v.getId() == ResourceIds.transferButton) {
            TransferActivity.start(context, currency, TransferOperations.spotToPerpOperation);
        } else if (v.getId() == ResourceIds.buyButton) {
            BuyCryptoActivity.startWithCurrency(context, currency);
        } else {
            if (v.getId() == ResourceIds.searchIcon) {
                HomeSearchActivity.launchWithQuery(context, currency, true);
            }
        }
    }

    /**
     * The order here matters: currency, context and typeFilter must be set before initViews and
     * loadFunds use them. The loading dialog opened here is closed in either loadFunds callback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityAssetDetail);
        Intent intent = getIntent();
        if (intent != null) {
            // With no intent, currency stays null.
            currency = intent.getStringExtra("currency");
        }
        context = this;
        // Starting filter is the deposit, conversion, margin and trade type lists joined with ",
        // ". miscTypes is not part of it.
        typeFilter = depositTypes + ", " + conversionTypes + ", " + marginTypes + ", " + tradeTypes;
        initViews();
        showLoadingDialog();
        loadFunds();
        favorLoader.start();
        // Registered after the views exist, so handlers that touch views can run as soon as events
        // arrive. It is unregistered first in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before the loader stops means no event handler runs once teardown has
        // begun.
        EventBus.getDefault().unregister(this);
        favorLoader.stop();
        favorLoader.cancelScheduled();
        super.onDestroy();
    }

    /**
     * Any non-null FlagHolder redraws the toggle icon, balances and record rows.
     */
    @Subscribe
    public void onUIEvent(FlagHolder event) {
        if (event != null) {
            refreshHideIcon();
        }
    }

    /**
     * Fallback that tops marketProducts up toward three. It tries contract pairs of this base
     * currency quoted in USDT, then USD, then USDC, skipping symbols already present. Any gap left
     * is filled from contract pairs whose quote currency matches this currency.
     */
    public final void fillMarketProducts() {
        List<? extends ProductItemModel> productList = filterByBaseCurrency(MarketListManager.getInstance().getContractListAll());
        // The USDT step has no size check of its own; it relies on callers invoking this method
        // only while fewer than three products are held.
        ProductItemModel usdtProduct = findQuoteProduct(productList, "USDT");
        if (usdtProduct != null && !symbols.contains(usdtProduct.symbol)) {
            marketProducts.add(usdtProduct);
            symbols.add(usdtProduct.symbol);
        }
        // Example: one product came from symbols and USDT adds a second; at size 2 the USD step
        // still runs, and if it finds a pair the USDC step is skipped.
        if (marketProducts.size() < 3) {
            ProductItemModel usdProduct = findQuoteProduct(productList, "USD");
            if (usdProduct != null && !symbols.contains(usdProduct.symbol)) {
                marketProducts.add(usdProduct);
                symbols.add(usdProduct.symbol);
            }
        }

        if (marketProducts.size() < 3) {
            ProductItemModel usdcProduct = findQuoteProduct(productList, "USDC");
            if (usdcProduct != null && !symbols.contains(usdcProduct.symbol)) {
                marketProducts.add(usdcProduct);
                symbols.add(usdcProduct.symbol);
            }
        }

        // Example: with one product held, remaining is 2 and up to two quote-side pairs are added
        // in list order. This step does not check symbols.
        if (marketProducts.size() < 3) {
            int remaining = 3 - marketProducts.size();
            List<? extends ProductItemModel> quotePairs = filterByQuoteCurrency(MarketListManager.getInstance().getContractListAll());
            // Stops at whichever runs out first: the gap or the available pairs.
            for (int i = 0; i < remaining && i < quotePairs.size(); i++) {
                marketProducts.add(quotePairs.get(i));
            }
        }
    }

    /**
     * Exact, case-sensitive match on quoteCurrency. The loop does not break, so with several
     * matches the last one is returned, and with none it returns null.
     */
    public final ProductItemModel findQuoteProduct(List<? extends ProductItemModel> products, String quote) {
        ProductItemModel result = null;
        for (ProductItemModel product : products) {
            if (product.quoteCurrency.equals(quote)) {
                result = product;
            }
        }
        return result;
    }

    /**
     * Fetches fund records for this currency and typeFilter, passing DateUtils.addMonths of the
     * current time and -3, the current time, 1 and 30. Each result closes the refresh spinner and
     * the loading dialog before touching the list.
     */
    public final void loadFunds() {
        BraviBexApi.getInstance().getSpotAssetFunds("Success",
                currency, typeFilter, DateUtils.addMonths(System.currentTimeMillis(), -3), System.currentTimeMillis(), 1, 30, new RequestCallback<ArrayList<AssetFundsModel>>() {

            // On failure the list is emptied and hidden in favor of the empty view. The adapter is
            // not notified, and the link and footer keep their previous visibility.
            @Override
            public void onError(DravadexException exception) {
                refreshLayout.finishRefresh();
                dismissLoadingDialog();
                fundsRecords.clear();
                recordList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ArrayList<AssetFundsModel> records) {
                refreshLayout.finishRefresh();
                dismissLoadingDialog();
                // An empty success shows the empty view but leaves fundsRecords and the adapter's
                // data as they were.
                if (records.size() > 0) {
                    recordList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    LocalDate firstRecord;
                    firstRecord = null;
                    // The first record always starts a day group.
                    records.get(0).isSameDay = false;
                    // java.time needs API 26. On older devices only the first record is marked;
                    // the others keep whatever isSameDay value they arrived with.
                    if (Build.VERSION.SDK_INT >= 26) {

                        firstRecord = Instant.ofEpochMilli(records.get(0).createTime)
                                .atZone(ZoneId.systemDefault()).toLocalDate();

                        AssetFundsModel currentModel;
                        for (int i = 1; i < records.size(); i++) {
                            currentModel = records.get(i);
                            LocalDate currentDate = Instant.ofEpochMilli(currentModel.createTime)
                                    .atZone(ZoneId.systemDefault()).toLocalDate();
                            // firstRecord holds the day of the most recent group start. Example:
                            // records on days A, A, B, B, A get false, true, false, true, false.
                            if (currentDate.equals(firstRecord)) {
                                currentModel.setSameDay(true);
                            } else {
                                currentModel.setSameDay(false);
                                firstRecord = currentDate;
                            }
                        }

                    }


                    // fundsRecords now refers to the list the API returned, and the adapter is
                    // given the same list.
                    fundsRecords = records;
                    recordAdapter.setData(fundsRecords);
                } else {
                    recordList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                // The history link and footer appear only after a successful load, whether or not
                // any records came back.
                linkText.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds the five filter rows. Their order sets the picker positions that showFilterPopup
     * switches on, so reordering here changes which type list each row selects.
     */
    public List<FundsFilterTabs.FilterTab> buildFilterItems() {
        List<FundsFilterTabs.FilterTab> tabs = new ArrayList<>();
        tabs.add(new FundsFilterTabs.FilterTab("AllHistory", "All History"));
        tabs.add(new FundsFilterTabs.FilterTab("DepositWithdrawal", "Deposit & Withdrawal"));
        tabs.add(new FundsFilterTabs.FilterTab("BuySell", "Buy & Sell"));
        tabs.add(new FundsFilterTabs.FilterTab("Convert", "Convert"));
        tabs.add(new FundsFilterTabs.FilterTab("Transfer", "Transfer"));
        return tabs;
    }

    /**
     * Replaced by the callback's list on every non-empty load, so other references to the old list
     * go stale.
     */
    public List<AssetFundsModel> fundsRecords = new ArrayList<>();
    /**
     * Comma-separated record type names sent with loadFunds. It stays empty until onCreate fills
     * it.
     */
    public String typeFilter = "";
    /**
     * Each of these strings is a ", "-joined list that showFilterPopup and onCreate pass on as
     * typeFilter, alone or concatenated.
     */
    public String depositTypes = "DepositIncrease, DepositInSite, WithdrawConsumeFreeze, WithdrawInSite";
    public String miscTypes = "AffiliateDepositIncrease, AirDropIncrease, CreditDeposit, CreditDepositCancellation,SpotBonus, CashBonus, CashBonusCancellation, CreditDepositCancellation, TournamentPrizePayment, SubscribeCreatorDecrease, SocialCreatorSettlementIncrease, VipHandlingFeeCashbackIncrease, FeeFreeBonusIncrease, TournamentPrize, TournamentReferralBonus";
    public String conversionTypes = "WalletConversionIncrease, WalletConversionDecrease";
    public String marginTypes = "MarginToWalletIncrease, WalletToMarginDecrease";
    public String tradeTypes = "SpotBuy, SpotSell";


    /**
     * Chooses up to three market symbols for this currency, then builds products from them. USDT
     * asks the server for hot symbols, USDC starts from a fixed pair and adds contract pairs, and
     * any other currency uses its spot pairs with contract pairs as backup.
     */
    public final void loadMarketProducts() {
        // A null currency would throw here, so the "currency" extra must be present.
        if (!currency.equals("USDT")) {
            if (currency.equals("USDC")) {
                // Add sUSDCUSDT first
                symbols.add("sUSDCUSDT");

                // Get contract pairs of this currency sorted by volume
                List<? extends ProductItemModel> pairs = filterByBaseCurrency(MarketListManager.getInstance().getContractListAll());
                // Sorting only reorders the new list that filterByBaseCurrency built, not the
                // manager's list.
                Collections.sort(pairs, MarketListManager.getInstance().getComparator(SortType.byVolumeUp));

                // Take pairs by volume until there are 3 symbols
                for (int i = 0; i < pairs.size(); i++) {
                    ProductItemModel product = pairs.get(i);
                    if (!symbols.contains(product.symbol)) {
                        symbols.add(product.symbol);
                    }
                    if (symbols.size() >= 3) {
                        break;
                    }
                }
            } else {
                // For other currencies: get spot pairs sorted by default
                List<? extends ProductItemModel> spotPairs = filterByBaseCurrency(MarketListManager.getInstance().getSortedSpotList());
                // Spot pairs come first for ordinary coins. Contract pairs are consulted only if
                // fewer than three symbols result.
                Collections.sort(spotPairs, MarketListManager.getInstance().getComparator(SortType.byDefault));

                // Take up to 3 spot pairs
                for (int i = 0; i < spotPairs.size(); i++) {
                    ProductItemModel product = spotPairs.get(i);
                    if (!symbols.contains(product.symbol)) {
                        symbols.add(product.symbol);
                    }
                    if (symbols.size() >= 3) {
                        break;
                    }
                }

                // If we don't have enough, fill with contract pairs in priority order
                if (symbols.size() < 3) {
                    List<? extends ProductItemModel> quotePairs = filterByBaseCurrency(MarketListManager.getInstance().getContractListAll());
                    Collections.sort(quotePairs, MarketListManager.getInstance().getComparator(SortType.byDefault));

                    // First priority: currencyUSDT
                    for (ProductItemModel product : quotePairs) {
                        // contains, not equals, so any symbol holding the text, such as one with a
                        // prefix or suffix, also matches. If the first match is already present,
                        // the loop goes on to the next match.
                        if (product.symbol != null && product.symbol.contains(currency + "USDT")) {
                            if (!symbols.contains(product.symbol)) {
                                symbols.add(product.symbol);
                                break;
                            }
                        }
                    }

                    // Second priority: "c" + currency + "USD"
                    for (ProductItemModel product : quotePairs) {
                        if (product.symbol != null && product.symbol.contains("c" + currency + "USD")) {
                            if (!symbols.contains(product.symbol)) {
                                symbols.add(product.symbol);
                                break;
                            }
                        }
                    }

                    // Third priority: currencyUSDC
                    for (ProductItemModel product : quotePairs) {
                        if (product.symbol != null && product.symbol.contains(currency + "USDC")) {
                            if (!symbols.contains(product.symbol)) {
                                symbols.add(product.symbol);
                                break;
                            }
                        }
                    }

                    // Last priority: any other contract pairs
                    for (int i = 0; i < quotePairs.size(); i++) {
                        ProductItemModel product = quotePairs.get(i);
                        if (!symbols.contains(product.symbol)) {
                            symbols.add(product.symbol);
                        }
                        if (symbols.size() >= 3) {
                            break;
                        }
                    }
                }
            }
        } else {
            // For USDT: use the hot symbols
            WalletDataManager.getInstance().getHotSymbols(true, new RequestCallback<ArrayList<String>>() {
                @Override
                public void onError(DravadexException exception) {
                    // On error, only the fallback products are shown
                    populateMarketProducts();
                }

                @Override
                public void onSuccess(ArrayList<String> result) {
                    // Keeps hot symbols whose text contains "USDT" and stops once three symbols
                    // are held.
                    for (int i = 0; i < result.size(); i++) {
                        if (result.get(i).contains(currency)) {
                            symbols.add(result.get(i));
                            if (symbols.size() >= 3) {
                                break;
                            }
                        }
                    }
                    populateMarketProducts();
                }
            });
            // Prevents populateMarketProducts from running twice, once here and once from the
            // callback.
            return;
        }

        // USDC and other currencies picked their symbols synchronously, so products can be built
        // right away.
        populateMarketProducts();
    }

    /**
     * Turns symbols into products in order, looking each one up as a spot or a contract item. It
     * stops at three, falls back to fillMarketProducts if fewer were found, and hands the list to
     * the adapter.
     */
    private void populateMarketProducts() {
        // Populate market products from symbols
        for (String symbol : symbols) {
            ProductItemModel product;
            // MarketInfoCache decides which manager lookup to use for each symbol.
            boolean isSpot = MarketInfoCache.getInstance().isSpotProduct(symbol);
            if (isSpot) {
                product = MarketListManager.getInstance().getSpotItem(symbol);
            } else {
                product = MarketListManager.getInstance().getContractItem(symbol);
            }
            marketProducts.add(product);
            // Caps the strip at three even when symbols holds more.
            if (marketProducts.size() >= 3) {
                break;
            }
        }

        // Fallback: if we don't have 3 products yet, fill with default fallback
        if (marketProducts.size() < 3) {
            fillMarketProducts();
        }

        // Called once per loadMarketProducts run, after both the symbol lookup and the fallback
        // have had their turn.
        marketAdapter.updateProducts(marketProducts);
    }

    /**
     * Keeps models whose base currency, mapped through getSymbolDisplayName, equals this currency
     * ignoring case. Models whose mapping returns null are dropped, and a new list is returned
     * with the input left unchanged.
     */
    public List<? extends ProductItemModel> filterByBaseCurrency(List<? extends ProductItemModel> input) {
        List<ProductItemModel> filtered = new ArrayList<>();
        for (ProductItemModel model : input) {
            String converted = MarketInfoCache.getInstance().getSymbolDisplayName(model.baseCurrency);
            if (converted != null && converted.equalsIgnoreCase(currency)) {
                filtered.add(model);
            }
        }
        return filtered;
    }

    /**
     * Same as filterByBaseCurrency, but it tests the quote currency. It finds pairs where this
     * currency is the quote side.
     */
    public List<? extends ProductItemModel> filterByQuoteCurrency(List<? extends ProductItemModel> input) {
        List<ProductItemModel> filtered = new ArrayList<>();
        for (ProductItemModel model : input) {
            String converted = MarketInfoCache.getInstance().getSymbolDisplayName(model.quoteCurrency);
            if (converted != null && converted.equalsIgnoreCase(currency)) {
                filtered.add(model);
            }
        }
        return filtered;
    }

    /**
     * Turns each filter tab label into a picker item. The 0 passed with each item is the same for
     * every row.
     */
    public final void fillFilterItems() {
        List<FundsFilterTabs.FilterTab> tabs = buildFilterItems();
        for (FundsFilterTabs.FilterTab tab : tabs) {
            filterItems.add(new ItemPickerSheet.Item(0, tab.label));
        }
    }

    /**
     * Shows the prefix text followed by a tappable link that opens FundsTabActivity on tab 0.
     */
    public final void setupLinkText() {
        String part1 = getString(StringRes.fundsLinkPrefix);
        String part2 = getString(StringRes.fundsLink);
        SpannableString link = new SpannableString(part2);
        link.setSpan(new LinkSpan() {
            @Override
            public void onClick(View widget) {
                FundsTabActivity.start(context, 0);
            }
        }, 0, link.length(), 33);
        // The space keeps the prefix and the link apart, since the two are joined by append.
        linkText.setText(part1 + " ");
        linkText.append(link);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        linkText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Only the spot-wallet and total-asset events are handled, and only the balance texts are
     * redrawn, not the records.
     */
    @Subscribe
    public void onUIEvent(UiEvent event) {
        if (event.name.equalsIgnoreCase("_ui_event_spot_wallet") ||
                event.name.equalsIgnoreCase("_ui_event_total_asset_")) {
            // Ignore events arriving within 600 ms of the last handled one
            if (System.currentTimeMillis() - lastEventTime < 600L) {
                return;
            }
            // Example: events at 1000 ms and 1700 ms are handled; one at 1400 ms is dropped and
            // leaves lastEventTime at 1000.
            lastEventTime = System.currentTimeMillis();
            // The redraw is posted to the UI thread because a @Subscribe method with default
            // settings runs on whatever thread posted the event.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshBalanceText();
                }
            });
        }
    }

    /**
     * Base for link spans in this screen: link color from ColorRes.link plus an underline.
     * Subclasses supply onClick.
     */
    public abstract class LinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ContextCompat.getColor(context, ColorRes.link));
            ds.setUnderlineText(true);
        }
    }

    /**
     * Periodic price updater for the market pairs, built with the name "MarketFavorLoader" and
     * 1000L. doWork copies live fields into the existing items, and onResult pushes the same list
     * to the adapter.
     */
    public class MarketFavorLoader extends ThrottledTask<List<ProductItemModel>> {
        public MarketFavorLoader() {
            super("MarketFavorLoader", 1000L);
        }

        /**
         * Edits items in place instead of replacing them, so the adapter's list and marketProducts
         * stay the same objects. An empty list is returned untouched.
         */
        @Override
        public List<ProductItemModel> doWork() {
            if (marketProducts.isEmpty()) return marketProducts;
            for (int i = 0; i < marketProducts.size(); ++i) {
                // Stops at the first null entry or missing live item. Entries after that point
                // keep their old prices for this pass.
                if (marketProducts.get(i) == null) return marketProducts;
                ProductItemModel refreshed;
                if (MarketInfoCache.getInstance().isSpotProduct(marketProducts.get(i).symbol)) {
                    refreshed = MarketListManager.getInstance().getSpotItem(marketProducts.get(i).symbol);
                } else {
                    refreshed = MarketListManager.getInstance().getContractItem(marketProducts.get(i).symbol);
                }
                if (refreshed == null) return marketProducts;
                // Only the price text and the change rate values are copied; all other fields of
                // the shown item stay as first loaded.
                marketProducts.get(i).priceStr = refreshed.priceStr;
                marketProducts.get(i).changeRate = refreshed.changeRate;
                marketProducts.get(i).changeRateStr = refreshed.changeRateStr;
            }
            return marketProducts;
        }

        /**
         * Receives the same marketProducts list that doWork returned and updated.
         */
        @Override
        public void onResult(List<ProductItemModel> favorProducts) {
            marketAdapter.updateProducts(favorProducts);
        }
    }
}
