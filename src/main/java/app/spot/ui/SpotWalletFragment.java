/*
 * Shows wallet balances for the current symbol's two currencies and, when toggled on, the
 * remaining wallet currencies sorted by USDT balance, highest first. Every refresh goes through
 * refreshAssets, which queues loadAssets on a single-thread executor; loadAssets reads FundService
 * off the UI thread and posts a WalletRefreshTask to the list so the adapter is updated on the UI
 * thread. Refreshes come from view creation, the toggle, page selection, a matching UI event and,
 * once the view exists, symbol changes.
 */
package app.spot.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.cache.MarketInfoCache;
import app.resources.Drawables;
import app.resources.Layouts;
import app.resources.ResourceIds;
import app.resources.Strings;

import asset.list.AssetListAdapter;

import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.item.CurrencyAssetModel;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.ui.main.spot.order.SpotOrderPage;

import event.UiEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpotWalletFragment extends SpotOrderPage {
    public AssetListAdapter walletAdapter;
    public View toggleButton;
    public ImageView toggleIcon;
    public String baseCurrency;
    public String quoteCurrency;
    public RecyclerView recyclerView;
    /**
     * Created lazily; one thread runs queued refreshes one at a time in the order they were
     * submitted.
     */
    public ExecutorService executor;
    /**
     * Off by default, so only the base and quote rows are listed.
     */
    public boolean includeOthers = false;
    public boolean visible = false;

    public SpotWalletFragment(Context context, int pageType) {
        super(context, pageType);
    }

    private void initViews(View view) {
        this.recyclerView = view.findViewById(ResourceIds.walletList);
        this.recyclerView.setLayoutManager(new DravadexLinearLayoutManager(this.context));
        // The page's context must be an Activity, or this cast throws.
        this.walletAdapter = new AssetListAdapter((Activity) this.context);
        this.recyclerView.setAdapter(this.walletAdapter);
        this.toggleButton = view.findViewById(ResourceIds.walletToggle);
        this.toggleIcon = view.findViewById(ResourceIds.walletToggleIcon);
        this.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag; updateToggleIcon then updates the adapter and queues a reload.
                SpotWalletFragment.this.includeOthers = !SpotWalletFragment.this.includeOthers;
                updateToggleIcon();
            }
        });
        // Creating the executor here also enables refreshes from setSymbol, which checks for a
        // non-null executor.
        ensureExecutor();
        updateToggleIcon();
    }

    private void updateToggleIcon() {
        int icon = this.includeOthers ? Drawables.toggleOn : Drawables.toggleOff;
        this.toggleIcon.setImageResource(icon);
        // The adapter learns the new mode before the reloaded list is posted.
        this.walletAdapter.onToggle(this.includeOthers);
        refreshAssets();
    }

    @Override
    public View onCreateView(ViewGroup viewGroup) {
        View rootView = LayoutInflater.from(this.context).inflate(Layouts.pageSpotWallet, viewGroup, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onSelectedChanged(boolean selected) {
        this.visible = selected;
        if (selected) {
            refreshAssets();
        }
    }

    @Override
    public CharSequence getTitle() {
        return this.context.getResources().getString(Strings.spotWalletTitle);
    }

    @Override
    public void onEvent(UiEvent uiEvent) {
        // Ignored until the view exists; the event name is matched ignoring case.
        if (getView() != null && uiEvent.name.equalsIgnoreCase("_ui_event_spot_wallet")) {
            refreshAssets();
        }
    }

    @Override
    public void setSymbol(String symbol) {
        super.setSymbol(symbol);
        this.baseCurrency = MarketInfoCache.getInstance().getCoinAlias(symbol);
        this.quoteCurrency = MarketInfoCache.getInstance().getCoinDisplayName(symbol);
        // Before the view is created this only stores the currencies, and the first load happens
        // in initViews.
        if (this.executor != null) {
            refreshAssets();
        }
    }

    public final void ensureExecutor() {
        if (this.executor == null) {
            this.executor = Executors.newSingleThreadExecutor();
        }
    }

    public final void refreshAssets() {
        ensureExecutor();
        // Runs on the executor thread, not the caller's.
        this.executor.execute(() -> SpotWalletFragment.this.loadAssets());
    }

    public final void loadAssets() {
        List list = new ArrayList();
        // Base then quote always come first, in that order, ahead of any other currency.
        list.add(FundService.getInstance().getCurrencyAsset(this.baseCurrency));
        list.add(FundService.getInstance().getCurrencyAsset(this.quoteCurrency));
        if (this.includeOthers) {
            List<CurrencyAssetModel> walletBalances = FundService.getInstance().getWalletBalances();
            // Used to skip the two currencies already added, so they never appear twice.
            List listedCurrencies = Arrays.asList(new String[]{this.baseCurrency, this.quoteCurrency});
            // Sorts the returned list in place, descending; balances 50, 200, 10 become 200, 50,
            // 10.
            if (walletBalances != null && walletBalances.size() > 1) {
                Collections.sort(walletBalances, (assetDetailModel1, assetDetailModel2) -> Double.compare(assetDetailModel2.balanceUSDT, assetDetailModel1.balanceUSDT));
            }
            if (walletBalances != null) {
                for (CurrencyAssetModel currencyAssetModel : walletBalances) {
                    if (!listedCurrencies.contains(currencyAssetModel.currency)) {
                        list.add(currencyAssetModel);
                    }
                }
            }
        }
        // Null before the view is created, in which case the loaded list is dropped; post hands
        // the update to the UI thread.
        if (this.recyclerView != null) {
            this.recyclerView.post(new WalletRefreshTask(this, list));
        }
    }
}
