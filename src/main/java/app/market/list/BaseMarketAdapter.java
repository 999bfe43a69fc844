/*
 * Base for market product lists. It keeps its own copy of the product models, the row and
 * rise/fall colors resolved once from the activity, and a pageMode integer that chooses view
 * types. setItems copies incoming models, marks alternating even/odd rows, and then either
 * replaces the list with a full notify or diffs it by symbol with DiffUtil. needsFullRefresh
 * forces the next setItems to do a full replace; it starts true and is set again by resetRefresh
 * and after a successful favorite toggle. Subclasses create and bind the rows and route taps to
 * onItemClick and onMoreClick.
 */
package app.market.list;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.bean.market.FavoriteEntity;
import com.dravadex.pro.manager.ws.market.item.ProductItemModel;
import com.dravadex.pro.network.exception.DravadexException;
import com.dravadex.pro.point.PointReporter;
import com.dravadex.pro.ui.main.MainTabActivity;

import app.callback.ProductItemCallback;
import app.callback.RequestCallback;
import app.market.FavoriteManager;
import app.navigation.UrlRouter;
import app.resources.ColorRes;
import app.resources.ResourceIds2;
import logging.AppLog;
import logging.Logger;
import ui2.DravadexSnackbar;
import compat.ColorUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMarketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final boolean DEBUG_ENABLED = AppLog.isEnabled();

    public List<ProductItemModel> items = new ArrayList<>();
    public final Activity activity;
    public int pageMode;

    public boolean needsFullRefresh;

    public int evenRowColor;
    public int oddRowColor;
    public int riseColor;
    public int fallColor;

    public ProductItemCallback itemClickListener;

    /**
     * The caller's list is copied, so later changes to it do not reach the adapter; data must not
     * be null.
     */
    public BaseMarketAdapter(Activity activity, List<ProductItemModel> data, int mode) {
        this.activity = activity;
        this.pageMode = mode;
        this.items = new ArrayList<>(data);
        this.needsFullRefresh = true;

        this.evenRowColor = ColorUtil.getColor(activity, ColorRes.row_even);
        this.oddRowColor = ColorUtil.getColor(activity, ColorRes.row_odd);
        this.riseColor = ColorUtil.getColor(activity, ColorRes.rise);
        this.fallColor = ColorUtil.getColor(activity, ColorRes.fall);
    }

    public static void setRefreshPending(BaseMarketAdapter adapter, boolean pending) {
        adapter.needsFullRefresh = pending;
    }

    /**
     * Rows match by symbol, compared null-safely, and a null model never matches anything.
     * Contents are compared with the model's equals, and only for matched rows. Because the
     * payload is a non-null "", changed rows arrive in the payload bind with a non-empty payloads
     * list, which FavoriteMarketAdapter passes on as a flag.
     */
    public final DiffUtil.DiffResult computeDiff(List<ProductItemModel> oldList, List<ProductItemModel> newList) {
        return DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldList.size();
            }

            @Override
            public int getNewListSize() {
                return newList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                ProductItemModel oldItem = oldList.get(oldItemPosition);
                ProductItemModel newItem = newList.get(newItemPosition);
                return oldItem != null && newItem != null
                        && TextUtils.equals(oldItem.symbol, newItem.symbol);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
            }

            @Nullable
            @Override
            public Object getChangePayload(int oldItemPosition, int newItemPosition) {
                return "";
            }
        });
    }

    /**
     * Picks add or remove from FavoriteManager's current state. Neither path notifies the adapter,
     * but success sets needsFullRefresh, so the next setItems replaces the whole list. Errors show
     * the exception's message.
     */
    public void toggleFavor(ProductItemModel item) {
        boolean alreadyFavored = FavoriteManager.getInstance().isFavorite(item.symbol);
        if (alreadyFavored) {
            FavoriteManager.getInstance().removeFavorite(item.symbol, new RequestCallback<FavoriteEntity>() {
                @Override
                public void onError(DravadexException error) {
                    DravadexSnackbar.showError(error.errorMsg);
                }

                @Override
                public void onSuccess(FavoriteEntity result) {
                    setRefreshPending(BaseMarketAdapter.this, true);
                    DravadexSnackbar.showInfoResId(ResourceIds2.favor_updated);
                }
            });
        } else {
            FavoriteManager.getInstance().addFavorite(item.symbol, new RequestCallback<FavoriteEntity>() {
                @Override
                public void onError(DravadexException error) {
                    DravadexSnackbar.showError(error.errorMsg);
                }

                @Override
                public void onSuccess(FavoriteEntity result) {
                    setRefreshPending(BaseMarketAdapter.this, true);
                    DravadexSnackbar.showInfoResId(ResourceIds2.favor_updated);
                }
            });
        }
    }

    public boolean isListEmpty() {
        return items == null || items.isEmpty();
    }

    public boolean isCompactMode() {
        return this.pageMode == 2;
    }

    public Logger getLogger() {
        return AppLog.withTag("MarketAdapter");
    }

    /**
     * Positions from getAbsoluteAdapterPosition can fall outside the list, for example
     * RecyclerView.NO_POSITION (-1) during a layout change, so out-of-range values are ignored. A
     * set listener handles the click on its own; only without one does the adapter open the chart
     * and report the click.
     */
    public void onItemClick(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        ProductItemModel item = items.get(position);
        if (itemClickListener != null) {
            itemClickListener.onProduct(item);
        } else {
            UrlRouter.openKChart(activity, item.symbol);
            PointReporter.getInstance().trackButtonClickWithMark("market_list_item_click", "market", item.symbol);
        }
    }

    @Override
    public int getItemCount() {
        // An empty or null list still reports one row, so the placeholder or recommendation row
        // chosen by getItemViewType has a slot.
        return isListEmpty() ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Empty list: type 0 for page modes 10 and 11, otherwise 1. Non-empty list: every row is
        // type 3 in mode 3 and type 2 otherwise, so the mode alone decides the row layout.
        if (isListEmpty()) {
            return (this.pageMode == 10 || this.pageMode == 11) ? 0 : 1;
        }
        return this.pageMode == 3 ? 3 : 2;
    }

    public void onMoreClick() {
        PointReporter.getInstance().trackButtonClick("home_list_more", "home");
        // The click is reported even when the activity is not MainTabActivity, in which case
        // nothing opens. Compact mode picks inner tab 2; any other mode picks tab 1.
        if (!(activity instanceof MainTabActivity)) {
            return;
        }
        int tab = isCompactMode() ? 2 : 1;
        UrlRouter.openMainTabInner(activity, 1, tab);
    }

    public void setItems(List<ProductItemModel> data) {
        if (data == null) {
            // A null list keeps the current items and only asks for a full rebind.
            notifyDataSetChanged();
            return;
        }
        List<ProductItemModel> converted = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            // Each model is copied before isEven is set, so the caller's models are left
            // unchanged. Index 0 is even, 1 is odd, 2 is even.
            ProductItemModel item = new ProductItemModel(data.get(i));
            item.isEven = (i % 2 == 0);
            converted.add(item);
        }
        // A full replace happens when a refresh was requested, the current list is empty, or the
        // new list is empty. The flag is cleared only on this path.
        if (this.needsFullRefresh || isListEmpty() || converted.isEmpty()) {
            this.needsFullRefresh = false;
            this.items = converted;
            notifyDataSetChanged();
        } else {
            // The diff is computed while the old list is still intact, and items is swapped before
            // dispatch so rows bound during dispatch read the new list.
            DiffUtil.DiffResult diff = computeDiff(this.items, converted);
            this.items.clear();
            this.items = converted;
            diff.dispatchUpdatesTo(this);
        }
    }

    public void resetRefresh() {
        this.needsFullRefresh = true;
    }

    public void setOnItemClickListener(ProductItemCallback listener) {
        this.itemClickListener = listener;
    }

    /**
     * Changing the mode does not notify. View types follow the new mode only when rows are next
     * created or rebound.
     */
    public void setMode(int mode) {
        this.pageMode = mode;
    }
}
