/*
 * Shows a searchable dialog of currencies. Each row gives the code, the coin name, the available
 * balance and an approximate value, with a favourite toggle. setCurrencies sorts the given list by
 * the user's USD value, highest first, and keeps a full list plus a filtered list that the inner
 * adapter shows. Typing in the search view narrows the filtered list by substring. Balances come
 * from FundService, prices from MarketListManager, and precisions and names from MarketInfoCache,
 * all read when a row is bound. A row tap reports the currency and closes the dialog, and a star
 * tap reports the opposite favourite state.
 */
package com.dravadex.pro.ui.main.wallet.page.convert;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import theme.StyleRes;

import com.dravadex.pro.bean.wallet.ConvertCurrencyListModel;
import com.dravadex.pro.manager.ws.funds.ExchangeService;
import com.dravadex.pro.manager.ws.funds.FundService;
import com.dravadex.pro.manager.ws.funds.item.CurrencyAssetModel;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;
import com.dravadex.pro.view.base.CommonSearchView;

import app.resources.ColorRes;
import resources.DrawableRes;
import resources.Id;
import resources.LayoutRes;

import app.config.DomainConfig;
import app.config.cache.MarketInfoCache;
import app.market.MarketListManager;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import dialog.BaseDialog;

import compat.ColorUtil;

import java.util.ArrayList;
import java.util.Collections;

public class CurrencySelectDialog extends BaseDialog {

    public CommonSearchView searchView;
    public CurrencySelectListener listener;
    public RecyclerView recyclerView;
    public CurrencyListAdapter adapter;
    /**
     * Full sorted list, set by setCurrencies. That method must run before any search, because
     * filtering reads both lists and they start out null.
     */
    public ArrayList<ConvertCurrencyListModel.Currency> allCurrencies;
    /**
     * The list the adapter shows, rebuilt from allCurrencies on every search.
     */
    public ArrayList<ConvertCurrencyListModel.Currency> filteredCurrencies;
    public ImageView closeView;

    public interface CurrencySelectListener {
        void onCurrencySelected(ConvertCurrencyListModel.Currency currency);

        void onFavoriteChanged(String currency, boolean favorite);
    }

    public CurrencySelectDialog(Context context, CurrencySelectListener listener) {
        super(context, 2, StyleRes.dialog_style);
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return LayoutRes.dialog_currency_select;
    }

    @Override
    public void bindView(View v) {
        getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(getContext(), ColorRes.dialog_background)));
        v.findViewById(Id.close_area).setOnClickListener(e -> {
            onCloseClick(e);
        });
        closeView = v.findViewById(Id.iv_close);

        searchView = v.findViewById(Id.search_view);
        recyclerView = v.findViewById(Id.recycler_view);
        recyclerView.setLayoutManager(new DravadexLinearLayoutManager(context));
        adapter = new CurrencyListAdapter();
        recyclerView.setAdapter(adapter);

        searchView.setEditCallback(new CommonSearchView.SearchListener() {
            // The immediate flag is ignored, so every non-null keyword filters the list at once.
            @Override
            public void onSearch(String keyword, boolean immediate) {
                if (keyword != null) {
                    filterCurrencies(keyword);
                }
            }
        });
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Matches a case-sensitive substring of the currency code: "BT" keeps BTC, but "bt" matches
     * nothing. An empty query brings back the full list.
     */
    private void filterCurrencies(String query) {
        filteredCurrencies.clear();
        if (!query.isEmpty()) {
            for (int i = 0; i < allCurrencies.size(); i++) {
                if (allCurrencies.get(i).currency.contains(query)) {
                    filteredCurrencies.add(allCurrencies.get(i));
                }
            }
        } else {
            filteredCurrencies.clear();
            filteredCurrencies.addAll(allCurrencies);
        }
        // The adapter exists only after bindView, so filtering before the dialog is built only
        // updates the list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public class CurrencyListAdapter extends RecyclerView.Adapter<CurrencyViewHolder> {

        @Override
        public CurrencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_currency_select, parent, false);
            return new CurrencyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CurrencyViewHolder holder, int position) {
            ConvertCurrencyListModel.Currency currency = filteredCurrencies.get(position);
            holder.bind(currency);
        }

        @Override
        public int getItemCount() {
            return filteredCurrencies.size();
        }
    }

    public class CurrencyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rowLayout;
        public ImageView iconView;
        public TextView nameView, priceView, availableView, valueView;
        public ImageView favoriteView;

        public CurrencyViewHolder(View itemView) {
            super(itemView);
            rowLayout = itemView.findViewById(Id.ll_item);
            iconView = itemView.findViewById(Id.iv_icon);
            nameView = itemView.findViewById(Id.tv_currency);
            priceView = itemView.findViewById(Id.tv_coin_name);
            availableView = itemView.findViewById(Id.tv_amount);
            valueView = itemView.findViewById(Id.tv_value);
            favoriteView = itemView.findViewById(Id.iv_favorite);
        }

        /**
         * Reads live balances and prices on every bind, so the values update whenever the adapter
         * is notified.
         */
        public void bind(ConvertCurrencyListModel.Currency currency) {
            nameView.setText(currency.currency);
            DomainConfig.loadCoinIcon(context, currency.currency, iconView);
            favoriteView.setImageResource(currency.currencyFavorite ? DrawableRes.ic_favorite_on : DrawableRes.ic_favorite_off);

            priceView.setText(MarketInfoCache.getInstance().getCoinName(currency.currency));
            CurrencyAssetModel asset = FundService.getInstance().getCurrencyAsset(currency.currency);
            double price = MarketListManager.getInstance().getSpotIndexPrice(currency.currency);
            availableView.setText(formatAvailable(currency.currency));
            // USDT's value is assetsUSDT minus locked, and other currencies use available times
            // the spot index price. Either is left blank when the asset is missing or its base
            // amount is not positive, which is the same rule getUsdValue uses.
            if (currency.currency.equals("USDT")) {
                valueView.setText(asset != null && asset.assetsUSDT > 0 ? ExchangeService.getInstance().formatApprox(asset.assetsUSDT - asset.locked) : "");
            } else {
                valueView.setText(asset != null && asset.available > 0 ? ExchangeService.getInstance().formatApprox(NumberFormatUtils.multiply2(asset.available, price)) : "");
            }

            rowLayout.setOnClickListener(v -> onRowClick(currency, v));
            // The star icon is not changed here. It follows currencyFavorite, which changes only
            // when updated data is passed in.
            favoriteView.setOnClickListener(v -> onFavoriteClick(currency, v));
        }

        /**
         * Without a listener, the tap does nothing and the dialog stays open.
         */
        private void onRowClick(ConvertCurrencyListModel.Currency currency, View v) {
            if (listener != null) {
                listener.onCurrencySelected(currency);
                dismiss();
            }
        }

        private void onFavoriteClick(ConvertCurrencyListModel.Currency currency, View v) {
            if (listener != null) {
                listener.onFavoriteChanged(currency.currency, !currency.currencyFavorite);
            }
        }
    }

    /**
     * Returns empty when the asset is unknown or nothing is available, so zero balances show no
     * text. Otherwise the balance is formatted to the currency's precision and grouped with
     * thousands separators.
     */
    private String formatAvailable(String currency) {
        CurrencyAssetModel asset = FundService.getInstance().getCurrencyAsset(currency);
        if (asset == null) {
            return "";
        }
        int precision = MarketInfoCache.getInstance().getCurrencyValuePrecision(currency);
        String balance = NumberFormatUtils.formatFixedTrimmed(asset.available, precision);
        if (asset.available > 0) {
            return StringUtils.addThousandsSeparators(balance);
        }
        return "";
    }

    /**
     * Applies the value column's rule as a number for sorting. A non-USDT currency with 2
     * available at price 30 returns multiply2(2, 30), and a missing asset or a non-positive base
     * amount gives 0.0.
     */
    private double getUsdValue(String currency) {
        CurrencyAssetModel asset = FundService.getInstance().getCurrencyAsset(currency);
        if (asset != null) {
            double value = 0.0;
            if (currency.equals("USDT")) {
                if (asset.assetsUSDT > 0) {
                    value = asset.assetsUSDT - asset.locked;
                }
            } else {
                double price = MarketListManager.getInstance().getSpotIndexPrice(currency);
                if (asset.available > 0) {
                    value = NumberFormatUtils.multiply2(asset.available, price);
                }
            }
            return value;
        }
        return 0.0;
    }

    public void setCurrencies(ArrayList<ConvertCurrencyListModel.Currency> currencies) {
        // Sorts the caller's list in place before copying it. Collections.sort is stable, so
        // currencies with equal value, such as all the zero-value ones, keep their given order.
        Collections.sort(currencies, this::compareByUsdValue);
        allCurrencies = new ArrayList<>();
        allCurrencies.addAll(currencies);
        filteredCurrencies = new ArrayList<>(currencies);
        // Applies the current search text again so that a refresh keeps an active filter.
        if (searchView != null && !StringUtils.isBlank(searchView.getText())) {
            filterCurrencies(searchView.getText());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    // Sorts by USD value, highest first.
    private int compareByUsdValue(ConvertCurrencyListModel.Currency o1, ConvertCurrencyListModel.Currency o2) {
        // Services are queried again for each comparison. Double.compare with the arguments
        // swapped gives descending order: values 60 and 5 compare as compare(5, 60), which is
        // negative, so the currency worth 60 comes first.
        double v1 = getUsdValue(o1.currency);
        double v2 = getUsdValue(o2.currency);
        return Double.compare(v2, v1);
    }
}
