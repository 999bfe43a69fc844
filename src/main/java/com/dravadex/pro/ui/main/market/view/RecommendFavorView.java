/*
 * refresh() copies the visible spot list or the sorted contract list, orders it by volume, filters
 * it, caps it at MAX_COUNT and rebuilds one check box per product. Each box moves its symbol
 * between checkedSymbols and uncheckedSymbols, and the add button is enabled only while
 * checkedSymbols is non-empty. onAddClick sends those symbols to FavoriteManager and passes the
 * result on to the callback given by setOnCallback. setIsSpot only takes effect at the next
 * refresh(), so call it first.
 */
package com.dravadex.pro.ui.main.market.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravadex.pro.bean.market.FavoriteEntity;
import com.dravadex.pro.common.constant.SortType;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.network.exception.DravadexException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.callback.RequestCallback;
import app.config.cache.MarketInfoCache;
import app.market.FavoriteManager;
import app.market.MarketListManager;
import app.resources.ColorRes;
import app.resources.Strings;
import app.util.DisplayUtils;
import compat.ColorUtil;
import market.FavoriteProductFilter;

/**
 * Shown in place of an empty watchlist: the most traded products of the page's kind (spot or
 * contract), one per base coin, each with a check box, and a button that adds the checked ones
 * to the watchlist.
 */
public class RecommendFavorView extends LinearLayout {

    /**
     * At most six rows: with nine products left after filtering, only the six with the highest
     * volume are shown.
     */
    public static final int MAX_COUNT = 6;

    /**
     * Read only in refresh(): true takes the visible spot list, false the sorted contract list.
     */
    public boolean isSpot = false;
    public RequestCallback callback;
    public final LinearLayout rowsLayout;
    public final TextView addButton;
    /**
     * Symbols of the rows now shown and checked, in the order they were checked; this list is what
     * the add button sends.
     */
    public final List<String> checkedSymbols = new ArrayList<>();
    /** Products the user unchecked; they stay unchecked when the rows are rebuilt. */
    public final HashSet<String> uncheckedSymbols = new HashSet<>();

    public RecommendFavorView(Context context) {
        this(context, null);
    }

    public RecommendFavorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = DisplayUtils.dpToPxIn(14, context);
        setPadding(padding, padding, padding, padding);

        rowsLayout = new LinearLayout(context);
        rowsLayout.setOrientation(VERTICAL);
        addView(rowsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        addButton = new TextView(context);
        addButton.setText(Strings.add_favorite);
        addButton.setGravity(Gravity.CENTER);
        addButton.setTextColor(ColorUtil.getColor(context, ColorRes.selectedText));
        addButton.setPadding(padding, padding, padding, padding);
        addButton.setOnClickListener(this::onAddClick);
        addView(addButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIsSpot(boolean spot) {
        this.isSpot = spot;
    }

    /** Told the result of adding the checked products. */
    public void setOnCallback(RequestCallback callback) {
        this.callback = callback;
    }

    /** Rebuilds the rows from the current tickers, checked unless the user unchecked them. */
    public void refresh() {
        List<ProductItemModel> products = new ArrayList<>(isSpot
                ? MarketListManager.getInstance().getVisibleSpotList()
                : MarketListManager.getInstance().getSortedContractList());
        // Must come before the filter, because the filter keeps the first product it meets for
        // each base coin.
        Collections.sort(products, MarketListManager.getInstance().getComparator(SortType.byVolumeDown));
        // One product per base coin: the most traded one, since the list is sorted first.
        products.removeIf(new FavoriteProductFilter(new HashSet<String>()));
        if (products.size() > MAX_COUNT) {
            // The sorted copy is already in descending volume, so the first MAX_COUNT entries are
            // the most traded.
            products = products.subList(0, MAX_COUNT);
        }

        rowsLayout.removeAllViews();
        // Rebuilt from scratch on each refresh, so a product that dropped out of the top list is
        // no longer added, while uncheckedSymbols keeps such symbols.
        checkedSymbols.clear();
        int textColor = ColorUtil.getColor(getContext(), ColorRes.primaryText);
        for (ProductItemModel product : products) {
            final String symbol = product.symbol;
            CheckBox row = new CheckBox(getContext());
            row.setText(String.format("%s   %s   %s",
                    MarketInfoCache.getInstance().getSymbolDisplayName(symbol),
                    product.priceStr, product.getChangeRateStr()));
            row.setTextColor(textColor);
            // For example, if the user unchecked one of six rows before a refresh, that symbol
            // stays unchecked and the other five start checked.
            boolean checked = !uncheckedSymbols.contains(symbol);
            row.setChecked(checked);
            if (checked) {
                checkedSymbols.add(symbol);
            }
            // The listener is attached after setChecked, so the initial state does not fire it. A
            // box only fires when its state changes, so no symbol is added to the list twice.
            row.setOnCheckedChangeListener((button, isChecked) -> {
                if (isChecked) {
                    checkedSymbols.add(symbol);
                    uncheckedSymbols.remove(symbol);
                } else {
                    checkedSymbols.remove(symbol);
                    uncheckedSymbols.add(symbol);
                }
                addButton.setEnabled(!checkedSymbols.isEmpty());
            });
            rowsLayout.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Disabled when every row is unchecked or no product qualified.
        addButton.setEnabled(!checkedSymbols.isEmpty());
    }

    /**
     * The callback field is a raw RequestCallback, so forwarding the result is an unchecked call.
     */
    @SuppressWarnings("unchecked")
    public final void onAddClick(View view) {
        // Guards against a click that arrives while nothing is checked.
        if (checkedSymbols.isEmpty()) {
            return;
        }
        // A copy is sent, so checking or unchecking rows while the request runs does not change
        // what is added.
        FavoriteManager.getInstance().addFavorites(new ArrayList<>(checkedSymbols), new RequestCallback<FavoriteEntity>() {
            @Override
            public void onSuccess(FavoriteEntity result) {
                // With no callback set, the result is dropped.
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(DravadexException e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }
}
