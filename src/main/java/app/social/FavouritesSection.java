/*
 * Keeps a creator's favourite market symbols and shows their product items in a one-column list,
 * letting the owner add symbols through a picker dialog and remove them one at a time.
 * favouriteIds is the shared state: loading, adding, removing and market UI events all change or
 * reread it and then call loader.scheduleMessage(true). The loader's doWork maps the current ids
 * to product items through MarketListManager, and its onResult passes them to showProducts.
 * bindViews must run first, since it creates the adapter, registers for EventBus events and starts
 * the first load. showEmpty, set by setEmptyMode, keeps the section visible with no favourites.
 */
package app.social;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.social.SocialManager;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.network.exception.DravadexException;

import resources.Ids;
import resources.Strings;

import java.util.ArrayList;
import java.util.List;

import app.callback.RequestCallback;
import app.market.MarketListManager;
import app.social2.MarketSpotDialog;
import app.util.StringUtils;
import trade.list.ProductListAdapter;
import ui2.ToastHelper;
import ui2.DravadexSnackbar;
import workthread.ThrottledTask;

import event.UiEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FavouritesSection extends SectionBase implements ProductListAdapter.SymbolClickListener, MarketSpotDialog.SelectionListener {
    public RecyclerView favouritesList;
    public ProductListAdapter adapter;
    public List<ProductItemModel> products = new ArrayList<>();
    public LinearLayout sectionLayout;
    public TextView editButton;
    public TextView totalLabel;
    public MarketSpotDialog picker;
    /**
     * Symbols the list is built from. setFavourites replaces this reference, and openPicker passes
     * it to the dialog as the current selection.
     */
    public ArrayList<String> favouriteIds = new ArrayList<>();
    public boolean showEmpty = false;
    public FavouritesLoader loader = new FavouritesLoader();

    public FavouritesSection(Activity activity, boolean readOnly, String creatorId) {
        super(activity, readOnly, creatorId);
    }

    @Override
    public void onSelected(ArrayList<String> symbols) {
        // The limit falls back to 10 without a creator profile. For example, 12 selected symbols
        // against a limit of 10 show the limit error, and nothing is sent.
        int maxSize = ConfigManager.creatorProfile == null ? 10 : ConfigManager.creatorProfile.maxFavouriteSize;
        if (maxSize < symbols.size()) {
            ToastHelper.showError(String.format(StringUtils.formatResource(Strings.favouritesLimit), maxSize + ""));
            return;
        }

        SocialManager.getInstance().addFavourites(symbols, new RequestCallback<Boolean>() {
            @Override
            public void onError(DravadexException e) {
                ToastHelper.showError(e.errorMsg);
            }

            @Override
            public void onSuccess(Boolean result) {
                DravadexSnackbar.showInfoResId(Strings.favouritesAdded);
                // The whole selection from the picker replaces favouriteIds, not just the newly
                // added symbols.
                setFavourites(symbols);
            }
        });
    }

    @Override
    public void onCloseClick(final String symbol) {
        SocialManager.getInstance().deleteFavourites(symbol, new RequestCallback<Boolean>() {
            @Override
            public void onError(DravadexException e) {
                ToastHelper.showError(e.errorMsg);
            }

            @Override
            public void onSuccess(Boolean result) {
                ToastHelper.showInfoResId(Strings.favouriteRemoved);

                // Removes only the first occurrence; a symbol not in the list leaves the list
                // unchanged.
                if (favouriteIds.contains(symbol)) {
                    favouriteIds.remove(symbol);
                }

                // The product list is rebuilt from the trimmed ids. The section hides when no ids
                // remain, unless showEmpty is set.
                loader.scheduleMessage(true);
                if (favouriteIds.size() >= 1 || showEmpty) {
                    sectionLayout.setVisibility(View.VISIBLE);
                } else {
                    sectionLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    public final void loadFavourites() {
        SocialManager.getInstance().loadFavourites(creatorId, new RequestCallback<ArrayList<String>>() {
            @Override
            public void onError(DravadexException e) {
            }

            @Override
            public void onSuccess(ArrayList<String> symbols) {
                setFavourites(symbols);
            }
        });
    }

    public void bindViews(View root) {
        favouritesList = root.findViewById(Ids.favouritesList);
        sectionLayout = root.findViewById(Ids.favouritesLayout);
        editButton = root.findViewById(Ids.favouritesEdit);
        totalLabel = root.findViewById(Ids.favouritesTotal);
        favouritesList.setLayoutManager(new GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false));
        adapter = new ProductListAdapter(activity, products, this, false, null);
        favouritesList.setAdapter(adapter);

        // Registration lets onUIEvent receive UiEvent posts from the default bus.
        EventBus.getDefault().register(this);
        editButton.setOnClickListener(v -> openPicker(v));
        loadFavourites();
    }

    public void setEmptyMode(boolean show) {
        showEmpty = show;
        editButton.setVisibility(show ? View.VISIBLE : View.GONE);
        adapter.setCloseVisible(show);
        if (favouriteIds.size() >= 1 || show) {
            sectionLayout.setVisibility(View.VISIBLE);
        } else {
            sectionLayout.setVisibility(View.GONE);
        }
    }

    public final void openPicker(View v) {
        if (picker == null) {
            // The dialog is built once and reused; later opens only refresh its selection from
            // favouriteIds.
            picker = new MarketSpotDialog(activity, this, favouriteIds);
        } else {
            picker.setSelectedItems(favouriteIds);
        }
        picker.show();
    }

    public void refresh() {
        loadFavourites();
    }

    public void handleUiEvent(UiEvent event) {
        // The perp position and perp 24h events, matched ignoring case, both trigger a reload of
        // product items. Any other event name is ignored.
        if (event.name.equalsIgnoreCase("_ui_event_perp_position_")) {
            loader.scheduleMessage(true);
        } else {
            if (event.name.equalsIgnoreCase("_ui_event_perp_24h_")) {
                loader.scheduleMessage(true);
            }
        }
    }

    @Subscribe
    public void onUIEvent(UiEvent event) {
        handleUiEvent(event);
    }

    public void setFavourites(ArrayList<String> fav) {
        // Example: an empty list with showEmpty false hides the section, but the loader is still
        // scheduled for the new ids.
        favouriteIds = fav;
        if (fav.size() < 1 && !showEmpty) {
            sectionLayout.setVisibility(View.GONE);
        } else {
            sectionLayout.setVisibility(View.VISIBLE);
        }

        loader.scheduleMessage(true);
    }

    public final void showProducts(List<ProductItemModel> marketSpots) {
        adapter.setData(marketSpots);
        // totalLabel is hidden when no products came back.
        totalLabel.setVisibility(marketSpots.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public class FavouritesLoader extends ThrottledTask<List<ProductItemModel>> {
        public FavouritesLoader() {
            // The task name and the 1000L value are passed to ThrottledTask, which decides when
            // doWork runs.
            super("SocialFavouritesLoader", 1000L);
        }

        @Override
        public List<ProductItemModel> doWork() {
            // Reads favouriteIds at the time it runs, not at the time it was scheduled.
            return MarketListManager.getInstance().getItemsForSymbols(favouriteIds);
        }

        @Override
        public void onResult(List<ProductItemModel> result) {
            showProducts(result);
        }
    }
}
