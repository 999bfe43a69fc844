/*
 * Feeds a RecyclerView with a flat list of typed WalletRow items: a header, then bonus wallet
 * rows, then currency asset rows, or a single empty row when both sources are empty. rebuildRows
 * recomputes that list from currencyAssets and bonusItems, diffs it against the rows currently
 * shown with AssetDiffCallback, and dispatches the changes. The setters only replace the source
 * lists, so refresh must follow them before the list changes. The header holder is created once
 * and kept, so balance, banner and visibility updates can reach it directly.
 */
package app.wallet.assets;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.diff.AssetDiffCallback;
import app.diff.WalletRow;
import app.resources.ResourceIdsB;

import com.dravadex.pro.bean.home.HomeBannerResp;
import com.dravadex.pro.manager.ws.funds.item.CurrencyAssetModel;
import com.dravadex.pro.manager.ws.message.BonusWalletModel;
import com.dravadex.pro.manager.ws.message.MessageService;
import com.dravadex.pro.point.PointReporter;

import java.util.ArrayList;
import java.util.List;

import ui.recycler.CommonViewHolder;

public class WalletAdapter extends RecyclerView.Adapter<CommonViewHolder> {

    /**
     * Source lists for rebuildRows. The constructor keeps the passed asset list itself, while
     * setCurrencyAssets and setBonusItems store copies.
     */
    public List<CurrencyAssetModel> currencyAssets = new ArrayList<>();
    public List<BonusWalletModel.BonusWalletItem> bonusItems = new ArrayList<>();
    public ChangeListener clickListener;
    public FilterListener listener;
    /**
     * A single header holder is reused for every header row. It stays null until the first header
     * view is created, and header updates made before then are dropped.
     */
    public WalletBalanceHolder headerHolder;

    /** Rows currently shown by the adapter. */
    public List<WalletRow> rows = new ArrayList<>();
    /**
     * These row lists are cached from the last rebuild. Each is cleared and refilled only when its
     * source is non-empty, so it keeps its previous rows once that source becomes empty.
     */
    public List<WalletRow> assetRows = new ArrayList<>();
    public List<WalletRow> bonusRows = new ArrayList<>();
    /**
     * The header and empty rows are created once in the constructor and reused in every rebuild.
     */
    public WalletRow headerRow;
    public WalletRow emptyRow;
    public RecyclerView recyclerView;

    /**
     * Bonus items are read from MessageService at construction. rebuildRows runs immediately, so
     * recyclerView must already be non-null. Because rows starts empty, the first diff inserts
     * every row: 1 bonus item and 2 assets give four inserted rows.
     */
    public WalletAdapter(Context context, ArrayList<CurrencyAssetModel> currencyAssets, RecyclerView recyclerView) {
        this.currencyAssets = currencyAssets;
        this.bonusItems = MessageService.getInstance().getItems();
        this.recyclerView = recyclerView;
        this.headerRow = new WalletRow(1, null);
        this.emptyRow = new WalletRow(3, null);
        rebuildRows();
    }

    /**
     * Builds the row list, for example 3 assets and no bonus items give [header, asset, asset,
     * asset], and swaps it in through a diff against the shown rows.
     */
    private void rebuildRows() {
        // Rows are rebuilt on the main thread and outside layout, so the baseline is the shown list.
        if (Looper.myLooper() != Looper.getMainLooper() || recyclerView.isComputingLayout()) {
            // Posting defers the rebuild to the main thread's queue. When this is called during
            // layout, it retries after the current pass.
            recyclerView.post(this::rebuildRows);
            return;
        }
        List<WalletRow> result = new ArrayList<>();
        result.add(headerRow);

        // The empty row appears only when both sources are empty; one bonus item with no assets
        // gives [header, bonus].
        if (currencyAssets.isEmpty() && bonusItems.isEmpty()) {
            result.add(emptyRow);
        } else {
            if (!bonusItems.isEmpty()) {
                bonusRows.clear();
                bonusRows.addAll(buildBonusRows(bonusItems));
                result.addAll(bonusRows);
            }
            if (!currencyAssets.isEmpty()) {
                assetRows.clear();
                assetRows.addAll(buildAssetRows(currencyAssets));
                result.addAll(assetRows);
            }
        }

        // The currently shown rows are the baseline for the diff.
        final List<WalletRow> oldList = new ArrayList<>(rows);
        // The diff is computed on the main thread, right before it is applied.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new AssetDiffCallback(oldList, result));

        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyDiff(result, diffResult);
        } else {
            recyclerView.post(() -> runDiffOnMain(result, diffResult));
        }
    }

    private void runDiffOnMain(List<WalletRow> result, DiffUtil.DiffResult diffResult) {
        applyDiff(result, diffResult);
    }

    /**
     * rows is replaced before the diff is dispatched, so getItemCount and onBindViewHolder already
     * see the new list when RecyclerView handles the notifications. While layout is being
     * computed, the rows are still swapped but no notification is sent.
     */
    private void applyDiff(List<WalletRow> result, DiffUtil.DiffResult diffResult) {
        try {
            rows.clear();
            rows.addAll(result);
            if (!recyclerView.isComputingLayout()) {
                diffResult.dispatchUpdatesTo(WalletAdapter.this);
            }
        } catch (Exception e) {
            // Any exception while dispatching is logged and then falls back to a full
            // notifyDataSetChanged, which redraws from the already replaced rows.
            Log.e("WalletAdapter", "Failed to apply wallet rows", e);
            notifyDataSetChanged();
        }
    }

    /**
     * Wraps each bonus item in a type 4 row, keeping the input order.
     */
    public final List<WalletRow> buildBonusRows(List<BonusWalletModel.BonusWalletItem> items) {
        List<WalletRow> built = new ArrayList<>();
        for (BonusWalletModel.BonusWalletItem item : items) {
            built.add(new WalletRow(4, item));
        }
        return built;
    }

    /**
     * Wraps each asset in a type 2 row, keeping the input order.
     */
    public final List<WalletRow> buildAssetRows(List<CurrencyAssetModel> items) {
        List<WalletRow> built = new ArrayList<>();
        for (CurrencyAssetModel item : items) {
            built.add(new WalletRow(2, item));
        }
        return built;
    }

    public boolean hasNoCurrencyAssets() {
        return currencyAssets.isEmpty();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    // View types: 1 header, 2 currency asset, 3 empty, 4 bonus wallet.
    @Override
    public int getItemViewType(int position) {
        return rows.get(position).type;
    }

    /** Handle click on a currency asset item. */
    public final void onAssetClicked(@NonNull CurrencyAssetModel assetModel, View view) {
        // Without a click listener, neither the callback nor the tracking event runs.
        if (clickListener != null) {
            clickListener.onValueChanged(assetModel.currency);
            PointReporter.getInstance().trackEventWithKey("wallet_spot_item_click", "currency", assetModel.currency);
        }
    }

    /** Rebuild all rows and refresh the list. */
    public void refresh() {
        rebuildRows();
    }

    @Override
    public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
        // Guards against a position beyond the current rows, which applyDiff can replace.
        if (position >= getItemCount()) return;
        WalletRow row = rows.get(position);
        switch (row.type) {
            case 4: {
                BonusWalletModel.BonusWalletItem item = (BonusWalletModel.BonusWalletItem) row.data;
                BonusWalletViewHolder bonusWalletViewHolder = (BonusWalletViewHolder) holder;
                bonusWalletViewHolder.bind(item);
                break;
            }
            case 2: {
                CurrencyAssetModel item = (CurrencyAssetModel) row.data;
                CurrencyAssetViewHolder currencyViewHolder = (CurrencyAssetViewHolder) holder;
                currencyViewHolder.bind(item);
                // The click listener is set on every bind, so a recycled holder reports the item
                // it now shows.
                currencyViewHolder.getRootView().setOnClickListener(v -> onAssetClicked(item, v));
                break;
            }
            default:
                break;
        }
    }

    @NonNull
    @Override
    public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Unknown view types fall through to the currency asset layout.
        switch (viewType) {
            case 1:
                // Every request for a header view returns this one cached instance. The filter
                // listener is attached only when the holder is first built, so setListener must be
                // called before then to reach the header.
                if (headerHolder == null) {
                    headerHolder = new WalletBalanceHolder(LayoutInflater.from(parent.getContext()).inflate(ResourceIdsB.itemWalletHeader, parent, false));
                    headerHolder.setListener(listener);
                }
                return headerHolder;
            case 3:
                return new CommonViewHolder(LayoutInflater.from(parent.getContext()).inflate(ResourceIdsB.itemWalletEmpty, parent, false));
            case 4:
                return new BonusWalletViewHolder(LayoutInflater.from(parent.getContext()).inflate(ResourceIdsB.itemBonusWallet, parent, false));
            case 2:
            default:
                return new CurrencyAssetViewHolder(LayoutInflater.from(parent.getContext()).inflate(ResourceIdsB.itemCurrencyAsset, parent, false));
        }
    }

    /**
     * Copies the list but does not rebuild the rows; call refresh afterwards.
     */
    public void setBonusItems(List<BonusWalletModel.BonusWalletItem> items) {
        this.bonusItems = new ArrayList<>(items);
    }

    public void setBanner(HomeBannerResp bannerInfo) {
        if (headerHolder != null) {
            headerHolder.setBannerData(bannerInfo);
        }
    }

    public void setClickListener(ChangeListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Copies the list but does not rebuild the rows; call refresh afterwards.
     */
    public void setCurrencyAssets(ArrayList<CurrencyAssetModel> currencyAssets) {
        this.currencyAssets = new ArrayList<>(currencyAssets);
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    /**
     * Writes straight to the header holder; the value is dropped while the holder is null.
     */
    public void updateTotalAssets(double totalAssets) {
        if (headerHolder != null) {
            headerHolder.setCostBasis(totalAssets);
        }
    }

    /**
     * Rebinds every row without rebuilding the list. This picks up changes read during bind, such
     * as the hidden-assets setting, but not items that were added or removed.
     */
    public void reloadAll() {
        if (headerHolder != null) {
            headerHolder.updateVisibilityIcon();
        }
        notifyDataSetChanged();
    }

    /**
     * Writes straight to the header holder; the value is dropped while the holder is null.
     */
    public void updateAvailable(double available) {
        if (headerHolder != null) {
            headerHolder.setPortfolioValue(available);
        }
    }
}
