/*
 * Shows a bottom-sheet list of asset codes that the user can narrow by typing and pick from;
 * picking a row hands its code to ItemClickListener and closes the dialog. The dialog keeps two
 * lists: allAssets holds the full set and filteredAssets holds what AssetAdapter currently shows,
 * so filterAssetsFrom and setAssets rebuild filteredAssets and then notify the adapter. The flags
 * showFiatValue and sortByValue together decide whether rows load fiat or coin icons and names.
 * Only the mix of showFiatValue off with sortByValue on sorts by holding value and shows balance
 * and value columns, which are computed from FundService balances and MarketListManager index
 * prices.
 */
package com.dravadex.pro.ui.main.wallet.page.buycrypto;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import style.StyleRes;

import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.ws.funds.ExchangeService;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.item.CurrencyAssetModel;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.view.base.CommonSearchView;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

import app.config.DomainConfig;
import app.config.cache.MarketInfoCache;
import app.market.MarketListManager;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import dialog.BaseDialog;

import compat.ColorUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Dialog for selecting a crypto or fiat asset from a list.
 */
public class AssetSelectDialog extends BaseDialog {
    /**
     * Receives the chosen asset code; when null, rows can still be tapped but nothing is reported
     * and the dialog stays open.
     */
    public ItemClickListener listener;
    public boolean sortByValue;
    /**
     * Backing list of the adapter, read by getItemCount and onBindViewHolder, so it is replaced or
     * refilled before every notifyDataSetChanged.
     */
    public ArrayList<String> filteredAssets;
    public ArrayList<String> allAssets;

    public ImageView iconView;
    public RecyclerView listView;
    public CommonSearchView searchView;
    public AssetAdapter adapter;
    public boolean showFiatValue = true;

    /**
     * Both lists start as separate copies of the passed list, so later edits to the caller's list
     * do not change what the dialog shows.
     */
    public AssetSelectDialog(Context context, boolean sortByValue, ArrayList<String> assets, ItemClickListener listener) {

        super(context, 2, StyleRes.BottomDialogStyle);
        this.listener = listener;
        this.sortByValue = sortByValue;
        filteredAssets = new ArrayList<>(assets);
        allAssets = new ArrayList<>();
        allAssets.addAll(assets);
    }

    private void onCloseClicked(View btn) {
        dismiss();
    }

    @Override
    public int getLayoutId() {
        return ResourceIdsB.dialog_asset_select;
    }

    @Override
    public void bindView(View view) {
        Window window = getWindow();
        ColorDrawable colorDrawable = new ColorDrawable(ColorUtil.getColor(getContext(), ColorRes.dialog_background));
        window.setBackgroundDrawable(colorDrawable);

        view.findViewById(ResourceIds.iv_close).setOnClickListener(this::onCloseClicked);
        iconView = view.findViewById(ResourceIds.iv_icon);
        searchView = view.findViewById(ResourceIds.search_view);
        listView = view.findViewById(ResourceIds.recycler_view);
        listView.setLayoutManager(new DravadexLinearLayoutManager(context));
        adapter = new AssetAdapter();
        listView.setAdapter(adapter);
        // Filtering runs on every search callback whatever isSearch says; a null text is ignored
        // and leaves the current list in place.
        searchView.setEditCallback(new CommonSearchView.SearchListener(){

            @Override
            public void onSearch(String text, boolean isSearch) {
                if (text != null) {
                    filterAssetsFrom(text);
                }

            }

        });
    }

    /**
     * Returns the available balance formatted to the currency's value precision and grouped with
     * thousands separators. A missing asset record gives an empty string, and so does a zero or
     * negative balance.
     */
    public final String formatAvailableAmount(String currencyId) {
        CurrencyAssetModel asset = FundService.getInstance().getCurrencyAsset(currencyId);
        if (asset == null) {
            return "";
        }
        int valuePrecision = MarketInfoCache.getInstance().getCurrencyValuePrecision(currencyId);
        String formatted = NumberFormatUtils.formatFixedTrimmed(asset.available, valuePrecision);
        // Formatting happens first but its result is dropped for zero or negative balances, so an
        // empty holding shows a blank amount rather than a zero.
        if (asset.available > 0.0D) {
            return StringUtils.addThousandsSeparators(formatted);
        }

        return "";
    }

    /**
     * Estimates an asset's worth in USDT for sorting. USDT itself counts as assetsUSDT minus
     * locked, so 150 with 50 locked gives 100. Any other asset is available times its spot index
     * price, so 2 available at a price of 30000 gives 60000. A missing record or a non-positive
     * balance counts as 0.
     */
    public final double getAssetValue(String currencyId) {
        CurrencyAssetModel asset = FundService.getInstance().getCurrencyAsset(currencyId);
        if (asset == null) {
            return 0.0D;
        }

        if (currencyId.equals("USDT")) {
            if (asset.assetsUSDT > 0.0D) {
                return asset.assetsUSDT - asset.locked;
            }
            return 0.0D;
        }

        double indexPriceUsdt = MarketListManager.getInstance().getSpotIndexPrice(currencyId);
        if (asset.available > 0.0D) {
            return NumberFormatUtils.multiply2(asset.available, indexPriceUsdt);
        }
        return 0.0D;
    }

    /**
     * Arguments are swapped into Double.compare so larger values sort first: 60000 for a against
     * 100 for b returns a negative number, placing a before b.
     */
    public final int compareAssetValue(String a, String b) {
        return Double.compare(getAssetValue(b), getAssetValue(a));
    }

    /**
     * Matching is a case-sensitive substring test on the asset code, so "BT" keeps "BTC" but "btc"
     * keeps nothing. An empty filter restores the full list in its stored order.
     */
    public final void filterAssetsFrom(String filter) {
        filteredAssets.clear();
        if (!filter.isEmpty()) {

            for (int i = 0; i < allAssets.size(); i++) {
                if (allAssets.get(i).contains(filter)) {
                    filteredAssets.add(allAssets.get(i));
                }
            }
        } else {
            filteredAssets.clear();
            filteredAssets.addAll(allAssets);
        }
        // adapter is created only in bindView, so a call made before the view is bound just
        // updates the lists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the asset list displayed by the dialog.
     */
    public void setAssets(ArrayList<String> assets, boolean isShowFiatValue) {
        showFiatValue = isShowFiatValue;
        // Sorting happens only in the value mode (fiat values off, sortByValue on).
        // Collections.sort reorders the caller's list in place before it is copied, so the caller
        // sees the new order too. Values are read once here, so later balance or price changes do
        // not reorder the rows.
        if (isShowFiatValue == false && sortByValue) {
            Collections.sort(assets, (a, b) -> compareAssetValue(a, b));
        }
        allAssets = new ArrayList<>();
        allAssets.addAll(assets);
        filteredAssets = new ArrayList<>(assets);
        // A non-blank query is cleared and the filter re-run with the search view's current text,
        // so the new list is not left filtered by the old query.
        if (searchView != null && !StringUtils.isBlank(searchView.getText())) {
            searchView.setText("");
            filterAssetsFrom(searchView.getText());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Callback listener for item selection events.
     */
    public interface ItemClickListener {
        /**
         * Called with the code of the tapped row, just before the dialog dismisses itself.
         */
        public void onSelected(String asset);
    }

    /**
     * RecyclerView adapter for asset list items.
     */
    public class AssetAdapter extends RecyclerView.Adapter<AssetViewHolder> {
        /**
         * Reads the dialog's filteredAssets directly, so positions and count always follow
         * whichever list the dialog currently holds.
         */
        @Override
        public void onBindViewHolder(AssetViewHolder holder, int position) {
            String asset = filteredAssets.get(position);
            holder.bind(asset);
        }

        @Override
        public AssetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIdsB.item_asset_select, parent, false);
            return new AssetViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return filteredAssets.size();
        }
    }

    /**
     * ViewHolder for individual asset list items.
     */
    public class AssetViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView tvRight;
        public LinearLayout rowLayout;
        public TextView nameText;

        public TextView valueText;
        public TextView amountText;

        public AssetViewHolder(View itemView) {
            super(itemView);
            rowLayout = itemView.findViewById(ResourceIds.ll_item);
            iconView = itemView.findViewById(ResourceIds.iv_coin);
            tvRight = itemView.findViewById(ResourceIds.tv_symbol);
            nameText = itemView.findViewById(ResourceIds.tv_full_name);
            amountText = itemView.findViewById(ResourceIds.tv_amount);
            valueText = itemView.findViewById(ResourceIds.tv_value);
        }

        /**
         * Picks the icon and name source from the two flags. With showFiatValue on, sortByValue
         * selects fiat and its absence selects coin; with it off the choice flips. Fiat rows hide
         * the name when ConfigManager has no fiat name, using 8 (GONE) and 0 (VISIBLE).
         */
        public void bind(String asset) {
            tvRight.setText(asset);
            if (showFiatValue == true) {
                if (sortByValue) {
                    DomainConfig.loadFiatIcon(context, asset, iconView);
                    nameText.setText(ConfigManager.getFiatName(asset));
                    nameText.setVisibility(StringUtils.isBlank(ConfigManager.getFiatName(asset)) ? 8 : 0);
                } else {
                    DomainConfig.loadCoinIcon(context, asset, iconView);
                    nameText.setVisibility(View.VISIBLE);
                    nameText.setText(MarketInfoCache.getInstance().getCoinName(asset));
                }
            } else if (sortByValue) {
                DomainConfig.loadCoinIcon(context, asset, iconView);
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(MarketInfoCache.getInstance().getCoinName(asset));
            } else {
                DomainConfig.loadFiatIcon(context, asset, iconView);
                nameText.setText(ConfigManager.getFiatName(asset));
                nameText.setVisibility(StringUtils.isBlank(ConfigManager.getFiatName(asset)) ? 8 : 0);
            }

            // The listener is set again on every bind because holders are reused for different
            // assets.
            rowLayout.setOnClickListener(v -> onItemClicked(asset, v));
            // Balance and value columns appear only in the same mode in which setAssets sorts by
            // value; in every other mode both are hidden.
            if (!showFiatValue && sortByValue) {
                amountText.setText(formatAvailableAmount(asset));
                CurrencyAssetModel symbolUSDTModel = FundService.getInstance().getCurrencyAsset(asset);
                if (symbolUSDTModel == null) {
                    valueText.setText("");
                    amountText.setVisibility(View.VISIBLE);
                    valueText.setVisibility(View.VISIBLE);
                    return;
                }

                // The value mirrors getAssetValue: USDT shows assetsUSDT minus locked, other
                // assets show available times index price, each passed through formatApprox.
                // Non-positive balances leave the value blank.
                double indexPriceUsdt = MarketListManager.getInstance().getSpotIndexPrice(asset);
                if (asset.equals("USDT")) {
                    if (symbolUSDTModel.assetsUSDT > 0.0D) {
                        double availableUsdt = symbolUSDTModel.assetsUSDT - symbolUSDTModel.locked;
                        valueText.setText(ExchangeService.getInstance().formatApprox(availableUsdt));
                    } else {
                        valueText.setText("");
                    }
                } else if (symbolUSDTModel.available > 0.0D) {
                    double usdtValue = NumberFormatUtils.multiply2(symbolUSDTModel.available, indexPriceUsdt);
                    valueText.setText(ExchangeService.getInstance().formatApprox(usdtValue));
                } else {
                    valueText.setText("");
                }
                amountText.setVisibility(View.VISIBLE);
                valueText.setVisibility(View.VISIBLE);
            } else {
                amountText.setVisibility(View.GONE);
                valueText.setVisibility(View.GONE);
            }
        }

        /**
         * Dismissal is tied to having a listener, so with no listener a tap changes nothing.
         */
        public final void onItemClicked(String asset, View view) {
            if (listener != null) {
                listener.onSelected(asset);
                dismiss();
            }
        }

    }

}
