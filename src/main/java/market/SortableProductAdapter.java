/*
 * Extends the favorite-market list adapter with drag reordering and removal. moveItem shifts the
 * dragged item one adjacent swap at a time and records where the drag started and where it last
 * moved. onSelectionChanged is called by the touch callback; once the drag goes idle after a net
 * move, it reports the reordered list to orderListener and resets those markers.
 */
package market;

import android.app.Activity;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dravadex.pro.manager.ws.market.item.ProductItemModel;

import java.util.Collections;
import java.util.List;

import app.callback.IndexedCallback;
import app.market.list.FavoriteMarketAdapter;

public class SortableProductAdapter extends FavoriteMarketAdapter{
    public boolean  dirty = false;
    public long timestamp = 0;
    public int startPosition = -1;
    public int endPosition = -1;
    public boolean sortable = true;
    public IndexedCallback<List<ProductItemModel>> orderListener;
    public ItemTouchHelper itemTouchHelper;

    public boolean isSortable() {
        return sortable;
    }

    /**
     * Adjacent swaps shift one item and keep the rest in order: moving 1 to 4 swaps (1,2), (2,3),
     * (3,4). startPosition keeps the first move's origin for the whole drag, and endPosition
     * follows the latest target.
     */
    public void moveItem(int from, int to) {
        if (sortable) {
            if (from < to) {
                for (int updateIndex = from; updateIndex < to; updateIndex++) {
                    Collections.swap(items, updateIndex, updateIndex + 1);
                }
            } else {
                for (int updateIndex = from; updateIndex > to; updateIndex--) {
                    Collections.swap(items, updateIndex, updateIndex - 1);
                }
            }
        }
        notifyItemMoved(from, to);
        if (startPosition < 0) {
            startPosition = from;
        }
        endPosition = to;
    }


    public void onSelectionChanged(RecyclerView.ViewHolder viewHolder, int state) {
        if(orderListener != null) {
            // The list is passed only on idle, when the drag ended somewhere other than where it
            // began and sorting is on; dragging 2 to 5 and back to 2 reports null. Markers are
            // reset only when a listener is set.
            List<ProductItemModel> sortedList = (state == ItemTouchHelper.ACTION_STATE_IDLE && startPosition != endPosition && sortable) ? items : null;
            orderListener.onResult(sortedList, state);
            if (state == ItemTouchHelper.ACTION_STATE_IDLE) {
                endPosition = -1;
                startPosition = -1;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    /**
     * Removes the model, notifies the removal, then passes the removed model to toggleFavor.
     */
    public void removeItem(int position) {
        ProductItemModel model = items.remove(position);
        notifyItemRemoved(position);
        toggleFavor(model);
    }
    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }
    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }
    public void setOrderListener(IndexedCallback<List<ProductItemModel>> orderListener) {
        this.orderListener = orderListener;
    }
    public SortableProductAdapter(Activity context, List<ProductItemModel> models, int mode) {
        super(context, models, mode);
    }
}
