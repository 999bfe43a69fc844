/*
 * Shows a searchable, multi-select list of spot market products and returns the chosen symbols.
 * SpotMarketLoader is a ThrottledTask started in the constructor. It takes the visible spot list,
 * filters it by query, sorts it by sortType and hands back a copy. Its onResult stores that copy
 * in spotData and products and refreshes the adapter. Typing in the search box filters products by
 * symbol or coin name into the adapter without changing products. Confirm passes the adapter's
 * selected symbols to the SelectionListener and closes the dialog, which re-registers on the event
 * bus in each onStart and unregisters in onStop.
 */
package app.social2;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.common.constant.SortType;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;

import app.config.cache.MarketInfoCache;
import app.market.MarketListManager;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.resources.ResourceIdsE;
import app.util.DisplayUtils;
import dialog.BaseDialog;
import event.UiEvent;
import trade.list.ProductListAdapter;
import workthread.ThrottledTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MarketSpotDialog extends BaseDialog implements ProductListAdapter.SymbolClickListener {
    /**
     * Created as a field so that it already exists when the constructor calls scheduleMessage on
     * it.
     */
    public SpotMarketLoader loader = new SpotMarketLoader();
    public Context hostContext;
    public SelectionListener callback;
    public EditText searchInput;
    public RecyclerView listView;
    public Button confirmButton;
    /**
     * The same list is passed to the adapter in bindView, and setSelectedItems replaces it in both
     * places.
     */
    public ArrayList<String> selected;
    public ProductListAdapter adapter;
    /**
     * Starts as an empty list so the dialog holds a non-null product list before the first load
     * finishes.
     */
    public SpotData spotData = SpotData.empty();
    /**
     * The full loaded list; search results go to the adapter as a separate list and leave this one
     * unchanged.
     */
    public List<ProductItemModel> products = new ArrayList();
    public SortType sortType;
    public String query;

    public MarketSpotDialog(Context context, SelectionListener listener, ArrayList<String> selectedItems) {
        super(context, 2, ResourceIdsE.market_spot_dialog_style);
        this.sortType = SortType.byDefault;
        this.query = "";
        this.hostContext = context;
        this.callback = listener;
        this.selected = selectedItems;
        // Registered at construction so onUIEvent receives posted UiEvents; onStop unregisters and
        // onStart registers again.
        EventBus.getDefault().register(this);
        loader.scheduleMessage(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The caller reuses the dialog, so a reopen after onStop registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing ends the registration, so a closed dialog and its context are not kept by
        // the bus.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getLayoutId() {
        return ResourceIdsB.dialog_market_spot;
    }

    @Override
    public void bindView(View view) {
        view.findViewById(ResourceIds.iv_close).setOnClickListener((v) -> {
            onCloseClick(v);
        });
        searchInput = view.findViewById(ResourceIds.et_search);
        listView = view.findViewById(ResourceIds.rv_products);
        confirmButton = view.findViewById(ResourceIds.btn_confirm);
        // A span count of 1 with vertical orientation gives a single-column list.
        listView.setLayoutManager(new GridLayoutManager(hostContext, 1, 1, false));
        adapter = new ProductListAdapter(hostContext, products, this, true, selected);
        listView.setAdapter(adapter);
        // Registered before the first draw, so the height is checked once layout has measured the
        // list.
        limitListHeight();
        confirmButton.setOnClickListener((v) -> {
            onConfirmClick(v);
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Pressing Enter inserts a newline, which is stripped here, and the cursor moves
                // to the end. setText fires this watcher again, but the cleaned text has no
                // newline, so the second pass stops there.
                if (charSequence.toString().contains("\n")) {
                    searchInput.setText(charSequence.toString().replace("\n", ""));
                    searchInput.setSelection(searchInput.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every change, including the one made by the newline removal above.
                applySearchFilter();
            }
        });
    }

    public List<? extends ProductItemModel> filterByQuery(List<? extends ProductItemModel> list) {
        // A null or empty query returns the input list itself; otherwise matching is a
        // case-sensitive substring test on symbol.
        if (this.query != null && !this.query.isEmpty()) {
            List<ProductItemModel> filtered = new ArrayList<>();
            for (ProductItemModel model : list) {
                if (model.symbol.contains(this.query)) {
                    filtered.add(model);
                }
            }
            return filtered;
        }
        return list;
    }

    public final void onCloseClick(View view) {
        this.dismiss();
    }

    public final void onConfirmClick(View view) {
        if (this.adapter != null && this.callback != null) {
            // The adapter's current selection is sent, and the dialog then closes whether or not a
            // listener is set.
            this.callback.onSelected(this.adapter.getSelectedSymbols());
        }

        this.dismiss();
    }

    public void setSelectedItems(ArrayList<String> selectedItems) {
        this.selected = selectedItems;
        if (this.adapter != null) {
            this.adapter.setSelectedSymbols(selectedItems);
        }

    }

    public final void limitListHeight() {
        // If dpToPx gives 780 px here, a list measured at 1000 px is cut to 780 px, while one at
        // 500 px is left as it is.
        int maxHeight = DisplayUtils.dpToPx(260.0F);
        this.listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself, so the cap is checked only on the first draw after
                // bindView.
                MarketSpotDialog.this.listView.getViewTreeObserver().removeOnPreDrawListener(this);
                if (MarketSpotDialog.this.listView.getHeight() > maxHeight) {
                    MarketSpotDialog.this.listView.getLayoutParams().height = maxHeight;
                    MarketSpotDialog.this.listView.requestLayout();
                }

                // Returning true lets the pending draw go ahead.
                return true;
            }
        });
    }

    @Subscribe
    public void onUIEvent(UiEvent event) {
        if (event.name.equalsIgnoreCase("_ui_event_spot_24h_")) {
        }

    }

    public final void applyLoadedData() {
        // products is replaced with the loaded list, which the adapter then shows in full.
        this.products = this.spotData.products;
        this.adapter.setData(this.products);
    }

    public final void applySearchFilter() {
        List<ProductItemModel> filtered = new ArrayList();
        // The search text and both compared fields are lowercased, so matching ignores case, and
        // an empty search keeps every product. Example: "btc" matches the symbol "BTCUSDT".
        String search = this.searchInput.getText().toString().toLowerCase();
        Iterator iterator = this.products.iterator();

        while (iterator.hasNext()) {
            ProductItemModel productModel = (ProductItemModel) iterator.next();
            if (productModel.symbol.toLowerCase().contains(search) || MarketInfoCache.getInstance().getCoinName(productModel.symbol).toLowerCase().contains(search)) {
                filtered.add(productModel);
            }
        }

        this.adapter.setData(filtered);
    }

    @Override
    public void onCloseClick(String symbol) {
    }

    public class SpotMarketLoader extends ThrottledTask<MarketSpotDialog.SpotData> {
        public SpotMarketLoader() {
            super("MarketSpotLoader", 1000L);
        }

        @Override
        public MarketSpotDialog.SpotData doWork() {
            // The filtered list is sorted with the manager's comparator for sortType, then copied
            // into a new ArrayList for the result.
            List<? extends ProductItemModel> list = MarketSpotDialog.this.filterByQuery(MarketListManager.getInstance().getVisibleSpotList());
            Collections.sort(list, MarketListManager.getInstance().getComparator(MarketSpotDialog.this.sortType));
            MarketSpotDialog.SpotData data = new MarketSpotDialog.SpotData();
            data.products = new ArrayList<>(list);
            return data;
        }

        @Override
        public void onResult(MarketSpotDialog.SpotData result) {
            MarketSpotDialog.this.spotData = result;
            MarketSpotDialog.this.applyLoadedData();
        }
    }

    public static class SpotData {
        public List<ProductItemModel> products;

        /**
         * Collections.emptyList is immutable, so this placeholder has to be replaced rather than
         * added to.
         */
        public static MarketSpotDialog.SpotData empty() {
            MarketSpotDialog.SpotData data = new MarketSpotDialog.SpotData();
            data.products = Collections.emptyList();
            return data;
        }
    }

    public interface SelectionListener {
        void onSelected(ArrayList<String> selectedSymbols);
    }
}
