/*
 * Shows a bottom sheet listing market symbols, with a search box that narrows the list and a click
 * that reports the chosen symbol to a listener. Callers set futures and the static allLabel, then
 * call initContent, which inflates the layout and builds the list once from MarketInfoCache;
 * setTitleText and the filters need initContent to have run first. Every list starts with allLabel
 * at index 0, and each filter keeps that entry. The dialog, its adapter and its holders share the
 * symbols list and selectedSymbol, so each filter changes symbols in place and then refreshes the
 * adapter.
 */
package com.dravadex.pro.view.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dravadex.pro.manager.config.item.BaseProduct;
import com.dravadex.pro.manager.config.item.PerpetualProduct;
import com.dravadex.pro.manager.config.item.SpotProduct;
import com.dravadex.pro.runtime.widget.DravadexLinearLayoutManager;

import compat.ColorUtil;

import app.config.DomainConfig;

import app.config.cache.MarketInfoCache;

import app.resources.ColorRes;
import resources.LayoutRes;
import app.resources.ResourceIds;

import styles.StyleRes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CurrencyPickerDialog extends BottomSheetDialog {
    /**
     * Static, so withAllLabel on one dialog changes the first entry of every list built
     * afterwards, whichever dialog builds it.
     */
    public static String allLabel = "";

    /**
     * The list the adapter shows. The filters clear and refill this same instance, so it is never
     * reassigned after initView.
     */
    public List<String> symbols;
    /**
     * Compared with equals in bind, so every row holding an equal string is drawn as selected.
     */
    public String selectedSymbol;
    public CurrencyAdapter adapter;
    public TextView titleView;

    public CommonSearchView searchView;
    public OnCurrencySelectListener listener;
    /**
     * Read only when initView and filterSpot run, so changing it after initContent does not
     * rebuild the current list.
     */
    public boolean futures = true;
    /**
     * When true, bind shows the coin alias instead of the display name, including on the allLabel
     * row.
     */
    public boolean showFullName = false;

    public interface OnCurrencySelectListener {
        void onCurrencySelected(String symbol);
    }

    /**
     * The constructor builds no views; initContent must follow before the title, search box or
     * list exist.
     */
    public CurrencyPickerDialog(Context context) {
        super(context, StyleRes.currencyPickerTheme);
    }

    /**
     * Builds the views and the first list: the search callback lowercases each non-null query and
     * sends it to filterSpot, and the RecyclerView gets a vertical layout manager and no item
     * animator, so refreshes redraw without animating.
     */
    private void initView(Context context) {
        getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(getContext(), ColorRes.dialogBackground)));
        setContentView(LayoutInflater.from(context).inflate(LayoutRes.dialogCurrencyPicker, null));
        this.titleView = findViewById(ResourceIds.titleText);
        this.searchView = findViewById(ResourceIds.searchView);
        this.searchView.setEditCallback(new CommonSearchView.SearchListener() {
            @Override
            public void onSearch(String query, boolean programmaticChange) {
                if (query != null) {
                    CurrencyPickerDialog.this.filterSpot(query.toLowerCase());
                }
            }
        });
        findViewById(ResourceIds.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CurrencyPickerDialog.this.onCloseClick(view);
            }
        });
        RecyclerView recyclerView = findViewById(ResourceIds.recyclerView);
        DravadexLinearLayoutManager dravadexLinearLayoutManager = new DravadexLinearLayoutManager(context);
        dravadexLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(dravadexLinearLayoutManager);
        recyclerView.setItemAnimator(null);
        // futures true takes getFuturesSymbols, which is built from the spot products; false takes
        // getSpotSymbols, which is built from the perpetual products.
        List<String> symbolList = this.futures ? getFuturesSymbols() : getSpotSymbols();
        this.symbols = symbolList;
        // Index 0 always exists because both builders add allLabel first, so the allLabel entry
        // starts out selected.
        this.selectedSymbol = symbolList.get(0);
        this.adapter = new CurrencyAdapter();
        recyclerView.setAdapter(this.adapter);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Public entry point; callers configure futures and allLabel before this, since initView reads
     * them once here.
     */
    public void initContent() {
        initView(getContext());
    }

    /**
     * The holder's layout position indexes symbols directly, so it must match the list as last
     * shown.
     */
    public final void selectItem(CurrencyViewHolder currencyViewHolder) {
        int layoutPosition = currencyViewHolder.getLayoutPosition();
        // Selection state and both row refreshes happen only with a listener set; without one the
        // click only dismisses.
        if (this.listener != null) {
            if (this.selectedSymbol != null) {
                // Redraws the old row before selectedSymbol changes, so it loses its highlight
                // while the new row gains it.
                this.adapter.notifyItemChanged(this.symbols.indexOf(this.selectedSymbol));
            }
            this.adapter.notifyItemChanged(layoutPosition);
            String symbol = this.symbols.get(layoutPosition);
            this.selectedSymbol = symbol;
            this.listener.onCurrencySelected(symbol);
        }
        // Runs on every click, with or without a listener.
        dismiss();
    }

    /**
     * Chooses the list source by futures and rebuilds symbols in place; a full
     * notifyDataSetChanged follows because rows can appear or vanish anywhere.
     */
    @SuppressLint({"NotifyDataSetChanged"})
    public final void filterSpot(String query) {
        if (this.futures) {
            filterFutures(query);
            return;
        }
        List<String> spotSymbols = getSpotSymbols();
        // An empty query restores the full list; otherwise only matching rows plus the first entry
        // remain.
        if (!query.isEmpty()) {
            this.symbols.clear();
            // Index 0, the allLabel entry, is kept whatever the query, so the list is never empty.
            this.symbols.add(spotSymbols.get(0));
            // Starts at 1 to skip allLabel. A symbol stays when its product exists and its
            // lowercased baseCurrency contains the query, e.g. query "bt" keeps a product whose
            // baseCurrency is "BTC"; symbols with no product are dropped.
            for (int position = 1; position < spotSymbols.size(); position++) {
                BaseProduct product = MarketInfoCache.getInstance().getPerpetualProduct(spotSymbols.get(position));
                if (product != null && product.baseCurrency.toLowerCase().contains(query)) {
                    this.symbols.add(spotSymbols.get(position));
                }
            }
        } else {
            this.symbols.clear();
            this.symbols.addAll(spotSymbols);
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Same steps as the spot branch of filterSpot, applied to getFuturesSymbols.
     */
    public final void filterFutures(String query) {
        List<String> futuresSymbols = getFuturesSymbols();
        if (!query.isEmpty()) {
            this.symbols.clear();
            this.symbols.add(futuresSymbols.get(0));
            for (int position = 1; position < futuresSymbols.size(); position++) {
                // Looked up through getSpotPairProduct, which is a different call from the one
                // that produced the list.
                BaseProduct product = MarketInfoCache.getInstance().getSpotPairProduct(futuresSymbols.get(position));
                if (product != null && product.baseCurrency.toLowerCase().contains(query)) {
                    this.symbols.add(futuresSymbols.get(position));
                }
            }
        } else {
            this.symbols.clear();
            this.symbols.addAll(futuresSymbols);
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Writes the static label; it takes effect only for lists built after this call.
     */
    public CurrencyPickerDialog withAllLabel(String label) {
        allLabel = label;
        return this;
    }

    public void setListener(OnCurrencySelectListener onCurrencySelectListener) {
        this.listener = onCurrencySelectListener;
    }

    /**
     * Sets the selection by index in the current, possibly filtered, list and redraws just that
     * row; the old row keeps its highlight until it is rebound.
     */
    public void setSelectedPosition(int position) {
        List<String> list = this.symbols;
        if (list == null) {
            return;
        }
        this.selectedSymbol = list.get(position);
        this.adapter.notifyItemChanged(position);
    }

    /**
     * Returns a fresh list each call: allLabel, then the symbol of each perpetual product in cache
     * order, so n products give n + 1 entries.
     */
    public static List<String> getSpotSymbols() {
        List<PerpetualProduct> products = MarketInfoCache.getInstance().getMarketPerpetualProducts();
        List<String> arrayList = new ArrayList<>();
        arrayList.add(allLabel);
        Iterator<PerpetualProduct> it = products.iterator();
        while (it.hasNext()) {
            arrayList.add(it.next().symbol);
        }
        return arrayList;
    }

    /**
     * Returns a fresh list: allLabel, then the symbol of each spot product in cache order.
     */
    public static List<String> getFuturesSymbols() {
        List<SpotProduct> products = MarketInfoCache.getInstance().getMarketSpotProducts();
        List<String> arrayList = new ArrayList<>();
        arrayList.add(allLabel);
        Iterator<SpotProduct> it = products.iterator();
        while (it.hasNext()) {
            arrayList.add(it.next().symbol);
        }
        return arrayList;
    }

    public CurrencyPickerDialog setShowFullName(boolean showFullName) {
        this.showFullName = showFullName;
        return this;
    }

    public CurrencyPickerDialog setFutures(boolean futures) {
        this.futures = futures;
        return this;
    }

    /**
     * titleView is found in initView, so this needs initContent to have run first.
     */
    public void setTitleText(int resId) {
        this.titleView.setText(resId);
    }

    public class CurrencyAdapter extends RecyclerView.Adapter<CurrencyViewHolder> {
        @Override
        public int getItemCount() {
            // Reads symbols without a null check, so the adapter must not be asked to lay out
            // before initView sets the list.
            return CurrencyPickerDialog.this.symbols.size();
        }

        @Override
        public void onBindViewHolder(CurrencyViewHolder currencyViewHolder, int position) {
            // Guards against a position outside the current list, which the in-place filtering can
            // briefly leave behind.
            if (position < 0 || position >= CurrencyPickerDialog.this.symbols.size()) {
                return;
            }
            currencyViewHolder.bind(position);
        }

        @Override
        public CurrencyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.currencyPickerRow, viewGroup, false);
            final CurrencyViewHolder currencyViewHolder = new CurrencyViewHolder(inflate);
            currencyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CurrencyPickerDialog.this.selectItem(currencyViewHolder);
                }
            });
            return currencyViewHolder;
        }
    }

    public class CurrencyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout layout;
        public ImageView icon;
        public TextView text;

        public CurrencyViewHolder(View view) {
            super(view);
            this.layout = view.findViewById(ResourceIds.itemLayout);
            this.icon = view.findViewById(ResourceIds.itemIcon);
            this.text = view.findViewById(ResourceIds.itemText);
        }

        /**
         * Fills one row: rows after 0 show a name and icon from MarketInfoCache, row 0 shows the
         * label text with no icon, and the colors then mark the selected symbol.
         */
        public void bind(int position) {
            String symbol = CurrencyPickerDialog.this.symbols.get(position);
            if (symbol != null) {
                String coinAlias = MarketInfoCache.getInstance().getCoinAlias(symbol);
                // Position, not content, decides the row kind, so row 0 is always handled as the
                // allLabel entry.
                if (position > 0) {
                    String symbolDisplayName = MarketInfoCache.getInstance().getSymbolDisplayName(symbol);
                    // With showFullName, the alias replaces the display name in the text; the icon
                    // is loaded from the alias either way.
                    if (CurrencyPickerDialog.this.showFullName) {
                        symbolDisplayName = coinAlias;
                    }
                    this.text.setText(symbolDisplayName);
                    DomainConfig.loadCoinIcon(CurrencyPickerDialog.this.getContext(), coinAlias, this.icon);
                    this.icon.setVisibility(View.VISIBLE);
                } else {
                    // first row is the "all" entry and has no icon
                    this.icon.setVisibility(View.GONE);
                    // Without showFullName, row 0 shows allLabel itself; with it, the alias looked
                    // up for that label.
                    if (!CurrencyPickerDialog.this.showFullName) {
                        coinAlias = symbol;
                    }
                    this.text.setText(coinAlias);
                }
                // Colors are set only while a selection exists.
                if (CurrencyPickerDialog.this.selectedSymbol != null) {
                    boolean selected = CurrencyPickerDialog.this.selectedSymbol.equals(symbol);
                    this.text.setTextColor(ColorUtil.getColor(CurrencyPickerDialog.this.getContext(), selected ? ColorRes.selectedTextColor : ColorRes.textColor));
                    this.itemView.setBackgroundColor(ColorUtil.getColor(CurrencyPickerDialog.this.getContext(), selected ? ColorRes.selectedBackground : ColorRes.itemBackground));
                }
            }
        }
    }
}
